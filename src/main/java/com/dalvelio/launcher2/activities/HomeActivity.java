/*
 * Shows the home screen, with a shortcuts panel below the home fragment that slides up over it and
 * back down. A transparent view catches every touch. Vertical drags go to a gesture detector that
 * opens or closes the panel, and other touches are replayed to the shortcuts fragment 100 ms
 * later. moveShortcuts and animateShortcuts shift the panel's top margin each frame and flip
 * shortcutsOpen only when the move ends, and the options menu is redrawn from these flags.
 */
package com.dalvelio.launcher2.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.fragment.HomeFragment;
import com.dalvelio.launcher2.fragment.ShortcutsFragment;
import com.dalvelio.launcher2.util.AppUtils;

public class HomeActivity extends YellActivity {
	private final Handler handler = new Handler();
	private boolean shortcutsOpen = false;
	/**
	 * Set from the start of a slide until its last frame. While it is set, scrolls are swallowed
	 * and the back key does not close the panel.
	 */
	private boolean animating = false;
	/**
	 * Cleared once the detector claims a touch sequence, so the rest of that sequence is neither
	 * fed to the detector nor replayed. It is reset on ACTION_UP.
	 */
	private boolean forwardTouches = true;
	/**
	 * True from the start of a close until its last frame, so the menu switches to the closed
	 * title and hides the add item at once rather than after the slide.
	 */
	private boolean closingShortcuts = false;
	private int openShortcutsHeight;
	private int actionBarHeight;

	private HomeFragment homeFragment;
	private ShortcutsFragment shortcutsFragment;
	private RelativeLayout shortcutsLayout;
	private MenuItem addShortcutMenuItem;

	@Override
	protected void onCreateAppInitialised(Bundle savedInstanceState) {
		// Top margin of the closed panel, so only a strip of closed_shortcuts_height stays
		// visible. For example, 1800 px below the status bar minus a 300 px closed height gives
		// 1500.
		openShortcutsHeight = (int) (AppUtils.getScreenHeightWithoutStatusbar() - getResources().getDimension(R.dimen.closed_shortcuts_height));

		inflateContentHome(R.layout.home_activity);

		actionBarHeight = AppUtils.getActionBarHeight(this);

		setResult(RESULT_FIRST_USER, getIntent());

		shortcutsFragment = (ShortcutsFragment) getSupportFragmentManager().findFragmentById(R.id.shortcuts_fragment);
		homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentById(R.id.home_fragment);

		shortcutsLayout = (RelativeLayout) findViewById(R.id.shortcuts);
		shortcutsFragment.setDragDisabled(!shortcutsOpen);

		View v = findViewById(R.id.invisible_view);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) shortcutsLayout.getLayoutParams();
		params.setMargins(0, openShortcutsHeight, 0, 0);

		shortcutsLayout.setLayoutParams(params);

		final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Scrolls are swallowed while the shortcuts are animating
				boolean consumed = true;
				
				if(!animating) {
					boolean goingUp = distanceY > 0;

					// distanceY is the previous y minus the current y, so a positive value means
					// the finger moved up. A downward drag closes the panel only when its list is
					// at the top. Otherwise the scroll is left unconsumed and the touch is
					// replayed to the list.
					if((goingUp && !shortcutsOpen) || (!goingUp && shortcutsOpen && shortcutsFragment.isAtTop())) {
						moveShortcuts(goingUp);
					} else {
						consumed = false;
					}
				}

				return consumed;
			}

			@Override
			public void onLongPress(MotionEvent e) {
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				return false;
			}
		});

		v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, final MotionEvent event) {
				// Reset before the detector runs, so the next gesture starts with forwarding on.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					//Reset return value on finishing touch event
					forwardTouches = true;
				}

				boolean consumed = false;

				if (forwardTouches) {
					consumed = gestureDetector.onTouchEvent(event);
				}

				if (consumed) {

					// Drops replays that have not run yet, so the fragment does not see the start
					// of a drag that moved the panel.
					handler.removeCallbacksAndMessages(null);
					forwardTouches = false;

				} else {
					if (forwardTouches) {
						// Copied because the framework may reuse the original event after onTouch
						// returns. The copy is recycled after it is dispatched.
						final MotionEvent eventCopy = MotionEvent.obtain(event);

						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								shortcutsFragment.getView().dispatchTouchEvent(eventCopy);
								eventCopy.recycle();
							}
						}, 100);
					}
				}

				return true;
			}
		});

		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, openShortcutsHeight);
		homeFragment.getView().setLayoutParams(params1);
	}

	protected void moveShortcuts(boolean goingUp) {
		if(!goingUp) {
			shortcutsFragment.scrollToTop();

			closingShortcuts = true;

			supportInvalidateOptionsMenu();
		}

		animateShortcuts(goingUp);
	}

	public void ensureShortcutsDown() {
		// Close the shortcuts menu
		if(shortcutsOpen) {
			moveShortcuts(false);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home_menu, menu);

		addShortcutMenuItem = menu.findItem(R.id.menu_add_shortcut);
		addShortcutMenuItem.setVisible(shortcutsOpen);

		if(shortcutsOpen) {
			getSupportActionBar().setTitle(R.string.actionbar_title_shortcuts);
		}

		// While closing, show the default title and hide the add item
		if(closingShortcuts) {
			getSupportActionBar().setTitle(R.string.app_name_toolbar);
			addShortcutMenuItem.setVisible(false);
		}

		return true;
	}

	@Override
	public void onResume() {
		super.onResume();

		findViewById(R.id.focus_layout).requestFocus();
	}

	@Override
	protected SideMenuItem currentSideMenuItem() {
		return SideMenuItem.HOME;
	}

	@Override
	protected void goTo(SideMenuItem menuItem) {
		ensureShortcutsDown();
		
		// shortcutsOpen stays true until the close animation's last frame. So choosing Home with
		// the panel open only closes the panel, while other items still navigate.
		if(menuItem != SideMenuItem.HOME || !shortcutsOpen) {
			super.goTo(menuItem);
		}
	}

	private void animateShortcuts(final boolean goingUp) {
		Animation anim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				super.applyTransformation(interpolatedTime, t);

				if(animating) {
					float delta;
					int margin;

					if(goingUp) {
						// Opening runs delta from 1 to 0 and closing runs it from 0 to 1. The
						// margin is openShortcutsHeight at delta 1 and actionBarHeight at delta 0.
						// With 1500 and 100, opening at time 0.25 gives delta 0.75 and a margin of
						// 1125 + 25 = 1150.
						delta = 1.0f - interpolatedTime;
					} else {
						delta = interpolatedTime;
					}

					margin = (int) ((delta * openShortcutsHeight) + ((1.0f - delta) * actionBarHeight));

					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) shortcutsLayout.getLayoutParams();
					params.setMargins(0, margin, 0, 0);

					shortcutsLayout.setLayoutParams(params);

					// Runs once, because animating is false afterwards and later frames skip this
					// block.
					if (interpolatedTime == 1) {
						animating = false;
						closingShortcuts = false;
						shortcutsOpen = !shortcutsOpen;

						shortcutsFragment.setDragDisabled(!shortcutsOpen);

						supportInvalidateOptionsMenu();
					}
				}
			}
		};

		anim.setDuration(500);

		animating = true;
		shortcutsLayout.startAnimation(anim);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && shortcutsOpen && !animating) {
			moveShortcuts(false);
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * gets the height in pixels that the image view in the header should be height of the screen
	 *         when shortcuts menu is open (figure calculated from layout height)
	 */
	public int getImageHeight() {
		return openShortcutsHeight - AppUtils.dipsToPixels(70);
	}
}
