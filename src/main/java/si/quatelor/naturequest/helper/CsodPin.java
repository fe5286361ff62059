/*
 * Composes layered marker bitmaps from drawable resources. Each public builder decodes a base
 * shape, a second "half" layer and a shadow, and sometimes a flagpole and a lock icon. It tints
 * the base and half layers with the caller's hex color through setColor, then chains
 * BitmapHelper.overlay calls so that each call takes the previous result as its first argument.
 * The linear builders can add a numbered layer chosen by getFlagNumber as the last layer. The lock
 * is positioned by padding it with transparent space above and to its left before it enters the
 * chain. Every builder catches any exception, prints it and returns null, so callers must accept a
 * null bitmap.
 */
package si.quatelor.naturequest.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

public class CsodPin {
    private static final String TAG = "CsodPin";

    /**
     * Builds the flag marker with a lock. The flag, its half layer, the flagpole, the shadow and
     * the padded lock are combined in that order. When numberOrder is nonzero, a number layer from
     * getFlagNumber is added last.
     */
    public static Bitmap getPinLinear(Activity activity, String colorS, int numberOrder) {

        try {
            // decodeResource returns null when a resource cannot be decoded. The getWidth or
            // getHeight call that follows then throws, and the catch below turns that into a null
            // result.
            Bitmap pinBase = BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_flag);
            Bitmap pinBaseHalf = BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_flag_half);
            Bitmap pinStick = BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_flagpole);
            Bitmap pinBaseShadow = BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_base_shadow);
            Bitmap pinLock = BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.mipmap.lock);

            // The offsets are read before setColor runs, because setColor recycles the bitmap it
            // is given. Example: a 100-pixel-wide flag and a 50-pixel-tall lock give x = 50 and yO
            // = (int)30.0 = 30.
            int x = (pinBase.getWidth()/2);
            int y = (pinLock.getHeight());
            int yO = (int)(y*0.6);

            // Padding the top and then the left turns a 50x50 lock into a 100x80 bitmap with the
            // icon at (50, 30). The offset is carried by the lock bitmap's transparent margin
            // rather than passed to overlay.
            pinLock = addPaddingTopForBitmap(pinLock, yO, activity );
            pinLock = addPaddingLeftForBitmap(pinLock, x, activity );

            //Add color
            pinBase = setColor(pinBase, colorS, false);
            // Both tinted results replace their originals, which setColor has recycled. The base
            // gets the full color and the half layer the partly transparent one. If colorS does
            // not parse, setColor returns null and that null flows into overlay.
            pinBaseHalf = setColor(pinBaseHalf, colorS, true);

            // Each overlay result feeds the next call as its first argument, so the order of these
            // calls sets the order in which the layers are combined.
            Bitmap bmOverlay1 = BitmapHelper.overlay(pinBase, pinBaseHalf);
            Bitmap bmOverlay2 = BitmapHelper.overlay(bmOverlay1, pinStick);
            Bitmap bmOverlay3 = BitmapHelper.overlay(bmOverlay2, pinBaseShadow);
            Bitmap bmOverlay4 = BitmapHelper.overlay(bmOverlay3, pinLock);

            // Zero means no number layer. Any other value, negatives included, goes to
            // getFlagNumber, which yields null outside 1..40.
            if (numberOrder == 0) {
                return bmOverlay4;
            }
            else {
                // A fresh number bitmap is decoded on every call, and it is combined after the
                // lock.
                Bitmap numberImage = getFlagNumber(activity, numberOrder);
                Bitmap bmOverlay5 = BitmapHelper.overlay(bmOverlay4, numberImage);
                return bmOverlay5;
            }

        } catch (Exception ex) {
            // Failures are only printed; the method then falls through to return null.
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the same flag, half layer, flagpole and shadow as getPinLinear but no lock layer, so no
     * padding offsets are computed.
     */
    public static Bitmap getPinLinearCompleted(Activity activity, String colorS, int numberOrder) {

        try {
            Bitmap pinBase = BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_flag);
            Bitmap pinBaseHalf = BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_flag_half);
            Bitmap pinStick = BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_flagpole);
            Bitmap pinBaseShadow = BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_base_shadow);

            //Add color
            pinBase = setColor(pinBase, colorS, false);
            pinBaseHalf = setColor(pinBaseHalf, colorS, true);

            Bitmap bmOverlay1 = BitmapHelper.overlay(pinBase, pinBaseHalf);
            Bitmap bmOverlay2 = BitmapHelper.overlay(bmOverlay1, pinStick);
            Bitmap bmOverlay3 = BitmapHelper.overlay(bmOverlay2, pinBaseShadow);

            // Here the number layer goes directly onto the three-layer result, since this variant
            // has no lock layer.
            if (numberOrder == 0) {
                return bmOverlay3;
            }
            else {
                Bitmap numberImage = getFlagNumber(activity, numberOrder);
                Bitmap bmOverlay5 = BitmapHelper.overlay(bmOverlay3, numberImage);
                return bmOverlay5;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Like getPinLinear except for how the lock is positioned.
     */
    public static Bitmap getPinLinearSolved(Activity activity, String colorS, int numberOrder) {

        try {
            Bitmap pinBase = BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_flag);
            Bitmap pinBaseHalf = BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_flag_half);
            Bitmap pinStick = BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_flagpole);
            Bitmap pinBaseShadow = BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_base_shadow);
            Bitmap pinLock= BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.mipmap.lock);

            // Unlike the other lock-bearing builders, the offsets are fixed pixel amounts (100
            // down, 220 right) instead of values derived from the decoded sizes. The lock's place
            // relative to the flag therefore depends on how large the resources decode on the
            // device, since decodeResource scales by screen density.
            int yO = 100;
            int xO = 220;

            // With a 50x50 lock these paddings give a 270x150 bitmap that holds the icon at (220,
            // 100).
            pinLock = addPaddingTopForBitmap(pinLock, yO, activity );
            pinLock = addPaddingLeftForBitmap(pinLock, xO, activity );

            //Add color
            pinBase = setColor(pinBase, colorS, false);
            pinBaseHalf = setColor(pinBaseHalf, colorS, true);

            Bitmap bmOverlay1 = BitmapHelper.overlay(pinBase, pinBaseHalf);
            Bitmap bmOverlay2 = BitmapHelper.overlay(bmOverlay1, pinStick );
            Bitmap bmOverlay3 = BitmapHelper.overlay(bmOverlay2, pinBaseShadow);
            Bitmap bmOverlay4 = BitmapHelper.overlay(bmOverlay3, pinLock);


            if (numberOrder == 0) {
                return bmOverlay4;
            }
            else {
                Bitmap numberImage = getFlagNumber(activity, numberOrder);
                Bitmap bmOverlay5 = BitmapHelper.overlay(bmOverlay4, numberImage);
                return bmOverlay5;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Builds exactly the same layers, offsets and optional number layer as getPinLinear.
     */
    public static Bitmap getPinLinearCheckIn(Activity activity, String colorS, int numberOrder) {

        try {

            Bitmap pinBase = BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_flag);
            Bitmap pinBaseHalf = BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_flag_half);
            Bitmap pinStick = BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_flagpole);
            Bitmap pinBaseShadow = BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_base_shadow);
            Bitmap pinLock = BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.mipmap.lock);

            int x = (pinBase.getWidth()/2);
            int y = (pinLock.getHeight());
            int yO = (int)(y*0.6);

            pinLock = addPaddingTopForBitmap(pinLock, yO, activity );
            pinLock = addPaddingLeftForBitmap(pinLock, x, activity );

            pinBase = setColor(pinBase, colorS, false);
            pinBaseHalf = setColor(pinBaseHalf, colorS, true);

            Bitmap bmOverlay1 = BitmapHelper.overlay(pinBase, pinBaseHalf);
            Bitmap bmOverlay2 = BitmapHelper.overlay(bmOverlay1, pinStick );
            Bitmap bmOverlay3 = BitmapHelper.overlay(bmOverlay2, pinBaseShadow);
            Bitmap bmOverlay4 = BitmapHelper.overlay(bmOverlay3, pinLock);

            if (numberOrder == 0) {
                return bmOverlay4;
            }
            else {
                Bitmap numberImage = getFlagNumber(activity, numberOrder);
                Bitmap bmOverlay5 = BitmapHelper.overlay(bmOverlay4, numberImage);
                return bmOverlay5;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Flagpole-free marker built from the pin_lov layers and the shadow, with a lock pushed toward
     * the base's right side.
     */
    public static Bitmap getPinRandomFree(Activity activity, String colorS) {

        try {

            Bitmap pinBase = BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_lov);
            Bitmap pinHalf = BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_lov_sapa);
            Bitmap pinShadow = BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_base_shadow);
            Bitmap lock = BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.mipmap.lock);

            // The x offset is the base width minus one and a half lock widths, so the lock's right
            // edge sits half a lock width inside the base's right edge. Example: base 120 and lock
            // 40 give xO = 120 - 40 - 20 = 60 and yO = 28, so the padded lock is 100x68. A lock
            // wider than two thirds of the base makes xO negative and crops the icon's left side.
            // A lock at least twice the base width leaves zero width, createBitmap throws, and the
            // method returns null.
            int xO = pinBase.getWidth() - lock.getWidth();
            xO = xO - lock.getWidth()/2;
            // The int cast truncates toward zero, so 0.7 of a 45-pixel-tall lock gives 31, not
            // 31.5.
            int yO = (int) (lock.getHeight()*0.7f);
            lock = addPaddingTopForBitmap(lock, yO, activity );
            lock = addPaddingLeftForBitmap(lock, xO, activity );

            //Add color
            pinBase = setColor(pinBase, colorS, false);
            pinHalf = setColor(pinHalf, colorS, true);

            // There is no flagpole layer in this family; the shadow is combined before the lock.
            Bitmap bmOverlay1 = BitmapHelper.overlay(pinBase, pinHalf);
            Bitmap bmOverlay2 = BitmapHelper.overlay(bmOverlay1, pinShadow);
            Bitmap bmOverlay3 = BitmapHelper.overlay(bmOverlay2, lock);

            return bmOverlay3;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the same layers as getPinRandomFree without the lock, so it needs no offset arithmetic.
     */
    public static Bitmap getPinRandomFreeCompleted(Activity activity, String colorS) {

        try {

            Bitmap pinBase = BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_lov);
            Bitmap pinHalf = BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_lov_sapa);
            Bitmap pinShadow = BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_base_shadow);

            //Add color
            pinBase = setColor(pinBase, colorS, false);
            pinHalf = setColor(pinHalf, colorS, true);

            Bitmap bmOverlay1 = BitmapHelper.overlay(pinBase, pinHalf);
            Bitmap bmOverlay2 = BitmapHelper.overlay(bmOverlay1, pinShadow);

            return bmOverlay2;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Produces the same layers and lock offsets as getPinRandomFree.
     */
    public static Bitmap getPinRandomFreeSolved(Activity activity, String colorS) {

        try {

            Bitmap pinBase = BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_lov);
            Bitmap pinHalf = BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_lov_sapa);
            Bitmap pinShadow = BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_base_shadow);
            Bitmap lock = BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.mipmap.lock);

            int xO = pinBase.getWidth() - lock.getWidth();
            xO = xO - lock.getWidth()/2;
            int yO = (int) (lock.getHeight()*0.7f);
            lock = addPaddingTopForBitmap(lock, yO, activity );
            lock = addPaddingLeftForBitmap(lock, xO, activity );

            //Add color
            pinBase = setColor(pinBase, colorS, false);
            pinHalf = setColor(pinHalf, colorS, true);

            Bitmap bmOverlay1 = BitmapHelper.overlay(pinBase, pinHalf);
            Bitmap bmOverlay2 = BitmapHelper.overlay(bmOverlay1, pinShadow);
            Bitmap bmOverlay3 = BitmapHelper.overlay(bmOverlay2, lock);

            return bmOverlay3;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Also identical in layers and offsets to getPinRandomFree.
     */
    public static Bitmap getPinRandomFreeCheckIn(Activity activity, String colorS) {

        try {

            Bitmap pinBase = BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_lov);
            Bitmap pinHalf = BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_lov_sapa);
            Bitmap pinShadow = BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_base_shadow);
            Bitmap lock = BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.mipmap.lock);

            int xO = pinBase.getWidth() - lock.getWidth();
            xO = xO - lock.getWidth()/2;
            int yO = (int) (lock.getHeight()*0.7f);
            lock = addPaddingTopForBitmap(lock, yO, activity );
            lock = addPaddingLeftForBitmap(lock, xO, activity );

            //Add color
            pinBase = setColor(pinBase, colorS, false);
            pinHalf = setColor(pinHalf, colorS, true);

            Bitmap bmOverlay1 = BitmapHelper.overlay(pinBase, pinHalf);
            Bitmap bmOverlay2 = BitmapHelper.overlay(bmOverlay1, pinShadow);
            Bitmap bmOverlay3 = BitmapHelper.overlay(bmOverlay2, lock);
            return bmOverlay3;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Marker from the pin_base layers and the shadow, with a lock offset by fractions of the base
     * and lock sizes.
     */
    public static Bitmap getPinFree(Activity activity, String colorS) {

        try {
            Bitmap pinBase = BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_base);
            Bitmap pinBaseHalf = BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_base_half);
            Bitmap pinBaseShadow = BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_base_shadow);
            Bitmap pinLock = BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.mipmap.lock);

            // x is 40 percent of the base width and y is 60 percent of the lock height, each
            // truncated. Example: a 90-pixel base and a 50-pixel lock give x = 36 and y = 30, so
            // the 50x50 lock becomes an 86x80 bitmap with the icon at (36, 30).
            int x = (pinBase.getWidth());
            x = (int)(x*0.4);
            int y = (pinLock.getHeight());
            y = (int)(y*0.6);
            pinLock = addPaddingTopForBitmap(pinLock, y, activity );
            pinLock = addPaddingLeftForBitmap(pinLock, x, activity );

            //Add color
            pinBase = setColor(pinBase, colorS, false);
            pinBaseHalf = setColor(pinBaseHalf, colorS, true);

            // There is no flagpole here; the shadow follows the two tinted layers and the lock
            // comes last.
            Bitmap bmOverlay1 = BitmapHelper.overlay(pinBase, pinBaseHalf);
            Bitmap bmOverlay2 = BitmapHelper.overlay(bmOverlay1, pinBaseShadow);
            Bitmap bmOverlay3 = BitmapHelper.overlay(bmOverlay2, pinLock);


            return bmOverlay3;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Same layers and offsets as getPinFree.
     */
    public static Bitmap getPinFreeCheckIn(Activity activity, String colorS) {

        try {
            Bitmap pinBase = BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_base);
            Bitmap pinBaseHalf = BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_base_half);
            Bitmap pinBaseShadow = BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_base_shadow);
            Bitmap pinLock = BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.mipmap.lock);

            int x = (pinBase.getWidth());
            x = (int)(x*0.4);
            int y = (pinLock.getHeight());
            y = (int)(y*0.6);
            pinLock = addPaddingTopForBitmap(pinLock, y, activity );
            pinLock = addPaddingLeftForBitmap(pinLock, x, activity );

            pinBase = setColor(pinBase, colorS, false);
            pinBaseHalf = setColor(pinBaseHalf, colorS, true);

            Bitmap bmOverlay1 = BitmapHelper.overlay(pinBase, pinBaseHalf);
            Bitmap bmOverlay2 = BitmapHelper.overlay(bmOverlay1, pinBaseShadow);
            Bitmap bmOverlay3 = BitmapHelper.overlay(bmOverlay2, pinLock);
            return bmOverlay3;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Repeats getPinFree's layers and lock placement unchanged.
     */
    public static Bitmap getPinFreeSolved(Activity activity, String colorS) {

        try {
            Bitmap pinBase = BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_base);
            Bitmap pinBaseHalf = BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_base_half);
            Bitmap pinBaseShadow = BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_base_shadow);
            Bitmap pinLock = BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.mipmap.lock);

            int x = (pinBase.getWidth());
            x = (int)(x*0.4);
            int y = (pinLock.getHeight());
            y = (int)(y*0.6);
            pinLock = addPaddingTopForBitmap(pinLock, y, activity );
            pinLock = addPaddingLeftForBitmap(pinLock, x, activity );

            pinBase = setColor(pinBase, colorS, false);
            pinBaseHalf = setColor(pinBaseHalf, colorS, true);

            Bitmap bmOverlay1 = BitmapHelper.overlay(pinBase, pinBaseHalf);
            Bitmap bmOverlay2 = BitmapHelper.overlay(bmOverlay1, pinBaseShadow);
            Bitmap bmOverlay3 = BitmapHelper.overlay(bmOverlay2, pinLock);
            return bmOverlay3;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Like getPinFree without the lock: only the two tinted layers and the shadow are combined.
     */
    public static Bitmap getPinFreeCompleted(Activity activity, String colorS) {

        try {
            Bitmap pinBase = BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_base);
            Bitmap pinBaseHalf = BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_base_half);
            Bitmap pinBaseShadow = BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_base_shadow);

            pinBase = setColor(pinBase, colorS, false);
            pinBaseHalf = setColor(pinBaseHalf, colorS, true);

            Bitmap bmOverlay1 = BitmapHelper.overlay(pinBase, pinBaseHalf);
            Bitmap bmOverlay2 = BitmapHelper.overlay(bmOverlay1, pinBaseShadow);
            return bmOverlay2;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Maps an order from 1 to 40 to its own numbered drawable; every other value, including 0 and
     * negatives, returns null. A new bitmap is decoded on each call, and nothing is cached between
     * pins.
     */
    private static Bitmap getFlagNumber(Activity activity, int order) {
        switch(order)
        {
            case 1:
                return BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_flag_1);
            case 2:
                return BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_flag_2);
            case 3:
                return BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_flag_3);
            case 4:
                return BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_flag_4);
            case 5:
                return BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_flag_5);
            case 6:
                return BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_flag_6);
            case 7:
                return BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_flag_7);
            case 8:
                return BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_flag_8);
            case 9:
                return BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_flag_9);
            case 10:
                return BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_flag_10);
            case 11:
                return BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_flag_11);
            case 12:
                return BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_flag_12);
            case 13:
                return BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_flag_13);
            case 14:
                return BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_flag_14);
            case 15:
                return BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_flag_15);
            case 16:
                return BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_flag_16);
            case 17:
                return BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_flag_17);
            case 18:
                return BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_flag_18);
            case 19:
                return BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_flag_19);
            case 20:
                return BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_flag_20);
            case 21:
                return BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_flag_21);
            case 22:
                return BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_flag_22);
            case 23:
                return BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_flag_23);
            case 24:
                return BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_flag_24);
            case 25:
                return BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_flag_25);
            case 26:
                return BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_flag_26);
            case 27:
                return BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_flag_27);
            case 28:
                return BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_flag_28);
            case 29:
                return BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_flag_29);
            case 30:
                return BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_flag_30);
            case 31:
                return BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_flag_31);
            case 32:
                return BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_flag_32);
            case 33:
                return BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_flag_33);
            case 34:
                return BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_flag_34);
            case 35:
                return BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_flag_35);
            case 36:
                return BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_flag_36);
            case 37:
                return BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_flag_37);
            case 38:
                return BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_flag_38);
            case 39:
                return BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_flag_39);
            case 40:
                return BitmapFactory.decodeResource(activity.getResources(), si.quatelor.naturequest.R.drawable.pin_flag_40);
            // Callers pass numberOrder straight through, so an order above 40 reaches overlay as a
            // null layer.
            default:
                return null;
        }
    }

    /**
     * Returns a new bitmap of the same size and config, drawn through a SRC_ATOP color filter. The
     * filter color is composited over each source pixel while that pixel's alpha is kept, so
     * transparent areas stay transparent and the visible shape takes the tint. Both branches parse
     * only when color is six hex digits without '#'. With eight digits the plain branch reads them
     * as ARGB, but the half branch's ten digits fail to parse.
     */
    private static Bitmap setColor(Bitmap pin, String color, boolean halfAlpha) {
        try {
            Bitmap changedBitmap;
            changedBitmap = Bitmap.createBitmap(pin.getWidth(), pin.getHeight(), pin.getConfig());
            Paint paint = new Paint();
            Canvas canvas = new Canvas(changedBitmap);

            // "99" prefix makes the tint partly transparent
            if (halfAlpha)
                paint.setColorFilter( new PorterDuffColorFilter(Color.parseColor("#99" + color), PorterDuff.Mode.SRC_ATOP));
            else
                paint.setColorFilter( new PorterDuffColorFilter(Color.parseColor("#" + color), PorterDuff.Mode.SRC_ATOP));

            // The input bitmap is recycled after drawing, so callers must drop the reference they
            // passed and keep the returned bitmap; each builder reassigns its variable for this
            // reason. A failure inside recycle is printed and does not affect the returned bitmap.
            canvas.drawBitmap(pin, 0, 0, paint);
            if (pin != null) {
                try {
                    pin.recycle();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return changedBitmap;
        } catch (Exception ex) {
            // Any failure before the return, such as a color parse error, gives null and leaves
            // the input bitmap unrecycled.
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns a new ARGB_8888 bitmap that is topOffset pixels taller, with the source drawn at y =
     * topOffset and transparent rows above it. The source is neither changed nor recycled.
     * Example: a 50x50 bitmap with offset 30 becomes 50x80. A negative offset crops the top
     * instead, and a height of zero or less makes createBitmap throw.
     */
    public static Bitmap addPaddingTopForBitmap(Bitmap bitmap, int topOffset, Activity activity){
        int h = topOffset;
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight()+h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawBitmap(bitmap, 0, h, null);
        return output;
    }

    /**
     * Horizontal counterpart of addPaddingTopForBitmap: the width grows by leftOffset and the
     * source is drawn at x = leftOffset. A negative offset, as getPinRandomFree can produce,
     * shrinks the result and cuts off the source's left columns.
     */
    public static Bitmap addPaddingLeftForBitmap(Bitmap bitmap, int leftOffset, Activity activity){
        int w = leftOffset;
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth()+w, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawBitmap(bitmap, w, 0f, null);
        return output;
    }

    /**
     * Adds bottomOffset transparent rows below the source, which stays at the origin. Example: a
     * 50x50 bitmap with offset 10 becomes 50x60.
     */
    public static Bitmap addPaddingBottomForBitmap(Bitmap bitmap, int bottomOffset){

        int h = bottomOffset;
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight()+h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return output;
    }

    /**
     * Adds rightOffset transparent columns to the right of the source, which stays at the origin.
     * A negative offset crops instead. A resulting width of zero or less makes createBitmap throw,
     * because these padding helpers, unlike the builders, catch nothing.
     */
    public static Bitmap addPaddingRightForBitmap(Bitmap bitmap, int rightOffset){

        int w = rightOffset;
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth()+ w, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawBitmap(bitmap, 0, 0f, null);
        return output;
    }
}
