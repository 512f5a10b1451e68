package com.ximalaya.ting.kid.util;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * Opens the system photo album.
 */
public class AlbumNavigator {

    /**
     * Request code of the album pick, the same as the web pages' gallery pick.
     */
    public static final int REQUEST_CODE_ALBUM = 2;

    /**
     * Lets the user pick an image from the photo album; the result comes back to the activity with
     * {@link #REQUEST_CODE_ALBUM}. Nothing happens when no album app is installed.
     */
    public static void openAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, REQUEST_CODE_ALBUM);
        }
    }
}
