/*
 * Decodes an image file reduced by a whole-number sample factor, and draws one bitmap on top of
 * another. decodeSampledBitmap first reads only the image bounds, passes them to
 * calculateInSampleSize, then decodes the pixels using that factor.
 */
package si.quatelor.naturequest.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

public class BitmapHelper {

	public static Bitmap decodeSampledBitmap(String uri, int reqWidth, int reqHeight)
	{
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    
	    options.inJustDecodeBounds = true;
	    // With inJustDecodeBounds set, this call fills only outWidth and outHeight and allocates
	    // no pixels.
	    BitmapFactory.decodeFile(uri, options);
	    

	    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

	    
	    
	    options.inJustDecodeBounds = false;
	    
	    return BitmapFactory.decodeFile(uri, options);
	}
	
	private static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;
	
	    // An image within both limits keeps factor 1. Otherwise the image's shorter side is
	    // divided by the matching requested side, e.g. 4000x3000 with 800x600 gives
	    // round(3000/600) = 5.
	    if (height > reqHeight || width > reqWidth) {
	        
	        // Calculate ratios of height and width to requested height and width
	        
	        if(width > height){
	        	inSampleSize = Math.round((float) height / (float) reqHeight);
	        }else{
	        	inSampleSize = Math.round((float) width/ (float) reqWidth);
	        }
	    }

	    

	    return inSampleSize;
	}
	
	public static Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
	    
		// The result takes bmp1's size and config, and bmp2 is drawn at the top-left corner,
		// clipped to that size.
		Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
	    Canvas canvas = new Canvas(bmOverlay);
	    canvas.drawBitmap(bmp1, new Matrix(), null);
	    
	    canvas.drawBitmap(bmp2, 0, 0, null);
	    
	    return bmOverlay;
	}
}
