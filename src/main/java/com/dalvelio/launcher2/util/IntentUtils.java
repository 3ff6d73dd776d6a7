package com.dalvelio.launcher2.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dalvelio.android.common.model.Location;
import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.activities.BipActivity;
import com.dalvelio.launcher2.activities.BizImageBrowser;
import com.dalvelio.launcher2.activities.BizWriteReviewActivity;
import com.dalvelio.launcher2.activities.HomeActivity;
import com.dalvelio.launcher2.activities.MissingLocationActivity;
import com.dalvelio.launcher2.activities.SearchListActivity;
import com.dalvelio.launcher2.activities.SearchMapActivity;
import com.dalvelio.launcher2.activities.VideoPlayerActivity;
import com.dalvelio.launcher2.activities.whitepages.BipWhitePagesActivity;
import com.dalvelio.launcher2.activities.whitepages.HomeWPActivity;
import com.dalvelio.launcher2.activities.whitepages.SearchListWhitePagesActivity;
import com.dalvelio.launcher2.models.ListingPointer;
import com.dalvelio.launcher2.models.ListingProvider;
import com.dalvelio.launcher2.models.SearchCriteria;
import com.dalvelio.launcher2.models.SettingsModel;
import com.dalvelio.launcher2.models.whitepages.WPSearchCriteria;
import com.dalvelio.ymaclient.datamodel.YMAListing;
import com.dalvelio.ymaclient.datamodel.whitepages.WPAListing;
import com.dalvelio.ymaclient.request.whitepages.YMAWhitePagesSearchRequest;

import java.util.Locale;

/**
 * Intent builder utils.
 */
public final class IntentUtils
{

    /**
     * Private constructor.
     */
    private IntentUtils()
    {
        /* Do nothing. */
    }

    /**
     * Builds an intent to open the map results screen.
     *
     * @param context context
     * @return new business map intent
     */
    public static Intent newBusinessesMapIntent(Context context)
    {
        Intent intent = new Intent(context, SearchMapActivity.class);
        final SearchCriteria searchCriteria = new SearchCriteria.Builder("", "").build();
        intent.putExtra("searchCriteria", searchCriteria);
        intent.putExtra("provider_type", ListingProvider.Type.SEARCH);
        return intent;
    }

    /**
     * Builds an intent to open the search results list screen,
     * with the specified what criteria, and a blank where.
     * <p/>
     * The search type is defaulted to {@link SearchCriteria.SearchType#NORMAL}.
     *
     * @param context context
     * @param what    what
     * @return new business search list intent
     */
    public static Intent newSearchIntent(Context context, String what)
    {
        return newSearchIntent(context, what, "", SearchCriteria.SearchType.NORMAL);
    }

    /**
     * Builds an intent to open the white pages results screen, searching by name.
     * <p/>
     * The search type is set to {@link YMAWhitePagesSearchRequest.SearchType#NAME}.
     *
     * @param context context
     * @param name    name
     * @param address the address
     * @param loc     the location coverage
     * @return new white pages search list intent
     */
    public static Intent newSearchWhitePagesIntentByName(Context context, String name, String address, Boolean loc)
    {
        return IntentUtils.newSearchIntentByName(context,name, address, loc);
    }

    /**
     * Builds an intent to open the white pages results screen, searching by address.
     * <p/>
     * The search type is set to {@link YMAWhitePagesSearchRequest.SearchType#ADDRESS}.
     *
     * @param context context
     * @param street  the address street
     * @param number  the address number
     * @param where   where
     * @param loc     the location coverage
     * @return new business search list intent
     */
    public static Intent newSearchWhitePagesIntentByAddress(Context context, String street, String number, String where, Boolean loc)
    {
        return IntentUtils.newSearchIntentByAddress(context,street, number, where,loc);
    }

    /**
     * Builds an intent to open the white pages results screen, searching by phone.
     * <p/>
     * The search type is set to {@link YMAWhitePagesSearchRequest.SearchType#PHONE}.
     *
     * @param context context
     * @param phone   phone
     * @return new business search list intent
     */
    public static Intent newSearchWhitePagesIntentByPhone(Context context, String phone)
    {
        return IntentUtils.newSearchIntentByPhone(context, phone);
    }

    /**
     * Builds an intent to start the {@link com.dalvelio.launcher2.activities.SearchListActivity},
     * with the passed in criteria.
     *
     * @param context        context
     * @param searchCriteria search criteria
     * @return search intent
     */
    public static Intent newSearchIntent(Context context, SearchCriteria searchCriteria)
    {

        Intent intent = new Intent(context, SearchListActivity.class);
        intent.putExtra("searchCriteria", searchCriteria);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Builds an intent to start the {@link com.dalvelio.launcher2.activities.SearchListActivity},
     * with the passed in deep linking criteria.
     *
     * @param context        context
     * @param searchCriteria deep linking criteria
     * @return search intent
     */
    public static Intent newDeepLinkSearchIntent(Context context, SearchCriteria searchCriteria)
    {
        Intent intent = newSearchIntent(context, searchCriteria);
        intent.putExtra("update_location", true);
        return intent;
    }

    /**
     * Builds an intent to start the {@link com.dalvelio.launcher2.activities.SearchListActivity},
     * with the passed in search criteria.
     *
     * @param context    context
     * @param what       what
     * @param where      where
     * @param searchType search type
     * @return new business search list intent
     */
    public static Intent newSearchIntent(Context context,
                                         String what,
                                         String where,
                                         SearchCriteria.SearchType searchType)
    {

        if (!StringUtils.isNotBlank(where))
        {
            where = YellApplication.getLocationModel().getFixedSearchLocation();
        }

        SearchCriteria searchCriteria = new SearchCriteria.Builder(what, where)
                .searchType(searchType)
                .setCoverage(false).build();

        Bundle extras = new Bundle();
        extras.putParcelable("searchCriteria", searchCriteria);

        return IntentUtils.newNeedLocationIntent(context, SearchListActivity.class, extras);
    }

    /**
     * Builds an intent to start the {@link SearchListWhitePagesActivity},
     * with the passed in search criteria.
     *
     * @param context    context
     * @param name       what
     * @param address    where
     * @param loc        location
     * @return new business search list intent
     */
    public static Intent newSearchIntentByName(Context context,
                                               String name,
                                               String address,
                                               Boolean loc)
    {
    	WPSearchCriteria searchCriteria = new WPSearchCriteria.Builder(name, address, loc)
    		    	.searchType(YMAWhitePagesSearchRequest.SearchType.NAME).build();

        Bundle extras = new Bundle();
        extras.putParcelable("searchCriteria", searchCriteria);

        return IntentUtils.newIntent(context, SearchListWhitePagesActivity.class, extras);
    }
    
    
    /**
     * Builds an intent to start the {@link SearchListWhitePagesActivity},
     * with the passed in search criteria.
     *
     * @param context    context
     * @param street     addressStreet
     * @param number     addressNumber
     * @param loc        where
     * @param isGPSon    whether the location is enabled
     * @return new business search list intent
     */
    
    public static Intent newSearchIntentByAddress(Context context,
            String street,
            String number,
            String loc,
            boolean isGPSon)
    {
    	WPSearchCriteria searchCriteria = new WPSearchCriteria.Builder(street, number, loc, isGPSon)
    		.searchType(YMAWhitePagesSearchRequest.SearchType.ADDRESS).build();
    
    	Bundle extras = new Bundle();
    	extras.putParcelable("searchCriteria", searchCriteria);
    	
    	return IntentUtils.newIntent(context, SearchListWhitePagesActivity.class, extras);
    }
  
    /**
     * Builds an intent to start the {@link SearchListWhitePagesActivity},
     * with the passed in search criteria.
     *
     * @param context    context
     * @param phone      phone
     * @return new business search list intent
     */
    public static Intent newSearchIntentByPhone(Context context,
                                               String phone)
    {
    	WPSearchCriteria searchCriteria = new WPSearchCriteria.Builder(phone)
    	    	.searchType(YMAWhitePagesSearchRequest.SearchType.PHONE).build();

        Bundle extras = new Bundle();
        extras.putParcelable("searchCriteria", searchCriteria);
        
        return IntentUtils.newIntent(context, SearchListWhitePagesActivity.class, extras);
    }
    
    /**
     * Builds an intent to start the home screen.
     *
     * @param context context
     * @return new home intent
     */
    public static Intent newHomeIntent(Context context)
    {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Builds an intent to start the {@link com.dalvelio.launcher2.activities.SearchListActivity},
     * with the passed in search criteria.
     * <p/>
     * The search type is set to {@link SearchCriteria.SearchType#MULTICLASS}.
     *
     * @param context    context
     * @param what       what
     * @param where      where
     * @param whatDisplay defines the field 'what displays'
     * @return multiclass search list intent
     */
    public static Intent newMultiClassSearchIntent(Context context,
                                                   String what,
                                                   String where,
                                                   String whatDisplay)
    {

        if (!StringUtils.isNotBlank(where))
        {
            where = YellApplication.getLocationModel().getFixedSearchLocation();
        }

        SearchCriteria searchCriteria = new SearchCriteria.Builder(what, where)
                .searchType(SearchCriteria.SearchType.MULTICLASS)
                .whatDisplay(whatDisplay)
                .build();

        Bundle extras = new Bundle();
        extras.putParcelable("searchCriteria", searchCriteria);
        return IntentUtils.newIntent(context, SearchListActivity.class, extras);
    }

    /**
     * Build an intent that directs to a specified target class if the location is available.
     * <p/>
     * If the location is not available, first navigate to the {@link com.dalvelio.launcher2.activities.MissingLocationActivity}.
     * If the model has the location, proceed with {@code intendedTargetClass}.
     *
     * @param context             context
     * @param intendedTargetClass class that the activity is targeting, if the location is obtained
     * @param extras              any extras to pass to the activity as extras in the {@link Intent}
     * @return intent with satisfied location requirement
     */
    public static Intent newNeedLocationIntent(Context context, Class<? extends Activity> intendedTargetClass,
                                               Bundle extras)
    {

        /* If the location is not already available, yield to the missing location page
         * before continuing to our intended target class.
         */
        Class<? extends Activity> targetClass;
        final boolean locationReady = YellApplication.getLocationModel().isLocationAvailable();
        if (locationReady)
        {
            targetClass = intendedTargetClass;
        }
        else
        {
            targetClass = MissingLocationActivity.class;
        }

        Intent intent = new Intent(context, targetClass);

        if (!locationReady)
        {
            intent.putExtra("redirect_class", intendedTargetClass);
        }

        if (extras != null)
        {
            intent.putExtras(extras);
        }
        return intent;
    }

    /**
     * Build an intent to start a specified activity, with the given extras.
     *
     * @param context     context
     * @param targetClass target class that the activity is targeting
     * @param extras      extras to pass to the activity as extras in the {@link Intent}
     * @return new intent
     */
    public static Intent newIntent(Context context,
                                   Class<? extends Activity> targetClass, Bundle extras)
    {
        Intent intent = new Intent(context, targetClass);
        intent.putExtras(extras);
        return intent;
    }

    /**
     * Builds an intent to open the home screen of the White Pages flow.
     * @param context context
     * @return the whitePages intent
     */
    public static Intent newWhitePagesIntent(Context context)
    {
    	return new Intent(context, HomeWPActivity.class);
    }
    
    
    /**
     * Builds a bip intent, pointing to the listing in the given business source.
     *
     * @param context          context
     * @param businessSummary  business summary
     * @param businessSource   business source
     * @return new BIP intent
     */
    public static Intent newBipIntent(Context context, YMAListing businessSummary, ListingPointer.ModelType businessSource)
    {
        Intent biPIntent = new Intent(context, BipActivity.class);
        final ListingPointer listingPointer =
                ListingPointer.newListingPointer(businessSource, businessSummary);
        biPIntent.putExtra("listing_pointer", listingPointer);
        return biPIntent;
    }
    
    /**
     * Builds a white pages bip intent, pointing to the listing in the given business source.
     *
     * @param context          context
     * @param businessSummary  business summary
     * @param businessSource   business source
     * @return new BIP intent
     */
    public static Intent newBipIntent(Context context, WPAListing businessSummary, ListingPointer.ModelType businessSource)
    {
        Intent biPIntent = new Intent(context, BipWhitePagesActivity.class);
        final ListingPointer listingPointer =
                ListingPointer.newListingPointer(businessSource, businessSummary);
        biPIntent.putExtra("listing_pointer", listingPointer);
        return biPIntent;
    }

    /**
     * Builds a bip intent, pointing to the listing in the given business source,
     * with an extra explaining that this bip is a deep indexed one.
     *
     * @param context          context
     * @param businessSummary  business summary
     * @param businessSource   business source
     * @return new BIP intent
     */
    public static Intent newBipIntentDeepIndexing(Context context, YMAListing businessSummary, ListingPointer.ModelType businessSource)
    {
        Intent biPIntent = new Intent(context, BipActivity.class);
        final ListingPointer listingPointer =
                ListingPointer.newListingPointer(businessSource, businessSummary);
        biPIntent.putExtra("listing_pointer", listingPointer);
        biPIntent.putExtra("search_more_banner", true);
        return biPIntent;
    }

    /**
     * Builds a bip intent, pointing to the listing in the model matching the given provider type.
     *
     * @param context          context
     * @param businessSummary  business summary
     * @param providerType     business provider
     * @return new BIP intent
     */
    public static Intent newBipIntent(Context context, YMAListing businessSummary,
                                      ListingProvider.Type providerType)
    {
        return newBipIntent(context, businessSummary, toModelType(providerType));
    }

    /**
     * Convert a {@link ListingProvider.Type} to a {@link ListingPointer.ModelType}.
     *
     * @param providerType provider type to convert
     * @return model type
     */
    private static ListingPointer.ModelType toModelType(ListingProvider.Type providerType)
    {
        ListingPointer.ModelType matchingModelType;
        switch (providerType)
        {
            case SEARCH:
                matchingModelType = ListingPointer.ModelType.SEARCH;
                break;
            case HISTORY:
                matchingModelType = ListingPointer.ModelType.HISTORY;
                break;
            case FAVOURITES:
                matchingModelType = ListingPointer.ModelType.FAVOURITES;;
                break;
            default:
                throw new IllegalArgumentException("Unsupported listing provider type '" + providerType + "'");
        }
        return matchingModelType;
    }

    /**
     * Build a map intent.
     *
     * @param context         context
     * @param searchCriteria search criteria to set in the search bar
     * @param providerType   the listing provider type of businesses to show in this map
     * @return new map intent
     */
    public static Intent newMapIntent(Context context,
            SearchCriteria searchCriteria, ListingProvider.Type providerType)
    {
        Intent intent = new Intent(context, SearchMapActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("searchCriteria", searchCriteria);
        intent.putExtra("provider_type", providerType);
        return intent;
    }

    /**
     * Create a new url intent.
     *
     * @param url url
     * @return new intent to open the url
     */
    public static Intent newUrlIntent(String url)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        final String actUrl = (url.startsWith("http://") || url.startsWith("https://")) ? url : "http://" + url;
        intent.setData(Uri.parse(actUrl));
        return intent;
    }

    /**
     * Create an intent to dial the {@code number}.
     *
     * @param number number
     * @return new intent to dial the number
     */
    public static Intent newDialIntent(String number)
    {
        String uri = "tel:" + number.trim();
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(uri));
        return intent;
    }

    /**
     * Create a new intent to navigate from current user's location to {@code location}.
     *
     * @param location user's target destination
     * @param context  context
     * @return Intent to launch navigation
     */
    public static Intent newRouteIntent(Location location, Context context)
    {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(Properties.GOOGLE_MAP_URL);

        /* Start location is the current device location. */
        final Location currentLocation = YellApplication.getLocationModel().getLocation();
        final String from = String.format(Locale.US, "%f,%f",
                currentLocation.getLatitude(), currentLocation.getLongitude());
        /* End location is the specified location. */
        final String to = String.format(Locale.US, "%f,%f",
                location.getLatitude(), location.getLongitude());

        /* Build the query parameters */
        builder.appendQueryParameter("f", "d")
                .appendQueryParameter("saddr", from)
                .appendQueryParameter("daddr", to)
                .appendQueryParameter("hl", context.getResources().getString(R.string.language))
                /* Use the route travel mode from the application's settings. */
                .appendQueryParameter("dirflg", (YellApplication.getSettingsModel().getRouteTravel() == 0) ? "d" : "w")
                /* Use the settings map type. */
                .appendQueryParameter("t", getMapTypeCode());

        Uri mapUri = Uri.parse(builder.build().toString());
        Intent intent = new Intent(Intent.ACTION_VIEW, mapUri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    }

    /**
     * Gets the map type query parameter code, using the map type from the settings.
     *
     * @return map type query parameter code
     */
    private static String getMapTypeCode()
    {
        final SettingsModel.MapType mapType = YellApplication.getSettingsModel().getMapType();
        String mapTypeCode;
        switch (mapType)
        {
            default:
            case ROADMAP:
                mapTypeCode = "m";
                break;
            case HYBRID:
                mapTypeCode = "h";
                break;
            case SATELLITE:
                mapTypeCode = "k";
                break;
        }
        return mapTypeCode;
    }

    /**
     * Start an intent to write a review, providing the context and business being reviewed.
     *
     * @param context        current context
     * @param listingPointer the business to review
     * @return new intent to write a review
     */
    public static Intent newWriteReviewIntent(Context context, ListingPointer listingPointer)
    {
        Intent intent = new Intent(context, BizWriteReviewActivity.class);
        intent.putExtra("listing_pointer", listingPointer);
        return intent;
    }

    /**
     * Start an image browser intent.
     *
     * @param context               current context
     * @param selectedImagePosition position of image to view
     * @param listingPointer        pointer to listing being browsed
     * @return new intent to start an image browser
     */
    public static Intent newImageBrowserIntent(Context context, int selectedImagePosition, ListingPointer listingPointer)
    {
        Intent intent = new Intent(context, BizImageBrowser.class);
        intent.putExtra("selected_index", selectedImagePosition);
        intent.putExtra("listing_pointer", listingPointer);
        return intent;
    }

    /**
     * Start a video player.
     *
     * @param context        current context
     * @param videoUrl       url of the video to play
     * @param listingPointer pointer to the listing owning the video
     * @return new intent to start video
     */
    public static Intent newPlayVideoIntent(Context context, String videoUrl,
            ListingPointer listingPointer)
    {
        Intent intent = new Intent();
        intent.setClass(context, VideoPlayerActivity.class);
        intent.putExtra("video_url", videoUrl);
        intent.putExtra("listing_pointer", listingPointer);
        return intent;
    }

}
