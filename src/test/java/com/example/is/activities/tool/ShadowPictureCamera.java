package com.example.is.activities.tool;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * Robolectric's camera, whose takePicture hands the JPEG callback the picture the test put before the lens
 * (Robolectric's own hands it an empty array).
 */
@Implements(Camera.class)
public class ShadowPictureCamera extends ShadowCamera {

    /** The JPEG that the next takePicture delivers */
    static byte[] picture = new byte[0];

    @RealObject
    private Camera camera;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpeg != null) {
            jpeg.onPictureTaken(picture, camera);
        }
    }
}
