/*
 * Shows the detail screen for one white-pages listing: its name and address, tappable phone
 * numbers, a downloaded static map picture, and a live map that expands when tapped. onCreate
 * reads the listing from the arguments. onCreateView inflates the layout, attaches the child map
 * fragment and starts the static image download. onResume fills the content once and configures
 * the live map. The fields mapOpen and mapAnimating are shared by staticMapClickListener,
 * closeMap, animateMap and onBack, and make sure only one open or close animation runs at a time.
 * Opening and closing move the separator's top margin between closedMapViewHeight and
 * openMapViewHeight.
 */
package com.dalvelio.launcher2.fragment.whitepages;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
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
import android.widget.TextView;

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
import com.dalvelio.android.common.model.Location;
import com.dalvelio.android.common.util.CollectionUtils;
import com.dalvelio.android.common.util.Logger;
import com.dalvelio.android.common.util.ValidationUtils;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.api.google.GoogleApiClient;
import com.dalvelio.launcher2.data.Distance;
import com.dalvelio.launcher2.fragment.YellFragment;
import com.dalvelio.launcher2.models.ListingPointer;
import com.dalvelio.launcher2.models.SettingsModel;
import com.dalvelio.launcher2.tracking.Analytics;
import com.dalvelio.launcher2.ui.BipScrollView;
import com.dalvelio.launcher2.util.AppUtils;
import com.dalvelio.launcher2.util.BadgeMaker;
import com.dalvelio.launcher2.util.BizListingUtils;
import com.dalvelio.launcher2.util.ViewUtils;
import com.dalvelio.ymaclient.datamodel.whitepages.WPAListing;
import com.dalvelio.ymaclient.datamodel.whitepages.WPAPhoneNumber;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class BipFragment extends YellFragment {

    public static final String TAG = BipFragment.class.getName();

    /**
     * Callback that animateMap runs on the last frame of the resize, after mapAnimating has been
     * cleared.
     */
    interface OnFinish {
        void onFinish();
    }

    /**
     * screenState and savedErrorMessage are written under these keys in onSaveInstanceState and
     * read back in onCreateView; a missing screen state falls back to SCREEN_STATE_NORMAL.
     */
    private static final String BUNDLE_SCREEN_STATE = "screenState";
    private static final String BUNDLE_SAVED_ERROR_MESSAGE = "savedErrorMessage";
    private static final int SCREEN_STATE_NORMAL = 0;

    /**
     * Zoom for the live map's first camera move in setupMap; the static image URL asks for zoom 16
     * on its own.
     */
    private static final float MAP_ZOOM_LEVEL = 15;

    private final SettingsModel settingsModel = YellApplication.getSettingsModel();
    private final Analytics analytics = YellApplication.getAnalytics();
    private ListingPointer listingPointer;
    private WPAListing listing;
    /**
     * Added to the static map URL only when the app config enables Google maps.
     */
    private final String googlePlaceApi = GoogleApiClient.getInstance().getEnvironment().getPlacesApiKey();

    private View view;

    private BipScrollView scrollView;
    /**
     * Guards setContent, because populatePhoneLayout appends rows and a second run on a later
     * resume would duplicate them.
     */
    private boolean populated = false;
    /**
     * True from the end of the open animation until the end of the close animation; onBack reads
     * it.
     */
    private boolean mapOpen = false;
    /**
     * Set once the marker and camera listeners are installed, so later resumes do not add a second
     * marker.
     */
    private boolean mapConfigured = false;
    /**
     * Set at the start of an open or close and cleared on the last animation frame or on a
     * cancelled close camera move; repeat clicks are ignored while it is set.
     */
    private boolean mapAnimating;
    private String savedErrorMessage;
    private int screenState;

    private boolean displaySearchBanner = false;

    private SupportMapFragment supportMapFragment;
    private GoogleMap map;

    private int closedMapViewHeight;
    /**
     * Computed in the global layout listener in setContent; it stays 0 until the first layout has
     * run.
     */
    private int openMapViewHeight;
    private View parentView;
    private View mapSeparatorView;
    private ImageView mapPinImage;
    private ImageView expandImageView;
    private ImageView mapStaticImage;

    public static BipFragment newInstance(Bundle args) {
        BipFragment f = new BipFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        ValidationUtils.notNull(args, "Args was null. ListingPointer is required.");
        listingPointer = args.getParcelable("listing_pointer");
        displaySearchBanner = args.getBoolean("search_more_banner", false);
        ValidationUtils.notNull(listingPointer, "listingPointer was null");

        listing = listingPointer.getListingWP();
        if (listing == null) {
            getActivity().finish();
        } else {
            YellApplication.getSingleListingRequestModel().reset();
            setHasOptionsMenu(true);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            screenState = savedInstanceState.getInt(BUNDLE_SCREEN_STATE, SCREEN_STATE_NORMAL);
            savedErrorMessage = savedInstanceState.getString(BUNDLE_SAVED_ERROR_MESSAGE);
        }

        view = inflater.inflate(R.layout.bip_wp_fragment, container, false);
        if (listing == null) {
            return view;
        }

        scrollView = (BipScrollView) view.findViewById(R.id.bip_scroll_view);
        parentView = view.findViewById(R.id.main_layout);
        mapSeparatorView = view.findViewById(R.id.map_separator);
        expandImageView = (ImageView) view.findViewById(R.id.map_expand_image);
        // Get the default height of the map.
        closedMapViewHeight = ((RelativeLayout.LayoutParams) mapSeparatorView.getLayoutParams()).topMargin;
        mapStaticImage = (ImageView) view.findViewById(R.id.map_static_image);
        mapPinImage = (ImageView) view.findViewById(R.id.map_pin_image);

        // A new map fragment is committed only on first creation; after recreation the child
        // fragment manager already holds one, so it is looked up to avoid adding a duplicate.
        if (savedInstanceState == null) {
            supportMapFragment = new SupportMapFragment();
            getChildFragmentManager().beginTransaction().replace(R.id.map_fragment, supportMapFragment).commit();
        } else {
            supportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_fragment);
        }

        setStaticMapImage();
        // Returning false does not consume the touch, so the event still reaches other handlers.
        expandImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        return view;
    }

    private void setStaticMapImage() {
        // Only a valid location gets an image. Otherwise the map views are hidden: INVISIBLE keeps
        // their space when the search banner is shown, and GONE removes it.
        if (listing.getLocation() != null && listing.getLocation().isValid()) {
            downloadMapImage();
        } else {
            setStaticMapVisibility(displaySearchBanner ? View.INVISIBLE : View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        analytics.detailsScreenShown(listing);

        if (!isPopulated()) {
            setContent();
            populated = true;
        }

        setupMap();
    }

    private boolean isPopulated() {
        return populated;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(BUNDLE_SCREEN_STATE, screenState);
        outState.putString(BUNDLE_SAVED_ERROR_MESSAGE, savedErrorMessage);
    }

    private void setStaticMapVisibility(final int visibility) {
        // Sets the same visibility on the static image, the expand icon, the map layout and the
        // separator.
        ViewUtils.setVisibility(visibility, mapStaticImage, expandImageView, view.findViewById(R.id.map_layout), view.findViewById(R.id.map_separator));
    }

    private void setContent() {
        if (listing == null) {
            getActivity().finish();
        } else {
            populateLayoutWithListing(view, listing);

            // Once loaded we can estimate the default heights of the map.
            final View nameAddressView = view.findViewById(R.id.name_address_nav_call_layout);
            // The listener removes itself, so the open height is computed once, after the name
            // block has a measured height. Example: heightPixels 1920, name block 300, action bar
            // 168, status bar 72, the fixed 15, dipsToPixels(10)=30 and no banner give
            // 1920-300-168-72-15-30 = 1335.
            nameAddressView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    AppUtils.removeOnGlobalLayoutListener(nameAddressView, this);
                    final int actionBarHeight = AppUtils.getActionBarHeight(getActivity());
                    final int statusBarHeight = AppUtils.getStatusBarHeight();
                    openMapViewHeight = getResources().getDisplayMetrics().heightPixels
                                    - nameAddressView.getHeight()
                                    - actionBarHeight
                                    - statusBarHeight
                                    - 15
                                    - AppUtils.dipsToPixels(10)
                                    - getSearchBannerHeight();

                    final View mapView = BipFragment.this.view.findViewById(R.id.map_layout);
                    final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mapView.getLayoutParams();
                    // The map layout gets its full open height here; opening and closing then only
                    // move the separator's top margin over it.
                    params.height = openMapViewHeight;
                    mapView.setLayoutParams(params);

                }
            });

            // Runs after the phone rows are added, so the inflated rows also get the font.
            YellApplication.getApplication().setFontRecursive(view);
        }
    }

    // Download static map image instead of image tiles.
    private void downloadMapImage() {
        // Screens wider than 640 px request half the pixel size at scale 2. Example: width 1080
        // asks for 540 x height/2 with scale=2, while width 480 asks for 480 x height with
        // scale=1. The map type comes from the settings, which is why refreshMap can call this
        // again.
        final boolean googleMapEnabled = YellApplication.getConfig().isGoogleMapEnabled();

        int width = AppUtils.getScreenWidth();
        int scale = 1;
        if (width > 640) {
            scale = 2;
        }
        int height = getResources().getDimensionPixelSize(R.dimen.bip_map_height);
        final String url = "http://maps.google.com/maps/api/staticmap?center=" + listing.getLocation().getLatitude() + ","
                + listing.getLocation().getLongitude() + "&maptype=" + settingsModel.getMapType().getTypeName() + "&size=" + (width / scale)
                + "x" + (height / scale) + "&zoom=" + 16 + "&sensor=false" + "&scale=" + scale;
        // The API key is appended after logging so it does not end up in the log.
        Logger.debug(TAG, "URL: " + url);
        new DownloadImageTask().execute(url + (googleMapEnabled ? "&key=" + googlePlaceApi : ""));
    }

    /**
     * Inner task: the download runs on a background thread, and onPostExecute updates the
     * fragment's views on the UI thread.
     */
    class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... urls) {
            String url = urls[0];
            Bitmap bitmap = null;
            InputStream inputStream = null;
            try {
                inputStream = new URL(url).openStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                Logger.error(TAG, "Could not download Google Maps", e);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        // A stream that cannot be closed yields no image.
                        return null;
                    }
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A failed download hides the map area with GONE, even when the search banner is
            // shown. On success the pin is shown only if the static image is currently visible, so
            // it stays hidden while the live map is open.
            if (result == null) {
                setStaticMapVisibility(View.GONE);
            } else {
                mapStaticImage.setImageBitmap(result);
                mapPinImage.setVisibility(View.INVISIBLE);
                if (mapStaticImage.getVisibility() == View.VISIBLE) {
                    mapPinImage.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.bip_wp_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
            case R.id.menu_share:
                analytics.detailsScreenOnClickShareBusiness();
                BizListingUtils.shareBusinessWP(getActivity(), listing);
                break;

            case R.id.add_to_contacts:
                analytics.detailsScreenOnClickAddToContacts();
                addToContacts();
                break;

            default:
                retVal = false;
                break;
        }

        return retVal;
    }

    private void setupMap() {
        // getMap is called only while no map is cached; later resumes reuse it. A mismatch with
        // the settings map type switches the live map and downloads a new static image.
        ValidationUtils.notNull(supportMapFragment, "SupportMapFragment was null");
        if (map == null) {
            map = supportMapFragment.getMap();
        }

        if (map.getMapType() != settingsModel.getMapType().getGoogleMapType()) {
            map.setMapType(settingsModel.getMapType().getGoogleMapType());
            refreshMap();
        }

        // Check and set the location for the listing
        if (listing.getLocation() != null && !mapConfigured) {
            // The my-location layer is on, but gestures stay off until the map is opened.
            map.setMyLocationEnabled(true);
            setMapInteractionEnabled(map, false);

            // Gets the coordinates for the listing.
            final Bitmap pin = BadgeMaker.getBitmap("", BadgeMaker.BadgeMode.PIN_GREEN);
            LatLng point = new LatLng(listing.getLocation().getLatitude(), listing.getLocation().getLongitude());
            map.addMarker(new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromBitmap(pin)));

            // Set the camera to a position where the marker is at the top of the map.
            map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(final CameraPosition cameraPosition) {
                    // This listener is only needed once; the next camera change sets up the open and close listeners.
                    map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                        @Override
                        public void onCameraChange(CameraPosition cameraPosition) {
                            map.setOnCameraChangeListener(null);

                            // Once map is ready, let's set the listeners to open and close map.
                            mapStaticImage.setOnClickListener(staticMapClickListener);
                            map.setOnMapClickListener(mapClickListener);
                        }
                    });
                    // Move the pin to the top of the map.
                    map.moveCamera(newPinAtTopCameraUpdate(map));
                }
            });

            // Move the camera
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, MAP_ZOOM_LEVEL));

            mapConfigured = true;
        }
    }

    private void refreshMap() {
        // Only the static image is refreshed; the live map's type was already set by the caller.
        setStaticMapImage();
    }

    /**
     * Ignored while an animation runs. Hiding the pin and the static image shows the live map, and
     * the view scrolls to the top before the map grows. Example for the else branch: open height
     * 1335 and image height 300 scroll by (0, -517) over 500 ms. Scrolling is turned off at the
     * end so drags go to the map.
     */
    private final View.OnClickListener staticMapClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {
            if (!mapAnimating) {
                mapAnimating = true;
                mapPinImage.setVisibility(View.GONE);
                mapStaticImage.setVisibility(View.INVISIBLE);
                scrollView.goTop();
                animateMap(map, new OnFinish() {
                    @Override
                    public void onFinish() {
                        mapOpen = true;
                        setMapInteractionEnabled(map, true);

                        // If the current location and listing location is close, set the bounds so the end-user can see both.
                        final Location currentLocation = YellApplication.getLocationModel().getLocation();
                        // Both points are fitted with 60 px padding only when the user is under
                        // 5000 m away; otherwise the camera just scrolls.
                        if (currentLocation.isValid() && isClose(currentLocation, listing.getLocation())) {
                            final LatLngBounds bounds = AppUtils.toBounds(listing.getLocation(), currentLocation);
                            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 60));
                        } else {
                            // Set the camera to the center of the map.
                            map.animateCamera(
                                            CameraUpdateFactory.scrollBy(0,
                                                            -((openMapViewHeight - mapStaticImage.getHeight()) / 2)),
                                            500, null);
                        }

                        // Change expand image to collapse.
                        expandImageView.setImageDrawable(getResources().getDrawable(R.drawable.ico_map_up));
                        scrollView.goTop();
                        scrollView.setScrollingEnabled(false);
                    }
                }, true);
            }
        }
    };

    private boolean isClose(Location location1, Location location2) {
        // The comparison is strict: 4999 m counts as close and 5000 m does not.
        final float distanceInMeters = Distance.calculateDistanceInMeters(location1, location2);
        return distanceInMeters < 5000;
    }

    private void closeMap() {
        // Gestures are turned off before the camera returns the pin to the top over 500 ms. The
        // map shrinks only after that camera move finishes, and the completion callback restores
        // the expand icon, page scrolling, the static image and the pin.
        if (!mapAnimating) {
            mapAnimating = true;

            setMapInteractionEnabled(map, false);

            // Move the camera to the point on the screen.
            map.animateCamera(newPinAtTopCameraUpdate(map),
                            500,
                            new GoogleMap.CancelableCallback() {
                                @Override
                                public void onFinish() {
                                    animateMap(map, new OnFinish() {
                                        @Override
                                        public void onFinish() {
                                            mapOpen = false;
                                            expandImageView.setImageDrawable(getResources().getDrawable(R.drawable.ico_map_down));
                                            scrollView.setScrollingEnabled(true);
                                            mapStaticImage.setVisibility(View.VISIBLE);
                                            mapPinImage.setVisibility(View.VISIBLE);
                                        }
                                    }, false);
                                }

                                @Override
                                public void onCancel() {
                                    // The map stays open, so it can be closed again.
                                    mapAnimating = false;
                                    setMapInteractionEnabled(map, true);
                                }
                            }
            );
        }
    }

    /**
     * Any tap on the open map closes it. closeMap ignores the tap while an animation is running.
     */
    private final GoogleMap.OnMapClickListener mapClickListener = new GoogleMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng point) {
            closeMap();
        }
    };

    private void populateLayoutWithListing(final View view, final WPAListing listing) {
        // Fills the name and address block, then adds one row per phone number.
        ValidationUtils.notNull(supportMapFragment, "Listing was null");

        final View nameAddressContainer = view.findViewById(R.id.name_address_nav_call_layout);
        populateNameAndAddressLayout(nameAddressContainer, listing);

        final LinearLayout phoneLayout = (LinearLayout) view.findViewById(R.id.phone_layout);
        populatePhoneLayout(phoneLayout, listing);
    }

    private void populateNameAndAddressLayout(View view, WPAListing listing) {
        // Name
        final TextView nameTextView = (TextView) view.findViewById(R.id.name);
        BizListingUtils.setBusinessName(listing, nameTextView);

        // Address
        final TextView addressTextView = (TextView) view.findViewById(R.id.address);
        BizListingUtils.setBusinessAddress(listing, addressTextView);
    }

    private void populatePhoneLayout(LinearLayout container, final WPAListing listing) {
        // With no numbers the container is hidden. Otherwise each number gets its own inflated row
        // with the prefix text, a 10 dip top margin and a click that dials that exact number.
        if (CollectionUtils.isEmpty(listing.getTelephoneNumbers())) {
            container.setVisibility(View.GONE);
        } else {
            final LayoutInflater inflater = getActivity().getLayoutInflater();

            for (final WPAPhoneNumber number : listing.getTelephoneNumbers()) {
                // Inflating with a null root applies no layout params from the XML, so
                // setTopMargin supplies them.
                final View phoneNumberLayout = inflater.inflate(R.layout.bip_telephone, null);
                ViewUtils.setText(phoneNumberLayout, R.id.bip_telephone_prefix, R.string.prefixPhone);

                final TextView numberTextView = (TextView) phoneNumberLayout.findViewById(R.id.bip_telephone_number);
                numberTextView.setText(number.getNumber());
                numberTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        BizListingUtils.dialWP(getActivity(), number);
                    }
                });
                setTopMargin(phoneNumberLayout, 10);
                container.addView(phoneNumberLayout);
            }
        }
    }

    private void setTopMargin(final View view, final int marginInDips) {
        // Replaces any existing params with full width, wrapped height and a top margin converted
        // from dips.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dipsToPixels(marginInDips), 0, 0);
        view.setLayoutParams(layoutParams);
    }

    private void addToContacts() {
        // ACTION_INSERT_OR_EDIT lets the user add the details to a new or an existing contact.
        // Address and phone are added as work entries only when present, while the name and the
        // note are always set.
        final Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);

        // Name
        intent.putExtra(ContactsContract.Intents.Insert.NAME, listing.getCompanyName());

        // Address
        if (listing.getAddress() != null) {
            intent.putExtra(ContactsContract.Intents.Insert.POSTAL, listing.getAddress().getAddressString());
            intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
        }

        // PhoneNumber
        final String tel = listing.getPreferredTelephoneNumber();
        if (tel != null) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, tel);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
        }

        // Notes
        intent.putExtra(ContactsContract.Intents.Insert.NOTES, getString(R.string.add_to_contacts_note));

        startActivity(intent);
    }

    private void setMapInteractionEnabled(GoogleMap map, final boolean enabled) {
        // Gestures and the my-location button follow the flag. The marker listener is replaced on
        // every call, so its captured enabled value matches the most recent call.
        final UiSettings settings = map.getUiSettings();
        settings.setAllGesturesEnabled(enabled);
        // The zoom controls are always hidden.
        settings.setZoomControlsEnabled(false);
        settings.setMyLocationButtonEnabled(enabled);

        // While interaction is disabled, a marker click is handled like a map click.
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (!enabled) {
                    mapClickListener.onMapClick(marker.getPosition());
                    return true;
                }
                // By returning false, the default marker behaviour applies.
                return false;
            }
        });
    }

    private void animateMap(final GoogleMap map, final OnFinish onFinish, final boolean open) {
        // Each frame maps percent to progress (reversed when closing) and sets the margin to
        // closed + progress*(open - imageHeight - closed). Example: closed 400, open 1335, image
        // 300 give a range of 635, so opening at 0.5 sets 717. Frames do nothing once mapAnimating
        // is false.
        Animation resizeAnimation = new Animation() {
            @Override
            protected void applyTransformation(float percent, Transformation t) {
                super.applyTransformation(percent, t);
                // Only resize while an open or close animation is in progress.
                if (mapAnimating) {
                    final float progress = open ? percent : 1f - percent;
                    // Animate the change in height of the map.
                    float newHeight = closedMapViewHeight;
                    newHeight += progress * (openMapViewHeight - mapStaticImage.getHeight() - closedMapViewHeight);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mapSeparatorView.getLayoutParams();
                    params.setMargins(0, (int) newHeight, 0, 0);
                    mapSeparatorView.setLayoutParams(params);
                    parentView.requestLayout();

                    // Let's run the onFinish call when animation finishes.
                    if (percent == 1.0f) {
                        mapAnimating = false;
                        if (onFinish != null) {
                            onFinish.onFinish();
                        }
                    }
                }
            }
        };
        resizeAnimation.setDuration(500);
        // The animation runs on the separator, and invalidating its parent makes the frames start
        // drawing.
        mapSeparatorView.startAnimation(resizeAnimation);
        ((View) mapSeparatorView.getParent()).invalidate();
    }

    private CameraUpdate newPinAtTopCameraUpdate(GoogleMap map) {
        // Projects the listing to a screen point and scrolls the camera so that point lands at
        // half of halfScreenHeight horizontally and dipsToPixels(120)/2 vertically. The value in
        // halfScreenHeight is the display width. Example: point (700, 900), width 1080 and
        // dipsToPixels(120)=360 give scrollBy(160, 720).
        final Point p = map.getProjection().toScreenLocation(new LatLng(listing.getLocation().getLatitude(), listing.getLocation().getLongitude()));
        final int halfScreenHeight = getResources().getDisplayMetrics().widthPixels;
        return CameraUpdateFactory.scrollBy(p.x - (halfScreenHeight / 2), p.y - (AppUtils.dipsToPixels(120) / 2));
    }

    public boolean onBack() {
        // Returns true when an open map took the back press and started closing; otherwise false,
        // so the caller handles back as usual.
        boolean back = false;
        if (mapOpen) {
            closeMap();
            back = true;
        }
        return back;
    }

    private int getSearchBannerHeight() {
        // Counts the banner only when it is VISIBLE. The height is read after layout, from the
        // global layout listener.
        final TextView searchMoreBanner = (TextView) view.findViewById(R.id.search_more_banner);
        final int bannerHeight = searchMoreBanner.getVisibility() == View.VISIBLE ? searchMoreBanner.getHeight() : 0;
        return bannerHeight;
    }
}
