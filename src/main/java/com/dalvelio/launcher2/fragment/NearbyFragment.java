/*
 * Shows the inherited search map with a strip of category buttons beneath it and a refresh button
 * over it. Tapping a category greys and re-enables every button, then highlights the tapped one,
 * makes it unclickable and searches with its label text as the term. Moving the map reveals the
 * refresh button, which searches the current term at the moved location. Both search paths share
 * the searchTerm and location fields, so each search pairs the latest of each; location stays null
 * until the first refresh tap.
 */
package com.dalvelio.launcher2.fragment;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvelio.android.common.model.Location;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.tracking.Analytics;
import com.dalvelio.launcher2.util.AppUtils;
import com.dalvelio.launcher2.util.ViewUtils;

public class NearbyFragment extends SearchMapFragment {



    private final Analytics analytics = YellApplication.getAnalytics();

    private String searchTerm;
    private Location location;
    private Integer[] buttonIds;
    private TextView refreshMapButton;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = super.onCreateView(inflater, container, savedInstanceState);
        // Paging is not offered here; this hides the button, and loadMoreButtonIsEnabled also
        // returns false.
        ViewUtils.setVisibility(mainView, R.id.load_more_button, View.GONE);

        View refreshLayout = inflater.inflate(R.layout.refresh_map_button, null);
        refreshMapButton = (TextView)refreshLayout.findViewById(R.id.refresh_button);

        RelativeLayout mapLayout = (RelativeLayout) mainView.findViewById(R.id.map_layout);
        mapLayout.addView(refreshLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final View buttonLayout = inflater.inflate(R.layout.nearby_selection_fragment, null);

        RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonLayout.setLayoutParams(buttonLayoutParams);

        RelativeLayout.LayoutParams  layoutParams = (RelativeLayout.LayoutParams) mapLayout.getLayoutParams();
        // Anchors the map above the view whose id is button_layout.
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.button_layout);
        mapLayout.setLayoutParams(layoutParams);

        RelativeLayout mainLayout = (RelativeLayout) mainView.findViewById(R.id.search_map);
        mainLayout.addView(buttonLayout);
        setButtonIds(R.id.nearby_cafes, R.id.nearby_pubs, R.id.nearby_restaurants,
                R.id.nearby_hairdressers, R.id.nearby_petrolstations, R.id.nearby_florists, R.id.nearby_pharmacies,
                R.id.nearby_pizzas, R.id.nearby_postoffices);
        setupButtons(buttonLayout);

        // The pubs button's measured width stands in for the width of every button when spreading
        // the spare screen width.
        final View observable = buttonLayout.findViewById(R.id.nearby_pubs);
        observable.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                // Removed first so this runs once; the margin changes below cause another layout
                // pass, and without this the margins would grow on each pass.
                AppUtils.removeOnGlobalLayoutListener(observable, this);
                int width = observable.getWidth();
                int screenWidth = getResources().getDisplayMetrics().widthPixels;
                // Worked example: width 200 and screen 1080 give 5 columns and remainder 80;
                // mainROW is 0.4 + 0.5 = 0.9, so addToWidth is (200 × 0.9) / 9 = 20. A 1150 screen
                // gives remainder 150, mainROW 1.25, fraction 0.25, so addToWidth is 50 / 9 = 5.
                int numColumns = screenWidth/width;
                double remainder = screenWidth%width;
                double mainROW = (remainder/width)+0.5;
                double remainderY = mainROW%1;
                int addToWidth = (int) ((width*remainderY)/((numColumns*2)-1));
                // The same extra is added to both the left and right margins of each button.
                for (Integer element : buttonIds) {
                    TextView button = (TextView)buttonLayout.findViewById(element);
                    LinearLayout.LayoutParams buttonParams = (LinearLayout.LayoutParams)button.getLayoutParams();
                    buttonParams.leftMargin=buttonParams.leftMargin+addToWidth;
                    buttonParams.rightMargin=buttonParams.rightMargin+addToWidth;
                    button.setLayoutParams(buttonParams);

                }
            }
        });
        return mainView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView firstButton = (TextView) view.findViewById(R.id.nearby_cafes);
        // Selects the first category without analytics, which also starts the first search.
        selectButton(firstButton, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        analytics.nearbyScreenShown();
    }

    @Override
    protected boolean loadMoreButtonIsEnabled() {
        return false;
    }

    private void setButtonIds(Integer... buttonids) {
        buttonIds = buttonids;
    }

    private void setupButtons(View view) {

        for(Integer optionId : buttonIds) {
            setupButton(view, optionId);
        }
    }

    private void setupButton(final View view, final int optionId) {

        final TextView button = (TextView) view.findViewById(optionId);
        setColour(button, R.color.dark_grey);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets all buttons to grey and clickable so only the button selected next stays
                // highlighted.
                TextView unselectedButton;
                for (Integer element:buttonIds) {
                    unselectedButton = (TextView) view.findViewById(element);
                    unselectedButton.setClickable(true);
                    setColour(unselectedButton, R.color.dark_grey);
                }
                selectButton((TextView) v);
            }
        });
    }

    private void selectButton(TextView selectedButton) {
        selectButton(selectedButton, true);
    }

    /**
     * The button's visible label doubles as the analytics category and the search term; making it
     * unclickable stops a repeat tap from re-running the same search.
     */
    private void selectButton(TextView selectedButton, boolean sendAnalytics) {
        String nearbyType = selectedButton.getText().toString();
        if (sendAnalytics) {
            analytics.nearbyScreenOnClickCategory(nearbyType);
        }
        selectedButton.setClickable(false);
        setColour(selectedButton, R.color.yell_yellow_dark);

        newNearbySearch(nearbyType);
    }

    private void setColour(TextView selectedButton, int colourId) {
        // The colour applies to the text and to every compound drawable; empty drawable slots are
        // null and skipped.
        int colour = getResources().getColor(colourId);

        selectedButton.setTextColor(colour);
        Drawable[] drawables = selectedButton.getCompoundDrawables();
        for(Drawable icon : drawables) {
            if (icon != null) {
                icon.setColorFilter(colour, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    @Override
    protected void mapMoved(final Location location) {

        // Each move replaces the click listener, so a tap searches at the most recent moved
        // location; no search runs until the tap.
        refreshMapButton.setVisibility(View.VISIBLE);

        refreshMapButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                refreshMapButton.setVisibility(View.GONE);
                newNearbySearch(location);
            }

        });
    }

    private void newNearbySearch(String nearbyType) {
        // Keeps the stored location, so a new category searches wherever the map was last
        // refreshed.
        this.searchTerm = nearbyType;
        newSearch(searchTerm, location);
    }

    private void newNearbySearch(Location location) {
        // Keeps the stored term, so a refresh repeats the selected category at the new location.
        this.location = location;
        newSearch(searchTerm, location);
    }
}
