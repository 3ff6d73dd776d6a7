/*
 * Shows the launcher home screen: a search box with a live suggestion dropdown, the current
 * location label, and an endlessly swipeable pager of menu cards over a row of wide background
 * images. Pager scroll callbacks drive moveImages, which shifts each background image's left
 * margin so the images slide in step with the cards. Typed text, suggestion picks, the keyboard
 * search action and the right-hand drawable all lead to performSearch, which routes the text to
 * settings, the team screen or a search. onAttach must run before onCreateView because it sets the
 * image height used to size and decode the images.
 */
package com.dalvelio.launcher2.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvelio.android.common.util.CollectionUtils;
import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.activities.ChangeLocationActivity;
import com.dalvelio.launcher2.activities.HomeActivity;
import com.dalvelio.launcher2.activities.SettingsActivity;
import com.dalvelio.launcher2.activities.TeamActivity;
import com.dalvelio.launcher2.models.HomeMenu;
import com.dalvelio.launcher2.models.LocationModel;
import com.dalvelio.launcher2.models.SuggestionsProvider;
import com.dalvelio.launcher2.models.TypingSuggestionsModel;
import com.dalvelio.launcher2.tracking.Analytics;
import com.dalvelio.launcher2.ui.CompoundClickableAutoCompleteTextView;
import com.dalvelio.launcher2.util.AppUtils;
import com.dalvelio.launcher2.util.IntentUtils;
import com.dalvelio.launcher2.util.image.ImageUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends YellFragment {

	public static final String TAG = HomeFragment.class.getName();

	private static final int IMAGES_LOADING_MARGIN_DP = 80;
	/**
	 * Static, so decoded backgrounds are reused across fragment instances; weak references let the
	 * collector reclaim them, and loadBitmap decodes again and replaces the entry when a reference
	 * has been cleared.
	 */
	private static final Map<HomeMenu, WeakReference<Bitmap>> BITMAP_CACHE = new HashMap<HomeMenu, WeakReference<Bitmap>>();

	/**
	 * Filled by setupImages in HomeMenu order; moveImages reads indexes 0 to 4, so at least five
	 * menu values are needed.
	 */
	private final List<ImageView> homeImages = new ArrayList<ImageView>();
	private RelativeLayout imagesContainer;

	private ViewPager menuViewPager;

	private final Analytics analytics = YellApplication.getAnalytics();
	private final LocationModel locationModel = YellApplication
			.getLocationModel();
	private final TypingSuggestionsModel typingSuggestionsModel = YellApplication
			.getTypingSuggestionsModel();

	private SuggestionsProvider suggestionsProvider;

	private CompoundClickableAutoCompleteTextView autocompleteTextView;
	/**
	 * What the user had typed before a suggestion filled the field; sent with suggestion-click
	 * analytics.
	 */
	private String partialText = "";

	private HomeMenuPagerAdapter menuPagerAdapter;

	protected float currentOffset;
	protected float maxOffset;
	protected int oldPos;

	protected static final String DEBUG_TAG = null;

	private TextView locationTv;

	private List<String> suggestions = Collections.emptyList();
	private SuggestionsAdapter suggestionsAdapter;

	/**
	 * Set just before opening the location screen so the next onResume keeps the typed text
	 * instead of restoring the recent search; onResume always resets it.
	 */
	private boolean preserveSearchTerm;

	/**
	 * Each image is 200dp wider than the screen, so an image parked one image-width to the right
	 * is fully off-screen.
	 */
	private int imageWidthPixels = AppUtils.dipsToPixels(200)
			+ AppUtils.getScreenWidth();
	/**
	 * Stays 0 until onAttach reads it from HomeActivity; the images are sized and decoded with it
	 * in onCreateView, which runs after that.
	 */
	private int imageHeightPixels = 0;

	private View gesturesView;

	public static HomeFragment newInstance() {
		return new HomeFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		suggestionsProvider = new SuggestionsProvider(SuggestionsProvider.RequestType.WHAT);
		suggestionsAdapter = new SuggestionsAdapter(getActivity(),
				android.R.layout.simple_dropdown_item_1line);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_fragment, container, false);

		autocompleteTextView = (CompoundClickableAutoCompleteTextView) view
				.findViewById(R.id.search_auto_complete);
		autocompleteTextView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows the right drawable only while the text is not blank, so an empty field
				// offers no search tap.
				autocompleteTextView
						.setDrawableVisibility(
								CompoundClickableAutoCompleteTextView.DrawablePosition.RIGHT,
								StringUtils.isNotBlank(s.toString()));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		autocompleteTextView
				.setDrawableClickListener(new CompoundClickableAutoCompleteTextView.DrawableClickListener() {

					@Override
					public void onClick(
							CompoundClickableAutoCompleteTextView.DrawablePosition target) {
						if (target == CompoundClickableAutoCompleteTextView.DrawablePosition.RIGHT) {
							// Suggestion text can carry markup, so tags are stripped before
							// searching.
							performSearch(StringUtils
									.removeTags(autocompleteTextView.getText()
											.toString()));
							// Disabled so a second tap cannot start another search while the first
							// launches; onResume enables the drawables again.
							autocompleteTextView.setDrawablesEnabled(false);
						}
					}
				});
		setupSearchAutoComplete(autocompleteTextView);

		locationTv = (TextView) view.findViewById(R.id.location);
		locationTv.setText(locationModel.getLocationDescriptionString());

		locationTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				analytics.homeScreenOnClickChangeLocation();
				// Keeps the current search text when this screen resumes after the location
				// change.
				preserveSearchTerm = true;
				getActivity().startActivity(
						new Intent(getActivity(), ChangeLocationActivity.class));
			}
		});

		imagesContainer = (RelativeLayout) view
				.findViewById(R.id.home_images_container);
		setupImages();

		menuViewPager = (ViewPager) view.findViewById(R.id.home_menu_pager);
		menuPagerAdapter = new HomeMenuPagerAdapter(getChildFragmentManager());
		menuViewPager.setAdapter(menuPagerAdapter);
		// A negative margin makes neighbouring cards overlap so their edges show beside the
		// current card.
		menuViewPager.setPageMargin(-AppUtils
				.dipsToPixels(40));
		menuViewPager.setOffscreenPageLimit(4);
		// The adapter reports Integer.MAX_VALUE pages, so starting at 200 leaves room to swipe
		// backwards; each page maps to a menu by position modulo the number of menus.
		menuViewPager.setCurrentItem(200, false);
		oldPos = menuViewPager.getCurrentItem();
		menuViewPager
				.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						HomeMenu homeMenu = HomeMenu.values()[position
								% HomeMenu.values().length];
						analytics.shortcutScreenOnClickVerticalsDragged(
								homeMenu.ordinal(), getString(homeMenu
										.getTitleId()));
					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
						// Fires for every scroll frame, so the background images follow the finger
						// continuously.
						moveImages(positionOffset, position);
					}

					@Override
					public void onPageScrollStateChanged(int state) {
						if (state == ViewPager.SCROLL_STATE_IDLE) {
							// On idle the offset is forced to 0 at the settled page, so the images
							// end exactly aligned with the selected card.
							moveImages(0, menuViewPager.getCurrentItem());
						}
					}
				});

		gesturesView = view.findViewById(R.id.home_gestures_view);
		gesturesView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Forwards touches from the overlay to the pager, so swipes there move the cards
				// and, through the scroll callbacks, the images.
				return menuViewPager.onTouchEvent(event);
			}
		});

		YellApplication.getApplication().setFontRecursive(view);
		return view;
	}

	private void setupImages() {
		for (HomeMenu homeMenu : HomeMenu.values()) {
			// Only the first image (ordinal 0) starts at left margin 0; every other one is parked
			// one image-width to the right until moveImages places it.
			ImageView imageView = loadImageView(homeMenu);
			imagesContainer.addView(imageView);
			homeImages.add(imageView);
		}
	}

	/**
	 * Whether the configured country TLD is Chile's.
	 */
	private boolean isChileWhitePages() {
		return "cl".equalsIgnoreCase(YellApplication.getConfig().getGeoCcTld());
	}

	private ImageView loadImageView(HomeMenu homeMenu) {
		ImageView imageView = new ImageView(getActivity());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageWidthPixels,
				imageHeightPixels);
		if (homeMenu.ordinal() != 0) {
			params.setMargins(imageWidthPixels, 0, 0, 0);
		}
		imageView.setLayoutParams(params);
		imageView.setImageBitmap(loadBitmap(homeMenu));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return imageView;
	}

	private Bitmap loadBitmap(HomeMenu homeMenu) {
		WeakReference<Bitmap> bitmapRef = BITMAP_CACHE.get(homeMenu);
		// A missing entry and a reference already cleared by the collector both lead to a fresh
		// decode.
		Bitmap bitmap = bitmapRef != null ? bitmapRef.get() : null;
		if (bitmap == null) {
			bitmap = ImageUtils.loadHomeImageBitmap(getResources(),
					homeMenu.getImageId(), imageWidthPixels, imageHeightPixels);
			BITMAP_CACHE.put(homeMenu, new WeakReference<Bitmap>(bitmap));
		}
		return bitmap;
	}

	@Override
	public void onResume() {
		super.onResume();
		analytics.homeScreenShown();
		// Clears old results each time home is shown, so a later search starts with an empty
		// result set.
		YellApplication.getSearchModel().clearSearchResults();
		
		if(!preserveSearchTerm) {
			autocompleteTextView.setText(YellApplication.getTypingSuggestionsModel().getRecentWhatSearch());
		}
		preserveSearchTerm = false;

		// Turning focusability off drops any focus left over; re-enabling it for touch mode lets
		// the next tap focus the field again, which fires the focus listener and opens the
		// dropdown.
		autocompleteTextView.setFocusable(false);
		autocompleteTextView.setFocusableInTouchMode(true);
		autocompleteTextView.setDrawablesEnabled(true);
		// Refreshed here because updates that arrive while paused are missed; the listener
		// registered below covers updates while resumed.
		locationTv.setText(locationModel.getLocationDescriptionString());
		locationModel.addLocationUpdateListener(locationUpdateListener);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a HomeActivity, or this cast throws.
		imageHeightPixels = ((HomeActivity) getActivity()).getImageHeight();
	}

	@Override
	public void onPause() {
		super.onPause();
		locationModel.removeLocationUpdateListener(locationUpdateListener);
		// Empties the dropdown data so stale suggestions are not shown when the screen returns.
		suggestions.clear();
		suggestionsAdapter.notifyDataSetChanged();
	}

	/**
	 * Sets up auto complete suggestions and "search" button.
	 */
	private void setupSearchAutoComplete(
			final AutoCompleteTextView autocompleteTextView) {
		autocompleteTextView.setAdapter(suggestionsAdapter);

		autocompleteTextView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Text set by picking a suggestion is not recorded, so partialText keeps what the
				// user actually typed.
				if (!autocompleteTextView.isPerformingCompletion()) {
					partialText = s.toString();
				}
				// Asks for suggestions on every change; the callback replaces the shared list that
				// SuggestionsAdapter reads and refreshes the dropdown.
				suggestionsProvider.requestSuggestionsFor(s.toString(),
						new SuggestionsProvider.OnSuggestionsCallback() {
							@Override
							public void onUpdateSuggestions(
									List<String> suggestions) {
								HomeFragment.this.suggestions = suggestions;
								suggestionsAdapter.notifyDataSetChanged();
							}
						});
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable text) {
			}
		});

		autocompleteTextView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Tags are stripped so the field and the search get plain text, while the
						// dropdown still renders the markup.
						String text = StringUtils.removeTags(suggestionsAdapter
								.getItem(position));
						analytics.onClickSearchSuggestion(text, position,
								partialText);
						autocompleteTextView.setText(text);
						performSearch(text);
					}
				});

		autocompleteTextView
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView editText,
							int actionId, KeyEvent event) {
						boolean res = false;
						// Only the keyboard search action is handled and consumed; any other
						// action returns false and keeps default handling.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							String text = editText.getText().toString();
							analytics
									.onClickSearch(
											text,
											YellApplication.getLocationModel()
													.getFixedSearchLocation());
							performSearch(text);
							res = true;
						}
						return res;
					}
				});
		
		autocompleteTextView
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View view, boolean hasFocus) {
						// The isResumed check skips focus gained while the fragment is not
						// resumed, so the analytics event and dropdown follow only real user
						// focus.
						if (hasFocus && isResumed()) {
							analytics.onClickSearchBar();
							autocompleteTextView.showDropDown();
						}
					}
				});

		autocompleteTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				autocompleteTextView.showDropDown();
			}
		});
	}

	private void performSearch(String text) {
		autocompleteTextView.setText(text);
		startSearchActivity(autocompleteTextView, text);
	}

	private void startSearchActivity(
			AutoCompleteTextView autoCompleteTextView, String text) {
		AppUtils.hideSoftKeyboard(getActivity(), autoCompleteTextView);
		// Special keywords open internal screens and clear the field instead of searching; any
		// other text is saved as a custom suggestion, the refine filters are cleared, and a search
		// is launched.
		if (AppUtils.isTestModeActivationKeyword(text)) {
			YellApplication.getSettingsModel().setTestModeEnabled(true);

			// clear text in edit field
			autoCompleteTextView.setText("");

			getActivity().startActivity(
					new Intent(getActivity(), SettingsActivity.class));
		} else if (AppUtils.isTeamAbout(text)) {
			// clear text in edit field
			autoCompleteTextView.setText("");

			getActivity().startActivity(
					new Intent(getActivity(), TeamActivity.class));
		} else {
			typingSuggestionsModel.saveCustomTypingSuggestion(
					TypingSuggestionsModel.Type.WHAT, text);
			YellApplication.getRefineFilterProvider().clearAppliedFilters();
			getActivity().startActivity(IntentUtils.newSearchIntent(getActivity(), text));
		}
	}

	/**
	 * Reads the fragment's suggestions field instead of the ArrayAdapter's own storage, so
	 * whatever the provider last returned is shown in order.
	 */
	class SuggestionsAdapter extends ArrayAdapter<String> {

		private final SuggestionsFilter filter = new SuggestionsFilter();

		private SuggestionsAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}

		@Override
		public int getCount() {
			return CollectionUtils.getSize(suggestions);
		}

		@Override
		public String getItem(int position) {
			return suggestions.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are plain text views holding the suggestion text.
			TextView view = (TextView) convertView;
			if (view == null) {
				view = (TextView) getActivity().getLayoutInflater().inflate(
						R.layout.yell_list_item, null);
				view.setTypeface(YellApplication.getApplication().getTypeface(
						0));
				view.setPadding(AppUtils.dipsToPixels(25), 0,
						AppUtils.dipsToPixels(6), 0);
			}
			// Suggestions can contain HTML, which is rendered here as styled text.
			view.setText(Html.fromHtml(getItem(position)));
			return view;
		}

		@Override
		public Filter getFilter() {
			return filter;
		}

		/**
		 * Does no filtering: it only reports the current list size and refreshes, so the
		 * provider's list is shown as is regardless of the constraint.
		 */
		class SuggestionsFilter extends Filter {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults filterResults = new FilterResults();
				filterResults.count = CollectionUtils.getSize(suggestions);
				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Registered in onResume and removed in onPause, so the location label updates only while the
	 * screen is resumed.
	 */
	private final LocationModel.LocationUpdateListener locationUpdateListener = new LocationModel.LocationUpdateListener() {
		@Override
		public void notifyLocationUpdate() {
			locationTv.setText(locationModel.getLocationDescriptionString());
		}
	};

	/**
	 * Places each image at left = -((offsetPercent - 1) * W + W * k), where W is the image width
	 * and k is the image's menu step from the current page. Example with five menus at page 200
	 * and offset 0: virtualPage 0, image 0 (k = 1) gets left 0 and is on screen, image 1 gets W,
	 * and images 2 to 4 get 2W, 3W and 4W. Java's % keeps the sign of the dividend, so negative
	 * steps push images further right rather than wrapping. At offset 0.5, image 0 moves to -0.5W
	 * as the cards slide.
	 */
	private void moveImages(float offsetPercent, int scrolledPageNumber) {
		final int int_menuListSize = HomeMenu.values().length;
		final int virtualPage = scrolledPageNumber % int_menuListSize;

		float widthOffset = (offsetPercent - 1) * imageWidthPixels;
		int left;
		left = (int) ((widthOffset + imageWidthPixels
				* ((virtualPage - 3) % int_menuListSize)) * -1);
		moveImage(homeImages.get(4), left);
		left = (int) ((widthOffset + imageWidthPixels
				* ((virtualPage - 2) % int_menuListSize)) * -1);
		moveImage(homeImages.get(3), left);
		left = (int) ((widthOffset + imageWidthPixels
				* ((virtualPage - 1) % int_menuListSize)) * -1);
		moveImage(homeImages.get(2), left);
		left = (int) ((widthOffset + imageWidthPixels
				* ((virtualPage + 0) % int_menuListSize)) * -1);
		moveImage(homeImages.get(1), left);
		left = (int) ((widthOffset + imageWidthPixels
				* ((virtualPage + 1) % int_menuListSize)) * -1);
		moveImage(homeImages.get(0), left);
	}

	private boolean isInMarginScreen(int positionX) {
		return positionX > AppUtils
				.dipsToPixels(-IMAGES_LOADING_MARGIN_DP)
				|| positionX < AppUtils.getScreenWidth()
						+ AppUtils.dipsToPixels(IMAGES_LOADING_MARGIN_DP);
	}

	/**
	 * Only the left margin changes; setting the params again makes the layout apply the new
	 * position.
	 */
	private void moveImage(ImageView imageView, int position) {
		if (isInMarginScreen(position)) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView
					.getLayoutParams();
			params.setMargins(position, 0, 0, 0);
			imageView.setLayoutParams(params);
		}
	}

	/**
	 * Reports Integer.MAX_VALUE pages and maps each position to a menu by modulo, giving an
	 * effectively endless carousel; FragmentPagerAdapter keeps the created fragments in the child
	 * fragment manager.
	 */
	static class HomeMenuPagerAdapter extends FragmentPagerAdapter {
		public HomeMenuPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return HomeMenuFragment.getInstance(HomeMenu.values()[position
					% HomeMenu.values().length]);
		}

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}
	}
}
