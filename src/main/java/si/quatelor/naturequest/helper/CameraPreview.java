/*
 * Shows a live camera preview on a SurfaceView. init must be called with an opened camera, which
 * stores it and registers this view as the surface callback. Once the surface exists the preview
 * starts. On the first size change it is restarted with the largest supported preview size that
 * fits the surface. The size is applied at most once per instance, tracked by cameraConfigured.
 */
package si.quatelor.naturequest.helper;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private static final String LOGTAG = "CameraPreview";

	private SurfaceHolder holder;
	private Camera camera;
	/**
	 * Stays false until a fitting preview size has been applied, so a later surfaceChanged tries
	 * again when no size fits.
	 */
	private boolean cameraConfigured = false;

	public CameraPreview(Context context) {
		super(context);
	}

	public CameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CameraPreview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void init(Camera camera) {
		this.camera = camera;

		initSurfaceHolder();
	}

	private void initSurfaceHolder() {
		holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		initCamera(holder);
	}
	
	private void initCamera(SurfaceHolder holder){
		try {
			
			//try and start the preview
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			
		} catch (Exception e) {
			// Failures, such as a null camera passed to init, are only logged and leave no preview
			// running.
			Log.d("", e.toString());
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

		initPreview(width, height);
	}

	private void initPreview(int width, int height) {
		if (camera != null && holder.getSurface() != null) {
			try {
				camera.setPreviewDisplay(holder);
			} catch (Throwable t) {
				Log.e("surfaceCallback", "Exception in setPreviewDisplay()", t);
			}

			if (!cameraConfigured) {
				Camera.Parameters parameters = camera.getParameters();
				Camera.Size size = getBestPreviewSize(width, height, parameters);
				if (size != null) {
					Common.log(LOGTAG, "size w:" + size.width + " h:" + size.height);
				
					parameters.setPreviewSize(size.width, size.height);
					
					// surfaceCreated has started the preview, and its size can change only while
					// the preview is stopped.
					camera.stopPreview();
					camera.setParameters(parameters);
					camera.startPreview();
					cameraConfigured = true;
				}
			}
		}
	}

	private Camera.Size getBestPreviewSize(int width, int height, Camera.Parameters parameters) {
		Camera.Size result = null;

		for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
			Common.log(LOGTAG, "bestPreviewSize-w:" + size.width + " h:" + size.height);
			
			// A size fits if it fits in either orientation. For example, a 1080x1920 surface
			// accepts 1920x1080 because 1920<=1920 and 1080<=1080. Among the sizes that fit, the
			// largest area wins and ties keep the earlier size.
			if (size.width <= width && size.height <= height || size.width <= height && size.height <= width) {
				if (result == null) {
					result = size;
				} else {
					int resultArea = result.width * result.height;
					int newArea = size.width * size.height;

					if (newArea > resultArea)
						result = size;
				}
			}
		}

		return result;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}
}
