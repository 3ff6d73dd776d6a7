/*
 * Shows one home menu card (title, subtitle and icon for a HomeMenu value) and, on tap, logs a
 * category event and opens the screen for that menu. The menu is passed through the arguments
 * bundle by getInstance and read back in onCreate, so it survives fragment recreation. NEARBY
 * opens the nearby screen through a location-requiring intent; EAT, HOTEL and TRANSPORT start a
 * multi-class search with the menu's search term and title; any other value opens white pages.
 */
package com.dalvelio.launcher2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.activities.NearbyActivity;
import com.dalvelio.launcher2.models.HomeMenu;
import com.dalvelio.launcher2.tracking.Analytics;
import com.dalvelio.launcher2.util.IntentUtils;
import com.dalvelio.launcher2.util.ViewUtils;

public class HomeMenuFragment extends YellFragment {
	
	public static final String BUNDLE_KEY_HOME_MENU = "home_menu";
	
	private HomeMenu homeMenu; 
	
	private final Analytics analytics = YellApplication.getAnalytics();
	
	/**
	 * Use this instead of the constructor: onCreate reads the menu from the arguments and fails if
	 * they are missing.
	 */
	public static HomeMenuFragment getInstance(HomeMenu homeMenu) {
		HomeMenuFragment menuFragment = new HomeMenuFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(BUNDLE_KEY_HOME_MENU, homeMenu);
		menuFragment.setArguments(bundle);
		return menuFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		homeMenu = (HomeMenu) getArguments().getSerializable(BUNDLE_KEY_HOME_MENU);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_menu_fragment, container, false);
		ViewUtils.setText(view, R.id.home_menu_title, homeMenu.getTitleId());
		ViewUtils.setText(view, R.id.home_menu_subtitle, homeMenu.getDescId());
		ImageView homeMenuIconImageView = (ImageView) view.findViewById(R.id.home_menu_icon);
		homeMenuIconImageView.setImageDrawable(getResources().getDrawable(homeMenu.getIconId()));
		
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each case sends its own category label to analytics before starting the
				// activity.
				switch (homeMenu) {
				case NEARBY:
					analytics.homeScreenOnClickCategory("VistaMapa");
					startActivity(IntentUtils.newNeedLocationIntent(getActivity(), NearbyActivity.class, null));
					break;
				case EAT:
					analytics.homeScreenOnClickCategory("Restaurantes");
					getActivity().startActivity(IntentUtils.newMultiClassSearchIntent(
							getActivity(), getString(R.string.home_term_eat), "", getString(R.string.home_eat_title)));
					break;
				case HOTEL:
					analytics.homeScreenOnClickCategory("Hoteles");
					getActivity().startActivity(IntentUtils.newMultiClassSearchIntent(
							getActivity(), getString(R.string.home_term_hotel), "", getString(R.string.home_hotel_title)));
					break;
				case TRANSPORT:
					analytics.homeScreenOnClickCategory("Transporte");
					getActivity().startActivity(IntentUtils.newMultiClassSearchIntent(
							getActivity(), getString(R.string.home_term_transport), "", getString(R.string.home_transport_title)));
					break;
				// Every menu value not listed above falls through to the white pages search.
				default:
					analytics.homeScreenOnClickCategory("White");
					startActivity(IntentUtils.newWhitePagesIntent(getActivity()));
				}
			}
		});
		
		// Applies the app font to the whole inflated card.
		YellApplication.getApplication().setFontRecursive(view);
		return view;
	}

}
