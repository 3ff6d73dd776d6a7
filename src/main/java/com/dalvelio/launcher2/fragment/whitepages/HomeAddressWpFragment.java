/*
 * Shows the white-pages search-by-address form: a street field, a number field and a location box
 * whose right-hand icon switches location filtering on and off. onCreateView wires the views and
 * listeners. The search button checks isDataOk, logs an analytics event and starts the address
 * search with street, number, getLocationForSearch and the toggle state. Between onResume and
 * onPause, a listener on the shared location model rewrites the location text when the location
 * changes. onResume also refreshes the text to cover changes made while paused. The toggle state
 * is the inherited locationEnabled field.
 */
package com.dalvelio.launcher2.fragment.whitepages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.activities.ChangeLocationActivity;
import com.dalvelio.launcher2.activities.whitepages.HomeWPActivity;
import com.dalvelio.launcher2.models.LocationModel;
import com.dalvelio.launcher2.util.AppUtils;
import com.dalvelio.launcher2.util.IntentUtils;

public class HomeAddressWpFragment extends HomeWPFragment {
    private TextView locationTv;
    private EditText  streetTv, numberTv;

    /**
     * Registered only while resumed and writes to locationTv, so it relies on onCreateView having
     * run. When filtering is off it shows the fixed not-displayable message instead of the model's
     * description.
     */
    private final LocationModel.LocationUpdateListener locationUpdateListener = new LocationModel.LocationUpdateListener() {

        @Override public void notifyLocationUpdate() {
            locationTv.setText(!locationEnabled ? getString(R.string.search_results_for_location_not_displayable) : locationModel.getLocationDescriptionString());
        }
    };

    /**
     * Stores the tab in the arguments bundle because HomeWPFragment.onCreate reads it back from
     * there.
     */
    public static HomeAddressWpFragment newInstance(HomeWPActivity.Tab tab) {
        HomeAddressWpFragment f = new HomeAddressWpFragment();
        Bundle b = new Bundle();
        b.putSerializable(BUNDLE_KEY_TAB, tab);
        f.setArguments(b);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.home_address_wp_fragment, container, false);

        AppUtils.setBackground(root, ContextCompat.getDrawable(getActivity(), R.drawable.home_address_white_pages));

        streetTv = (EditText) root.findViewById(R.id.street);
        numberTv = (EditText) root.findViewById(R.id.number);

        locationTv = (TextView) root.findViewById(R.id.location);
        // Starts with the off styling, matching the initial false value of locationEnabled.
        setLocationDefault();

        locationTv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // Index 2 of getCompoundDrawables is the right-hand drawable, which both styling
                // methods set, so this lookup finds an icon.
                final int DRAWABLE_RIGHT = 2;

                if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // A release counts as a tap on the icon when it lands within the icon's width
                    // of the right edge; e.g. a 300px box with a 48px icon toggles for x >= 252.
                    if(motionEvent.getX() >= (locationTv.getWidth() - locationTv.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                            // Flip first, then restyle and retext from the new value, so icon,
                            // colours and text always agree with locationEnabled.
                            locationEnabled = !locationEnabled;
                            if(!locationEnabled)
                                setLocationDefault();
                            else
                                setLocationEnabled();
                            locationTv.setText(!locationEnabled ? getString(R.string.search_results_for_location_not_displayable) : locationModel.getLocationDescriptionString());

                        // Consuming the release keeps the view from treating it as a click, so
                        // tapping the icon only toggles and does not also open the location
                        // picker.
                        return true;
                    }
                }
                // Other touches fall through to normal handling, so a tap away from the icon
                // reaches the click listener below.
                return false;
            }
        });

        locationTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Choosing a location is offered only while filtering is on; when off, a tap on
                // the text does nothing.
                if(locationEnabled)
                getActivity().startActivity(new Intent(getActivity(), ChangeLocationActivity.class));
            }
        });

        root.findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the street is required; an empty number is passed through as is.
                if(isDataOk()) {
                    analytics.homeScreenWhitePagesOnClickSearchAddress();
                    getActivity().startActivity(IntentUtils.newSearchWhitePagesIntentByAddress(getActivity(), streetTv.getText().toString(),
                            numberTv.getText().toString(), getLocationForSearch(), locationEnabled));
                }
                else needInfoDialog(R.string.need_street);
            }
        });

        YellApplication.getApplication().setFontRecursive(root);

        return root;
    }

    /**
     * Off styling: greyed background and text, and only the right-hand locate-off icon.
     */
    private void setLocationDefault(){
        AppUtils.setBackground(locationTv, ContextCompat.getDrawable(getActivity(), R.drawable.textbox_disable));
        locationTv.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getActivity(), R.drawable.ic_locate_me_off), null);
        locationTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.dark_grey));
    }

    /**
     * On styling adds a left map pin and swaps the right icon to locate-on, which keeps index 2
     * non-null for the touch test.
     */
    private void setLocationEnabled(){
        locationTv.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), R.drawable.ico_home_map_pin), null, ContextCompat.getDrawable(getActivity(), R.drawable.ic_locate_me_on), null);
        AppUtils.setBackground(locationTv, ContextCompat.getDrawable(getActivity(), R.drawable.home_textbox));
        locationTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_blue));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refresh here because the listener is detached while paused, e.g. while
        // ChangeLocationActivity was in front.
        locationTv.setText(!locationEnabled ? getString(R.string.search_results_for_location_not_displayable) : locationModel.getLocationDescriptionString());
        locationModel.addLocationUpdateListener(locationUpdateListener);
    }

    @Override public void onPause() {
        super.onPause();
        // Pairs with the add in onResume so the model keeps no listener for a paused fragment.
        locationModel.removeLocationUpdateListener(locationUpdateListener);
    }

    /**
     * Valid when the street text is not blank as judged by StringUtils.isBlank; the number is not
     * checked.
     */
    @Override public boolean isDataOk() {
        return !StringUtils.isBlank(streetTv.getText().toString());
    }
}
