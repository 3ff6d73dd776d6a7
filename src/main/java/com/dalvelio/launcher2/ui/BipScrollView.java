/*
 * A ScrollView whose scrolling can be switched off through setScrollingEnabled. While it is off,
 * down and move touches skip the ScrollView handling, so the content does not scroll, and each is
 * reported as handled only when it lands at or below 120dp from the view's top.
 */
package com.dalvelio.launcher2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.dalvelio.launcher2.util.AppUtils;

public class BipScrollView extends ScrollView {

	private boolean scrollingEnabled = true;
	
	public BipScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BipScrollView(Context context){
		super(context);
	}

	public void setScrollingEnabled(boolean enabled) {
		this.scrollingEnabled = enabled;
	}

	public boolean isScrollable() {
		return this.scrollingEnabled;
	}		

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: 
			// if we can scroll pass the event to the superclass
			if (scrollingEnabled) {
				return super.onTouchEvent(ev);
			}
			
			// scrolling disabled: only handle touches below the top threshold
			else {
				return (ev.getY() >= AppUtils.dipsToPixels(120.0F));
			}

		case MotionEvent.ACTION_MOVE:
			if (scrollingEnabled) {
				return super.onTouchEvent(ev);
				}
			else {
				return (ev.getY() >= AppUtils.dipsToPixels(120.0F));
				}
			
		// Up, cancel and other actions always reach ScrollView, whatever the flag.
		default:
			return super.onTouchEvent(ev);
		}
	}
	
	public void goTop() {
		fullScroll(FOCUS_UP);
	}
	
}
