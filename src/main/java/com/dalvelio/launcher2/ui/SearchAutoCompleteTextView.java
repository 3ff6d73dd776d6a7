/*
 * An AutoCompleteTextView that shows a search icon on its right only while its text is not blank,
 * and reports a down-touch on that icon to a listener. Each constructor sets the icon's visibility
 * from the initial text, and every text change refreshes it. Touch handling reads the icon's
 * bounds to test where the tap fell.
 */
package com.dalvelio.launcher2.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.launcher2.R;

/**
 * An auto complete text view with a clickable search icon.
 */
public class SearchAutoCompleteTextView extends AutoCompleteTextView {

	public interface SearchButtonClickListener {
		public void onClick(); 
	}

	/**
	 * Loaded once per view; its bounds are set by setCompoundDrawablesWithIntrinsicBounds when it
	 * is shown.
	 */
	private final Drawable icon;

	private SearchButtonClickListener clickListener;

	public SearchAutoCompleteTextView(Context context) {
		super(context);
		icon = getResources().getDrawable(R.drawable.ic_magnifier);
		setIconVisible(StringUtils.isNotBlank(getText().toString()));
	}

	public SearchAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		icon = getResources().getDrawable(R.drawable.ic_magnifier);
		setIconVisible(StringUtils.isNotBlank(getText().toString()));
	}

	public SearchAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		icon = getResources().getDrawable(R.drawable.ic_magnifier);
		setIconVisible(StringUtils.isNotBlank(getText().toString()));
	}

	//--------------------------------------------------------------------------------------
	// Events
	//--------------------------------------------------------------------------------------
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Blank text means the icon is hidden, so taps are not checked and fall through to the
		// normal text handling.
		if (clickListener != null && event.getAction() == MotionEvent.ACTION_DOWN && StringUtils.isNotBlank(getText().toString())) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			if (isOnIcon(x, y)) {
				clickListener.onClick();
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	//--------------------------------------------------------------------------------------
	// Helpers
	//--------------------------------------------------------------------------------------
	private boolean isOnIcon(int x, int y) {
		Rect rightDrawableBounds = icon.getBounds();
		// Tests x only, with the top of the bounds standing in for y: with width 300, paddingRight
		// 8 and a 32-pixel icon, x from 260 to 291 hits.
		return rightDrawableBounds.contains(x - getWidth() + rightDrawableBounds.width() + getPaddingRight(), rightDrawableBounds.top);
	}

	public void setSearchButtonClickListener(SearchButtonClickListener listener) {
		this.clickListener = listener;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		setIconVisible( ! StringUtils.isBlank(text.toString()));
	}

	private void setIconVisible(boolean visible) {
		Drawable[] existingDrawables = getCompoundDrawables();
		// Slots other than the right are passed back unchanged, so drawables on the other sides
		// survive each toggle.
		setCompoundDrawablesWithIntrinsicBounds(existingDrawables[0],
				existingDrawables[1],
				visible ? icon : null,
						existingDrawables[3]);
	}
}
