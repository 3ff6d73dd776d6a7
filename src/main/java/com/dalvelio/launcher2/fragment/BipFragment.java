/*
 * Shows the detail screen for one business listing: it fills the inflated layout with the
 * listing's contact data, opening hours, links, deals, details, payment methods, media gallery and
 * reviews, and shows a collapsed static map image that can expand into a live Google map. onCreate
 * reads the ListingPointer from the arguments, onCreateView wires the views, attaches a child
 * SupportMapFragment and starts the static map download, and onResume reads the application-wide
 * SingleListingRequestModel state to either show a dialog or call setContent, then configures the
 * live map. When the listing is only a summary and the config allows it, setContent first requests
 * the full listing, and the response callback calls setContent again and redraws the map.
 * Expanding and collapsing share the mapAnimating flag across staticMapClickListener, closeMap and
 * animateMap, which move the separator's top margin between closedMapViewHeight and
 * openMapViewHeight.
 */
package com.dalvelio.launcher2.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.viewpagerindicator.CirclePageIndicator;
import com.dalvelio.android.common.model.Location;
import com.dalvelio.android.common.util.CollectionUtils;
import com.dalvelio.android.common.util.Logger;
import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.android.common.util.ValidationUtils;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.activities.BizReviewsActivity;
import com.dalvelio.launcher2.activities.ViewDealActivity;
import com.dalvelio.launcher2.adapter.GalleryViewPagerAdapter;
import com.dalvelio.launcher2.api.google.GoogleApiClient;
import com.dalvelio.launcher2.data.Distance;
import com.dalvelio.launcher2.models.FavouritesModel;
import com.dalvelio.launcher2.models.HistoryModel;
import com.dalvelio.launcher2.models.ListingPointer;
import com.dalvelio.launcher2.models.LocationModel;
import com.dalvelio.launcher2.models.SearchCriteria;
import com.dalvelio.launcher2.models.SettingsModel;
import com.dalvelio.launcher2.models.SingleListingRequestModel;
import com.dalvelio.launcher2.tracking.Analytics;
import com.dalvelio.launcher2.ui.BipScrollView;
import com.dalvelio.launcher2.ui.FlowLayout;
import com.dalvelio.launcher2.ui.RatingButton;
import com.dalvelio.launcher2.util.AppUtils;
import com.dalvelio.launcher2.util.BadgeMaker;
import com.dalvelio.launcher2.util.BizListingUtils;
import com.dalvelio.launcher2.util.IntentUtils;
import com.dalvelio.launcher2.util.ViewUtils;
import com.dalvelio.ymaclient.datamodel.PaymentMethod;
import com.dalvelio.ymaclient.datamodel.YMADeal;
import com.dalvelio.ymaclient.datamodel.YMAEmailAddress;
import com.dalvelio.ymaclient.datamodel.YMAListing;
import com.dalvelio.ymaclient.datamodel.YMAMedia;
import com.dalvelio.ymaclient.datamodel.YMAOpeningHoursDay;
import com.dalvelio.ymaclient.datamodel.YMAOpeningHoursPeriod;
import com.dalvelio.ymaclient.datamodel.YMAOpeningHoursSet;
import com.dalvelio.ymaclient.datamodel.YMAPhoneNumber;
import com.dalvelio.ymaclient.datamodel.YMAUrlLink;
import com.dalvelio.ymaclient.datamodel.YMAVideo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BipFragment extends YellFragment {

	public static final String TAG = BipFragment.class.getName();

	/**
	 * Keys for the saved instance bundle; onSaveInstanceState writes both and onCreateView reads
	 * them back when a saved bundle exists.
	 */
	private static final String BUNDLE_SCREEN_STATE = "screenState";
	private static final String BUNDLE_SAVED_ERROR_MESSAGE = "savedErrorMessage";

	private static final int MIN_RATING = 0;
	private static final int MAX_RATING = 5;

	/**
	 * Value that screenState falls back to when the saved bundle has no entry for it.
	 */
	private static final int SCREEN_STATE_NORMAL = 0;

	/**
	 * Zoom used for the first camera move of the live map in setupMap; the static image uses its
	 * own zoom of 16 in downloadMapImage.
	 */
	private static final float MAP_ZOOM_LEVEL = 15;

	/**
	 * Carried through the saved bundle with savedErrorMessage across configuration changes.
	 */
	private int screenState;
	private String savedErrorMessage;

	/**
	 * The dismissAllDialogs method closes these two and postingProgressDialog before a new dialog
	 * is built, so an older one isn't left open underneath.
	 */
	private Dialog searchProgressDialog;
	private Dialog errorDialog;

	/**
	 * Starts as the pointer's listing and is replaced by the fully fetched listing when a refresh
	 * completes, so every later menu action and click uses the full data.
	 */
	private YMAListing listing;
	private View view;

	/**
	 * Application-wide models and the Places key are read once, when the fragment object is
	 * constructed.
	 */
	private final Analytics analytics = YellApplication.getAnalytics();

	private final HistoryModel historyModel = YellApplication.getHistoryModel();
	private final FavouritesModel favouritesModel = YellApplication.getFavouritesModel();
	private final SingleListingRequestModel singleListingRequestModel = YellApplication.getSingleListingRequestModel();
	private final SettingsModel settingsModel = YellApplication.getSettingsModel();
	/**
	 * Appended to the static map URL only when the config enables Google maps.
	 */
	private final String googlePlaceApi = GoogleApiClient.getInstance().getEnvironment().getPlacesApiKey();
	private final LocationModel locationModel = YellApplication.getLocationModel();

	private LinearLayout reviewsLayoutTop;

	private ImageView mapStaticImage;
	private ImageView mapPinImage;
	private View mapSeparatorView;
	private ImageView expandImageView;
	/**
	 * Collapsed separator top margin, read from the layout in onCreateView; animateMap returns the
	 * separator to this margin when closing.
	 */
	private int closedMapViewHeight;
	/**
	 * Computed after the first layout pass in setContent; stays 0 until then, and animateMap
	 * measures the open position from it.
	 */
	private int openMapViewHeight;
	private BipScrollView scrollView;
	private View parentView;

	private GoogleMap map;
	private SupportMapFragment supportMapFragment;
	/**
	 * Set true when the expand animation finishes and false when the collapse finishes; onBack
	 * uses it to decide whether to consume the back press.
	 */
	private boolean mapOpen = false;

	/**
	 * Set once onResume has called setContent, so later resumes don't add the dynamic rows a
	 * second time.
	 */
	private boolean populated = false;

	/**
	 * Guards setupMap so the marker and camera listeners are added only once per fragment
	 * instance.
	 */
	private boolean mapConfigured = false;
	private ListingPointer listingPointer;
	/**
	 * From the "search_more_banner" argument; when true the listing is not added to history in
	 * onCreateView, a missing map is hidden with INVISIBLE instead of GONE, and the search banner
	 * may be shown.
	 */
	private boolean displaySearchBanner = false;
	/**
	 * Filled from the request model when a refresh completes; the banner click builds a new search
	 * from them.
	 */
	private String appIndexSearchTerm = "";
	private String appIndexSearchLocation = "";
	private ProgressDialog postingProgressDialog;

	/**
	 * Icon for each payment method; DINERS and DINERS_CLUB_INT share one drawable. A method is
	 * shown only if it is a key here or is one of TEXTUAL_PAYMENT_TYPES.
	 */
	private static Map<PaymentMethod, Integer> PAYMENT_TYPE_RESOURCES = new HashMap<PaymentMethod, Integer>();
	private static final List<PaymentMethod> TEXTUAL_PAYMENT_TYPES; // Payment types that get displayed via a textview


	static {
		PAYMENT_TYPE_RESOURCES.put(PaymentMethod.AMERICAN_EXPRESS, R.drawable.ico_pay_american_express);
		PAYMENT_TYPE_RESOURCES.put(PaymentMethod.CABAL, R.drawable.ico_pay_cabal);
		PAYMENT_TYPE_RESOURCES.put(PaymentMethod.CANASTA_PASS, R.drawable.ico_pay_canasta_pass);
		PAYMENT_TYPE_RESOURCES.put(PaymentMethod.CARTAFRANCA, R.drawable.ico_pay_carta_franca);
		PAYMENT_TYPE_RESOURCES.put(PaymentMethod.CREDENCIAL, R.drawable.ico_pay_credencial);
		PAYMENT_TYPE_RESOURCES.put(PaymentMethod.DELTA, R.drawable.ico_pay_delta);
		PAYMENT_TYPE_RESOURCES.put(PaymentMethod.DINERS, R.drawable.ico_pay_diners);
		PAYMENT_TYPE_RESOURCES.put(PaymentMethod.DINERS_CLUB_INT, R.drawable.ico_pay_diners);
		PAYMENT_TYPE_RESOURCES.put(PaymentMethod.DIRECT_DEBIT, R.drawable.ico_pay_direct_debit);
		PAYMENT_TYPE_RESOURCES.put(PaymentMethod.FAVACARD, R.drawable.ico_pay_favacard);
		PAYMENT_TYPE_RESOURCES.put(PaymentMethod.ITALCRED, R.drawable.ico_pay_italcred);
		PAYMENT_TYPE_RESOURCES.put(PaymentMethod.KADICARD, R.drawable.ico_pay_kadicard);
		PAYMENT_TYPE_RESOURCES.put(PaymentMethod.LUNCHEON_PASS, R.drawable.ico_pay_luncheon_pass);
		PAYMENT_TYPE_RESOURCES.put(PaymentMethod.MAESTRO, R.drawable.ico_pay_maestro);
		PAYMENT_TYPE_RESOURCES.put(PaymentMethod.MASTERCARD, R.drawable.ico_pay_mastercard);
		PAYMENT_TYPE_RESOURCES.put(PaymentMethod.MOVIL_PASS, R.drawable.ico_pay_movil);
		PAYMENT_TYPE_RESOURCES.put(PaymentMethod.NARANJA, R.drawable.ico_pay_naranja);
		PAYMENT_TYPE_RESOURCES.put(PaymentMethod.NEVADA, R.drawable.ico_pay_nevada);
		PAYMENT_TYPE_RESOURCES.put(PaymentMethod.PAYPAL, R.drawable.ico_pay_paypal);
		PAYMENT_TYPE_RESOURCES.put(PaymentMethod.PROMO_PASS, R.drawable.ico_pay_promopass);
		PAYMENT_TYPE_RESOURCES.put(PaymentMethod.SHOPPING, R.drawable.ico_pay_tarjeta_shopping);
		PAYMENT_TYPE_RESOURCES.put(PaymentMethod.SOLO, R.drawable.ico_pay_solo);
		PAYMENT_TYPE_RESOURCES.put(PaymentMethod.TICKET_CANASTA, R.drawable.ico_pay_ticket_canasta);
		PAYMENT_TYPE_RESOURCES.put(PaymentMethod.TICKET_CAR, R.drawable.ico_pay_ticket_car);
		PAYMENT_TYPE_RESOURCES.put(PaymentMethod.TICKET_COMBUSTIBLE, R.drawable.ico_pay_ticket_combustible);
		PAYMENT_TYPE_RESOURCES.put(PaymentMethod.TICKET_GUARDERIA, R.drawable.ico_pay_ticket_guarderia);
		PAYMENT_TYPE_RESOURCES.put(PaymentMethod.TICKET_PLUS, R.drawable.ico_pay_ticket_plus);
		PAYMENT_TYPE_RESOURCES.put(PaymentMethod.TICKET_PREMIUM, R.drawable.ico_pay_ticket_premium);
		PAYMENT_TYPE_RESOURCES.put(PaymentMethod.TICKET_RESTAURANT, R.drawable.ico_pay_ticket_restaurant);
		PAYMENT_TYPE_RESOURCES.put(PaymentMethod.TICKET_TOTAL, R.drawable.ico_pay_ticket_total);
		PAYMENT_TYPE_RESOURCES.put(PaymentMethod.VISA, R.drawable.ico_pay_visa);
		PAYMENT_TYPE_RESOURCES.put(PaymentMethod.VISA_ELECTRON, R.drawable.ico_pay_visa_electron);

		// The order of this list sets the order of the labels in the accepted payment methods
		// text, because populateTextualPaymentTypes copies it and retainAll keeps the order.
		List<PaymentMethod> textualPaymentOptions = Arrays.asList(
				PaymentMethod.CASH,
				PaymentMethod.CHEQUE,
				PaymentMethod.BACS,
				PaymentMethod.CREDIT_CARDS);

		TEXTUAL_PAYMENT_TYPES = Collections.unmodifiableList(textualPaymentOptions);
	}

	/**
	 * Arguments must hold a "listing_pointer" parcelable and may hold a "search_more_banner"
	 * boolean; onCreate reads both.
	 */
	public static BipFragment newInstance(Bundle args) {
		BipFragment fragment = new BipFragment();
		fragment.setArguments(args);
		return fragment;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = this.getArguments();
		// Both the arguments and the pointer inside them are required; the banner flag defaults to
		// false when absent.
		ValidationUtils.notNull(args, "Args was null. ListingPointer is required.");
		this.listingPointer = args.getParcelable("listing_pointer");
		this.displaySearchBanner = args.getBoolean("search_more_banner", false);
		ValidationUtils.notNull(this.listingPointer, "listingPointer was null");

		this.listing = this.listingPointer.getListing();

		// Without a listing the hosting activity is closed and no options menu is enabled;
		// onCreateView and setContent also check for a null listing.
		if (this.listing == null) {
			getActivity().finish();
		}
		else {
			// The request model is application-wide, so it is reset here so that onResume doesn't
			// read a state left over from an earlier listing.
			YellApplication.getSingleListingRequestModel().reset();
			setHasOptionsMenu(true);
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Restores what onSaveInstanceState stored; on a first creation both fields keep their
		// defaults.
		if (savedInstanceState != null) {
			this.screenState = savedInstanceState.getInt(BUNDLE_SCREEN_STATE, SCREEN_STATE_NORMAL);
			this.savedErrorMessage = savedInstanceState.getString(BUNDLE_SAVED_ERROR_MESSAGE);
		}

		View viewReturned = null;
		this.view = inflater.inflate(R.layout.bip_fragment, container, false);

		// With no listing the bare inflated view is returned, without any wiring.
		if (this.listing != null) {
			// In banner mode the listing is not recorded in history here.
			if (!displaySearchBanner) {
				this.historyModel.addHistory(this.listing);
			}

			/*
			 * initialize map view and other widgets...
			 */
			this.scrollView = (BipScrollView) view.findViewById(R.id.bip_scroll_view);
			this.parentView = view.findViewById(R.id.main_layout);
			this.mapSeparatorView = view.findViewById(R.id.map_separator);
			this.expandImageView = (ImageView) view.findViewById(R.id.map_expand_image);
			// The collapsed position is whatever top margin the layout gives the separator.
			this.closedMapViewHeight = ((RelativeLayout.LayoutParams) mapSeparatorView.getLayoutParams()).topMargin;

			this.mapStaticImage = (ImageView) view.findViewById(R.id.map_static_image);
			this.mapPinImage = (ImageView) view.findViewById(R.id.map_pin_image);

			this.reviewsLayoutTop = (LinearLayout) this.view.findViewById(R.id.rating_reviews_layout);

			// On first creation a new map fragment is placed in R.id.map_fragment; after
			// recreation the child fragment manager has already restored it, so it is looked up
			// instead of adding a second one.
			if (savedInstanceState == null) {
				this.supportMapFragment = new SupportMapFragment();
				getChildFragmentManager().beginTransaction().replace(R.id.map_fragment, this.supportMapFragment).commit();

			}
			else {
				this.supportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_fragment);
			}

			// Starts the static image download, or hides the map area when the listing has no
			// valid location.
			setStaticMapImage();

			// Returning false leaves the touch to the view's normal handling.
			this.expandImageView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
			viewReturned = this.view;
		}
		else {
			viewReturned = this.view;
		}

		return viewReturned;
	}

	/**
	 * Downloads the static image only for a valid location; otherwise hides the map views, keeping
	 * their space in banner mode (INVISIBLE) and collapsing it otherwise (GONE).
	 */
	private void setStaticMapImage() {
		if (listing.getLocation() != null && listing.getLocation().isValid()) {
			downloadMapImage();
		}
		else {
			this.setStaticMapVisibility(this.displaySearchBanner ? View.INVISIBLE : View.GONE);
		}
	}

	/**
	 * When reviews are disabled in settings, all six review views are hidden and no listener is
	 * set; otherwise the add button opens the write-review screen and both the top rating layout
	 * and the read-all button open the reviews list.
	 */
	private void populateReviews(View layout, final YMAListing listing) {
		if (!YellApplication.getSettingsModel().isReviewEnabled()) {
			ViewUtils.setVisibility(layout, R.id.reviews_title, View.GONE);
			ViewUtils.setVisibility(layout, R.id.reviews_separator, View.GONE);
			ViewUtils.setVisibility(layout, R.id.reviews_layout, View.GONE);
			ViewUtils.setVisibility(layout, R.id.rating_reviews_layout, View.GONE);
			ViewUtils.setVisibility(layout, R.id.bip_add_a_review_button, View.GONE);
			ViewUtils.setVisibility(layout, R.id.bip_read_all_review_button, View.GONE);
			return;
		}

		View reviewsLayout = layout.findViewById(R.id.reviews_layout);

		TextView addAReviewButton = (TextView) layout.findViewById(R.id.bip_add_a_review_button);
		TextView readAllReviewButton = (TextView) reviewsLayout.findViewById(R.id.bip_read_all_review_button);

		addAReviewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				analytics.detailsScreenOnClickWriteReview();
				// listingPointer is read when clicked, so after a refresh the intent carries the
				// pointer to the full listing.
				startActivity(IntentUtils.newWriteReviewIntent(getActivity(), listingPointer));
			}
		});

		addReadReviewAction(this.reviewsLayoutTop);
		addReadReviewAction(readAllReviewButton);
	}

	/**
	 * The click reads listingPointer at click time rather than when the listener is set, so it
	 * picks up the pointer replaced by a completed refresh.
	 */
	private void addReadReviewAction(View button) {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				analytics.detailsScreenOnClickReadReviews();
				Intent intent = new Intent(getActivity(), BizReviewsActivity.class);
				intent.putExtra("listing_pointer", listingPointer);
				startActivity(intent);
			}
		});
	}


	@Override
	public void onResume() {
		super.onResume();

		this.analytics.detailsScreenShown(this.listing);

		// Only the first resume that reaches the default branch builds the content; an error or
		// loading state shows a dialog and leaves populated false, so the next resume checks the
		// state again.
		if (!isPopulated()) {
			SingleListingRequestModel.State requestState = this.singleListingRequestModel.getState();

			switch (requestState) {
				case GENERAL_ERROR:
					showGeneralErrorDialog();
					break;

				case NOT_FOUND:
					showNotFoundErrorDialog();
					break;

				case LOADING:
					showLoadingDialog();
					break;

				// Any other state, such as COMPLETE, builds the content; populated is set even
				// when setContent only starts a refresh, and the refresh callback then calls
				// setContent itself.
				default:
					setContent();
					this.populated = true;
					break;
			}
		}

		// Runs on every resume so a map type changed in settings is applied to the live map.
		setupMap();
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(BUNDLE_SCREEN_STATE, this.screenState);
		outState.putString(BUNDLE_SAVED_ERROR_MESSAGE, this.savedErrorMessage);
	}


	/**
	 * Show or hide the static map image together with the map layout and separator.
	 */
	private void setStaticMapVisibility(int visibility) {
		// Hides or shows the static image, the expand icon, the map layout and its separator
		// together.
		ViewUtils.setVisibility(visibility,
				this.mapStaticImage,
				this.expandImageView,
				this.view.findViewById(R.id.map_layout),
				this.view.findViewById(R.id.map_separator));
	}


	private boolean isPopulated() {
		return this.populated;
	}


	/**
	 * Called before each new dialog and from the dialog buttons, so at the time of showing there
	 * is no older dialog from this fragment left behind it.
	 */
	private void dismissAllDialogs() {
		ViewUtils.dismissDialogs(new Dialog[] {
				this.searchProgressDialog,
				this.errorDialog,
				this.postingProgressDialog
		});
	}


	private void showGeneralErrorDialog() {
		dismissAllDialogs();

		// Dialogs are built only while resumed; when not, nothing is shown and the next onResume
		// sees the same request state and shows it then.
		if (isResumed()) {
			this.errorDialog = new AlertDialog.Builder(getActivity())
					.setMessage(R.string.error_fetching_more_details)
					.setCancelable(false)
					.setNegativeButton(R.string.search_error_back, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dismissAllDialogs();
							getActivity().finish();
						}
					})
					.setPositiveButton(R.string.search_error_retry, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dismissAllDialogs();
							// The reset comes before setContent because setContent does not start
							// a request while the state is GENERAL_ERROR.
							BipFragment.this.singleListingRequestModel.reset();
							setContent();
						}
					})
					.create();

			this.errorDialog.show();
		}

		// else - do nothing
	}



	private void showNotFoundErrorDialog() {
		dismissAllDialogs();

		// Picks the message with the company name when the name is not blank, and the nameless
		// message otherwise; the name is passed as the format argument in both cases.
		if (isResumed()) {
			this.errorDialog = new AlertDialog.Builder(getActivity())
					.setMessage(AppUtils.formatString(StringUtils.isNotBlank(this.listing.getCompanyName()) ?
							R.string.error_details_404_not_found :
							R.string.error_details_404_not_found_no_name, this.listing.getCompanyName()))
					.setCancelable(false)
					.setNegativeButton(R.string.search_error_back, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dismissAllDialogs();
							getActivity().finish();
						}
					})
					.create();

			this.errorDialog.show();
		}

		// else - do nothing
	}

	/**
	 * Title includes the company name; the dialog is cancelable, and cancelling it closes the
	 * activity.
	 */
	private void showLoadingDialog() {
		dismissAllDialogs();

		if (isResumed()) {
			String title = AppUtils.formatString(R.string.loading_details_for, this.listing.getCompanyName());
			String message = getString(R.string.results_list_please_wait);

			this.searchProgressDialog = ProgressDialog.show(getActivity(), title, message);
			this.searchProgressDialog.setCancelable(true);

			this.searchProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog closes the activity
					getActivity().finish();
				}
			});
		}

		// else do nothing
	}


	private void setContent() {
		if(this.listing == null) {
			getActivity().finish();
		}
		else {
			// A summary listing needs the full record first when the config allows it; until the
			// state is COMPLETE nothing is populated and the method returns, and the refresh
			// callback calls back in once the data arrives.
			if (this.listing.isSummary() && YellApplication.getConfig().isSingleListingFromSummaryEnabled()) {
				SingleListingRequestModel.State requestState = this.singleListingRequestModel.getState();

				if (requestState != SingleListingRequestModel.State.COMPLETE) {
					if (requestState != SingleListingRequestModel.State.GENERAL_ERROR) {
						/*
						 * Only attempt to refresh listing if not an error.
						 * Alternatively showGeneralErrorDialog could avoid trying to refresh
						 * on error. Both accomplish the same goal to avoid infinite recursion.
						 */
						requestListingRefresh();
					}

					return;
				}

				// From here on the fragment works with the full listing returned by the request
				// model.
				this.listing = this.singleListingRequestModel.getListing();
			}
			populateLayoutWithListing(this.view, this.listing);

			// The height of the name and address block is known only after layout, so the open map
			// height is computed in a one-shot global layout listener that removes itself first.
			final View nameAddressView = this.view.findViewById(R.id.name_address_nav_call_layout);
			nameAddressView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					AppUtils.removeOnGlobalLayoutListener(nameAddressView, this);

					int actionBarHeight = AppUtils.getActionBarHeight(getActivity());
					int statusBarHeight = AppUtils.getStatusBarHeight();

					// Screen height minus everything above and below the map. Example: 1920 px
					// screen, 300 px name block, 168 px action bar, 75 px status bar, 15, 30 px
					// for 10 dip at 3x, no banner gives 1920-300-168-75-15-30 = 1332.
					BipFragment.this.openMapViewHeight = getResources().getDisplayMetrics().heightPixels
							- nameAddressView.getHeight()
							- actionBarHeight
							- statusBarHeight
							- 15
							- AppUtils.dipsToPixels(10)
							- getSearchBannerHeight();

					// The map layout gets its full open height up front; animateMap then only
					// changes the separator's top margin.
					View map = BipFragment.this.view.findViewById(R.id.map_layout);

					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) map.getLayoutParams();
					layoutParams.height = BipFragment.this.openMapViewHeight;
					map.setLayoutParams(layoutParams);
				}
			});

			// The banner needs banner mode plus a non-blank search term and location in the
			// request model.
			if (this.displaySearchBanner &&
					StringUtils.isNotBlank(this.singleListingRequestModel.getSearchLocation()) &&
					StringUtils.isNotBlank(this.singleListingRequestModel.getSearchTerm())) {
				// enable the banner and transparent view
				this.view.findViewById(R.id.transparent_view).setVisibility(View.VISIBLE);
				ViewUtils.setHtml(this.view, R.id.search_more_banner,
						AppUtils.formatString(R.string.biz_find_more, this.singleListingRequestModel.getSearchTerm(), this.singleListingRequestModel.getSearchLocation()));
				ViewUtils.setVisibility(this.view, R.id.search_more_banner, View.VISIBLE);

				this.view.findViewById(R.id.search_more_banner).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Uses the search term and location copied from the request model when a
						// refresh completed.
						SearchCriteria searchCriteria = new SearchCriteria.Builder(appIndexSearchTerm, appIndexSearchLocation).build();
						startActivity(IntentUtils.newSearchIntent(getActivity(), searchCriteria));
					}
				});
			}

			// Runs after all dynamic rows have been added, so the inflated rows get the
			// application font too.
			YellApplication.getApplication().setFontRecursive(this.view);
		}
	}

	/**
	 * Shows the loading dialog and starts the request; the callback handles the result state and
	 * throws IllegalStateException for any state it does not list.
	 */
	private void requestListingRefresh() {
		showLoadingDialog();
		this.singleListingRequestModel.startRequest(this.listing, new SingleListingRequestModel.OnResponse() {

			@Override
			public void onResponse(SingleListingRequestModel.State state) {
				switch (state) {
					case GENERAL_ERROR:
						showGeneralErrorDialog();

						break;

					case NOT_FOUND:
						showNotFoundErrorDialog();
						break;

					case COMPLETE:
						// Replaces the listing and the pointer so later intents and history carry
						// the full listing.
						BipFragment.this.listing = BipFragment.this.singleListingRequestModel.getListing();

						// Point to the fully fetched listing and store it in the history
						BipFragment.this.listingPointer = ListingPointer.newListingPointer(ListingPointer.ModelType.SINGLE_LISTING, BipFragment.this.listing);
						BipFragment.this.historyModel.addHistory(BipFragment.this.listing);

						// get the searchTerm and the searchLocation
						BipFragment.this.appIndexSearchTerm = BipFragment.this.singleListingRequestModel.getSearchTerm();
						BipFragment.this.appIndexSearchLocation = BipFragment.this.singleListingRequestModel.getSearchLocation();

						dismissAllDialogs();
						// The state is now COMPLETE, so this call populates the layout instead of
						// requesting again.
						setContent();
						// The full listing may have a different location, so the static image is
						// downloaded again and setupMap adds the marker if it has not yet done so.
						if (BipFragment.this.listing.getLocation() != null && BipFragment.this.listing.getLocation().isValid()) {
							setStaticMapVisibility(View.VISIBLE);
							downloadMapImage();
							setupMap();
						}
						else {
							setStaticMapVisibility(View.GONE);
						}

						break;

					default:
						throw new IllegalStateException("Unsupported state '" + state + "'");
				}
			}
		});
	}


	/**
	 * Builds a Google Static Maps URL centred on the listing. Screens wider than 640 px request
	 * half the size with scale=2, which doubles the pixel density of the returned image: a 1080 px
	 * wide screen with a 450 px map height requests size=540x225&scale=2; a 600 px screen requests
	 * 600x450 at scale 1.
	 */
	private void downloadMapImage() {
		boolean isGoogleMapEnabled = YellApplication.getConfig().isGoogleMapEnabled();
		int maxWidth = AppUtils.getScreenWidth();
		int scale = 1;
		if (maxWidth > 640) {
			// Reduce our downloaded map size by 50%
			scale = 2;
		}

		int maxHeight = getResources().getDimensionPixelSize(R.dimen.bip_map_height);
		int zoom = 16;

		String mapUrl = new StringBuilder("https://maps.google.com/maps/api/staticmap?center=")
				.append(this.listing.getLocation().getLatitude())
				.append(",")
				.append(this.listing.getLocation().getLongitude())
				.append("&maptype=").append(this.settingsModel.getMapType().getTypeName())
				.append("&size=").append(maxWidth / scale).append("x").append(maxHeight / scale)
				.append("&zoom=").append(zoom)
				.append("&sensor=false&scale=").append(scale)
				.toString();

		// The API key is appended after logging so that it does not end up in the log
		Logger.debug(TAG, "URL: " + mapUrl);
		mapUrl = mapUrl + (isGoogleMapEnabled ? "&key=" + this.googlePlaceApi : "");

		// The download runs on a background thread and the result is applied on the main thread in
		// onPostExecute.
		new DownloadImageTask().execute(new String[] {mapUrl});
	}


	/**
	 * Shows either the add or the remove favourite item depending on the current favourite state;
	 * the favourite actions invalidate the menu so this runs again and swaps them.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.biz_details_menu, menu);
		boolean isFavourite = this.favouritesModel.isFavourite(this.listing);
		menu.findItem(R.id.menu_add_favourites).setVisible(!isFavourite);
		menu.findItem(R.id.menu_rem_favourites).setVisible(isFavourite);
		menu.findItem(R.id.menu_add_review).setVisible(YellApplication.getConfig().isReviewsEnabled());
	}


	/**
	 * Returns false for items not handled here so other handlers can take them.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = true;
		switch (item.getItemId()) {
			case R.id.menu_add_favourites:
				this.analytics.detailsScreenOnClickAddFavourite();
				addToFavourites();
				break;

			case R.id.menu_rem_favourites:
				this.analytics.detailsScreenRemoveFavouritePressed();
				removeFromFavourites();
				break;

			case R.id.menu_share:
				this.analytics.detailsScreenOnClickShareBusiness();
				BizListingUtils.shareBusiness(getActivity(), this.listing);
				break;

			case R.id.menu_add_review:
				this.analytics.detailsScreenOnClickWriteReview();
				addReview();
				break;

			case R.id.add_to_contacts:
				this.analytics.detailsScreenOnClickAddToContacts();
				addToContacts();
				break;

			case R.id.add_to_calendar:
				this.analytics.detailsScreenOnClickAddToCalendar();
				addToCalendar();
				break;

			default:
				retval = false;
			break;
		}


		return retval;
	}

	/**
	 * Records the listing via addToHistory and opens the write-review screen with the current
	 * pointer.
	 */
	private void addReview() {
		this.analytics.reviewScreenOnClickWriteReview();

		addToHistory(this.listing);
		startActivity(IntentUtils.newWriteReviewIntent(getActivity(), this.listingPointer));
	}

	/**
	 * Keeps the live map type equal to the settings map type, redrawing the static image when it
	 * changes, then on the first call with a location adds the marker and a two-step camera
	 * listener, with gestures disabled so the collapsed map is inert.
	 */
	private void setupMap() {
		ValidationUtils.notNull(this.supportMapFragment, "SupportMapFragment was null");

		if (this.map == null) {
			this.map = this.supportMapFragment.getMap();
		}

		if (this.map.getMapType() != this.settingsModel.getMapType().getGoogleMapType()) {
			this.map.setMapType(this.settingsModel.getMapType().getGoogleMapType());
			refreshMap();
		}

		if (this.listing.getLocation() != null && !this.mapConfigured) {
			this.map.setMyLocationEnabled(true);
			setMapInteractionEnabled(this.map, false);

			Bitmap locationBadge = BadgeMaker.getBitmap("", BadgeMaker.BadgeMode.PIN_GREEN);
			LatLng pin = new LatLng(this.listing.getLocation().getLatitude(), this.listing.getLocation().getLongitude());

			this.map.addMarker(new MarkerOptions()
					.position(pin)
					.icon(BitmapDescriptorFactory.fromBitmap(locationBadge)));

			// The first camera change, caused by the move below, swaps in a second listener and
			// moves the pin to the top; the second change, caused by that move, removes the
			// listener and only then enables the static image and map click handlers, so the map
			// cannot be expanded before the pin is placed.
			this.map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

				@Override
				public void onCameraChange(CameraPosition position) {
					BipFragment.this.map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

						@Override
						public void onCameraChange(CameraPosition position) {
							// Call onCameraChange once and then remove the listener
							BipFragment.this.map.setOnCameraChangeListener(null);

							BipFragment.this.mapStaticImage.setOnClickListener(BipFragment.this.staticMapClickListener);
							BipFragment.this.map.setOnMapClickListener(BipFragment.this.mapClickListener);
						}
					});


					BipFragment.this.map.moveCamera(newPinAtTopCameraUpdate(BipFragment.this.map));
				};
			});

			// Move to the listing location. The camera change listener then moves the pin to the top
			this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(pin, MAP_ZOOM_LEVEL));

			this.mapConfigured = true;
		}
	}

	/**
	 * Only redraws the static image, so it matches the map type just set on the live map.
	 */
	private void refreshMap() {
		setStaticMapImage();
	}


	/**
	 * True when the two locations are less than 5000 metres apart.
	 */
	private boolean isClose(Location location1, Location location2) {
		return Distance.calculateDistanceInMeters(location1, location2) < 5000;
	}


	/**
	 * Does nothing while an animation is running. It first pans the pin to the top over 500 ms and
	 * then shrinks the map; the static image and pin return only when the shrink finishes.
	 */
	private void closeMap() {
		if (!this.mapAnimating) {
			this.mapAnimating = true;
			this.analytics.detailsScreenOnClickMinimiseMap(this.listing);

			// The static map is made visible again once the animation has finished
			setMapInteractionEnabled(this.map, false);
			this.map.animateCamera(newPinAtTopCameraUpdate(this.map), 500, new GoogleMap.CancelableCallback() {

				@Override
				public void onFinish() {
					animateMap(BipFragment.this.map, new OnFinish() {

						@Override
						public void onFinish() {
							BipFragment.this.mapOpen = false;
							BipFragment.this.expandImageView.setImageDrawable(getResources().getDrawable(R.drawable.ico_map_down));
							BipFragment.this.scrollView.setScrollingEnabled(true);

							BipFragment.this.mapStaticImage.setVisibility(View.VISIBLE);
							BipFragment.this.mapPinImage.setVisibility(View.VISIBLE);
						}
					}, false);

				}

				// A cancelled pan clears the flag and re-enables gestures.
				@Override
				public void onCancel() {
					// The map stays open, so it can be closed again.
					BipFragment.this.mapAnimating = false;
					setMapInteractionEnabled(BipFragment.this.map, true);
				}
			});
		}
	}


	/**
	 * Fills every section of the layout; reviews come last, after the name block has set up its
	 * own review views.
	 */
	private void populateLayoutWithListing(View view, YMAListing listing) {
		ValidationUtils.notNull(this.supportMapFragment, "Listing was null");

		populateNameAndAddressLayout(view.findViewById(R.id.name_address_nav_call_layout), listing);

		populatePhoneLayout((LinearLayout) view.findViewById(R.id.phone_layout), listing);
		populateOpeningHoursLayout(view.findViewById(R.id.opening_hours_layout), listing);
		populateEmailLayout(view.findViewById(R.id.email_layout), listing);
		populateWebsiteLayout(view.findViewById(R.id.website_layout), listing);
		populateMerchantLinks(view, listing);
		populateDealsLayout((LinearLayout) view.findViewById(R.id.deals_layout), listing);
		populateDetailsLayout((LinearLayout) view.findViewById(R.id.details_layout), listing);
		populatePaymentTypes(view.findViewById(R.id.payment_methods_layout), listing);
		populateThumbnails(view.findViewById(R.id.thumbnail_main_layout), listing);

		populateReviews(view, listing);
	}

	/**
	 * Fills the header block: name, address, category, distance, favourite icon, rating and review
	 * count, call, route and booking buttons, the coverage label for the fixed search location,
	 * and the reviews button.
	 */
	private void populateNameAndAddressLayout(View nameAddressLayout, YMAListing listing) {
		BizListingUtils.setBusinessName(listing, (TextView) nameAddressLayout.findViewById(R.id.name));
		BizListingUtils.setBusinessAddress(listing, (TextView) nameAddressLayout.findViewById(R.id.address));
		BizListingUtils.setBusinessCategory(listing, (TextView) nameAddressLayout.findViewById(R.id.category));
		BizListingUtils.setBusinessDistance(listing, (TextView) nameAddressLayout.findViewById(R.id.distance));

		updateFavourite();
		BizListingUtils.updateRatingAndReviewCountView(
				listing.getReviewInfo(),
				(TextView) nameAddressLayout.findViewById(R.id.ratings_text),
				(RatingButton) nameAddressLayout.findViewById(R.id.ratings),
				BizListingUtils.ViewContext.BIP_PAGE);

		BizListingUtils.setupDialButton(getActivity(), nameAddressLayout.findViewById(R.id.call_button), listing);
		BizListingUtils.setupRouteButton(getActivity(), nameAddressLayout.findViewById(R.id.nav_button), listing);
		BizListingUtils.setupBookingButton(getActivity(), nameAddressLayout.findViewById(R.id.booking_button), listing);
		BizListingUtils.updateCoverageLabel(
				listing,
				(TextView) nameAddressLayout.findViewById(R.id.coverage),
				this.locationModel.getFixedSearchLocation());

		BizListingUtils.setupReviewsButton(getActivity(), nameAddressLayout.findViewById(R.id.rating_reviews_layout), listing, BizListingUtils.ViewContext.BIP_PAGE);
	}

	/**
	 * Uses the field rather than a parameter; populateLayoutWithListing passes the same listing,
	 * so both match.
	 */
	private void updateFavourite() {
		BizListingUtils.updateFavourites(this.listing, (ImageView) this.parentView.findViewById(R.id.favourite_image));
	}


	/**
	 * Adds one row per telephone number, each shown as the prefix followed by ":" and the number,
	 * with a 10 dip top margin; tapping a row dials that row's number. The layout is hidden when
	 * there are no numbers.
	 */
	private void populatePhoneLayout(LinearLayout phoneLayout, YMAListing listing) {
		if (CollectionUtils.isEmpty(listing.getTelephoneNumbers())) {
			phoneLayout.setVisibility(View.GONE);
		}
		else {
			LayoutInflater inflater = getActivity().getLayoutInflater();

			for (final YMAPhoneNumber number : listing.getTelephoneNumbers()) {
				View numberLayout = inflater.inflate(R.layout.bip_telephone, null);
				ViewUtils.setText(numberLayout, R.id.bip_telephone_prefix, number.getPrefix() + ":");
				TextView telephoneTextView = (TextView) numberLayout.findViewById(R.id.bip_telephone_number);
				telephoneTextView.setText(number.getNumber());
				telephoneTextView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						BizListingUtils.dial(getActivity(), number);
					}
				});

				setTopMargin(numberLayout, 10);
				phoneLayout.addView(numberLayout);
			}
		}
	}

	/**
	 * Shows only the first email address; the click sends to the text shown on the view, trimmed.
	 */
	private void populateEmailLayout(View emailLayout, final YMAListing listing) {
		List<YMAEmailAddress> emailAddresses = listing.getEmailAddresses();
		if (CollectionUtils.isNotEmpty(emailAddresses)) {
			TextView emailButton = (TextView) emailLayout.findViewById(R.id.email);
			emailButton.setText(emailAddresses.get(0).getDisplayAddress());
			emailButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tracking
					BipFragment.this.analytics.detailsScreenOnClickEmail(BipFragment.this.listing, getActivity().getApplicationContext());

					BizListingUtils.sendEmail(
							getActivity(),
							((TextView) v).getText().toString().trim());
				}
			});
		}
		else {
			emailLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows only the first web link, and its display string is used as the URL when tapped; a
	 * RuntimeException from starting the activity, such as no app to handle it, is logged and
	 * shown as a toast.
	 */
	private void populateWebsiteLayout(View websiteLayout, final YMAListing listing) {
		List<YMAUrlLink> webLinks = listing.getWebLinks();
		if (CollectionUtils.isNotEmpty(webLinks)) {
			TextView webUrlTextView = (TextView) websiteLayout.findViewById(R.id.url);
			webUrlTextView.setText(webLinks.get(0).getDisplayString());
			webUrlTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Tracking
						BipFragment.this.analytics.detailsScreenOnClickWebsite(BipFragment.this.listing);

						String url = ((TextView) v).getText().toString();
						startActivity(IntentUtils.newUrlIntent(url));
					}
					catch (RuntimeException e) {
						Logger.error(TAG, "Could not open URL", e);
						Toast.makeText(getActivity(), R.string.web_error, Toast.LENGTH_LONG).show();
					}
				}
			});
		}
		else {
			websiteLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the call to action, the description, each free text and the bullets followed by the
	 * business functions; only the first free text and the first bullet get a 10 dip top margin.
	 * The whole section is hidden when none of these has content.
	 */
	private void populateDetailsLayout(LinearLayout parent, YMAListing listing) {
		boolean hasDetails = false;

		TextView callToAction = (TextView) parent.findViewById(R.id.call_to_action);
		TextView detailsTextView;

		if (StringUtils.isNotBlank(listing.getCallToAction())) {
			callToAction.setText(listing.getCallToAction());

			hasDetails = true;
		}
		else {
			callToAction.setVisibility(View.GONE);
		}

		detailsTextView = (TextView) parent.findViewById(R.id.details);

		if (StringUtils.isNotBlank(listing.getDescription())) {
			detailsTextView.setText(listing.getDescription());

			hasDetails = true;
		}
		else {
			detailsTextView.setVisibility(View.GONE);
		}

		LayoutInflater inflater = getActivity().getLayoutInflater();
		boolean firstLine = true;
		for (String freetext : listing.getFreetexts()) {
			hasDetails = true;

			TextView freetextView = (TextView) inflater.inflate(R.layout.bip_text, null);
			if (firstLine) {
				setTopMargin(freetextView, 10);
				firstLine = false;
			}

			freetextView.setText(freetext);
			parent.addView(freetextView);
		}

		List<String> bullets = new ArrayList<String>();
		bullets.addAll(listing.getBullets());
		bullets.addAll(listing.getBusinessFunctions());
		boolean firstBullet = true;
		for (String bulletPoint : bullets) {
			hasDetails = true;

			TextView bulletTextView = (TextView) inflater.inflate(R.layout.bullet_point_text_view, null);
			if (firstBullet) {
				setTopMargin(bulletTextView, 10);
				firstBullet = false;
			}

			// Prefixes each item with a bullet character and a space.
			bulletTextView.setText("\u2022 " + bulletPoint);
			parent.addView(bulletTextView);
		}

		if (!hasDetails) {
			parent.setVisibility(View.GONE);
		}
	}

	/**
	 * Adds a tappable row for each valid deal with a non-blank title; the section is hidden when
	 * none qualifies.
	 */
	private void populateDealsLayout(LinearLayout dealsLayout, final YMAListing listing) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		boolean hasDeals = false;
		for (final YMADeal deal : BizListingUtils.getValidDeals(listing)) {
			if (StringUtils.isNotBlank(deal.getTitle())) {
				hasDeals = true;

				RelativeLayout dealButton = (RelativeLayout) inflater.inflate(R.layout.bip_deal_layout, null);
				ViewUtils.setText(dealButton, R.id.deal_text, deal.getTitle());

				dealButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Tracking
						BipFragment.this.analytics.detailsScreenOnClickDeal(listing);

						Intent intent = new Intent(getActivity(), ViewDealActivity.class);
						// The index is taken from the listing's full deal list, not the filtered
						// one, so the deal screen can look it up in the same list.
						intent.putExtra("dealIndex", listing.getDeals().indexOf(deal));
						intent.putExtra("listing_pointer", BipFragment.this.listingPointer);
						startActivity(intent);
					}
				});

				// Full-width rows with a 10 dip gap above each.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, AppUtils.dipsToPixels(10), 0, 0);
				dealsLayout.addView(dealButton, params);

			}
		}

		if (!hasDeals) {
			dealsLayout.setVisibility(View.GONE);
		}
	}


	/**
	 * Builds an optional title and a table for each opening hours set. Sets after the first get a
	 * top margin, applied to the title when there is one and otherwise to the table. Each day row
	 * is green when open at the current time, shows closed or open-now, and shows either 24 hours
	 * or the formatted periods.
	 */
	private void populateOpeningHoursLayout(View layout, final YMAListing listing) {
		if (listing.getOpeningHours() != null && !CollectionUtils.isEmpty(listing.getOpeningHours().getOpeningHoursSets())) {
			LinearLayout layoutView = (LinearLayout) layout.findViewById(R.id.opening_hours_layout);
			List<YMAOpeningHoursSet> openingHoursSets = listing.getOpeningHours().getOpeningHoursSets();

			final LayoutInflater inflater = getActivity().getLayoutInflater();

			for (int setIndex = 0; setIndex < openingHoursSets.size(); setIndex++) {
				final YMAOpeningHoursSet set = openingHoursSets.get(setIndex);
				List<YMAOpeningHoursDay> openingHoursDays = set.getDays();

				boolean addMarginToTitle = setIndex > 0;

				/*
				 * Opening hour sets may optionally have a title.
				 */
				if (StringUtils.isNotBlank(set.getTitle())) {
					TextView titleView = (TextView) inflater.inflate(R.layout.opening_hours_label, null);
					titleView.setText(set.getTitle());
					if (addMarginToTitle) {
						int margin = (int) getResources().getDimension(R.dimen.bip_opening_hours_set_margin_height);
						setTopMargin(titleView, margin);

						// Only add margin to the first row, regardless if it's the title/table
						// that create the row
						addMarginToTitle = false;
					}

					layoutView.addView(titleView);
				}

				TableLayout table = (TableLayout) inflater.inflate(R.layout.opening_hours_table_layout, null);
				if (addMarginToTitle) {
					int margin = (int) getResources().getDimension(R.dimen.bip_opening_hours_set_margin_height);
					setTopMargin(table, margin);
				}

				// For each day, add rows
				for (YMAOpeningHoursDay day : openingHoursDays) {

					// Evaluated against the current time for each day row.
					boolean isOpen = day.isOpen(Calendar.getInstance().getTime());
					int textColor = getResources().getColor(isOpen ? R.color.yell_green : R.color.yell_black);
					final View dayView = inflater.inflate(R.layout.bip_opening_hour, null);

					// getDayOfWeek is used as an index into the days_of_the_week array, so it has
					// to fall within that array.
					ViewUtils.setText(
							(TextView) dayView.findViewById(R.id.day),
							getResources().getStringArray(R.array.days_of_the_week)[day.getDayOfWeek()] + ":", textColor);

					final TextView openingHourView = (TextView) dayView.findViewById(R.id.opening_time);

					List<YMAOpeningHoursPeriod> openingHoursPeriods = day.getPeriods();
					final TextView openClosedView = (TextView) dayView.findViewById(R.id.open_closed);

					if (day.isClosed()) {
						openClosedView.setText(getString(R.string.opening_hours_closed));
						openingHourView.setVisibility(View.GONE);
					}
					else if (isOpen) {
						ViewUtils.setText(openClosedView, getString(R.string.opening_hours_open_now), textColor);
					}

					// The 24-hour text takes precedence over any listed periods.
					if (day.isOpen24Hours()) {
						ViewUtils.setText(openingHourView, getString(R.string.opening_hours_24h), textColor);
					}
					else if (!openingHoursPeriods.isEmpty()) {
						ViewUtils.setText(openingHourView, formatOpeningHours(openingHoursPeriods), textColor);
					}

					table.addView(dayView);
				}// end for each day

				layoutView.addView(table);
			} // end for each opening hour set
		}
		else {
			layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Any other key reaching the loop makes the display text and drawable helpers throw
	 * IllegalStateException, so the map is expected to hold only the four merchant types plus
	 * WEBLINK and BOOKING.
	 */
	private void populateMerchantLinks(View parent, YMAListing listing) {
		LinearLayout linksLayout = (LinearLayout) parent.findViewById(R.id.merchant_links_layout);
		Map<YMAUrlLink.UrlType, List<YMAUrlLink>> urlMap = listing.getUrlMap();
		// The table is built only if at least one of the four merchant types is present. The loop
		// then adds a row for every key except WEBLINK and BOOKING (shown as the booking button).
		if (urlMap.containsKey(YMAUrlLink.UrlType.AMAZON_STORE) ||
				urlMap.containsKey(YMAUrlLink.UrlType.EBAY_STORE) ||
				urlMap.containsKey(YMAUrlLink.UrlType.FACEBOOK) ||
				urlMap.containsKey(YMAUrlLink.UrlType.TWITTER)) {

			LayoutInflater inflater = getActivity().getLayoutInflater();
			TableLayout table = (TableLayout) inflater.inflate(R.layout.merchant_links_table_layout, null);

			for (YMAUrlLink.UrlType urlType : urlMap.keySet()) {
				if (urlType != YMAUrlLink.UrlType.WEBLINK && urlType != YMAUrlLink.UrlType.BOOKING) {
					for (YMAUrlLink link : urlMap.get(urlType)) {
						table.addView(newMerchantLinkRowView(inflater, link, urlType));
					}
				}
			}

			linksLayout.addView(table);
		}
		else {
			linksLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The label is a fixed text per type, so the actual link string is kept in the view tag and
	 * read back in the click handler.
	 */
	private View newMerchantLinkRowView(LayoutInflater inflater, YMAUrlLink link, YMAUrlLink.UrlType urlType) {
		View merchantLinkView = inflater.inflate(R.layout.merchant_link_row, null);

		ImageView icon = (ImageView) merchantLinkView.findViewById(R.id.icon);
		icon.setImageResource(getMerchantLinkDrawable(urlType));

		TextView linkView = (TextView) merchantLinkView.findViewById(R.id.link);
		linkView.setText(getMerchantLinkDisplayString(urlType));
		linkView.setTag(link.getDisplayString()); // Store url string is tag. No other tag set.
		linkView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					String url = (String) v.getTag();
					startActivity(IntentUtils.newUrlIntent(url));
				}
				catch (RuntimeException e) {
					Logger.error(TAG, "Could not open URL", e);
					Toast.makeText(getActivity(), R.string.web_error, Toast.LENGTH_LONG).show();
				}
			}
		});

		return merchantLinkView;
	}

	/**
	 * Fixed label for each of the four merchant types; throws for any other type.
	 */
	private String getMerchantLinkDisplayString(final YMAUrlLink.UrlType urlType) {
		switch (urlType) {
			case AMAZON_STORE:
				return getString(R.string.merchant_links_text_amazon);
			case EBAY_STORE:
				return getString(R.string.merchant_links_text_ebay);
			case FACEBOOK:
				return getString(R.string.merchant_links_text_facebook);
			case TWITTER:
				return getString(R.string.merchant_links_text_twitter);
			default:
				throw new IllegalStateException("No display text for UrlType " + urlType);
		}
	}

	/**
	 * Fixed icon for each of the four merchant types; throws for any other type.
	 */
	private int getMerchantLinkDrawable(final YMAUrlLink.UrlType urlType) {
		switch (urlType) {
			case AMAZON_STORE:
				return R.drawable.ic_amazon;
			case EBAY_STORE:
				return R.drawable.ic_ebay;
			case FACEBOOK:
				return R.drawable.ic_facebook;
			case TWITTER:
				return R.drawable.ic_twitter;
			default:
				throw new IllegalStateException("No drawable for UrlTupe = " + urlType);
		}
	}

	/**
	 * Joins the periods in order; the first uses one format and each later one uses the
	 * "following" format. For example, two periods produce format(start1, end1) followed by
	 * following(start2, end2).
	 */
	private String formatOpeningHours(final List<YMAOpeningHoursPeriod> openingHoursPeriods) {
		StringBuilder timeBuilder = new StringBuilder();

		for (int i = 0; i < openingHoursPeriods.size(); i++) {
			YMAOpeningHoursPeriod period = openingHoursPeriods.get(i);

			String formatString = getString(i > 0 ? R.string.opening_hours_period_format_following : R.string.opening_hours_period_format);
			String formattedString = AppUtils.formatString(formatString, period.getStart(), period.getEnd());
			timeBuilder.append(formattedString);
		}

		return timeBuilder.toString();
	}

	/**
	 * Icons are drawn for the intersection of the mapped methods and the listing's methods; a
	 * HashSet gives no fixed icon order. The section is hidden when neither icons nor text labels
	 * apply.
	 */
	private void populatePaymentTypes(View layout, YMAListing listing) {
		Set<PaymentMethod> listingPaymentMethods = new HashSet<PaymentMethod>(PAYMENT_TYPE_RESOURCES.keySet());
		listingPaymentMethods.retainAll(listing.getPaymentMethods());

		if (!hasDisplayablePaymentTypes(listing)) {
			layout.setVisibility(View.GONE);
		}
		else {
			FlowLayout paymentTypesLayout = (FlowLayout) layout.findViewById(R.id.paymentTypesFlowLayout);
			if (paymentTypesLayout.getChildCount() <= 0) {
				// We could have refreshed the listing from the server to get it completely populated.
				// In that case, there may already be children in the layout

				for (final PaymentMethod paymentMethod : listingPaymentMethods) {
					ImageView imageView = new ImageView(getActivity());
					imageView.setImageDrawable(getResources().getDrawable(PAYMENT_TYPE_RESOURCES.get(paymentMethod)));
					imageView.setPadding(4, 4, 4, 4);
					paymentTypesLayout.addView(imageView);
				}

				populateTextualPaymentTypes(layout, listing);
			}
		}
	}

	/**
	 * Keeps the listing's methods that are textual types, in TEXTUAL_PAYMENT_TYPES order. For a
	 * listing with CASH, VISA and CHEQUE this gives CASH and CHEQUE, whose labels are joined with
	 * ", " into the accepted payment methods string; with none the text view is hidden.
	 */
	private void populateTextualPaymentTypes(View parentLayout, YMAListing listing) {
		TextView textView = (TextView) parentLayout.findViewById(R.id.textual_payment_types);
		List<PaymentMethod> paymentTypes = new ArrayList<PaymentMethod>(TEXTUAL_PAYMENT_TYPES);
		paymentTypes.retainAll(listing.getPaymentMethods());

		if (paymentTypes.isEmpty()) {
			textView.setVisibility(View.GONE);
		}
		else {
			String html = getResources().getString(R.string.accepted_payment_methods_label);
			String paymentMethods = StringUtils.join(", ", getPaymentMethodLabels(paymentTypes));
			html = AppUtils.formatString(html, paymentMethods);

			textView.setText(html);
		}
	}

	/**
	 * True when the listing has at least one method with an icon or at least one textual method.
	 * For example, only PAYPAL gives true, while only methods in neither collection give false.
	 */
	private boolean hasDisplayablePaymentTypes(YMAListing listing) {
		Set<PaymentMethod> listingPaymentMethods = new HashSet<PaymentMethod>(PAYMENT_TYPE_RESOURCES.keySet());
		listingPaymentMethods.retainAll(listing.getPaymentMethods());

		List<PaymentMethod> textualPaymentTypes = new ArrayList<PaymentMethod>(TEXTUAL_PAYMENT_TYPES);
		textualPaymentTypes.retainAll(listing.getPaymentMethods());

		return !(CollectionUtils.isEmpty(listingPaymentMethods) && CollectionUtils.isEmpty(textualPaymentTypes));
	}

	/**
	 * Labels come from each method's getLabel, in list order.
	 */
	private List<String> getPaymentMethodLabels(final List<PaymentMethod> paymentMethods) {
		List<String> labels = new ArrayList<String>();
		for (PaymentMethod method : paymentMethods) {
			labels.add(method.getLabel());
		}

		return labels;
	}

	/**
	 * Media are shown in a paged gallery after unplayable videos are removed, with the page
	 * indicator shown only for more than one item; the section is hidden when nothing is left.
	 */
	private void populateThumbnails(View thumbnailsLayout, final YMAListing listing) {
		List<YMAMedia> medias = listing.getMedia();
		removeVideos(medias);

		if (CollectionUtils.isEmpty(medias)) {
			thumbnailsLayout.setVisibility(View.GONE);
		}
		else {
			final ViewPager galleryViewPager = (ViewPager) thumbnailsLayout.findViewById(R.id.thumbnail_viewpager);
			galleryViewPager.setAdapter(new GalleryViewPagerAdapter(getActivity().getSupportFragmentManager(), medias, this.listingPointer));
			galleryViewPager.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// While a page is part-way scrolled, the parent is stopped from taking the
					// touch. Example with w = 1080: scrollX 2500 gives 2500 % 1080 = 340, which
					// lies between 10 and 1070, so intercept is disallowed; scrollX 2160 gives 0,
					// so the scroll view may scroll again.
					int scroll = v.getScrollX();
					int w = v.getWidth();

					// Once we have scrolled off of the screen we want to be able
					// to scroll the screen in the scroll view again so we don't
					// disallow the intercept.
					if (scroll % w > 10 && scroll % w < w - 10) {
						galleryViewPager.getParent().requestDisallowInterceptTouchEvent(true);
					}

					return false;
				}
			});
			final CirclePageIndicator indicator = (CirclePageIndicator) thumbnailsLayout.findViewById(R.id.thumbnail_viewpager_indicator);
			indicator.setViewPager(galleryViewPager);
			indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageSelected(int position) {
					// Each page change is reported to analytics.
					analytics.onClickImageBrowserScroll(listing);
				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});

			indicator.setVisibility(medias.size() > 1 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Removes in place, through the iterator, videos whose URL ends with "flv", and every video on
	 * SDK levels below 14; images are kept.
	 */
	private void removeVideos(List<YMAMedia> mediaList) {
		Iterator<YMAMedia> iterator = mediaList.iterator();
		while (iterator.hasNext()) {
			YMAMedia media = iterator.next();
			if (media instanceof YMAVideo) {
				if (media.getUrl().getUrlString().endsWith("flv") || Build.VERSION.SDK_INT < 14) {
					iterator.remove();
				}
			}
		}
	}

	/**
	 * Replaces the view's layout params with full-width params that have the given top margin.
	 * @param view View whose layout params will be replaced
	 * @param dips Top margin in dips
	 */
	private void setTopMargin(View view, int dips) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The dip value is converted to pixels; any margin set on the view earlier is replaced
		// along with the params.
		params.setMargins(0, AppUtils.dipsToPixels(dips), 0, 0);

		view.setLayoutParams(params);
	}


	/**
	 * Opens the calendar's edit screen for a new event titled with the company name and a fixed
	 * note, adding the address as the event location when the listing has one.
	 */
	private void addToCalendar() {
		Intent calIntent = new Intent(Intent.ACTION_EDIT);
		calIntent.setType("vnd.android.cursor.item/event");
		calIntent.putExtra("title", this.listing.getCompanyName());
		calIntent.putExtra("description", getString(R.string.add_to_calendar_note));

		if (this.listing.getAddress() != null) {
			calIntent.putExtra("eventLocation", this.listing.getAddress().getAddressString());
		}

		startActivity(calIntent);
	}


	/**
	 * Add a business to the contact list via a new contact intent.
	 */
	private void addToContacts() {
		// Pre-fills a new or existing contact with the name, the address, the preferred phone
		// number and the first email, each only when present, plus a fixed note.
		Intent addToContactIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
		addToContactIntent.setType("vnd.android.cursor.item/contact");
		addToContactIntent.putExtra("name", this.listing.getCompanyName());

		if (this.listing.getAddress() != null) {
			addToContactIntent.putExtra("postal", this.listing.getAddress().getAddressString());
			addToContactIntent.putExtra("postal_type", 2);
		}

		String preferredTelephoneNumber = this.listing.getPreferredTelephoneNumber();

		if (preferredTelephoneNumber != null) {
			addToContactIntent.putExtra("phone", preferredTelephoneNumber);
			addToContactIntent.putExtra("phone_type", 3);
		}

		// Only the first email address is used, and only when its address is not null.
		if (!this.listing.getEmailAddresses().isEmpty()) {
			YMAEmailAddress emailAddress = this.listing.getEmailAddresses().get(0);
			if (emailAddress.getAddress() != null) {
				addToContactIntent.putExtra("email", emailAddress.getAddress());
				addToContactIntent.putExtra("email_type", 2);
			}
		}

		addToContactIntent.putExtra("notes", getString(R.string.add_to_contacts_note));

		startActivity(addToContactIntent);
	}


	/**
	 * The toast reports whether the model accepted the favourite; the icon and the menu are then
	 * refreshed from the model's state.
	 */
	private void addToFavourites() {
		boolean added = this.favouritesModel.addFavourite(this.listing);

		int messageRes = added ? R.string.bip_favourite_added_success : R.string.bip_favourite_added_failed;
		Toast.makeText(getActivity(), messageRes, Toast.LENGTH_LONG).show();

		updateFavourite();

		this.getActivity().supportInvalidateOptionsMenu();
	}


	/**
	 * Refreshes the favourite icon and the menu after removal in the same way as adding.
	 */
	private void removeFromFavourites() {
		this.favouritesModel.removeFavourite(this.listing);

		Toast.makeText(getActivity(), R.string.bip_favourite_removed_success, Toast.LENGTH_LONG).show();

		updateFavourite();

		this.getActivity().supportInvalidateOptionsMenu();
	}


	/**
	 * Gestures and the my-location button follow the flag, and zoom controls are always off. While
	 * disabled, a marker tap is consumed and passed to mapClickListener at the marker's position;
	 * while enabled, returning false keeps the map's default marker handling.
	 */
	private void setMapInteractionEnabled(GoogleMap map, final boolean enabled) {
		UiSettings settings = map.getUiSettings();
		settings.setAllGesturesEnabled(enabled);
		settings.setZoomControlsEnabled(false);
		settings.setMyLocationButtonEnabled(enabled);

		map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				if (!enabled) {
					BipFragment.this.mapClickListener.onMapClick(marker.getPosition());
					return true;
				}

				return false;
			}
		});
	}


	/**
	 * Set at the start of an expand or collapse and cleared when animateMap reaches the end or the
	 * collapse pan is cancelled; every start path checks it, so a second animation cannot begin
	 * while one is running.
	 */
	private boolean mapAnimating;


	/**
	 * Moves the separator's top margin between the closed margin and openMapViewHeight minus the
	 * static image height over 500 ms. Example: closed 300, open 1332, image 400 gives a range of
	 * 632; opening at t = 0.5 gives 300 + 316 = 616, and closing at t = 0.25 uses progress 0.75,
	 * giving 774.
	 */
	private void animateMap(final GoogleMap map, final OnFinish onFinish, final boolean open) {
		Animation animation = new Animation() {

			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				super.applyTransformation(interpolatedTime, t);

				if (BipFragment.this.mapAnimating) {
					float progress = open ? interpolatedTime : (1 - interpolatedTime);
					int marginRange = BipFragment.this.openMapViewHeight - BipFragment.this.mapStaticImage.getHeight() - BipFragment.this.closedMapViewHeight;
					int topMargin = (int) (BipFragment.this.closedMapViewHeight + (marginRange * progress));

					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) BipFragment.this.mapSeparatorView.getLayoutParams();
					layoutParams.setMargins(0, topMargin, 0, 0);
					BipFragment.this.mapSeparatorView.setLayoutParams(layoutParams);

					BipFragment.this.parentView.requestLayout();

					// At the end the flag is cleared before the callback runs, so the callback can
					// start new map work.
					if (interpolatedTime == 1) {
						BipFragment.this.mapAnimating = false;

						if (onFinish != null) {
							onFinish.onFinish();
						}
					}
				}
			}
		};

		animation.setDuration(500);
		// The parent is invalidated so the animation starts drawing straight away.
		this.mapSeparatorView.startAnimation(animation);
		((View) this.mapSeparatorView.getParent()).invalidate();
	}


	/**
	 * Returns a pixel scroll that puts the pin at the horizontal centre and half of 120 dip from
	 * the top. Example: width 1080, pin at (540, 666), 120 dip = 360 px gives scrollBy(0, 666 -
	 * 180 = 486), so the pin ends at y = 180.
	 */
	private CameraUpdate newPinAtTopCameraUpdate(GoogleMap map) {
		Point pinPoint = map.getProjection().toScreenLocation(new LatLng(this.listing.getLocation().getLatitude(), this.listing.getLocation().getLongitude()));
		int width = getResources().getDisplayMetrics().widthPixels;

		return CameraUpdateFactory.scrollBy(
				pinPoint.x - (width / 2),
				pinPoint.y - (AppUtils.dipsToPixels(120)) / 2);
	}


	/**
	 * Set on the static image only after the two-step camera setup in setupMap. It hides the
	 * static image and pin, scrolls the page to the top and grows the map; when the animation
	 * finishes it enables gestures, moves the camera, swaps the expand icon and locks page
	 * scrolling.
	 */
	private final View.OnClickListener staticMapClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!BipFragment.this.mapAnimating) {
				BipFragment.this.mapAnimating = true;

				// The static map is hidden while the live map is expanded
				BipFragment.this.mapPinImage.setVisibility(View.GONE);
				BipFragment.this.mapStaticImage.setVisibility(View.INVISIBLE);
				BipFragment.this.scrollView.goTop();

				BipFragment.this.analytics.detailsScreenOnClickMaximiseMap(BipFragment.this.listing);
				animateMap(BipFragment.this.map, new OnFinish() {

					@Override
					public void onFinish() {
						BipFragment.this.mapOpen = true;
						setMapInteractionEnabled(BipFragment.this.map, true);

						Location location = YellApplication.getLocationModel().getLocation();

						// The user's location is checked for validity before the distance test;
						// within 5000 metres the camera fits both points with 60 px padding.
						if (location.isValid() && isClose(location, BipFragment.this.listing.getLocation())) {
							// User is near the listing: show both locations.
							LatLngBounds bounds = AppUtils.toBounds(BipFragment.this.listing.getLocation(), location);
							BipFragment.this.map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 60));
						}
						else {
							// Otherwise scroll down for half a screen to display as much of the map as possible.
							int scroll = (BipFragment.this.openMapViewHeight - BipFragment.this.mapStaticImage.getHeight()) / 2;
							BipFragment.this.map.animateCamera(CameraUpdateFactory.scrollBy(0, -scroll), 500, null);
						}

						BipFragment.this.expandImageView.setImageDrawable(getResources().getDrawable(R.drawable.ico_map_up));

						BipFragment.this.scrollView.goTop();
						BipFragment.this.scrollView.setScrollingEnabled(false);
					}
				}, true);
			}
		}
	};


	/**
	 * Any tap on the live map collapses it; this listener is attached after the camera setup in
	 * setupMap.
	 */
	private final GoogleMap.OnMapClickListener mapClickListener = new GoogleMap.OnMapClickListener() {

		@Override
		public void onMapClick(LatLng position) {
			closeMap();
		}
	};


	/**
	 * Returns true, after starting the collapse, only when the map is open.
	 */
	public boolean onBack() {
		boolean retval = false;

		if (this.mapOpen) {
			closeMap();
			retval = true;
		}

		return retval;
	}

	/**
	 * Banner height counts only while the banner is visible; it is subtracted when computing
	 * openMapViewHeight.
	 */
	private int getSearchBannerHeight() {
		TextView searchBanner = (TextView) this.view.findViewById(R.id.search_more_banner);
		return searchBanner.getVisibility() == View.VISIBLE ?
				searchBanner.getHeight() :
				0;
	}

	/**
	 * Downloads the static map image off the main thread and shows it, or hides the map area when
	 * nothing could be decoded.
	 */
	class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap mapBitmap = null;
			InputStream in = null;

			// Any exception is logged and leaves the result null; the stream is closed in finally
			// whether or not decoding succeeded.
			try {
				in = new URL(urldisplay).openStream();
				mapBitmap = BitmapFactory.decodeStream(in);
			}
			catch (Exception e) {
				Logger.error(TAG, "Could not download Google Maps", e);
			}
			finally {
				if (in != null) {
					try {
						in.close();
					}
					catch (IOException e) {
						// quiet
					}
				}
			}

			return mapBitmap;
		}


		@Override
		protected void onPostExecute(Bitmap result) {
			// A null bitmap, from a failed download or decode, hides the whole map area.
			if (result == null) {
				BipFragment.this.setStaticMapVisibility(View.GONE);
			}
			else {
				BipFragment.this.mapStaticImage.setImageBitmap(result);

				// The pin is shown only when the static image itself is visible, so it stays
				// hidden while the live map is expanded.
				BipFragment.this.mapPinImage.setVisibility(View.INVISIBLE);

				if (BipFragment.this.mapStaticImage.getVisibility() == View.VISIBLE) {
					BipFragment.this.mapPinImage.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Callback that animateMap runs once the separator animation reaches its end.
	 */
	interface OnFinish {

		public void onFinish();

	}

}
