package si.quatelor.naturequest.helper;

import android.hardware.Camera;
import android.util.Log;

public class CameraHelper {
	
	/**
	 * A failed open is logged and reported as null, not thrown, and callers test the result with
	 * cameraAvailable.
	 */
	public static Camera getCameraInstance(){
	    Camera c = null;
	    try {
	        c = Camera.open(); // attempt to get a Camera instance
	    }
	    catch (Exception e){
	    	Log.d("getCamera failed", e.toString());
	    }
	    return c; // returns null if camera is unavailable
	}
	
	public static boolean cameraAvailable(Camera camera){
		if(camera != null){
			return true;
		}
		
		return false;
	}
}
