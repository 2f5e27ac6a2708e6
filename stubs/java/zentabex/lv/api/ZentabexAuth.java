package zentabex.lv.api;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the Zentabex sign-in SDK (a sign-in service, not rebuilt here): it signs nobody in;
 * logout forgets the session that it keeps for its app key.
 */
public class ZentabexAuth {
    private final SharedPreferences session;

    public ZentabexAuth(String appKey, Context context) {
        session = context.getSharedPreferences("zentabex.lv.api." + appKey, Context.MODE_PRIVATE);
    }

    public void logout() {
        session.edit().clear().commit();
    }
}
