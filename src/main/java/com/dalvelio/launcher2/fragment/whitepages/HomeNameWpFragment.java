/*
 * Shows the white-pages search-by-name form: a name field and a location box whose right-hand icon
 * switches location filtering on and off. onCreateView wires the views and listeners. The search
 * button requires isDataOk, logs an analytics event and starts the name search with the name,
 * getLocationForSearch and the toggle state. Otherwise it shows the shared missing-info dialog.
 * While resumed, a listener on the shared location model keeps the location text current, and
 * onResume refreshes it for changes missed while paused.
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

public class HomeNameWpFragment extends HomeWPFragment {
    private EditText  nameTv;
    private TextView locationTv;

    /**
     * Only attached between onResume and onPause and needs locationTv from onCreateView; shows the
     * not-displayable message while filtering is off.
     */
    private final LocationModel.LocationUpdateListener locationUpdateListener = new LocationModel.LocationUpdateListener() {

        @Override public void notifyLocationUpdate() {
            locationTv.setText(!locationEnabled ? getString(R.string.search_results_for_location_not_displayable) : locationModel.getLocationDescriptionString());
        }
    };

    /**
     * The tab goes into the arguments so HomeWPFragment.onCreate can restore it.
     */
    public static HomeNameWpFragment newInstance(HomeWPActivity.Tab tab) {
        HomeNameWpFragment f = new HomeNameWpFragment();
        Bundle b = new Bundle();
        b.putSerializable(BUNDLE_KEY_TAB, tab);
        f.setArguments(b);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.home_name_wp_fragment, container, false);

        AppUtils.setBackground(root, ContextCompat.getDrawable(getActivity(), R.drawable.home_name_white_pages));

        nameTv = (EditText) root.findViewById(R.id.name);

        locationTv = (TextView) root.findViewById(R.id.location);
        // Initial off look, in step with locationEnabled starting false.
        setLocationDefault();


        locationTv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // Right-hand slot of the compound drawables; both styling methods put an icon
                // there.
                final int DRAWABLE_RIGHT = 2;

                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // Touch test for the right icon: e.g. width 320 and icon 40 means a release at
                    // x >= 280 toggles.
                    if(motionEvent.getX() >= (locationTv.getWidth() - locationTv.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        locationEnabled = !locationEnabled;
                        if(!locationEnabled)
                            setLocationDefault();
                        else
                            setLocationEnabled();
                        locationTv.setText(!locationEnabled ? getString(R.string.search_results_for_location_not_displayable) : locationModel.getLocationDescriptionString());

                        // Returning true swallows the release so no click follows and the location
                        // picker is not opened by an icon tap.
                        return true;
                    }
                }
                // Unhandled touches go on to default handling, which produces the click for taps
                // on the text.
                return false;
            }
        });

        locationTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The location picker opens only while filtering is on.
                if(locationEnabled)
                    getActivity().startActivity(new Intent(getActivity(), ChangeLocationActivity.class));
            }
        });

        root.findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isDataOk()) {
                    analytics.homeScreenWhitePagesOnClickSearchName();
                    // The typed name is sent as is; an empty location string means no location
                    // narrowing.
                    getActivity().startActivity(IntentUtils.newSearchWhitePagesIntentByName(getActivity(), nameTv.getText().toString(), getLocationForSearch(), locationEnabled));
                }
                else needInfoDialog(R.string.need_name);
            }
        });

        YellApplication.getApplication().setFontRecursive(root);

        return root;
    }

    /**
     * Greyed-out look with only the locate-off icon on the right.
     */
    private void setLocationDefault(){
        AppUtils.setBackground(locationTv, ContextCompat.getDrawable(getActivity(), R.drawable.textbox_disable));
        locationTv.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getActivity(), R.drawable.ic_locate_me_off), null);
        locationTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.dark_grey));
    }

    /**
     * Active look with a map pin on the left and the locate-on icon on the right.
     */
    private void setLocationEnabled(){
        locationTv.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), R.drawable.ico_home_map_pin), null, ContextCompat.getDrawable(getActivity(), R.drawable.ic_locate_me_on), null);
        AppUtils.setBackground(locationTv, ContextCompat.getDrawable(getActivity(), R.drawable.home_textbox));
        locationTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_blue));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Catch up on location changes that arrived while the listener was detached.
        locationTv.setText(!locationEnabled ? getString(R.string.search_results_for_location_not_displayable) : locationModel.getLocationDescriptionString());
        locationModel.addLocationUpdateListener(locationUpdateListener);
    }

    @Override public void onPause() {
        super.onPause();
        // Detach so location updates stop reaching this fragment while it is not resumed.
        locationModel.removeLocationUpdateListener(locationUpdateListener);
    }

    @Override public boolean isDataOk() {
        // Needs non-blank text of at least three characters; length counts the raw text, so
        // surrounding spaces count toward the three.
        return !StringUtils.isBlank(nameTv.getText().toString()) && nameTv.getText().length()>=3;
    }
}
