/*
 * A Button restyled to look like a text link: its background is removed, its text turns blue and
 * is underlined, and its text color switches while it has focus.
 */
package com.dalvelio.launcher2.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.Button;

import com.dalvelio.launcher2.util.ViewUtils;

public class LinkStyleButton extends Button {
	public LinkStyleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyLinkStyle();
	}

	public LinkStyleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyLinkStyle();
	}

	public LinkStyleButton(Context context) {
		super(context);
		applyLinkStyle();
	}

	private void applyLinkStyle() {
		ViewUtils.setBackground(this, null);
		setTextColor(Color.BLUE);

		// The underline covers only the text present at construction; text set later is not
		// wrapped in this span.
		Spannable text = new SpannableString(getText());
		text.setSpan(new UnderlineSpan(), 0, text.length(), 0);
		setText(text);
	}


	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// The unfocused value is the same opaque blue as Color.BLUE.
		setTextColor(focused ? 0xff99d9ea : 0xff0000ff);
		invalidate();
	}


}
