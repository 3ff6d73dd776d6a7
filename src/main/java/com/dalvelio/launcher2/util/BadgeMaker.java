/*
 * Draws a text label centered on a drawable resource and returns the result as a new bitmap. Each
 * BadgeMode preset bundles the drawable, a text size in dp, a colour resource and pixel offsets
 * for the text.
 */
package com.dalvelio.launcher2.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;

public class BadgeMaker {

    /**
     * Presets passed to getBitmap; the numbers are text size in dp, then the optional x and y text
     * offsets in pixels.
     */
    public static enum BadgeMode {

        PIN_GREEN(R.drawable.ico_map_pin_green, 15, R.color.yell_white),

        PIN_BLUE(R.drawable.ico_map_pin_blue, 15, R.color.yell_white),

        /**
         * This is the only preset that moves the text, 5 px downward. The offsets are added
         * unscaled, so they do not grow with screen density.
         */
        UNREAD_MESSAGE(R.drawable.actionbar_apptentive, 15, R.color.yell_white, 0, 5),
		
		;

        private final int resourceId;
        private final int textScale;
        private final int colourId;
        private final int xInset;
        private final int yInset;
        
        private BadgeMode(int resourceId, int textScale, int colourId, int xInset, int yInset)
        {
        	this.resourceId = resourceId;
        	this.textScale = textScale;
        	this.colourId = colourId;
        	this.xInset = xInset;
        	this.yInset = yInset;
        }

        private BadgeMode(int resourceId, int textScale, int colourId)
        {
        	// The short constructor leaves both offsets at 0.
        	this(resourceId, textScale, colourId, 0, 0);
        }
        
    }

	public BadgeMaker() {}

    public static Bitmap getBitmap(final String label, final BadgeMode badgeMode) {
    	return getBitmap(label, badgeMode.resourceId, badgeMode.textScale, badgeMode.colourId, badgeMode.xInset, badgeMode.yInset);
    }

    public static Bitmap getBitmap(final String label, final int resourceId, final int textScale, final int colourId,
			final int xInset, final int yInset) {
		final Resources resources = YellApplication.getAppContext().getResources();
        final Bitmap background = BitmapFactory.decodeResource(resources, resourceId);
        // The dp text size becomes pixels, e.g. 15 at density 2.0 gives 30 px.
        float scale = textScale * resources.getDisplayMetrics().density;
         
        // The new bitmap matches the background's size and uses ARGB_8888 so transparency is kept.
        Bitmap bitmap = Bitmap.createBitmap(background.getWidth(),background.getHeight(), Bitmap.Config.ARGB_8888);
         
        Paint paint = new Paint();
        {
	        paint.setStyle(Paint.Style.FILL);
	        paint.setAntiAlias(true);
	        paint.setColor(resources.getColor(colourId));
	        paint.setTextSize(scale);
	        paint.setTextAlign(Paint.Align.CENTER);
        }
        paint.setTypeface(Typeface.DEFAULT_BOLD);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(background, 0, 0, null);
        // The label is centered horizontally; its baseline sits at text size plus one sixteenth of
        // the height. For a 64 px tall background and 30 px text, that is 34 px plus yInset.
        canvas.drawText(label, (background.getWidth() / 2.0f) + xInset, scale + (background.getHeight() / 16.0f) + yInset, paint);

        // The decoded background is recycled once it has been drawn onto the new bitmap.
        background.recycle();
		return bitmap;
    }

}
