package com.dalvelio.launcher2.util;

import android.graphics.Paint;
import android.graphics.Rect;

import com.dalvelio.android.common.util.StringUtils;

import java.util.Vector;

public class DroppedCapitalStringSplitter 
{
    /**
     * Splits 'text' into a vector of strings holding the drop capital, up to 3 lines of text
     * and, last, the text that did not fit into those lines
     * 
     * @param text
     *            the text to split
     * @param width
     *            the maximum width to use, in pixels
     * @param paint
     *            the paint to use when calculating the line length/width
     * @param dropCapPaint
     *            the paint used for the drop capital
     * @return vector of strings
     */
    public static Vector<String> splitString(String text, int width, Paint paint, Paint dropCapPaint)
    {
        Vector<String> strings = new Vector<>();

        // Empty text returns an empty vector. Otherwise the result is the capital, up to 3 lines,
        // then the remainder, which may be "".
        if (!StringUtils.isEmpty(text))
        {
            String dropCapChar = StringUtils.toUpperCase(text.substring(0, 1));
            text = text.substring(1);
            strings.add(dropCapChar);

            // The lines share the row with the capital, so its width is taken off every line.
            width = (int) (width - dropCapPaint.measureText(dropCapChar));
            Rect bounds = new Rect();
            dropCapPaint.getTextBounds(dropCapChar, 0, 1, bounds);

            for (int line = 0; line < 3 && text.length() > 0; line++)
            {
                int charCount = 0;
                // Stops at the first prefix whose width reaches the limit, or at the end of the
                // text.
                while (paint.measureText(text.substring(0, charCount)) < width
                       && charCount < text.length())
                    charCount++;
                // Drop the last character if it made the prefix wider than the limit, keeping at
                // least one character per line; a trailing space is trimmed below anyway.
                if (charCount > 1 && text.charAt(charCount - 1) != ' '
                    && paint.measureText(text.substring(0, charCount)) > width)
                    charCount--;

                // if word wraps, only use up to last space
                String test = text.substring(0, Math.min(charCount, text.length()));
                // If the prefix holds no space, the line breaks mid-word at charCount.
                if (charCount < text.length() && test.indexOf(" ") > -1)
                    while (charCount > 0 && test.charAt(charCount - 1) != ' ')
                        charCount--;

                // Trim removes the space the break backed up to; the remainder starts at the next
                // word.
                strings.add(text.substring(0, charCount).trim());
                text = text.substring(charCount);
            }

            strings.add(text);
        }
        return strings;
    }

}
