/*
 * Renders a list of words as a word-cloud bitmap. getBitmap fills a white canvas and asks
 * createWord to size and place each word in turn against the words already placed. It then draws
 * every placed word, rotating the vertical ones. createWord shrinks the text to fit, randomizes
 * its size, measures it with layoutWord and calls findFreePosition, flipping orientation and
 * shrinking again when that fails. The static random generator and bitmapCount are shared by all
 * calls, and bitmapCount picks the palette, so consecutive bitmaps cycle through the three
 * palettes.
 */
package com.dalvelio.launcher2.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

public class CloudFactory
{
    private static final Random random = new Random();
    /**
     * Counts finished bitmaps. createWord reads it as bitmapCount % colorPalettes.length, and it
     * is bumped only after drawing, so every word of one cloud shares a palette.
     */
    private static int bitmapCount = 0;
    
    public static Bitmap getBitmap(Vector<String> words,  int width, int height)
    {
        // A null or empty list yields null rather than a blank bitmap, so callers must handle
        // null.
        if(words == null || words.size() == 0)
            return null;
        
        // Create an empty, mutable bitmap
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        
        // get a canvas to paint over the bitmap
        Canvas canvas = new Canvas(bitmap);
        
        // set up white background
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawRect(new Rect(0,0,width,height), paint);
          
        // Holds only the words that were placed. Each new word is checked against this list, so
        // earlier words get first choice of space.
        Vector<CloudWord> items = new Vector<>();
         
        for (Iterator<String> iterator = words.iterator(); iterator.hasNext();) 
        {
            String word = (String) iterator.next();
            CloudWord item = createWord(word, items, width, height);
            // A word that found no free spot after all attempts comes back null and is left out of
            // the cloud.
            if(item != null)
                items.add(item);
        }
        
        for (Iterator<CloudWord> iterator = items.iterator(); iterator.hasNext();) 
        {
            CloudWord item = (CloudWord) iterator.next();
            // Bounds carry 2 px of padding on each side (see layoutWord), so the baseline sits at
            // top + 2 + textSize, with textSize standing in for the ascent.
            if(item.orientation == 0)
                canvas.drawText(item.text, item.bounds.left + 2, item.bounds.top + 2 + item.textSize, item.paint);
            else
            {
                // vertical words are drawn rotated 90 degrees clockwise
                canvas.save();
                // The canvas rotates about the horizontal baseline point, and x is then shifted
                // back by textSize. This makes the rotated text run downward inside the box whose
                // width and height layoutWord swapped for vertical words.
                canvas.rotate(90, item.bounds.left + 2, item.bounds.top + 2 + item.textSize);
                canvas.drawText(item.text, item.bounds.left + 2 - item.textSize, item.bounds.top + item.textSize - 4, item.paint);
                // Restoring undoes the rotation, so the next word is drawn in unrotated
                // coordinates.
                canvas.restore();
            }
        }
                 
        bitmapCount++; 
        return bitmap;
    }
     
    /**
     * Three palettes of ARGB ints. createWord picks one per bitmap and an entry within it from the
     * word's final text size.
     */
    private final static int[][] colorPalettes = {
                        { -9460276, -11825473, -14781777, -14914910, -15180916, -15712931, -16245202, -16311254 },
                        { -5601935, -6654881, -7576497, -8958406, -10339029, -12836332, -14347254 },
                        { -10051733, -13402311, -15301857, -16752888, -16760827, -16769022 }
                        };
     
    /**
     * Per-word layout state. layoutWord sets only the size of bounds, at the origin, and
     * findFreePosition later moves it to the final spot.
     */
    static class CloudWord
    {
        private int textSize;
        private String text;
        private Paint paint;
        private int orientation; // 0 = horizontal, 1 = vertical
        private Rect bounds;
    }
     
    /**
     * Orientation alternates relative to the last placed word, not the last attempted one, so a
     * dropped word does not break the alternation.
     */
    private static CloudWord createWord(String word, Vector<CloudWord> others, int width, int height) 
    {
        CloudWord item = new CloudWord();
         
        //// SET UP THE ORIENTATION
         
        if(others.size() == 0)
            item.orientation = 0;
        else if(others.lastElement().orientation == 0)
            item.orientation = 1;
        else
            item.orientation = 0;
         
        // The available length is the canvas width for horizontal words and the height for
        // vertical ones, less 8 px of margin.
        int maxWidth = item.orientation == 0 ? width : height;
        maxWidth -= 8; // allow 4 ptx border left & right
         
        //// SET UP THE PAINT/TEXT SIZE
         
        item.text = word;
         
        item.paint = new Paint();
        item.paint.setStyle(Paint.Style.FILL);
        item.paint.setAntiAlias(true);
        item.paint.setTypeface(Typeface.DEFAULT_BOLD);
        item.textSize = 45;
        item.paint.setTextSize(item.textSize);
         
        Rect rect2 = new Rect();
        item.paint.getTextBounds(item.text, 0, item.text.length(), rect2);
         
        // shrink the text until the word fits, but not below the minimum size
        int rectWidth = rect2.width();
        // Starting at 45, the size drops one step at a time until the measured width is below
        // maxWidth or the size reaches 8. A word too long even at 8 keeps size 8 and relies on the
        // placement check to reject it.
        while(rectWidth >= maxWidth && item.textSize > 8)
        {
            item.textSize--;
            item.paint.setTextSize(item.textSize);
            item.paint.getTextBounds(item.text, 0, item.text.length(), rect2);
            rectWidth = rect2.width();
        }
        
        // take a minimum 50% size chunk around the max textSize to help randomization
        int sz = (int) (0.5f * item.textSize);
        // The result lies between half and all of the fitted size. For example, fitted 40 gives 20
        // when nextFloat is 0.3 (12 < 20) and 32 when it is 0.8. Because half of 8 is 4, sizes can
        // fall as low as 4.
        sz = Math.max(sz, (int) (random.nextFloat() * item.textSize));
        item.textSize = sz;
        item.paint.setTextSize(item.textSize);
        
        item.paint.setTextAlign(Paint.Align.LEFT);
        
        //// DOES IT FIT? LET'S TRY...
        
        item.bounds = new Rect();
        layoutWord(item);
        
        int attempt = 0;
        // There are up to 12 rounds, each calling findFreePosition for up to 6 random spots, so a
        // word gets at most 72 tries.
        while(attempt < 12)
        {
            if(!findFreePosition(width, height, item, others))
            {
                // flip orientation
                if(item.orientation == 0)
                    item.orientation = 1;
                else
                    item.orientation = 0;
                
                // Shrinking to three quarters never goes under 8, e.g. 20 → 15 → 11 → 8. Sizes
                // already below 8 from the random step are left as they are.
                if(item.textSize > 8)
                {
                    item.textSize = (int)((item.textSize * 3) / 4);
                    if(item.textSize < 8)
                        item.textSize = 8;
                    item.paint.setTextSize(item.textSize);
                }
                
                // Flipping orientation swaps the box's width and height, so the bounds must be
                // remeasured before the next try.
                layoutWord(item);
                attempt++;
            }
            else 
            {
                // ASSIGN A COLOR / PALLETE
                int palleteIdx = bitmapCount % colorPalettes.length;
                int maxSize = colorPalettes[palleteIdx].length;
                // Maps size 8..45 onto 0..2*maxSize and then clamps, so bigger words take entries
                // nearer the start of the palette. With 8 entries, size 26 gives (int)(16*18/37) =
                // 7 and reads index 0, and size 8 gives 0 and reads index 7. Sizes under 8 go
                // negative and clamp to 0.
                int colorIdx = (int) (2.0f * maxSize * ((float) (item.textSize - 8) / (float) (45 - 8)));
                colorIdx = Math.max(0, colorIdx);
                if (colorIdx >= maxSize)
                    colorIdx = maxSize - 1;
                item.paint.setColor(colorPalettes[palleteIdx][maxSize - colorIdx - 1]);
                 
                return item;
            }
        }
         
        return null;
    }
     
    /**
     * Resets bounds to the word's padded size at the origin. getTextBounds reports a box relative
     * to the baseline, so textSize plus rect.bottom (the part below the baseline) approximates the
     * full height, and +4 adds 2 px of padding on each side.
     */
    static void layoutWord(CloudWord item) 
    {
        item.bounds.left = 0;
        item.bounds.top = 0;
         
        Rect rect = new Rect();
         
        if(item.orientation == 0)
        {
            item.paint.getTextBounds(item.text, 0, item.text.length(), rect);
            rect.sort();
            
            item.bounds.right = rect.right + 4;
            item.bounds.bottom = item.textSize + rect.bottom + 4;
        }
        else if(item.orientation == 1)
        {
            // Vertical words reuse the same measurements with width and height swapped, matching
            // the 90° rotation in getBitmap.
            item.paint.getTextBounds(item.text, 0, item.text.length(), rect);
            
            item.bounds.bottom = rect.right + 4;
            item.bounds.right = item.textSize + rect.bottom + 4;
        }
    }
     
    /**
     * Picks up to 6 random top-left corners and accepts the first whose box overlaps no placed
     * word and lies fully inside the canvas. On success the word's bounds is moved there;
     * otherwise bounds stays at the origin and false is returned.
     */
    static boolean findFreePosition(int width, int height, CloudWord item, Vector<CloudWord> others) 
    {
        final int ATTEMPTS = 6;
        boolean found = false;
         
        Rect canvS = new Rect(0,0,width,height);
         
        for(int i=0; i<ATTEMPTS && !found; i++)
        {
            // If the box is larger than the canvas, the span goes negative and gives a negative
            // coordinate, which the contains check below rejects.
            int x = (int)((width - item.bounds.width()) * random.nextFloat());
            int y = (int)((height - item.bounds.height()) * random.nextFloat());
                
            Rect rect = new Rect(x, y, x + item.bounds.width(), y + item.bounds.height());
             
            boolean overlaps = false;
            for (Iterator<CloudWord> iterator = others.iterator(); iterator.hasNext();) 
            {
                CloudWord item2 = (CloudWord) iterator.next();
                if(rect.intersect(item2.bounds))
                    overlaps = true;
            }
             
            if(!overlaps && canvS.contains(rect))
            {
                found = true;
                item.bounds.offsetTo(x,y);
                break;
            }
        }
         
        return found;
    }

}
