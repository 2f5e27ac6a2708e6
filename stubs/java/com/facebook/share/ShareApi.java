package com.facebook.share;

import android.util.Log;

import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

/**
 * Stand-in for the Facebook SDK's ShareApi (a social service, not rebuilt here): posts nowhere and
 * logs what it was given. The callback is not called.
 */
public final class ShareApi {
    public static void share(SharePhotoContent content, Object callback) {
        for (SharePhoto photo : content.photos) {
            Log.i("ShareApi", "not posted: " + photo.bitmap.getWidth() + "x" + photo.bitmap.getHeight()
                    + " photo, " + photo.caption);
        }
    }
}
