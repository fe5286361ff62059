/*
 * Hosts a full-screen camera preview with a quest image overlaid, takes one JPEG photo and returns
 * its saved path to the caller. onCreate and onResume open the camera and bind it to the preview,
 * and onPause releases it, so the camera field is null only while paused or after opening failed.
 * The capture click asks the camera for a picture. The JPEG callback then writes the bytes to a
 * timestamped file under the public pictures folder, sets RESULT_OK with the path, and finishes.
 */
package si.quatelor.naturequest.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import si.quatelor.naturequest.FromXML;
import si.quatelor.naturequest.R;
import si.quatelor.naturequest.helper.CameraPreview;
import si.quatelor.naturequest.helper.Common;

public class CameraActivity extends Activity implements Camera.PictureCallback {

    /**
     * Key of the result intent extra that carries the absolute path of the saved JPEG.
     */
    protected static final String EXTRA_IMAGE_PATH = "com.example.tut.cameraoverlay.ui.CameraActivity.EXTRA_IMAGE_PATH";
    private static final String TAG = "devtag Camera Activty";

    private Camera camera;
    private CameraPreview cameraPreview;
    private ImageView imgOverlay;
    private Button btnTakePhoto;
    private String overlayPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        
        setContentView(R.layout.activity_camera);

        // Set first so that every exit except a successful save (the back key, the cancel button
        // or a camera failure) reports RESULT_CANCELED.
        setResult(RESULT_CANCELED);

        camera = getCameraInstance();
        // confirm the camera has actually been created
        if (cameraAvailable(camera)) {
            // Rotates only the on-screen preview by 90 degrees for portrait display, while the
            // JPEG bytes handed to onPictureTaken keep the sensor's orientation.
            camera.setDisplayOrientation(90);
            initCameraPreview();
        } else {
            // Camera failed to initiate, leave the activity
            finish();
        }

        imgOverlay = (ImageView) findViewById(R.id.imgOverlayOnCamera);
        btnTakePhoto = (Button) findViewById(R.id.btnTakePhotoCamera);
        overlayPath = getIntent().getStringExtra("overlayPath");
        // id_quest falls back to -1 when the launching intent lacks it, and that value goes to
        // Common.loadImageFromFolder unchanged along with the overlay path.
        Bitmap img = Common.loadImageFromFolder(this, getIntent().getIntExtra("id_quest", -1), overlayPath);
        imgOverlay.setImageBitmap(img);
    }


    /**
     * Needs a non-null camera, and the preview is bound to that Camera object, so it is bound
     * again whenever onResume opens a new camera.
     */
    private void initCameraPreview() {
        cameraPreview = (CameraPreview) findViewById(R.id.camera_preview);
        cameraPreview.init(camera);
    }

    public void didPressCancelCamera(View in){
        finish();
    }

    @FromXML
    public void onCaptureClick(View button) {
        // get an image from the camera
        camera.takePicture(null, null, this);
        // Stays disabled until the activity finishes, so a second takePicture can't be issued
        // while a capture is still pending.
        btnTakePhoto.setEnabled(false);
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // The data is JPEG-encoded because this activity is passed as the third (JPEG) callback of
        // takePicture, and the shutter and raw callbacks are null.
        String pictureFilePath = savePictureToFileSystem(data);
        // A photo that could not be saved leaves RESULT_CANCELED in place.
        if (pictureFilePath != null)
            setResult(pictureFilePath);

        // close this activity
        finish();
    }

    /**
     * Returns null when the folder can't be created or the write fails.
     */
    private static String savePictureToFileSystem(byte[] data) {
        // Fails in two stages: getOutputMediaFile returns null when the folder can't be made, and
        // saveToFile returns false when writing fails.
        File file = getOutputMediaFile();
        if (file == null || !saveToFile(data, file))
            return null;
        return file.getAbsolutePath();
    }

    private void setResult(String filePath) {
        Intent intent = new Intent();
        intent.putExtra(CameraActivity.EXTRA_IMAGE_PATH, filePath);
        setResult(RESULT_OK, intent);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // when on Pause, release camera in order to be used from other
        // applications
        releaseCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onPause released the camera, so it is opened again when the user comes back
        if (camera == null) {
            camera = getCameraInstance();
            if (cameraAvailable(camera)) {
                camera.setDisplayOrientation(90);
                initCameraPreview();
            } else {
                finish();
            }
        }
    }

    private void releaseCamera() {
        // Clearing the field is what tells onResume to open the camera again.
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public static Camera getCameraInstance() {
        Camera camera = null;
        try {
            // Camera.open throws a RuntimeException when the camera is in use or can't be reached,
            // so the exception is caught and logged and null is returned.
            camera = Camera.open();
        } catch (Exception e) {
            Common.log(TAG, e.toString());
        }
        return camera;
    }

    public static File getOutputMediaFile() {
        // External sdcard location
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                , "Spike");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Common.log(TAG, "failed to create directory");
                return null;
            }
        }

        // Names have one-second resolution, following the pattern IMG_ plus an eight-digit date,
        // an underscore, a six-digit time and .jpg.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator
                + "IMG_" + timeStamp + ".jpg");

        return mediaFile;
    }

    public static boolean saveToFile(byte[] data, File pictureFile) {
        boolean success = false;
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            try {
                fos.write(data);
            } finally {
                // Closing in finally runs even when write throws, and success becomes true only
                // after both the write and the close have returned.
                fos.close();
            }
            success = true;
        } catch (FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException, so it has to be caught before
            // the general IOException handler.
            Common.log(TAG, "FileNotFoundException");
        } catch (IOException e) {
            Common.log(TAG, e.toString());
        }
        return success;
    }

    public static boolean cameraAvailable(Camera camera) {
        return camera != null;
    }

}
