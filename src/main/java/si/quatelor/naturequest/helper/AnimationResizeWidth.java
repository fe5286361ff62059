/*
 * Animates a view's layout width from its width at construction to a target width, setting the
 * interpolated width in its layout params and requesting layout on each frame.
 */
package si.quatelor.naturequest.helper;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class AnimationResizeWidth extends Animation
{
	private int mWidth;
	private int mStartWidth;
	private View mView;

	public AnimationResizeWidth(View view, int pWidth)
	{
        mView = view;
        mWidth = pWidth;
        // Read once here, so a view that has not been laid out yet starts from 0.
        mStartWidth = view.getWidth();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation transformation)
	{
		// For example, start 100, target 300 and time 0.5 give 100 + 100 = 200.
		int newWidth = mStartWidth + (int) ((mWidth - mStartWidth) * interpolatedTime);
		mView.getLayoutParams().width = newWidth;
		mView.requestLayout();
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight)
	{
		super.initialize(width, height, parentWidth, parentHeight);
	}

	@Override
	public boolean willChangeBounds()
	{
		return true;
	}
}
