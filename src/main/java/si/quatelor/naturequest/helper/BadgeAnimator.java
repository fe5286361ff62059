/*
 * Builds animated badge graphics at runtime by adding coloured ImageViews and plain Views to a
 * caller-supplied FrameLayout and starting view animations on them. badgeAnimator is the single
 * entry point. It turns the display width and a caller size into a scale factor, dispatches on the
 * type constant to one of seven builders, and can then add a sweeping shine overlay. Every builder
 * centres its children with Gravity.CENTER and places them with signed margins scaled by the same
 * factor. The static speed field multiplies the animation durations and most start offsets. Each
 * call adds new children and removes none, so calling twice on one frame stacks two badges.
 */
package si.quatelor.naturequest.helper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import si.quatelor.naturequest.R;

/**
 * Stateless apart from the static fields, so every method is static and all badges on screen share
 * speed and the measured size fields.
 */
public class BadgeAnimator {

    /**
     * Values for the type argument of badgeAnimator; any other value builds no badge.
     */
    public  final static int TYPE_BADGE_1 = 1;
    public  final static int TYPE_BADGE_2 = 2;
    public  final static int TYPE_BADGE_3 = 3;
    public  final static int TYPE_BADGE_4 = 4;
    public  final static int TYPE_BADGE_5 = 5;
    public  final static int TYPE_BADGE_6 = 6;
    public  final static int TYPE_BADGE_7 = 7;

    /**
     * Measured width and height of the last view given to getViewSize, written on its first global
     * layout pass; both stay 0 until such a pass has run.
     */
    static int sizeW;
    static int sizeH;

    /**
     * Multiplier applied to animation durations and most start offsets; with 1 the millisecond
     * values stay as written, with 2 every multiplied timing doubles.
     */
    private static int speed = 1;


    /**
     * Builds the badge chosen by type inside badgeFrame. color must be a string accepted by
     * Color.parseColor, which throws IllegalArgumentException otherwise; by then the builder has
     * already added its views. sizeC scales the whole badge relative to the screen. infinite
     * decides whether the builders start their motion or leave a still badge. shine adds the
     * sweeping highlight afterwards.
     */
    public static void badgeAnimator(Context context, int type, FrameLayout badgeFrame, String color, boolean shine, boolean infinite, double sizeC) {
// Get the Display
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The window service supplies the default display so the badge can be sized from the
        // physical screen width in pixels.
        Display display = wm.getDefaultDisplay();

// Load the resolution into a Point object
        Point size = new Point();
        // getSize fills the Point in place, so x and y hold the width and height in pixels after
        // this call.
        display.getSize(size);

        double width = size.x;
        double height = size.y;
        System.out.println("S width:" + width + " height:" + height);

        // scale factor relative to a 1440 px wide reference screen
        double fac = sizeC * width / 1440.0;
        Common.log("ggg","fac:"+fac);

        // With sizeC 0.5 on a 1080 px wide display, fac = 0.5 * 1080 / 1440 = 0.375, so the
        // 800-unit disc of type 1 becomes 300 px and a 350-unit margin becomes 131 px after the
        // int cast. A type outside 1 to 7 matches no case and adds nothing.
        switch (type) {
            case TYPE_BADGE_1:
               animationBadgeType1(context, badgeFrame, color, infinite, fac);
                break;

            case TYPE_BADGE_2:
                animationBadgeType2(context, badgeFrame, color, infinite, fac);
                break;

            case TYPE_BADGE_3:
                animationBadgeType3(context, badgeFrame, color, infinite, fac);
                break;

            case TYPE_BADGE_4:
                animationBadgeType4(context, badgeFrame, color, infinite, fac);
                break;

            case TYPE_BADGE_5:
                animationBadgeType5(context, badgeFrame, color, infinite, fac);
                break;

            case TYPE_BADGE_6:
                animationBadgeType6(context, badgeFrame, color, infinite, fac);
                break;

            case TYPE_BADGE_7:
                animationBadgeType7(context, badgeFrame, color, infinite, fac);
                break;
        }

        // Runs after the builder, so the shine view is the last child added, and its elevation of
        // 100 keeps it above every badge part regardless.
        if (shine) {
            shine(context, badgeFrame);
        }
    }

    /**
     * Registers a one-shot global layout listener that copies the view's measured size into sizeW
     * and sizeH. Nothing happens for a null view or when the tree observer is no longer alive.
     */
    private static void getViewSize(final View badgeFrame) {
        if (badgeFrame != null) {
            ViewTreeObserver vto = badgeFrame.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removing the listener first makes the callback run once; left
                        // registered, it would fire and overwrite the sizes on every later layout
                        // pass.
                        badgeFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        sizeW= badgeFrame.getMeasuredWidth();
                        sizeH= badgeFrame.getMeasuredHeight();
                        System.out.println("getViewSize width:" + sizeW + " height:" + sizeH);
                    }
                });
            }
        }
    }


    //SHINE

    private static void shine(Context context, FrameLayout badgeFrame) {
        // Adds a 300 px wide, full-height highlight image at the left edge of the frame and sweeps
        // it across while it tilts, then hides it.
        final ImageView ivShine = new ImageView(context);
        // The width is a fixed 300 px and is not scaled by fac, unlike the badge parts.
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(300, FrameLayout.LayoutParams.MATCH_PARENT);
        params1.gravity = Gravity.LEFT;
        ivShine.setLayoutParams(params1);
        ivShine.setImageResource(R.drawable.shine);
        // Elevation 100 is above the 1, 2 and 20 used by the badge parts, so the highlight draws
        // on top of them.
        ivShine.setElevation(100);

        badgeFrame.addView(ivShine);

        // Moves from 300 px left of its laid-out position, fully outside its own left edge, to
        // 1500 px right. The distances are absolute pixels and do not depend on the screen width.
        Animation animation1 = new TranslateAnimation(-300, 1500, 0, 0);
        animation1.setDuration(1500 * speed);

        // Swings from -45 to 45 degrees about the view's own centre over the same span as the
        // translation, so the tilt and the sweep finish together.
        Animation animation2 = new RotateAnimation(-45, 45, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation2.setDuration(1500 * speed);

        // true makes both children share the set's interpolator so the move and the swing progress
        // in step.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(animation1);
        set.addAnimation(animation2);
        // The set waits 500 ms before moving; this offset is not multiplied by speed.
        set.setStartOffset(500);

        // startAnimation only schedules the set for the next draw, so the listener attached below
        // is still in place when the end callback fires.
        ivShine.startAnimation(set);

        //handle animation events
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the highlight once the sweep ends, since there is no fill-after and it
                // would otherwise reappear at its resting place. The view stays a child of
                // badgeFrame.
                ivShine.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    //BADGE ANIMATIONS
    private static void animationBadgeType1(Context context, FrameLayout badgeFrame, String color, boolean infinite, double fac) {
        //Obroba4 backg
        final ImageView ivObroba4 = new ImageView(context);
        // Type 1 builds a white 680-unit backing image, an 800-unit coloured disc and a 1200-unit
        // coloured outer ring, all centred. Only the outer ring pulses.
        FrameLayout.LayoutParams params6 = new FrameLayout.LayoutParams((int)(680 * fac), (int)(680 * fac));
        params6.gravity = Gravity.CENTER;
        ivObroba4.setLayoutParams(params6);
        ivObroba4.setImageResource(R.mipmap.badge_obroba4);
        ivObroba4.setElevation(1);

        badgeFrame.addView(ivObroba4);
        // The backing is tinted pure white and not with the badge colour; every builder does the
        // same for its backing piece.
        ivObroba4.setColorFilter(Color.WHITE);

        //KROG
        final ImageView ivKrog = new ImageView(context);
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams((int)(800 * fac), (int)(800 * fac));
        params1.gravity = Gravity.CENTER;
        ivKrog.setLayoutParams(params1);
        ivKrog.setImageResource(R.mipmap.badge_krog);
        // Elevation 20 lifts the disc above the backing at elevation 1. The outer ring is added
        // afterwards with no elevation, but it still draws beneath both, because children are
        // drawn in order of their Z value.
        ivKrog.setElevation(20);

        badgeFrame.addView(ivKrog);

        //Obroba2
        final ImageView ivObroba1 = new ImageView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)(1200 * fac), (int)(1200 * fac));
        params.gravity = Gravity.CENTER;
        ivObroba1.setLayoutParams(params);
        ivObroba1.setImageResource(R.mipmap.badge_obroba2);

        badgeFrame.addView(ivObroba1);

        // Both coloured parts get the same tint from the caller's colour string.
        ivKrog.setColorFilter(Color.parseColor(color));
        ivObroba1.setColorFilter(Color.parseColor(color));


        // Scales from 80 % to full size about the view centre.
        ScaleAnimation anim = new ScaleAnimation(
                0.8f, 1.0f, 0.8f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(500 * speed);
        anim.setFillAfter(true);
        // Four repeats in REVERSE mode give five passes of 500 ms: up, down, up, down, up. The
        // fifth pass ends at full size, and fill-after holds that frame after 2.5 s.
        anim.setRepeatCount(4);
        anim.setRepeatMode(Animation.REVERSE);


        // Without infinite the ring stays at full size and nothing moves.
        if (infinite) {
            ivObroba1.startAnimation(anim);
        }
    }


    /**
     * Type 2 adds a white backing, a coloured 800-unit disc and two 350-unit coloured pieces below
     * the centre. The pieces mirror each other left and right and swing like a pair of wings.
     */
    private static void animationBadgeType2(Context context, FrameLayout badgeFrame, String color, boolean infinite, double fac) {

        //Obroba4 backg
        final ImageView ivObroba4 = new ImageView(context);
        FrameLayout.LayoutParams params7 = new FrameLayout.LayoutParams((int)(680 * fac), (int)(680 * fac));
        params7.gravity = Gravity.CENTER;
        ivObroba4.setLayoutParams(params7);
        ivObroba4.setImageResource(R.mipmap.badge_obroba4);
        ivObroba4.setElevation(1);

        badgeFrame.addView(ivObroba4);
        ivObroba4.setColorFilter(Color.WHITE);



        //KROG
        final ImageView ivKrog = new ImageView(context);
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams((int)(800 * fac), (int)(800 * fac));
        params1.gravity = Gravity.CENTER;
        ivKrog.setLayoutParams(params1);
        ivKrog.setImageResource(R.mipmap.badge_krog);
        ivKrog.setElevation(20);

        badgeFrame.addView(ivKrog);

        //Obroba1
        final ImageView ivObroba1 = new ImageView(context);
        // Margins are offsets from the centred position; a positive top margin moves down and a
        // positive left margin moves right. With fac 0.375 this piece sits 112 px down and 112 px
        // right of centre.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)(350 * fac), (int) (350 * fac));
        params.gravity = Gravity.CENTER;
        params.topMargin = (int)(300 * fac);
        params.leftMargin = (int)(300 * fac);
        ivObroba1.setLayoutParams(params);
        ivObroba1.setImageResource(R.mipmap.badge_obroba1);

        badgeFrame.addView(ivObroba1);

        //Obroba1 2. (mirrored)
        final ImageView ivObroba2 = new ImageView(context);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams((int)(350 * fac), (int)(350 * fac));
        params2.gravity = Gravity.CENTER;
        params2.topMargin = (int)(300 * fac);
        // Negative left margin puts this copy the same distance left of centre as the first copy
        // is right of it.
        params2.leftMargin = (int)(-300 * fac);
        // Flipping horizontally makes the second piece a mirror image of the first, which uses the
        // same drawable.
        ivObroba2.setScaleX(-1);
        ivObroba2.setLayoutParams(params2);
        ivObroba2.setImageResource(R.mipmap.badge_obroba1);

        badgeFrame.addView(ivObroba2);

        ivKrog.setColorFilter(Color.parseColor(color));
        ivObroba1.setColorFilter(Color.parseColor(color));
        ivObroba2.setColorFilter(Color.parseColor(color));

        //obroba1 rot
        RotateAnimation anim1 = new RotateAnimation(
                -70, 20,
                Animation.RELATIVE_TO_SELF, -0.4f,
                Animation.RELATIVE_TO_SELF, -0.4f);
        // Turns from -70 to 20 degrees about a pivot outside the view: 0.4 of its width to the
        // left and 0.4 of its height above its top-left corner.
        anim1.setDuration(500 * speed);
        anim1.setFillAfter(true);
        // Two repeats with REVERSE give three 500 ms passes, forward, back and forward. Fill-after
        // then holds the piece at 20 degrees after 1.5 s.
        anim1.setRepeatCount(2);
        anim1.setRepeatMode(Animation.REVERSE);
        anim1.setInterpolator(new LinearInterpolator());

        //obroba2 rot
        RotateAnimation anim2 = new RotateAnimation(70, -20,
                Animation.RELATIVE_TO_SELF, 1.4f,
                Animation.RELATIVE_TO_SELF, -0.4f);
        anim2.setDuration(500* speed);
        anim2.setFillAfter(true);
        anim2.setRepeatCount(2);
        anim2.setRepeatMode(Animation.REVERSE);
        anim2.setInterpolator(new LinearInterpolator());

        // Both wings start on the same frame so their motion stays mirrored.
        if (infinite) {
            ivObroba1.startAnimation(anim1);
            ivObroba2.startAnimation(anim2);
        }
    }

    /**
     * Type 3 stacks three 700-unit coloured discs and one 780-unit disc over a white backing. The
     * three smaller discs then grow and fade one after another, like ripples.
     */
    private static void animationBadgeType3(Context context, FrameLayout badgeFrame, String color, boolean infinite, double fac) {

        //Obroba4 backg
        final ImageView ivObroba4 = new ImageView(context);
        // The backing is the only part given an elevation here, so by Z order it draws above all
        // four un-elevated discs despite being added first.
        FrameLayout.LayoutParams params7 = new FrameLayout.LayoutParams((int)(680 * fac), (int)(680 * fac));
        params7.gravity = Gravity.CENTER;
        ivObroba4.setLayoutParams(params7);
        ivObroba4.setImageResource(R.mipmap.badge_obroba4);
        ivObroba4.setElevation(1);

        badgeFrame.addView(ivObroba4);
        ivObroba4.setColorFilter(Color.WHITE);


        //KROG
        final ImageView ivKrog4 = new ImageView(context);
        FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams((int)(700 * fac), (int)(700 * fac));
        params4.gravity = Gravity.CENTER;
        ivKrog4.setLayoutParams(params4);
        ivKrog4.setImageResource(R.mipmap.badge_krog);

        badgeFrame.addView(ivKrog4);

        //KROG
         ImageView ivKrog3 = new ImageView(context);
        FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams((int)(700 * fac), (int)(700 * fac));
        params3.gravity = Gravity.CENTER;
        ivKrog3.setLayoutParams(params3);
        ivKrog3.setImageResource(R.mipmap.badge_krog);

        badgeFrame.addView(ivKrog3);

        //KROG
         ImageView ivKrog2 = new ImageView(context);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams((int)(700 * fac), (int)(700 * fac));
        params2.gravity = Gravity.CENTER;
        ivKrog2.setLayoutParams(params2);
        ivKrog2.setImageResource(R.mipmap.badge_krog);

        badgeFrame.addView(ivKrog2);

        //KROG
        ImageView ivKrog1 = new ImageView(context);
        // The 780-unit disc is never animated and stays as the fixed outer edge.
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams((int)(780 * fac), (int)(780 * fac));
        params1.gravity = Gravity.CENTER;
        ivKrog1.setLayoutParams(params1);
        ivKrog1.setImageResource(R.mipmap.badge_krog);

        badgeFrame.addView(ivKrog1);

        ivKrog4.setColorFilter(Color.parseColor(color));
        ivKrog3.setColorFilter(Color.parseColor(color));
        ivKrog2.setColorFilter(Color.parseColor(color));
        ivKrog1.setColorFilter(Color.parseColor(color));

        //SCALE
        ScaleAnimation anim1 = new ScaleAnimation(
                1.0f, 1.8f, 1.0f, 1.8f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim1.setDuration(1200 * speed);
        anim1.setFillAfter(false);

        //FADE
        AlphaAnimation animFade1 = new AlphaAnimation(1,0);
        animFade1.setDuration(600 * speed);
        animFade1.setStartOffset(600 * speed);
        animFade1.setFillAfter(true);

        //SET
        AnimationSet set1 = new AnimationSet(true);
        set1.addAnimation(anim1);
        set1.addAnimation(animFade1);
        // Fill-after on the set keeps each ripple transparent after it finishes instead of
        // snapping back into view.
        set1.setFillAfter(true);
        // With speed 1 the three ripples run 300–1500 ms, 900–2100 ms and 1500–2700 ms. Each one
        // starts when the previous ripple is halfway through.
        set1.setStartOffset(300 * speed);

        //2ndSCALE
        ScaleAnimation anim2 = new ScaleAnimation(
                1.0f, 1.8f, 1.0f, 1.8f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim2.setDuration(1200 * speed);
        anim2.setFillAfter(false);

        //FADE
        AlphaAnimation animFade2 = new AlphaAnimation(1,0);
        animFade2.setDuration(600 * speed);
        animFade2.setStartOffset(600 * speed);
        animFade2.setFillAfter(true);

        //SET
        AnimationSet set2 = new AnimationSet(true);
        set2.addAnimation(anim2);
        set2.addAnimation(animFade2);
        set2.setFillAfter(true);
        set2.setStartOffset(900 * speed);


        //3rdSCALE
        ScaleAnimation anim3 = new ScaleAnimation(
                1.0f, 1.8f, 1.0f, 1.8f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim3.setDuration(1200 * speed);
        anim3.setFillAfter(false);

        //FADE
        AlphaAnimation animFade3 = new AlphaAnimation(1,0);
        animFade3.setDuration(600 * speed);
        animFade3.setStartOffset(600 * speed);
        animFade3.setFillAfter(true);

        //SET
        AnimationSet set3 = new AnimationSet(true);
        set3.addAnimation(anim3);
        set3.addAnimation(animFade3);
        set3.setFillAfter(true);
        set3.setStartOffset(1500 * speed);


        // The three ripple sets are started on the three 700-unit discs; the 780-unit disc is left
        // untouched.
        if (infinite) {
            ivKrog4.startAnimation(set1);
            ivKrog3.startAnimation(set2);
            ivKrog2.startAnimation(set3);
        }
    }


    /**
     * Type 4 builds square plain Views rather than images: a coloured 800-unit square under a
     * white 680-unit square. Four rotated coloured pieces sit at the corners and slide to the
     * neighbouring corner while turning a quarter turn.
     */
    private static void animationBadgeType4(Context context, FrameLayout badgeFrame, String color, boolean infinite, double fac) {

        //Obroba4 backg
        final View ivObroba4 = new View(context);
        // Elevation 2 on the white square and 1 on the coloured one put the white square on top.
        // The smaller white square then leaves a coloured border of 60 units on each side.
        FrameLayout.LayoutParams params7 = new FrameLayout.LayoutParams((int)(680 * fac), (int)(680 * fac));
        params7.gravity = Gravity.CENTER;
        ivObroba4.setLayoutParams(params7);
        ivObroba4.setElevation(2);

        badgeFrame.addView(ivObroba4);
        ivObroba4.setBackgroundColor(Color.WHITE);


        //KROG
        final View ivKrog = new View(context);
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams((int)(800 * fac), (int)(800 * fac));
        params1.gravity = Gravity.CENTER;
        ivKrog.setLayoutParams(params1);
        ivKrog.setElevation(1);
        badgeFrame.addView(ivKrog);



        //obroba1 1
        final ImageView ivObroba1 = new ImageView(context);
        // The four pieces sit at ±380 units on both axes, one per diagonal corner, all 350 units
        // square.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)(350 * fac), (int) (350 * fac));
        params.gravity = Gravity.CENTER;
        params.topMargin = (int)(-380 * fac);
        params.leftMargin = (int)(-380 * fac);
        ivObroba1.setLayoutParams(params);
        // Corner rotations differ by 90 degrees: 150 top-left, 240 top-right, 330 bottom-right, 60
        // bottom-left.
        ivObroba1.setRotation(150);
        ivObroba1.setImageResource(R.mipmap.badge_obroba1);

        badgeFrame.addView(ivObroba1);

        //obroba1 2.
        final ImageView ivObroba2 = new ImageView(context);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams((int)(350 * fac), (int)(350 * fac));
        params2.gravity = Gravity.CENTER;
        params2.topMargin = (int)(-380 * fac);
        params2.leftMargin = (int)(380 * fac);
        ivObroba2.setLayoutParams(params2);
        ivObroba2.setRotation(240);
        ivObroba2.setImageResource(R.mipmap.badge_obroba1);

        badgeFrame.addView(ivObroba2);

        //obroba1 3.
        final ImageView ivObroba3 = new ImageView(context);
        FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams((int)(350 * fac), (int)(350 * fac));
        params3.gravity = Gravity.CENTER;
        params3.topMargin = (int)(380 * fac);
        params3.leftMargin = (int)(380 * fac);
        ivObroba3.setLayoutParams(params3);
        ivObroba3.setRotation(330);
        ivObroba3.setImageResource(R.mipmap.badge_obroba1);

        badgeFrame.addView(ivObroba3);

        //obroba1 4.
        final ImageView ivObroba4_1 = new ImageView(context);
        FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams((int)(350 * fac), (int)(350 * fac));
        params4.gravity = Gravity.CENTER;
        params4.topMargin = (int)(380 * fac);
        params4.leftMargin = (int)(-380 * fac);
        ivObroba4_1.setLayoutParams(params4);
        ivObroba4_1.setRotation(60);
        ivObroba4_1.setImageResource(R.mipmap.badge_obroba1);

        badgeFrame.addView(ivObroba4_1);

        ivKrog.setBackgroundColor(Color.parseColor(color));
        ivObroba1.setColorFilter(Color.parseColor(color));
        ivObroba2.setColorFilter(Color.parseColor(color));
        ivObroba3.setColorFilter(Color.parseColor(color));
        ivObroba4_1.setColorFilter(Color.parseColor(color));

        //TranslateAnimation
        TranslateAnimation anim1 = new TranslateAnimation(
                0, 0,
                0, (float)( 760 * fac));
        // 760 units is twice the 380-unit corner offset, the gap between two neighbouring corners.
        // The top-left piece travels down by that gap, toward the bottom-left corner.
        anim1.setDuration(1000 * speed);
        anim1.setRepeatCount(2);
        anim1.setRepeatMode(TranslateAnimation.INFINITE);


        // Turning by -90 while moving lines the piece up with the one at the next corner: 150 - 90
        // = 60, the bottom-left rotation, and 240 - 90 = 150, the top-left one.
        RotateAnimation animr1 = new RotateAnimation(0, -90,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animr1.setDuration(1000* speed);
        animr1.setRepeatCount(2);
        animr1.setRepeatMode(TranslateAnimation.INFINITE);


        AnimationSet set1 = new AnimationSet(true);
        set1.addAnimation(animr1);
        set1.addAnimation(anim1);
        // The 400 ms wait is not multiplied by speed.
        set1.setStartOffset(400);


        //TranslateAnimation
        TranslateAnimation anim2 = new TranslateAnimation(
                0, (float)(-760 * fac),
                0, 0);
        anim2.setDuration(1000 * speed);
        anim2.setRepeatCount(2);
        anim2.setRepeatMode(TranslateAnimation.INFINITE);

        RotateAnimation animr2 = new RotateAnimation(0, -90,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animr2.setDuration(1000* speed);
        animr2.setRepeatCount(2);
        animr2.setRepeatMode(TranslateAnimation.INFINITE);

        AnimationSet set2 = new AnimationSet(true);
        set2.addAnimation(animr2);
        set2.addAnimation(anim2);
        set2.setStartOffset(400);
        set2.setRepeatCount(2);

        //TranslateAnimation
        TranslateAnimation anim3 = new TranslateAnimation(
                0, 0,
                0, (float)(-760 * fac));
        anim3.setDuration(1000 * speed);
        anim3.setRepeatCount(2);
        anim3.setRepeatMode(TranslateAnimation.INFINITE);

        RotateAnimation animr3 = new RotateAnimation(0, -90,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animr3.setDuration(1000* speed);
        animr3.setRepeatCount(2);
        animr3.setRepeatMode(TranslateAnimation.INFINITE);

        AnimationSet set3 = new AnimationSet(true);
        set3.addAnimation(animr3);
        set3.addAnimation(anim3);
        set3.setStartOffset(400);
        set3.setRepeatCount(2);

        //TranslateAnimation
        TranslateAnimation anim4 = new TranslateAnimation(
                0, (float)(760 * fac),
                0, 0);
        anim4.setDuration(1000 * speed);
        anim4.setRepeatCount(2);
        anim4.setRepeatMode(TranslateAnimation.INFINITE);

        RotateAnimation animr4 = new RotateAnimation(0, -90,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animr4.setDuration(1000* speed);
        animr4.setRepeatCount(2);
        animr4.setRepeatMode(TranslateAnimation.INFINITE);

        AnimationSet set4 = new AnimationSet(true);
        set4.addAnimation(animr4);
        set4.addAnimation(anim4);
        set4.setStartOffset(400);
        set4.setRepeatCount(2);

        // All four corner sets start together so the pieces rotate around the square in step.
        if (infinite) {
            ivObroba1.startAnimation(set1);
            ivObroba2.startAnimation(set2);
            ivObroba3.startAnimation(set3);
            ivObroba4_1.startAnimation(set4);
        }
    }


    /**
     * Type 5 uses the same coloured-square-under-white-square base as type 4. Four 350-unit pieces
     * sit above, right of, below and left of centre and slide back and forth around the square.
     */
    private static void animationBadgeType5(Context context, FrameLayout badgeFrame,String color, boolean infinite, double fac) {

        //Obroba4 backg
        final View ivObroba4 = new View(context);
        FrameLayout.LayoutParams params7 = new FrameLayout.LayoutParams((int)(680 * fac), (int)(680 * fac));
        params7.gravity = Gravity.CENTER;
        ivObroba4.setLayoutParams(params7);
        ivObroba4.setElevation(2);

        badgeFrame.addView(ivObroba4);
        ivObroba4.setBackgroundColor(Color.WHITE);


        //KROG
        final View ivKrog = new View(context);
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams((int)(800 * fac), (int)(800 * fac));
        params1.gravity = Gravity.CENTER;
        ivKrog.setLayoutParams(params1);
        ivKrog.setElevation(1);
        badgeFrame.addView(ivKrog);



        //obroba4 1
        final ImageView ivObroba1 = new ImageView(context);
        // The pieces are spaced 350 units from the centre, equal to their own size. With fac 0.375
        // that is 131 px on each side.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)(350 * fac), (int)(350 * fac));
        params.gravity = Gravity.CENTER;
        params.topMargin = (int)(-350 * fac);
        params.leftMargin = 0;
        ivObroba1.setLayoutParams(params);
        ivObroba1.setImageResource(R.mipmap.badge_obroba4);

        badgeFrame.addView(ivObroba1);

        //obroba4 2.
        final ImageView ivObroba2 = new ImageView(context);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams((int)(350 * fac), (int)(350 * fac));
        params2.gravity = Gravity.CENTER;
        params2.topMargin = 0;
        params2.leftMargin = (int)(350 * fac);
        ivObroba2.setLayoutParams(params2);
        ivObroba2.setImageResource(R.mipmap.badge_obroba4);

        badgeFrame.addView(ivObroba2);

        //obroba4 3.
        final ImageView ivObroba3 = new ImageView(context);
        FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams((int)(350 * fac), (int)(350 * fac));
        params3.gravity = Gravity.CENTER;
        params3.topMargin = (int)(350 * fac);
        params3.leftMargin = 0;
        ivObroba3.setLayoutParams(params3);
        ivObroba3.setImageResource(R.mipmap.badge_obroba4);

        badgeFrame.addView(ivObroba3);

        //obroba4 4.
        final ImageView ivObroba4_1 = new ImageView(context);
        FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams((int)(350 * fac), (int)(350 * fac));
        params4.gravity = Gravity.CENTER;
        params4.topMargin = 0;
        params4.leftMargin = (int)(-350 * fac);
        ivObroba4_1.setLayoutParams(params4);
        ivObroba4_1.setImageResource(R.mipmap.badge_obroba4);

        badgeFrame.addView(ivObroba4_1);

        ivKrog.setBackgroundColor(Color.parseColor(color));
        ivObroba1.setColorFilter(Color.parseColor(color));
        ivObroba2.setColorFilter(Color.parseColor(color));
        ivObroba3.setColorFilter(Color.parseColor(color));
        ivObroba4_1.setColorFilter(Color.parseColor(color));

        //TranslateAnimation
        TranslateAnimation anim1 = new TranslateAnimation(
                0, (float)(350 * fac),
                0, 0);
        anim1.setDuration(1000 * speed);
        // Three repeats in REVERSE give four 1000 ms passes; the fourth pass runs backwards, so
        // each piece ends back where it started after 4 s.
        anim1.setRepeatCount(3);
        anim1.setRepeatMode(TranslateAnimation.REVERSE);


        //TranslateAnimation
        TranslateAnimation anim2 = new TranslateAnimation(
                0, 0,
                0, (float)(-350 * fac));
        anim2.setDuration(1000 * speed);
        anim2.setRepeatCount(3);
        anim2.setRepeatMode(TranslateAnimation.REVERSE);


        //TranslateAnimation
        TranslateAnimation anim3 = new TranslateAnimation(
                0, (float)(-350 * fac),
                0, 0);
        anim3.setDuration(1000 * speed);
        anim3.setRepeatCount(3);
        anim3.setRepeatMode(TranslateAnimation.REVERSE);


        //TranslateAnimation
        TranslateAnimation anim4 = new TranslateAnimation(
                0, 0,
                0, (float)(350 * fac));
        anim4.setDuration(1000 * speed);
        anim4.setRepeatCount(3);
        anim4.setRepeatMode(TranslateAnimation.REVERSE);


        // The four translations are started together so the pieces move as one rotating group.
        if (infinite) {
            ivObroba1.startAnimation(anim1);
            ivObroba2.startAnimation(anim2);
            ivObroba3.startAnimation(anim3);
            ivObroba4_1.startAnimation(anim4);
        }
    }

    /**
     * Type 6 places three 550-unit coloured pieces around a 700-unit coloured disc over a white
     * backing. Each piece spins a full turn about its own pivot while pulsing in size.
     */
    private static void animationBadgeType6(Context context, FrameLayout badgeFrame, String color, boolean infinite, double fac) {
        //Obroba4 backg
        final ImageView ivObroba4 = new ImageView(context);
        FrameLayout.LayoutParams params7 = new FrameLayout.LayoutParams((int)(680 * fac), (int)(680 * fac));
        params7.gravity = Gravity.CENTER;
        ivObroba4.setLayoutParams(params7);
        ivObroba4.setImageResource(R.mipmap.badge_obroba4);
        ivObroba4.setElevation(1);

        badgeFrame.addView(ivObroba4);
        ivObroba4.setColorFilter(Color.WHITE);


        //KROG
        final ImageView ivKrog = new ImageView(context);
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams((int)(700 * fac), (int)(700 * fac));
        params1.gravity = Gravity.CENTER;
        ivKrog.setLayoutParams(params1);
        ivKrog.setImageResource(R.mipmap.badge_krog);
        ivKrog.setElevation(20);

        badgeFrame.addView(ivKrog);



        //Obroba4
        final ImageView ivObroba1 = new ImageView(context);
        // Offsets, in units: top piece 200 above centre; lower-left piece 185 left and 96 down;
        // lower-right piece 163 right and 116 down.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)(550 * fac), (int)(550 * fac));
        params.gravity = Gravity.CENTER;
        params.topMargin = (int)(-200 * fac);
        params.leftMargin = (int)(0 * fac);
        ivObroba1.setLayoutParams(params);
        ivObroba1.setImageResource(R.mipmap.badge_obroba4);

        badgeFrame.addView(ivObroba1);

        //Obroba4
        final ImageView ivObroba2 = new ImageView(context);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams((int)(550 * fac), (int)(550 * fac));
        params2.gravity = Gravity.CENTER;
        params2.topMargin = (int)(96 * fac);
        params2.leftMargin = (int)(-185 * fac);
        ivObroba2.setLayoutParams(params2);

        ivObroba2.setImageResource( R.mipmap.badge_obroba4);

        badgeFrame.addView(ivObroba2);

        //Obroba4 3.
        final ImageView ivObroba3 = new ImageView(context);
        FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams((int)(550 * fac), (int)(550 * fac));
        params3.gravity = Gravity.CENTER;
        params3.topMargin = (int)(116 * fac);
        params3.leftMargin = (int)(163 * fac);
        ivObroba3.setLayoutParams(params3);

        ivObroba3.setImageResource( R.mipmap.badge_obroba4);

        badgeFrame.addView(ivObroba3);


        ivKrog.setColorFilter(Color.parseColor(color));
        ivObroba1.setColorFilter(Color.parseColor(color));
        ivObroba2.setColorFilter(Color.parseColor(color));
        ivObroba3.setColorFilter(Color.parseColor(color));

        //SCALE
        ScaleAnimation anim = new ScaleAnimation(
                0.9f, 1.0f, 0.9f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // Pulses between 90 % and full size; four REVERSE repeats give five 500 ms passes ending
        // at full size after 2.5 s.
        anim.setDuration(500 * speed);
        anim.setFillAfter(true);
        anim.setRepeatCount(4);
        anim.setRepeatMode(Animation.REVERSE);

        //ROTATE
        RotateAnimation anim0 = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1);
        // Pivots for the full turn: the top piece uses its bottom centre (0.5, 1), the left piece
        // its right edge at 30 % height, and the right piece its left edge at 30 % height. Each
        // pivot is on the side facing the disc.
        anim0.setDuration(1000 * speed);
        anim0.setRepeatCount(2);
        anim0.setRepeatMode(Animation.INFINITE);

        //SET
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(anim0);
        set.addAnimation(anim);


        //SCALE
        ScaleAnimation anim11 = new ScaleAnimation(
                0.9f, 1.0f, 0.9f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim11.setDuration(500 * speed);
        anim11.setFillAfter(true);
        anim11.setRepeatCount(4);
        anim11.setRepeatMode(Animation.REVERSE);

        RotateAnimation anim12 = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0.3f);
        anim12.setDuration(1000 * speed);
        anim12.setRepeatCount(2);
        anim12.setRepeatMode(Animation.INFINITE);

        AnimationSet set1 = new AnimationSet(true);
        set1.addAnimation(anim12);
        set1.addAnimation(anim11);

        //SCALE
        ScaleAnimation anim21 = new ScaleAnimation(
                0.9f, 1.0f, 0.9f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim21.setDuration(500 * speed);
        anim21.setFillAfter(true);
        anim21.setRepeatCount(4);
        anim21.setRepeatMode(Animation.REVERSE);

        RotateAnimation anim22 = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.3f);
        anim22.setDuration(1000 * speed);
        anim22.setRepeatCount(2);
        anim22.setRepeatMode(Animation.INFINITE);

        AnimationSet set2 = new AnimationSet(true);
        set2.addAnimation(anim22);
        set2.addAnimation(anim21);

        // Each piece gets its own set, so the three spin about different pivots at the same time.
        if (infinite) {
            ivObroba1.startAnimation(set);
            ivObroba2.startAnimation(set1);
            ivObroba3.startAnimation(set2);
        }
    }


    /**
     * Type 7 arranges eight coloured pieces over a white backing. Four 350-unit pieces sit on the
     * axes, and four 375-unit pieces sit on the diagonals. The diagonal ones pulse together while
     * the axis ones slide.
     */
    private static void animationBadgeType7(Context context, FrameLayout badgeFrame, String color, boolean infinite, double fac) {
        //Obroba4 backg
        final ImageView ivObroba4 = new ImageView(context);
        FrameLayout.LayoutParams params7 = new FrameLayout.LayoutParams((int)(680 * fac), (int)(680 * fac));
        params7.gravity = Gravity.CENTER;
        ivObroba4.setLayoutParams(params7);
        ivObroba4.setImageResource(R.mipmap.badge_obroba4);
        ivObroba4.setElevation(1);

        badgeFrame.addView(ivObroba4);
        ivObroba4.setColorFilter(Color.WHITE);

        //1
        final ImageView ivObroba1 = new ImageView(context);
        // Axis pieces: 300 units above and below centre, 400 units left and right.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)(350 * fac), (int)(350 * fac));
        params.gravity = Gravity.CENTER;
        params.topMargin = (int)(-300 * fac);
        params.leftMargin = (int)(0 * fac);
        ivObroba1.setLayoutParams(params);
        ivObroba1.setImageResource(R.mipmap.badge_obroba4);

        badgeFrame.addView(ivObroba1);

        //2
        final ImageView ivObroba2 = new ImageView(context);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams((int)(350 * fac), (int)(350 * fac));
        params2.gravity = Gravity.CENTER;
        params2.topMargin = (int)(300 * fac);
        params2.leftMargin = (int)(0 * fac);
        ivObroba2.setLayoutParams(params2);

        ivObroba2.setImageResource( R.mipmap.badge_obroba4);

        badgeFrame.addView(ivObroba2);

        //3.
        final ImageView ivObroba3 = new ImageView(context);
        FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams((int)(350 * fac), (int)(350 * fac));
        params3.gravity = Gravity.CENTER;
        params3.topMargin = (int)(0 * fac);
        params3.leftMargin = (int)(-400 * fac);
        ivObroba3.setLayoutParams(params3);

        ivObroba3.setImageResource( R.mipmap.badge_obroba4);

        badgeFrame.addView(ivObroba3);

        //4.
        final ImageView ivObroba4_1 = new ImageView(context);
        FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams((int)(350 * fac), (int)(350 * fac));
        params4.gravity = Gravity.CENTER;
        params4.topMargin = (int)(0 * fac);
        params4.leftMargin = (int)(400 * fac);
        ivObroba4_1.setLayoutParams(params4);

        ivObroba4_1.setImageResource( R.mipmap.badge_obroba4);

        badgeFrame.addView(ivObroba4_1);

        //1_
        final ImageView ivObroba1_ = new ImageView(context);
        // Diagonal pieces sit at ±250 units on both axes and are slightly larger than the axis
        // pieces.
        FrameLayout.LayoutParams params_ = new FrameLayout.LayoutParams((int)(375 * fac), (int)(375 * fac));
        params_.gravity = Gravity.CENTER;
        params_.topMargin = (int)(-250 * fac);
        params_.leftMargin = (int)(-250 * fac);
        ivObroba1_.setLayoutParams(params_);
        ivObroba1_.setImageResource(R.mipmap.badge_obroba4);

        badgeFrame.addView(ivObroba1_);

        //2_
        final ImageView ivObroba2_ = new ImageView(context);
        FrameLayout.LayoutParams params2_ = new FrameLayout.LayoutParams((int)(375 * fac), (int)(375 * fac));
        params2_.gravity = Gravity.CENTER;
        params2_.topMargin = (int)(-250 * fac);
        params2_.leftMargin = (int)(250 * fac);
        ivObroba2_.setLayoutParams(params2_);

        ivObroba2_.setImageResource( R.mipmap.badge_obroba4);

        badgeFrame.addView(ivObroba2_);

        //3_
        final ImageView ivObroba3_ = new ImageView(context);
        FrameLayout.LayoutParams params3_ = new FrameLayout.LayoutParams((int)(375 * fac), (int)(375 * fac));
        params3_.gravity = Gravity.CENTER;
        params3_.topMargin = (int)(250 * fac);
        params3_.leftMargin = (int)(250 * fac);
        ivObroba3_.setLayoutParams(params3_);

        ivObroba3_.setImageResource( R.mipmap.badge_obroba4);

        badgeFrame.addView(ivObroba3_);

        //4_
        final ImageView ivObroba4_ = new ImageView(context);
        FrameLayout.LayoutParams params4_ = new FrameLayout.LayoutParams((int)(375 * fac), (int)(375 * fac));
        params4_.gravity = Gravity.CENTER;
        params4_.topMargin = (int)(250 * fac);
        params4_.leftMargin = (int)(-250 * fac);
        ivObroba4_.setLayoutParams(params4_);

        ivObroba4_.setImageResource( R.mipmap.badge_obroba4);

        badgeFrame.addView(ivObroba4_);

        ivObroba1.setColorFilter(Color.parseColor(color));
        ivObroba2.setColorFilter(Color.parseColor(color));
        ivObroba3.setColorFilter(Color.parseColor(color));
        ivObroba4_1.setColorFilter(Color.parseColor(color));
        ivObroba1_.setColorFilter(Color.parseColor(color));
        ivObroba2_.setColorFilter(Color.parseColor(color));
        ivObroba3_.setColorFilter(Color.parseColor(color));
        ivObroba4_.setColorFilter(Color.parseColor(color));

        //SCALE
        ScaleAnimation anim = new ScaleAnimation(
                0.8f, 1.0f, 0.8f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(800 * speed);
        anim.setFillAfter(true);
        anim.setRepeatCount(4);
        anim.setRepeatMode(Animation.REVERSE);


        // One Animation instance is started on all four diagonal pieces, so they share a single
        // timeline and pulse in exact unison.
        if (infinite) {
            ivObroba1_.startAnimation(anim);
            ivObroba2_.startAnimation(anim);
            ivObroba3_.startAnimation(anim);
            ivObroba4_.startAnimation(anim);
        }


        //TranslateAnimation
        TranslateAnimation anim1 = new TranslateAnimation(
                0, 0,
                0, -60);
        // These distances are fixed pixels, 60 vertically and 50 horizontally, not scaled by fac,
        // so the slide looks larger on small badges.
        anim1.setDuration(900 * speed);
        anim1.setRepeatCount(3);
        // Three REVERSE repeats give four 900 ms passes, so each axis piece ends back at its start
        // after 3.6 s.
        anim1.setRepeatMode(Animation.REVERSE);


        //TranslateAnimation
        TranslateAnimation anim2 = new TranslateAnimation(
                0, 0,
                0, +60);
        anim2.setDuration(900 * speed);
        anim2.setRepeatCount(3);
        anim2.setRepeatMode(Animation.REVERSE);


        //TranslateAnimation
        TranslateAnimation anim3 = new TranslateAnimation(
                0, 50,
                0, 0);
        anim3.setDuration(900 * speed);
        anim3.setRepeatCount(3);
        anim3.setRepeatMode(Animation.REVERSE);


        //TranslateAnimation
        TranslateAnimation anim4 = new TranslateAnimation(
                0, -50,
                0, 0);
        anim4.setDuration(900 * speed);
        anim4.setRepeatCount(3);
        anim4.setRepeatMode(Animation.REVERSE);

        // The axis slides start in the same frame as the diagonal pulse, when infinite is set.
        if (infinite) {
            ivObroba1.startAnimation(anim1);
            ivObroba2.startAnimation(anim2);
            ivObroba3.startAnimation(anim3);
            ivObroba4_1.startAnimation(anim4);
        }
    }

}
