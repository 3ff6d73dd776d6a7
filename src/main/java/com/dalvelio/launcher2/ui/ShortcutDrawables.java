/*
 * Supplies one tintable drawable per shortcut and keeps it in a map, so later requests for an
 * equal Shortcut get the same instance. The drawable comes from a package resource named by the
 * shortcut's image id. When no usable resource exists, a bitmap is drawn instead, holding the
 * label's first letter in upper case inside a circle outline. Each result is wrapped in a
 * StatefulDrawable that tints it by press and selection state.
 */
package com.dalvelio.launcher2.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.data.Shortcut;

import java.util.HashMap;
import java.util.Map;

/**
 * Retrieves shortcut drawables, creating if necessary.
 */
public class ShortcutDrawables {

    private final Context context;
    /**
     * Entries are never removed here; lookups use Shortcut's equals and hashCode.
     */
    private final Map<Shortcut, Drawable> cache;

    public ShortcutDrawables(Context context) {
        this.context = context;

        cache = new HashMap<Shortcut, Drawable>();
    }

    public Drawable getDrawable(Shortcut shortcut) {
        Drawable drawable = cache.get(shortcut);
        if (drawable == null) {
            drawable = new StatefulDrawable(createDrawable(shortcut), R.color.yell_blue, R.color.blue_pressed, R.color.blue_pressed);
            cache.put(shortcut, drawable);
        }
        return drawable;
    }

    private Drawable createDrawable(Shortcut shortcut) {
        Drawable drawable;

        final int imageId = context.getResources()
                                    .getIdentifier(context.getPackageName() + ":drawable/" + shortcut.getImageId(), null, null);
        // getIdentifier returns 0 when no such resource exists; the plinth resource is also
        // treated as missing and replaced by the letter bitmap.
        if (imageId != 0 && imageId != R.drawable.cat_btn_plinth) {
            try {
                drawable = context.getResources().getDrawable(imageId);
            } catch (Resources.NotFoundException e) {
                drawable = new BitmapDrawable(context.getResources(), newBitmap(shortcut));
            }
        } else {
            drawable = new BitmapDrawable(context.getResources(), newBitmap(shortcut));
        }
        return drawable;
    }

    public Bitmap newBitmap(Shortcut shortcut) {
        final int shortcutWidth = context.getResources().getDimensionPixelSize(R.dimen.shortcut_width);
        final int shortcutHeight = context.getResources().getDimensionPixelSize(R.dimen.shortcut_height);
        // 40 scaled by display density, so the letter is about 40dp high on any screen.
        final float textSize = context.getResources().getDisplayMetrics().density * 40;

        Bitmap bitmap = Bitmap.createBitmap(shortcutWidth, shortcutHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();

        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // The label must hold at least one character, since substring(0, 1) throws on an empty
        // string; the letter's baseline sits at one sixth of the height plus the text size.
        paint.setColor(Color.BLACK);

        // Text
        canvas.drawText(
                StringUtils.toUpperCase(shortcut.getLabel().substring(0, 1)),
                shortcutWidth / 2f,
                (shortcutHeight / 6f) + textSize,
                paint
        );

        // Circle
        paint.setStrokeWidth(context.getResources().getDimension(R.dimen.shortcut_background_circle_width));
        // The same black paint is reused, switched to stroke, so the oval is drawn as an outline
        // rather than a filled disc.
        paint.setStyle(Paint.Style.STROKE);
        
        
        canvas.drawOval(
                new RectF(1, 1, shortcutWidth - 1, shortcutHeight - 1),
                paint
                );
        
        return bitmap;
    }
}
