/*
 * Builds the intents for picking a gallery picture and taking a photo, and reads the picked
 * picture back.
 */
package io.flutter.plugins.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class ImageUtil {
    public static Intent choosePicture() {
        // ACTION_PICK over the external images collection. Start it for a result and pass the
        // result intent to getPickImageUri.
        return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    /**
     * Opens the camera, which writes the photo to output; the result comes back on requestCode.
     */
    public static void takePicture(Activity activity, Uri output, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Returns the picture chosen with the pick intent, or null when none came back.
     */
    public static Uri getPickImageUri(Intent data, Intent pickIntent) {
        // A missing result intent gives null; otherwise the intent's data URI is returned.
        return data == null ? null : data.getData();
    }
}
