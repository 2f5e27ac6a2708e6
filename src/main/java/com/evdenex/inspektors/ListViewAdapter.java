/*
 * Builds the report form of MainActivity as list rows: one row per captured photo with retake and
 * delete buttons, an add-photo row while there are fewer than three photos, and a final send row.
 * The send row shows the GPS accuracy and the comment, and has the send button. The adapter reads
 * and changes MainActivity's state directly: the images and imagePathes lists, comment,
 * currentPicture and currentPicturePath. Taking a picture goes through startActivityForResult with
 * an add or change request code that MainActivity handles when the camera returns. GPSaccuracy is
 * set from outside and shown the next time the send row is built.
 */
package com.evdenex.inspektors;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ListViewAdapter extends BaseAdapter {
    MainActivity mainActivity;
    LayoutInflater myInflator;
    /**
     * Points at the comment view of the most recently built send row, so the dialog's save button
     * updates that view.
     */
    public TextView comment;
    public String mCurrentPhotoPath;
    /**
     * Values above zero are shown rounded to whole metres, for example 12.6 as "12 m" becomes 13;
     * zero or less shows the no-signal text.
     */
    public float GPSaccuracy;

    public ListViewAdapter(MainActivity mainActivity) {

        this.mainActivity = mainActivity;
        myInflator = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }
    @Override
    public int getCount() {
        int count;
        // With fewer than three photos, the rows are the photos, the add row and the send row;
        // from three photos on, the add row is dropped. For example, 2 photos give 4 rows and 3
        // photos also give 4 rows.
        if (mainActivity.images.size() < 3)
            count = mainActivity.images.size()+2;
        else
            count = mainActivity.images.size() +1;
        return count;
    }

    @Override
    public Object getItem(int position) {
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, whatever convertView holds.
        View retView = null;
        int listLength;
        if (mainActivity.images.size() < 3)
            listLength = mainActivity.images.size()+2;
        else
            listLength = mainActivity.images.size() +1;
        // With 2 photos, listLength is 4: positions 0 and 1 are photo rows, position 2 is the add
        // row (3 > 2), and position 3 fails this test and becomes the send row.
        if (position + 1 < listLength) {
            if (mainActivity.images.size() < 3 && (position + 1) > mainActivity.images.size()) {
                retView = myInflator.inflate(R.layout.list_item_addphoto, parent, false);
                Button btn = (Button)retView.findViewById(R.id.button);
                btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // -1 tells openCamera to add a new photo instead of replacing one.
                        openCamera(-1);
                    }
                });
            } else {
                retView = myInflator.inflate(R.layout.list_item_photo, parent, false);
                ImageView imageView = (ImageView)retView.findViewById(R.id.imageView);
                imageView.setImageBitmap(mainActivity.images.get(position));
                Button btn = (Button)retView.findViewById(R.id.button3);
                btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        openCamera(position);
                    }
                });

                btn = (Button)retView.findViewById(R.id.button4);
                btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The bitmap is recycled before it is removed, and its path is removed at
                        // the same index, so images and imagePathes stay aligned.
                        // notifyDataSetChanged then rebuilds the rows, so the positions captured
                        // by the listeners match the shorter list.
                        mainActivity.images.get(position).recycle();
                        mainActivity.images.remove(position);
                        mainActivity.imagePathes.remove(position);
                        notifyDataSetChanged();
                    }
                });
            }
        } else {
            retView = myInflator.inflate(R.layout.list_item_send, parent, false);

            TextView gpsLabel = (TextView)retView.findViewById(R.id.textView3);
            if (GPSaccuracy > 0.0f)
                gpsLabel.setText("GPS precizitāte ir "+Integer.toString(Math.round(GPSaccuracy))+" m.");
            else
                gpsLabel.setText("Nav GPS signāla.");

            // The comment is shown from MainActivity.comment and edited in a dialog; tapping the
            // view opens that dialog.
            comment = (TextView)retView.findViewById(R.id.editText);
            comment.setText(mainActivity.comment);
            comment.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(mainActivity);
                    final EditText edittext = new EditText(mainActivity);
                    alert.setTitle("Komentāri:");
                    edittext.setText(mainActivity.comment);
                    edittext.setSelection(edittext.getText().length());
                    alert.setView(edittext);

                    alert.setPositiveButton("Saglabāt", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Saving updates both the stored comment that send uses and the
                            // visible row text; cancelling leaves both unchanged.
                            mainActivity.comment = edittext.getText().toString();
                            comment.setText(edittext.getText());
                            InputMethodManager imm = (InputMethodManager)mainActivity.getSystemService(mainActivity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(edittext.getWindowToken(),0);
                        }
                    });

                    alert.setNegativeButton("Atcelt",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    InputMethodManager imm = (InputMethodManager)mainActivity.getSystemService(mainActivity.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(edittext.getWindowToken(),0);
                                }
                            });
                    alert.show();
                    // The keyboard is forced open for the dialog's EditText, and each dialog
                    // button hides it again.
                    InputMethodManager imm = (InputMethodManager)mainActivity.getSystemService(mainActivity.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
                }
            });

            Button btn = (Button)retView.findViewById(R.id.button2);
            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mainActivity.send();
                }
            });

        }

        return retView;
    }
    /**
     * Sets the output file and records its path in currentPicturePath; without a file, the intent
     * carries no EXTRA_OUTPUT and the path keeps its previous value. pos >= 0 stores the index to
     * replace and uses REQUEST_CHANGE_PICTRUE, otherwise REQUEST_ADD_PICTRUE is used. Any
     * exception, such as no camera activity being available, shows a toast.
     */
    private void openCamera(int pos) {

        try {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File photoFile = generatePicturePath();
            if (photoFile != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
                mainActivity.currentPicturePath = photoFile.getAbsolutePath();
            }

            if (pos >= 0) {
                mainActivity.currentPicture = pos;
                mainActivity.startActivityForResult(takePictureIntent, MainActivity.REQUEST_CHANGE_PICTRUE);
            } else
                mainActivity.startActivityForResult(takePictureIntent, MainActivity.REQUEST_ADD_PICTRUE);
        } catch (Exception e) {
            Toast.makeText(mainActivity, "Neizdevās atvērt kameru!", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Only builds a path and creates no file; names follow "IMG_yyyyMMdd_HHmmss.jpg", so two calls
     * within the same second give the same name. When getAlbumDir returns null, new File(null,
     * name) is just the bare relative name, so the result is still non-null.
     */
    public static File generatePicturePath() {
        File image = null;
        try {
            File albumF = getAlbumDir();
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            String imageFileName = "IMG_" + timeStamp + ".jpg";
            image = new File(albumF, imageFileName);
        } catch (Exception e) {

        }
        return image;
    }
    /**
     * Uses a "Device" folder under the public Pictures directory. mkdirs returns false when the
     * folder already exists, so the exists check keeps an existing folder. The result is null when
     * storage is not mounted or the folder cannot be created.
     */
    private static File getAlbumDir() {
        File storageDir = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            storageDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), "Device");

            if (storageDir != null) {
                if (! storageDir.mkdirs()) {
                    if (! storageDir.exists()){
                        storageDir = null;
                    }
                }
            }

        } else {
            storageDir = null;
        }

        return storageDir;
    }

}
