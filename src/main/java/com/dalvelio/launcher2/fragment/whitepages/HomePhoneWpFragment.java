/*
 * Shows the white-pages search-by-phone form: one phone field and a search button. Clicking search
 * checks isDataOk, logs an analytics event and starts the phone search. Otherwise the shared
 * missing-info dialog asks for a number. Unlike the name and address tabs, it has no location
 * toggle and no location-model listener.
 */
package com.dalvelio.launcher2.fragment.whitepages;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.activities.whitepages.HomeWPActivity;
import com.dalvelio.launcher2.util.AppUtils;
import com.dalvelio.launcher2.util.IntentUtils;

public class HomePhoneWpFragment extends HomeWPFragment {
    private EditText phoneTv;

    /**
     * Puts the tab in the arguments, which HomeWPFragment.onCreate reads back.
     */
    public static HomePhoneWpFragment newInstance(HomeWPActivity.Tab tab) {
        HomePhoneWpFragment f = new HomePhoneWpFragment();
        Bundle b = new Bundle();
        b.putSerializable(BUNDLE_KEY_TAB, tab);
        f.setArguments(b);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.home_phone_wp_fragment, container, false);

        AppUtils.setBackground(root, ContextCompat.getDrawable(getActivity(), R.drawable.home_phone_white_pages));

        phoneTv = (EditText) root.findViewById(R.id.phone);

        root.findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isDataOk()) {
                    analytics.homeScreenWhitePagesOnClickSearchPhone();
                    // Only the phone text is sent; this search takes no location.
                    getActivity().startActivity(IntentUtils.newSearchWhitePagesIntentByPhone(getActivity(), phoneTv.getText().toString()));
                }
                else needInfoDialog(R.string.need_phone);
            }
        });

        YellApplication.getApplication().setFontRecursive(root);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Turning focus off clears any focus the field held; turning touch-mode focus on also
        // makes it focusable again. After each resume the field is unfocused, but a tap still
        // focuses it.
        phoneTv.setFocusable(false);
        phoneTv.setFocusableInTouchMode(true);
    }

    @Override public boolean isDataOk() {
        // Only blank input is rejected; the number's format is not checked here.
        return !StringUtils.isBlank(phoneTv.getText().toString());
    }
}
