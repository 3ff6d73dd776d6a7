package com.dalvelio.launcher2.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.launcher2.R;

public class ClearableAutoCompleteTextView extends AutoCompleteTextView {
	boolean cleared = false;
	/**
	 * Field initializers run after the superclass constructor and before any constructor body, so
	 * the icon is already loaded when init() uses it.
	 */
	public Drawable imgCloseButton = getResources().getDrawable(R.drawable.ico_x);

	public ClearableAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ClearableAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ClearableAutoCompleteTextView(Context context) {
		super(context);
		init();
	}

	void init() {
		//Set the right clear image
		setRightDrawable(imgCloseButton);

		//Update the clear button
		updateClearButton();

		//Set the button action based on where the user touches
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Index 2 is the right compound drawable. It is null while the text is blank, so
				// taps are ignored when no clear icon is shown.
				if (getCompoundDrawables()[2] != null) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// The hit zone is the icon's intrinsic width just inside the right
						// padding. For example, with width 300, right padding 10 and an icon 24
						// wide, x must be above 266.
						if (event.getX() > getWidth() - getPaddingRight() - imgCloseButton.getIntrinsicWidth()) {
							setText("");
							updateClearButton();
							// In this class the flag is only ever set to true.
							cleared = true;

						}
					}
				}

				// Returning false lets the field handle the same touch normally, so focus and the
				// cursor still work.
				return false;
			}
		});

		//If there is a change in the text, update the visibility of the button (delete button)
		addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {
				updateClearButton();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
		});
	}

	/*
	 * Updates the visibility of the clear button, based on the existence of text
	 */
	void updateClearButton() {
		// Blank text, as StringUtils.isBlank judges it, hides the clear icon.
		setRightDrawable(StringUtils.isBlank(getText().toString()) ? null : imgCloseButton);
	}

	/*
	 * Method that takes in an image and places it to the right of the AutoCompleteTextView.
	 */
	private void setRightDrawable(Drawable newRightDrawable) {
		// Only the right slot is replaced; the left, top and bottom drawables are kept as they
		// are.
		Drawable[] existingDrawables = getCompoundDrawables();
		setCompoundDrawablesWithIntrinsicBounds(existingDrawables[0],
				existingDrawables[1],
				newRightDrawable,
				existingDrawables[3]);
	}
}
