/*
 * Builds a settings screen as a ListView of hand-made preference rows and rebuilds that list from
 * the settings, history, config and API client models each time it is set up. setup() always adds
 * the user rows, and it appends the debug rows when test mode is on and monkey mode is off. It
 * then tells the adapter to redraw. A row click goes to that row's onPreferenceClicked, which
 * either acts directly or opens an AlertDialog. In the list dialogs, a choice calls
 * onPreferenceChange, which stores the value, updates the summary and selection marks, and
 * refreshes the adapter. All dialogs share the single alert field, so dismiss calls act on
 * whichever dialog was created last.
 */
package com.dalvelio.launcher2.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvelio.android.common.security.AuthAccount;
import com.dalvelio.android.common.util.CollectionUtils;
import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.api.google.GoogleApiClient;
import com.dalvelio.launcher2.api.google.GoogleEnvironment;
import com.dalvelio.launcher2.models.HistoryModel;
import com.dalvelio.launcher2.models.MetricsModel;
import com.dalvelio.launcher2.models.SettingsModel;
import com.dalvelio.launcher2.models.TypingSuggestionsModel;
import com.dalvelio.launcher2.tracking.Analytics;
import com.dalvelio.launcher2.util.AppUtils;
import com.dalvelio.launcher2.util.Config;
import com.dalvelio.ymaclient.ApplicationData;
import com.dalvelio.ymaclient.Environment;
import com.dalvelio.ymaclient.YMAClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SettingsFragment extends YellFragment {
	
	
	/**
	 * Models are fetched from the application once, when the fragment is constructed, and are
	 * shared with the rest of the app.
	 */
	private final Analytics analytics = YellApplication.getAnalytics();
	private final MetricsModel metricsModel = YellApplication.getMetricsModel();
	private final HistoryModel historyModel = YellApplication.getHistoryModel();
	private final SettingsModel settingsModel = YellApplication.getSettingsModel();
	/**
	 * Rebuilds the rows when a setting changes elsewhere. The isAdded check matters because
	 * building rows reads string resources, and those need an attached fragment.
	 */
	private final SettingsModel.SettingsChangedListener settingsChangedListener = new SettingsModel.SettingsChangedListener() {
		@Override
		public void settingsChanged() {
			if (isAdded()) {
				setup();
			}
		}
	};
	
	/**
	 * Ordered rows shown by the adapter. Each row's index here is its ListView position, which the
	 * item click handler relies on, and setInitialPreferences replaces this list outright.
	 */
	private List<CustomPreference<?>> preferences;
	
	private PreferenceAdapter preferenceAdapter;
	/**
	 * The preferences below are kept as fields so their anonymous subclasses, dialogs and update
	 * methods can reach the current instance after setup has replaced it.
	 */
	private CustomPreference<Void> clearHistoryPref;
	private CustomListPreference<AuthAccount> authAccountPref;
	private CustomListPreference<String> appStatusPref;
	private CustomListPreference<Environment> environmentPref;
	private CustomPreference<Environment> customEnvironmentPref;
	private CustomPreference<Void> fakeLocationPreference;
	private CustomListPreference<GoogleEnvironment> googleEnvironmentPref;
	private CustomListPreference<SettingsModel.MapType> mapTypeCustomListPreference;
	private CustomListPreference<Integer> distanceCustomListPreference;
	private CustomListPreference<Integer> routeCustomListPreference;
	
	/**
	 * The most recently created dialog. The list, environment, fake location and metrics dialogs
	 * store themselves here so their own buttons and the onPreferenceChange handlers can dismiss
	 * them.
	 */
	private AlertDialog alert;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Declares that this fragment takes part in the options menu; no menu handling appears in
		// this class.
		setHasOptionsMenu(true);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Each resume reports a screen view, registers for setting changes and rebuilds the rows,
		// so values changed while paused are shown.
		analytics.settingsScreenShown();
		settingsModel.addSettingsChangedListener(settingsChangedListener);
		setup();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Unregistering here pairs with the registration in onResume, so the listener is only
		// active while the fragment is resumed.
		settingsModel.removeSettingsChangedListener(settingsChangedListener);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.settings_fragment, container, false);
		final ListView list = (ListView) root.findViewById(android.R.id.list);
		// The adapter must exist before the setup() call below, because setup ends with
		// preferenceAdapter.notifyDataSetChanged().
		preferenceAdapter = new PreferenceAdapter();
		list.setAdapter(preferenceAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the preferences field directly. A rebuild replaces the list
				// but keeps the same order, so positions stay valid.
				preferences.get(position).onPreferenceClicked();
			}
		});
		
		setup();
		YellApplication.getApplication().setFontRecursive(root);
		return root;
	}
	
	
	/**
	 * User-facing rows in their fixed display order: map type, distance unit, route travel,
	 * keyword reset, recent locations, shortcuts, then history.
	 */
	private void setInitialPreferences() {
		preferences = new ArrayList<CustomPreference<?>>();
		setMapTypePreference();
		setDistanceUnitPreference();
		setRouteTravelPreference();
		setResetKeywordSuggestionsPreference();
		setClearRecentLocationsPreference();
		setClearShortcutsPreference();
		setClearHistoryPreference();
	}
	
	/**
	 * Discards every existing row and builds new ones from current model values, so any selection
	 * or summary held only in a row object is lost.
	 */
	public void setup() {
		setInitialPreferences();
		
		// Debug rows are appended after the seven user rows, only when test mode is on and monkey
		// mode is off, in the order they are called here.
		if (settingsModel.isTestModeEnabled() && !settingsModel.isMonkeyModeEnabled()) {
			setTestModePreference();
			setEnabledReviews();
            setLoggingModePreference();
            setEnvironmentChoicePreference();
            setAuthAccountChoicePreference();
            setGoogleEnvironmentChoicePreference();
            setCustomEnvironmentPreference();
            setAnalyticsDevModePreference();
            setAssassinTestModePreference();
            setNextAppControlCheckTimePreference();
            setAppControlPreviousStatusPreference();
            setFakeLocationPreference();
            addMetricsView();
			setReleaseInfo();
		}
		
		preferenceAdapter.notifyDataSetChanged();
	}
	
	private void setEnabledReviews(){
		
		
		// The checkbox state is flipped locally first, and then the new state is written to the
		// settings model.
		CustomCheckBoxPreference<Void> enableReviews = new CustomCheckBoxPreference<Void>() {
			
			@Override
			protected void onPreferenceClicked() {
				setChecked(!isChecked());
				settingsModel.setReviewEnabled(isChecked());
				preferenceAdapter.notifyDataSetChanged();
			}
		};
		
		enableReviews.setTitle(R.string.settings_debug_enable_review);
		enableReviews.setChecked(settingsModel.isReviewEnabled());
		preferences.add(enableReviews);
		
		
	}
	

	/**
	 * Uses the cancel label for the neutral button; the environment and auth account lists pass an
	 * OK label instead.
	 */
	private AlertDialog getCustomListDialogue(CustomListPreference<?> preference) {
		return getCustomListDialogue(preference,R.string.settings_dialogue_cancel);
	}
	
	private <T> AlertDialog getCustomListDialogue(final CustomListPreference<T> preference, int neutralButtonMessageId) {
		// Entry labels come from the items in insertion order, so a dialog index maps straight
		// back to the same item through getItem.
		final CharSequence[] items = preference.getEntryValues();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// A result of -1 means no item is marked selected; the dialog then shows no choice
		// checked.
		int index = preference.getDefaultIndex();
		builder.setTitle(preference.getTitle());
		builder.setSingleChoiceItems(items, index, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int item) {
				// Choosing an entry does not close the dialog here. Each onPreferenceChange
				// decides whether to call alert.dismiss, and the environment, auth account and
				// Google lists stay open until the neutral button is pressed.
				CustomListPreferenceItem<T> definitiveItem = preference.getItem(item);
				preference.onPreferenceChange(definitiveItem);
			}
		});
		
		// The neutral button refreshes the rows before closing, so summary and selection changes
		// made while the dialog was open are shown.
		builder.setNeutralButton(neutralButtonMessageId, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				preferenceAdapter.notifyDataSetChanged();
				alert.dismiss();
			}
		});
		// Stored in the shared field so the neutral button and onPreferenceChange can close this
		// dialog later.
		alert = builder.create();
		return alert;
	}
	
	private AlertDialog getCustomEnvironmentDialogue() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.settings_debug_custom_environment_title);
		View customEnvironmentDialogView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_environment_edit_text_preference, null);
		builder.setView(customEnvironmentDialogView);
		
		final EditText customYmaEditText = (EditText) customEnvironmentDialogView.findViewById(R.id.customYmaEditText);
		final EditText customMacEditText = (EditText) customEnvironmentDialogView.findViewById(R.id.customMacEditText);
		// The fields are pre-filled with the saved custom environment, so pressing Done without
		// edits saves the same URLs again.
		final Environment currentCustomEnvironment = settingsModel.getCustomEnvironment();
		customYmaEditText.setText(currentCustomEnvironment.getYmaBaseUrl());
		customMacEditText.setText(currentCustomEnvironment.getMacBaseUrl());
		
		Button customEnvirionmentDoneButton = (Button) customEnvironmentDialogView.findViewById(R.id.environmentDoneButton);
		customEnvirionmentDoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String customYmaUrl = customYmaEditText.getText().toString().trim();
				String customMacUrl = customMacEditText.getText().toString().trim();
				
				// Either URL that StringUtils.hasProtocol flags blocks the save. A toast appears
				// and the dialog stays open, because setCancelable(false) leaves Done as its only
				// way out.
				if(StringUtils.hasProtocol(customYmaUrl) || StringUtils.hasProtocol(customMacUrl)) {
					Toast.makeText(SettingsFragment.this.getActivity(),R.string.settings_debug_use_no_protocol,Toast.LENGTH_LONG).show();
				}
				else {
					// The summary is rebuilt from the model after saving, so it shows what the
					// model stores rather than the raw text fields.
					settingsModel.setCustomEnvironment(customYmaUrl, customMacUrl);
					setCustomEnvironmentSummary();
					preferenceAdapter.notifyDataSetChanged();
					alert.dismiss();
				}
			}
		});
		
		builder.setCancelable(false);
		alert = builder.create();
		return alert;
	}
	
	private AlertDialog getFakeLocationDialogue() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.settings_debug_fake_location_title);
		View fakeLocationdialogView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fake_location_edit_text_preference, null);
		builder.setView(fakeLocationdialogView);
		
		final EditText latitudeEditText = (EditText) fakeLocationdialogView.findViewById(R.id.fakeLatitudeEditText);
		final EditText longitudeEditText = (EditText) fakeLocationdialogView.findViewById(R.id.fakeLongitudeEditText);
		// The fields show the stored fake coordinates using Double.toString, which is the same
		// form Double.valueOf parses back on Done.
		Location fakeLocation = settingsModel.getFakeLocation();
		latitudeEditText.setText(Double.toString(fakeLocation.getLatitude()));
		longitudeEditText.setText(Double.toString(fakeLocation.getLongitude()));
		
		CheckBox useFakeLocationCheckBox = (CheckBox) fakeLocationdialogView.findViewById(R.id.fakeLocationCheckBox);
		useFakeLocationCheckBox.setChecked(settingsModel.isFakeLocationEnabled());
		// Toggling the checkbox saves the enabled flag at once, even if the coordinates are never
		// confirmed with the button.
		useFakeLocationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				settingsModel.setFakeLocationModeEnabled(isChecked);
				updateFakeLocationPreferenceSummary();
			}
		});
		
		Button fakeLocationButton = (Button) fakeLocationdialogView.findViewById(R.id.fakeLocationButton);
		fakeLocationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String currentFakeLatitude = latitudeEditText.getText().toString().trim();
				String currentFakeLongitude = longitudeEditText.getText().toString().trim();
				
				// Blank latitude or longitude is rejected before parsing, with the same toast that
				// is used for unparsable numbers.
				if(StringUtils.isEmpty(currentFakeLatitude) || StringUtils.isEmpty(currentFakeLongitude)) {
					Toast.makeText(SettingsFragment.this.getActivity(),R.string.settings_debug_no_lat_lon,Toast.LENGTH_LONG).show();
				}
				else {
					Location newFakeLocation = new Location("fake");
					// Both values are parsed before anything is stored. If either Double.valueOf
					// call throws, nothing is saved and the dialog stays open.
					try {
						newFakeLocation.setLatitude(Double.valueOf(currentFakeLatitude));
						newFakeLocation.setLongitude(Double.valueOf(currentFakeLongitude));
					} catch (NumberFormatException e) {
						Toast.makeText(SettingsFragment.this.getActivity(),R.string.settings_debug_no_lat_lon,Toast.LENGTH_LONG).show();
						return;
					}
					settingsModel.setFakeLocation(newFakeLocation);
					// After the new coordinates are stored, the location model is switched into
					// fake current location mode.
					YellApplication.getLocationModel().setFakeCurrentLocationMode();
					updateFakeLocationPreferenceSummary();
					alert.dismiss();
				}
			}
		});
		
		builder.setCancelable(false);
		alert = builder.create();
		return alert;
	}
	
	private void setClearHistoryPreference() {
		// Assigned to a field because the confirm handler inside needs to re-enable or disable
		// this same row.
		clearHistoryPref = new CustomPreference<Void>() {
			@Override
			protected void onPreferenceClicked() {
				// A confirmation dialog is required before clearing. Cancel has a null listener,
				// so it only closes the dialog.
				new AlertDialog.Builder(getActivity())
						.setMessage(R.string.settings_clear_history_message)
						.setTitle(R.string.settings_clear_history_title)
						.setNegativeButton(R.string.settings_cancel, null)
						.setPositiveButton(R.string.settings_clear, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
                                analytics.settingsScreenOnClickClearHistory();
								historyModel.clearHistory();
								// The enabled state is recomputed from the model rather than set
								// to false, so the row matches whatever hasHistory reports after
								// clearing.
								clearHistoryPref.setEnabled(historyModel.hasHistory());
								preferenceAdapter.notifyDataSetChanged();
							}
						}).create().show();
			}
		};
		
		clearHistoryPref.setTitle(R.string.settings_clear_history);
		// The row starts disabled when there is no history; the adapter's isEnabled then blocks
		// clicks on it.
		clearHistoryPref.setEnabled(historyModel.hasHistory());
		
		preferences.add(clearHistoryPref);
	}

	private void setResetKeywordSuggestionsPreference() {
		CustomPreference<Void> resetSuggestions = new CustomPreference<Void>(){
			
			@Override
			protected void onPreferenceClicked() {
				new AlertDialog.Builder(getActivity())
						.setMessage(R.string.settings_reset_search_suggestions_message)
						.setTitle(R.string.settings_reset_search_suggestions_title)
						.setNegativeButton(R.string.settings_cancel, null)
						.setPositiveButton(R.string.settings_reset, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
                                analytics.settingsScreenOnClickSearchSuggestionsReset();
								// Only the WHAT type of custom typing suggestions is cleared by
								// this row.
								YellApplication.getTypingSuggestionsModel().clearCustomTypingSuggestion(TypingSuggestionsModel.Type.WHAT);
							}
						}).create().show();
			}
		};
		
		resetSuggestions.setTitle(R.string.settings_reset_search_suggestions);
		
		preferences.add(resetSuggestions);
		
	}

	private void setClearRecentLocationsPreference() {
		CustomPreference<Void> recentLocations = new CustomPreference<Void>(){
			
			@Override
			protected void onPreferenceClicked() {
				new AlertDialog.Builder(getActivity())
						.setMessage(R.string.settings_clear_location_suggestions_message)
						.setTitle(R.string.settings_clear_location_suggestions_title)
						.setNegativeButton(R.string.settings_cancel, null)
						.setPositiveButton(R.string.settings_clear, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
                                analytics.settingsScreenOnClickClearRecentLocations();
								YellApplication.getRecentLocationProvider().clearRecentLocations();
								// When the search location is a fixed place rather than the device
								// location, it is added back straight after clearing, so the place
								// currently in use stays among the recent locations.
								if(!YellApplication.getLocationModel().isCurrentLocation()){
									String whereText = YellApplication.getLocationModel().getFixedSearchLocation();
									YellApplication.getRecentLocationProvider().addLocation(whereText);
								}
							}
						}).create().show();
			}
		};
		
		recentLocations.setTitle(R.string.settings_clear_location_suggestions);
		
		preferences.add(recentLocations);
	}
	
    private void setClearShortcutsPreference() {
        CustomPreference<Void> clearShortcuts = new CustomPreference<Void>() {
    	 @Override
            protected void onPreferenceClicked() {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.settings_clear_shortcuts_title)
                        .setMessage(R.string.settings_clear_shortcuts_message)
                        .setNegativeButton(R.string.settings_cancel, null)
                        .setPositiveButton(R.string.settings_reset, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                analytics.settingsScreenOnClickResetShortcuts();
                                // No row state changes after this call, so the adapter is not
                                // refreshed here.
                                YellApplication.getShortcutsModel().clearCustomShortcuts();
                            }
                        }).create().show();
            }
        };
    
        clearShortcuts.setTitle(R.string.settings_clear_shortcuts);
            
        preferences.add(clearShortcuts);
    }

	private void setMapTypePreference() {
		// The current map type is read once and compared with each option as it is added, to
		// choose the initially selected item and the summary.
		SettingsModel.MapType currentMapType = settingsModel.getMapType();
		mapTypeCustomListPreference = new CustomListPreference<SettingsModel.MapType>() {
			
			@Override
			protected void onPreferenceChange(CustomListPreferenceItem<SettingsModel.MapType> definitiveItem) {
				// The model is updated first and the analytics event reads the value back from it.
				// The dialog is dismissed before notifySettingsChanged, whose listener rebuilds
				// every row through setup.
				settingsModel.setMapType(definitiveItem.value);
				setSummary(definitiveItem.displayName.toString());
				setSelected(definitiveItem);
                analytics.settingsScreenOnClickMapType(settingsModel.getMapType());
				preferenceAdapter.notifyDataSetChanged();
				alert.dismiss();
				settingsModel.notifySettingsChanged();
			}
			
			@Override
			protected void onPreferenceClicked() {
				getCustomListDialogue(mapTypeCustomListPreference).show();
			}
			
		};
		
		mapTypeCustomListPreference.setTitle(R.string.settings_map_type);
		
		// Options appear in the order ROADMAP, HYBRID, SATELLITE. If the stored type matches none
		// of them, no item is selected and the summary stays unset.
		addMapOption(SettingsModel.MapType.ROADMAP, R.string.map_type_normal, currentMapType);
		addMapOption(SettingsModel.MapType.HYBRID, R.string.map_type_hybrid, currentMapType);
		addMapOption(SettingsModel.MapType.SATELLITE, R.string.map_type_satellite, currentMapType);
		
		preferences.add(mapTypeCustomListPreference);
	}

	private void addMapOption(SettingsModel.MapType type, int resource, SettingsModel.MapType currentType) {
	    CustomListPreferenceItem<SettingsModel.MapType> item = new CustomListPreferenceItem<SettingsModel.MapType>(resource, type);
	    // The enum is compared by identity. A match marks the item as selected and sets the
	    // summary to the same label resource.
	    if (currentType == type) {
	        item.setSelected(true);
	        mapTypeCustomListPreference.setSummary(resource);
	    }
	    mapTypeCustomListPreference.addItem(item);
	}
	
	private void setDistanceUnitPreference() {
		int defaultDistanceUnit = settingsModel.getDistanceUnit();
		distanceCustomListPreference = new CustomListPreference<Integer>() {
			
			@Override
			protected void onPreferenceChange(CustomListPreferenceItem<Integer> definitiveItem) {
				// Unlike map type, this path does not call notifySettingsChanged, so the rows are
				// not rebuilt; only this row's summary and marks change.
				settingsModel.setDistanceUnit(definitiveItem.value);
				setSummary(definitiveItem.displayName.toString());
				setSelected(definitiveItem);
                analytics.settingsScreenOnClickDistanceUnit(settingsModel.getDistanceUnit());
				preferenceAdapter.notifyDataSetChanged();
				alert.dismiss();
			}
			
			@Override
			protected void onPreferenceClicked() {
				getCustomListDialogue(distanceCustomListPreference).show();
			}
		};
		
		distanceCustomListPreference.setTitle(R.string.settings_distance_unit);
			
		// 0 = imperial, 1 = metric
		CustomListPreferenceItem<Integer> imperial = new CustomListPreferenceItem<Integer>(R.string.distance_unit_imperial, 0);
		// If the stored unit is neither 0 nor 1, neither item is selected, the summary stays unset
		// and the dialog opens with no choice checked.
		if (defaultDistanceUnit == 0) {
			imperial.setSelected(true);
			distanceCustomListPreference.setSummary(R.string.distance_unit_imperial);
		}
		distanceCustomListPreference.addItem(imperial);

		CustomListPreferenceItem<Integer> metric = new CustomListPreferenceItem<Integer>(R.string.distance_unit_metric, 1);
		if (defaultDistanceUnit == 1) {
			metric.setSelected(true);
			distanceCustomListPreference.setSummary(R.string.distance_unit_metric);
		}
		distanceCustomListPreference.addItem(metric);
		
		preferences.add(distanceCustomListPreference);
	}
		
	private void setRouteTravelPreference() {
		// Uses the same pattern as distance units: each stored integer is matched against the item
		// values 0 and 1, and other values select nothing.
		int defaultRouteTravel = settingsModel.getRouteTravel();
		routeCustomListPreference = new CustomListPreference<Integer>() {
						
			@Override
			protected void onPreferenceChange(CustomListPreferenceItem<Integer> definitiveItem) {
				// The selected integer value is written to the model, and analytics reads it back
				// from the model afterwards.
				settingsModel.setRouteTravel(definitiveItem.value);
				setSummary(definitiveItem.displayName.toString());
				setSelected(definitiveItem);
                analytics.settingsScreenOnClickTravelType(settingsModel.getRouteTravel());
				preferenceAdapter.notifyDataSetChanged();
				alert.dismiss();
			}
			
			@Override
			protected void onPreferenceClicked() {
				getCustomListDialogue(routeCustomListPreference).show();
			}
		};
		
		routeCustomListPreference.setTitle(R.string.settings_route_travel);
		
		// 0 = driving, 1 = walking
		CustomListPreferenceItem<Integer> driving = new CustomListPreferenceItem<Integer>(R.string.route_travel_driving, 0);
		if (defaultRouteTravel == 0) {
			driving.setSelected(true);
			routeCustomListPreference.setSummary(R.string.route_travel_driving);
		}
		routeCustomListPreference.addItem(driving);

		CustomListPreferenceItem<Integer> walking = new CustomListPreferenceItem<Integer>(R.string.route_travel_walking, 1);
		if (defaultRouteTravel == 1) {
			walking.setSelected(true);
			routeCustomListPreference.setSummary(R.string.route_travel_walking);
		}
		routeCustomListPreference.addItem(walking);
		
		preferences.add(routeCustomListPreference);
	}
	
	
	private void setTestModePreference() {
		CustomCheckBoxPreference<Void> testMode = new CustomCheckBoxPreference<Void>() {
			
			@Override
			protected void onPreferenceClicked() {
				// When test mode is turned off, only the user rows are rebuilt, so the debug rows
				// disappear at once. Turning it on does not rebuild here.
				setChecked(!isChecked());
				settingsModel.setTestModeEnabled(isChecked());
				if (!settingsModel.isTestModeEnabled()) {
					setInitialPreferences();
				}
				preferenceAdapter.notifyDataSetChanged();
			}
		};
		
		testMode.setTitle(R.string.settings_debug_test_mode);
		testMode.setChecked(settingsModel.isTestModeEnabled());
		preferences.add(testMode);
	}
	
	private void setLoggingModePreference() {
		CustomCheckBoxPreference<Void> loggingMode = new CustomCheckBoxPreference<Void>() {
			
			@Override
			protected void onPreferenceClicked() {
				setChecked(!isChecked());
				// The same toggle pattern is used for logging: flip the local state, write it to
				// the model, then redraw.
				settingsModel.setLoggingEnabled(isChecked());
				preferenceAdapter.notifyDataSetChanged();
			}
		};
		
		loggingMode.setTitle(R.string.settings_debug_logging);
		loggingMode.setChecked(settingsModel.isLoggingEnabled());
		preferences.add(loggingMode);
	}

	private void setCustomEnvironmentPreference() {
		customEnvironmentPref = new CustomPreference<Environment>() {
			@Override
			protected void onPreferenceClicked() {
				// A new dialog is built on each click, so it always starts from the saved custom
				// environment.
				getCustomEnvironmentDialogue().show();
			}
		};
		
		// Must run after customEnvironmentPref is assigned above, because the summary method
		// writes to that field.
		setCustomEnvironmentSummary();
		customEnvironmentPref.setTitle(R.string.settings_debug_custom_environment);
		preferences.add(customEnvironmentPref);
	}
	
	private void setCustomEnvironmentSummary() {
		Environment currentCustomEnvironment = settingsModel.getCustomEnvironment();
		// Gives a two-line summary, for example "yma: host-a" on one line and "mac: host-b" on the
		// next, built from the saved custom environment.
		customEnvironmentPref.setSummary("yma: " + currentCustomEnvironment.getYmaBaseUrl() + '\n' + "mac: " + currentCustomEnvironment.getMacBaseUrl());
	}
	
	private void setAuthAccountChoicePreference() {
        final Config config = YellApplication.getConfig();
        
        authAccountPref = new CustomListPreference<AuthAccount>() {
            @Override
            protected void onPreferenceChange(CustomListPreferenceItem<AuthAccount> definitiveItem) {
                AuthAccount authAccount = definitiveItem.value;
                YMAClient ymaClient = YMAClient.getInstance();
                // The choice is applied to the YMAClient singleton and also persisted in settings,
                // then the selection marks are recomputed from the stored account.
                ymaClient.setAuthAccount(authAccount);
                settingsModel.storeCurrentAuthAccount(authAccount);
                authAccountPref.setSummary(authAccount.getName());
                updateAuthAccountChoicePreference();
            }
            
            @Override
            protected void onPreferenceClicked() {
                // Opens with an OK neutral button; this onPreferenceChange does not dismiss, so
                // the list stays open until OK refreshes and closes it.
                getCustomListDialogue(authAccountPref, R.string.settings_dialogue_ok).show(); 
            }
        };
        authAccountPref.setTitle(R.string.settings_debug_select_auth_account);
        // The summary comes from the stored account, not from the list items, so it shows a name
        // even when no list item matches it.
        authAccountPref.setSummary(settingsModel.getCurrentAuthAccount().getName());
        
        // The live account is always the first entry, followed by the config's keycloak accounts
        // in list order.
        AuthAccount liveAuthAccount = config.getAuthAccountLive();
        CustomListPreferenceItem<AuthAccount> authAccountLive = new CustomListPreferenceItem<AuthAccount>(toHtml(liveAuthAccount), liveAuthAccount);
        authAccountPref.addItem(authAccountLive);
        
        List<AuthAccount> authAccounts = config.getKeycloakEnvironments();
        for (AuthAccount authAccount : authAccounts) {
            CustomListPreferenceItem<AuthAccount> authAccountItem = new CustomListPreferenceItem<AuthAccount>(toHtml(authAccount), authAccount);
            authAccountPref.addItem(authAccountItem);
        }
        
        updateAuthAccountChoicePreference();
        preferences.add(authAccountPref);
	}

	/**
	 * Marks each item selected only if its account equals the stored one, so at most one item is
	 * selected when accounts are distinct. With no match, the dialog opens with nothing checked.
	 */
	private void updateAuthAccountChoicePreference() {
        AuthAccount currentAuthAccount = settingsModel.getCurrentAuthAccount();
        for (int index = 0; index < authAccountPref.getSize(); index++) {
            CustomListPreferenceItem<AuthAccount> authAccountItem = authAccountPref.getItem(index);
            boolean match = authAccountItem.value.equals(currentAuthAccount);
            authAccountItem.setSelected(match);
        }
        // The null check lets this run safely even if no adapter has been created yet.
        if (preferenceAdapter != null) {
            preferenceAdapter.notifyDataSetChanged();
        }
    }

    private void setEnvironmentChoicePreference() {
		final Config config = YellApplication.getConfig();
		
		environmentPref = new CustomListPreference<Environment>() {
			@Override
			protected void onPreferenceChange(CustomListPreferenceItem<Environment> definitiveItem) {
				// Mirrors the auth account flow: apply the environment to YMAClient, persist it,
				// show its name, then recompute selection by equality.
				Environment environment = definitiveItem.value;
				YMAClient ymaClient = YMAClient.getInstance();
				ymaClient.setEnvironment(environment);
				settingsModel.storeCurrentEnvironment(environment);
				environmentPref.setSummary(environment.getName());
				updateEnvironmentChoicePreference();
			}
			
			@Override
			protected void onPreferenceClicked() {
				getCustomListDialogue(environmentPref, R.string.settings_dialogue_ok).show();
			}
		};
		environmentPref.setTitle(R.string.settings_debug_select_yma_environment);
		environmentPref.setSummary(settingsModel.getCurrentEnvironment().getName());
		
		// Entries are listed as production, then each staging environment, then the saved custom
		// environment.
		Environment environment = config.getProductionEnvironment();
		CustomListPreferenceItem<Environment> envirionmentProduction = new CustomListPreferenceItem<Environment>(toHtml(environment), environment);
		environmentPref.addItem(envirionmentProduction);
		
		List<Environment> environments = config.getStagingEnvironments();
		for (Environment env : environments) {
			CustomListPreferenceItem<Environment> environmentItem = new CustomListPreferenceItem<Environment>(toHtml(env), env);
			environmentPref.addItem(environmentItem);
		}
		
		// The custom entry holds the Environment read at build time. After the custom URLs are
		// edited, it is refreshed by the next setup rebuild.
		Environment customEnvironment = settingsModel.getCustomEnvironment();
		CustomListPreferenceItem<Environment> customEnvironmentItem = new CustomListPreferenceItem<Environment>(toHtml(customEnvironment), customEnvironment);
		environmentPref.addItem(customEnvironmentItem);
		
		updateEnvironmentChoicePreference();
		preferences.add(environmentPref);
	}
	
	/**
	 * Selection is decided by Environment.equals against the stored current environment, so an
	 * item is marked when the stored value equals its environment.
	 */
	private void updateEnvironmentChoicePreference() {
		Environment currentEnvironmnet = settingsModel.getCurrentEnvironment();
		for (int index = 0; index < environmentPref.getSize(); index++) {
			CustomListPreferenceItem<Environment> environmentItem = environmentPref.getItem(index);
			boolean match = environmentItem.value.equals(currentEnvironmnet);
			environmentItem.setSelected(match);
		}
		if (preferenceAdapter != null) {
			preferenceAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Formats a list entry as small text with the account name in bold and its auth URL on a
	 * second line.
	 */
	private Spanned toHtml(AuthAccount authAccount) {
        return Html.fromHtml(
                "<small>" +
                "<b>" + authAccount.getName() + "</b>" +
                "<br>" + authAccount.getAuthUrl() +
                "</small>");
    }
	
	/**
	 * Formats an environment entry as three small lines: the bold name, the YMA base URL and the
	 * MAC base URL.
	 */
	private Spanned toHtml(Environment environment) {
		return Html.fromHtml(
			"<small>" +
			"<b>" + environment.getName() + "</b>" + 
			"<br>" + environment.getYmaBaseUrl() +
			"<br>" + environment.getMacBaseUrl() + 
			"</small>");
	}
	
	private void setGoogleEnvironmentChoicePreference() {
		final GoogleApiClient googleApiClient = GoogleApiClient.getInstance();
		
		googleEnvironmentPref = new CustomListPreference<GoogleEnvironment>() {
			@Override
			protected void onPreferenceChange(CustomListPreferenceItem<GoogleEnvironment> definitiveItem) {
				GoogleEnvironment googleEnvironment = definitiveItem.value;
				// The Google environment is only set on the GoogleApiClient singleton; this
				// handler makes no settingsModel call.
				googleApiClient.setEnvironment(googleEnvironment);
				googleEnvironmentPref.setSummary(googleEnvironment.getName());
				updateGoogleEnvironmentChoicePreference();
			}
			
			@Override
			protected void onPreferenceClicked() {
				getCustomListDialogue(googleEnvironmentPref, R.string.settings_dialogue_ok).show();
			}
		};
		
		googleEnvironmentPref.setTitle(R.string.settings_debug_select_google_environment);		
		// The summary and the selection marks are both read from the client's current environment,
		// not from saved settings.
		googleEnvironmentPref.setSummary(googleApiClient.getEnvironment().getName());	
		
		// Only two entries are offered, production then test. Both are read from Config and
		// labelled with their plain names rather than the HTML form.
		CustomListPreferenceItem<GoogleEnvironment> googleProductionEnvironmentItem = new CustomListPreferenceItem<GoogleEnvironment>(YellApplication.getConfig().getProductionGoogleEnviroment().getName(), YellApplication.getConfig().getProductionGoogleEnviroment());
		googleEnvironmentPref.addItem(googleProductionEnvironmentItem);
		CustomListPreferenceItem<GoogleEnvironment> googleTestEnvironmentItem = new CustomListPreferenceItem<GoogleEnvironment>(YellApplication.getConfig().getTestGoogleEnviroment().getName(), YellApplication.getConfig().getTestGoogleEnviroment());
		googleEnvironmentPref.addItem(googleTestEnvironmentItem);
		
		updateGoogleEnvironmentChoicePreference();
		preferences.add(googleEnvironmentPref);
	}
	
	/**
	 * Re-reads the client's environment after every change, so the marks follow whatever the
	 * client now reports.
	 */
	private void updateGoogleEnvironmentChoicePreference() {
		GoogleApiClient googleApiClient = GoogleApiClient.getInstance();
		GoogleEnvironment currentGoogleEnvironment = googleApiClient.getEnvironment();
		for (int index = 0; index < googleEnvironmentPref.getSize(); index++) {
			CustomListPreferenceItem<GoogleEnvironment> environmentItem = googleEnvironmentPref.getItem(index);
			boolean match = environmentItem.value.equals(currentGoogleEnvironment);
			environmentItem.setSelected(match);
		}
		
		if (preferenceAdapter != null) {
			preferenceAdapter.notifyDataSetChanged();
		}
	}
	
	private void setAnalyticsDevModePreference() {
		CustomCheckBoxPreference<Void> analyticsDevModePreference = new CustomCheckBoxPreference<Void>() {
			@Override
			protected void onPreferenceClicked() {
				// The analytics dev mode toggle flips the local state, writes the flag and redraws
				// the row.
				setChecked(!isChecked());
				settingsModel.setAnalyticsDevModeEnabled(isChecked());
				preferenceAdapter.notifyDataSetChanged();
			}
		};
		
		analyticsDevModePreference.setChecked(settingsModel.isAnalyticsDevModeEnabled());
		analyticsDevModePreference.setTitle(R.string.settings_debug_analytics_dev);
		preferences.add(analyticsDevModePreference);
	}
	
	private void setAssassinTestModePreference() {
		CustomCheckBoxPreference<Void> assassinTestModePreference = new CustomCheckBoxPreference<Void>() {
			@Override
			protected void onPreferenceClicked() {
				// The same toggle pattern is used for the assassin test mode flag.
				setChecked(!isChecked());
				settingsModel.setAssassinTestModeEnabled(isChecked());
				preferenceAdapter.notifyDataSetChanged();
			}
		};
		
		assassinTestModePreference.setTitle(R.string.settings_debug_assasin_test);
		assassinTestModePreference.setChecked(settingsModel.isAssassinTestModeEnabled());
		preferences.add(assassinTestModePreference);
	}

	private void setFakeLocationPreference() {
	    fakeLocationPreference = new CustomPreference<Void>() {
            @Override
            protected void onPreferenceClicked() {
                // A new dialog is built on each click, so the fields and checkbox always show the
                // stored values.
                getFakeLocationDialogue().show();
            }
        };
        
        fakeLocationPreference.setTitle(R.string.settings_debug_fake_location_preference_title);
        updateFakeLocationPreferenceSummary();
        preferences.add(fakeLocationPreference);
    }
	
	private void updateFakeLocationPreferenceSummary() {
	    // The summary shows only on or off for the enabled flag, not the coordinates, and is
	    // refreshed when either the checkbox or the Done button changes state.
	    fakeLocationPreference.setSummary(settingsModel.isFakeLocationEnabled() ? R.string.settings_debug_on : R.string.settings_debug_off);
        if (preferenceAdapter != null) {
            preferenceAdapter.notifyDataSetChanged();
        }
	}
	
	private void setNextAppControlCheckTimePreference() {

		// The default summary, a not-checked-yet text, is kept when the stored last check time is
		// 0.
		String nextCheckOfStatus = getActivity().getText(R.string.settings_debug_not_checked_yet).toString();
		long lastCheckDateMs = settingsModel.getAppControlLastChecked();
		// 0 means no check has been recorded.
		if (lastCheckDateMs != 0) {
			// next check is due one day after the last one
			SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			// For example, a last check at time T ms gives a summary of T + 86400000 formatted in
			// the device's default locale.
			String dateStr = dateformat.format(new Date(lastCheckDateMs+86400000));
			nextCheckOfStatus = dateStr;
		}
		
		CustomPreference<String> setAppControlPreviousTime = new CustomPreference<String>() {
			
			@Override
			protected void onPreferenceClicked() {
				setSummary(R.string.settings_debug_due);
				// Stores a last check time one day before now, so the next check time (last check
				// plus one day) falls at the moment of the click. This matches the due summary set
				// just above.
				long twoDaysPrior = System.currentTimeMillis() - 86400000;
				settingsModel.setAppControlLastChecked(twoDaysPrior);
				preferenceAdapter.notifyDataSetChanged();	
			}
		};
		
		setAppControlPreviousTime.setTitle(R.string.settings_debug_next_status_time);
		setAppControlPreviousTime.setSummary(nextCheckOfStatus);
		
		preferences.add(setAppControlPreviousTime);
	}
	
	private void setAppControlPreviousStatusPreference() {
		// Overrides the stored status that was last received, and rewrites the application data
		// given to YMAClient to match the chosen status.
		appStatusPref = new CustomListPreference<String>() {

			@Override
			protected void onPreferenceChange(CustomListPreferenceItem<String> definitiveItem) {
				String status = definitiveItem.value;
				settingsModel.setAppControlPreviousStatus(status);
				setSummary(definitiveItem.displayName.toString());
				setSelected(definitiveItem);
				// Dismisses before rewriting the application data, using the shared alert set by
				// getCustomListDialogue.
				alert.dismiss();
				setApplicationDataForDeprecation(status);
				preferenceAdapter.notifyDataSetChanged();
			}
			
			@Override
			protected void onPreferenceClicked() {
				getCustomListDialogue(appStatusPref).show();
			}
			
			private void setApplicationDataForDeprecation(String status) {
				ApplicationData applicationData = YellApplication.getApplicationData();
				YMAClient ymaClient = YMAClient.getInstance();
				// "OK" matches neither branch, so the current application data is passed to the
				// client unchanged.
				if ("DEPRECATED".equals(status)) {
					applicationData = toDeprecated(applicationData);
				}
				else if ("ENDOFLIFE".equals(status)) {
					applicationData = toEndOfLife(applicationData);
				}
				ymaClient.setApplicationData(applicationData);
			}
			
			// Keeps the channel, system, device name, device id and tablet flag from the current
			// data, and replaces the other fields with fixed test values.
			private ApplicationData toDeprecated(ApplicationData applicationData) {
				return new ApplicationData(
					"testApp",
					"1.2.3.5",
					applicationData.getChannel(),
					"testPlatform",
					applicationData.getSystem(),
					applicationData.getDeviceName(),
					applicationData.getDeviceId(),
					applicationData.isTablet(),
					"YellSearch_uk",
					1
				);
			}
			
			// Like the deprecated data, but the device id is also replaced with a fixed value.
			private ApplicationData toEndOfLife(ApplicationData applicationData) {
				return new ApplicationData(
					"testApp",
					"1.2.3.6",
					applicationData.getChannel(),
					"testPlatform",
					applicationData.getSystem(),
					applicationData.getDeviceName(),
					"unknown",
					applicationData.isTablet(),
					"YellSearch_uk",
					1
				);
			}
		};
		
		appStatusPref.setTitle(R.string.settings_debug_next_status_value);
		
		// Each status item is compared with the stored string. A stored status that matches none
		// of the three leaves no item selected and the summary unset.
		String currentStatus = settingsModel.getAppControlPreviousStatus();
	    CustomListPreferenceItem<String> statusOk = new CustomListPreferenceItem<String>(R.string.app_status_ok, "OK");
        if (currentStatus.equals("OK")) {
            statusOk.setSelected(true);
            appStatusPref.setSummary(R.string.app_status_ok);
        }
        appStatusPref.addItem(statusOk);
        
        CustomListPreferenceItem<String> statusDeprecated = new CustomListPreferenceItem<String>(R.string.app_status_deprecated, "DEPRECATED");
        if (currentStatus.equals("DEPRECATED")) {
            statusDeprecated.setSelected(true);
            appStatusPref.setSummary(R.string.app_status_deprecated);
        }
        appStatusPref.addItem(statusDeprecated);
        
        CustomListPreferenceItem<String> statusEol = new CustomListPreferenceItem<String>(R.string.app_status_eol, "ENDOFLIFE");
        if (currentStatus.equals("ENDOFLIFE")) {
            statusEol.setSelected(true);
            appStatusPref.setSummary(R.string.app_status_eol);
        }
        appStatusPref.addItem(statusEol);
        
        preferences.add(appStatusPref);
	}
	
	private void addMetricsView() {
		CustomPreference<Void> metricsView = new CustomPreference<Void>() {
			@Override
			protected void onPreferenceClicked() {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.settings_debug_timer_metrics);
				StringBuilder s = new StringBuilder();
				String pattern = getString(R.string.settings_debug_timer_metric_pattern);
				// Builds one formatted entry per timer metric, passing its context, label and
				// elapsed time to the pattern resource, and joins them with no separator.
				for (MetricsModel.TimerMetric metric: metricsModel.getTimerMetrics()) {
					Object[] params = {metric.getContext(), metric.getLabel(), metric.getEllapsedTime()};
					s.append(AppUtils.formatString(pattern, params));
				}
				// The text is wrapped in a ScrollView so a long metrics list can scroll inside the
				// dialog.
				ScrollView scrollView = new ScrollView(getActivity());
				TextView stats = new TextView(getActivity());
				stats.setText(s.toString());
				stats.setTextColor(getActivity().getResources().getColor(R.color.yell_black));
				stats.setBackgroundColor(getActivity().getResources().getColor(R.color.yell_white));
				scrollView.addView(stats);
				builder.setView(scrollView);
				builder.setNegativeButton(R.string.settings_close, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alert.dismiss();
					}
				});
				builder.setNeutralButton(R.string.settings_clear, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Clear empties the timer metrics and resets the metrics context to an
						// empty string, then closes the dialog.
						metricsModel.clearTimerMetrics();
						metricsModel.setContext("");
						alert.dismiss();
					}
				});
				alert = builder.create();
				alert.show();
			}
		};
		metricsView.setTitle(R.string.settings_debug_view_metrics);
		preferences.add(metricsView);
    }
	
	private void setReleaseInfo() {
		CustomPreference<Void> infoPref = new CustomPreference<Void>() {
			@Override
			protected void onPreferenceClicked() {
			
			}
		};
		
		// Disabled, so the adapter reports the row as not enabled and the ListView does not
		// deliver clicks for it; its click handler is empty anyway.
		infoPref.setEnabled(false);
		String deviceSize = getString(R.string.device_size);
		ApplicationData applicationData = YellApplication.getApplicationData();
		// The title is formatted from a resource using the app version, the config's geo ccTLD and
		// the device size string, and the summary shows the channel.
		infoPref.setTitle(AppUtils.formatString(R.string.settings_version_info, new Object[]{applicationData.getVersion(), YellApplication.getConfig().getGeoCcTld(), deviceSize}));
		infoPref.setSummary(applicationData.getChannel());

		preferences.add(infoPref);
	}
	
	/**
	 * Adapts the preferences field to the ListView. Item and id lookups return null and 0, because
	 * clicks are resolved by position in onItemClick.
	 */
	class PreferenceAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			// The count is read from the field on every call, so a list replaced by setup shows
			// after notifyDataSetChanged.
			return CollectionUtils.getSize(preferences);
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public boolean isEnabled(int position) {
			// Disabled rows report false here, which the ListView uses to show them as not
			// clickable.
			return preferences.get(position).isEnabled();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored: each call inflates a new row view from the preference's
			// current state.
			return preferences.get(position).getView();
		}
	}
	
	/**
	 * Base row holding a title, an optional summary and an enabled flag. Subclasses supply the
	 * click behaviour and may replace the row layout.
	 */
	abstract class CustomPreference<T> {
		
		protected String title;
		protected String summary;
		protected boolean enabled = true;
		
		public boolean isEnabled() {
			return enabled;
		}
		
		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}
		
		public void setSummary(String summary) {
			this.summary = summary;
		}

		public void setSummary(int summaryResource) {
			// Resolves the resource through the fragment, so it needs the fragment to be attached.
			this.summary = getString(summaryResource);
		}
		
		public CharSequence getTitle() {
			return title;
		}
		
		public void setTitle(int titleResource) {
			this.title = getString(titleResource);
		}
		
		public void setTitle(final String title) {
			this.title = title;
		}
		
		protected abstract void onPreferenceClicked();
		
		public View getView() {
			// Inflates the basic row layout. A disabled row gets a grey title, but its summary
			// keeps the default colour.
			View view = (LinearLayout) LinearLayout.inflate(getActivity(), R.layout.custom_basic_preference, null);
			TextView titleTextView = (TextView) view.findViewById(R.id.custom_preference_title);
			titleTextView.setText(title);
			if (!enabled) {
				titleTextView.setTextColor(getResources().getColor(R.color.custom_preference_title_text_colour_disabled));
			}
			TextView summaryTextView = (TextView) view.findViewById(R.id.custom_preference_summary);
			summaryTextView.setText(summary);
			YellApplication.getApplication().setFontRecursive(view);
			return view;
		}
	}
	
	/**
	 * Row with a boolean state drawn with the platform checkbox images. The state lives only in
	 * this object and is reset from the model on each rebuild.
	 */
	abstract class CustomCheckBoxPreference<T> extends CustomPreference<T> {
		
		private boolean checked;
		
		public boolean isChecked() {
			return this.checked;
		}
		
		public void setChecked(boolean checked) {
			this.checked = checked;
		}
		
		
		public View getView() {
			View view = (LinearLayout) LinearLayout.inflate(getActivity(), R.layout.custom_checkbox_preference, null);
			TextView titleTextView = (TextView) view.findViewById(R.id.custom_preference_title);
			titleTextView.setText(title);
			if (!enabled) {
				titleTextView.setTextColor(getResources().getColor(R.color.custom_preference_title_text_colour_disabled));
			}
			ImageView checkBoxImage = (ImageView) view.findViewById(R.id.custom_preference_checkbox_image);
			boolean isChecked = isChecked();
			// Uses the platform's stock on and off checkbox images.
			int imageId = isChecked ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background;
			checkBoxImage.setImageResource(imageId);
			TextView summaryTextView = (TextView) view.findViewById(R.id.custom_preference_summary);
			summaryTextView.setText(summary);
			// While checked the summary is hidden; while unchecked it is shown in the disabled
			// grey.
			if (isChecked) {
				summaryTextView.setVisibility(View.GONE);
			} else {
				summaryTextView.setVisibility(View.VISIBLE);
				summaryTextView.setTextColor(getResources().getColor(R.color.custom_preference_title_text_colour_disabled));
			}
			YellApplication.getApplication().setFontRecursive(view);
			return view;
		}
	}
	
	
	/**
	 * One choice in a list row: a display label, the value it stands for and a selected flag. The
	 * int constructor resolves styled text from resources.
	 */
	class CustomListPreferenceItem<T> {
		
		protected final CharSequence displayName;
		protected final T value;
		protected boolean isSelected;
		
		public CustomListPreferenceItem(int displayNameResource, T value) {
			// Uses getText rather than getString, so any styling in the resource string is kept in
			// the label.
			this(getText(displayNameResource), value);
		}
				
		public CustomListPreferenceItem(final CharSequence displayName, T value) {
			this.displayName = displayName;
			this.value = value;
		}
		
		public void setSelected(boolean selected) {
			this.isSelected = selected;
		}
		
	}
	
	
	
	/**
	 * List row whose items are shown in a single choice dialog. Subclasses handle clicks by
	 * opening that dialog and handle choices in onPreferenceChange.
	 */
	abstract class CustomListPreference<T> extends CustomPreference<T> {
		
		private List<CustomListPreferenceItem<T>> items = new ArrayList<CustomListPreferenceItem<T>>();
		
		
		/**
		 * Returns the index of the first selected item, or -1 when none is selected. indexOf
		 * compares by identity here, since items do not override equals.
		 */
		private int getDefaultIndex() {
			for (CustomListPreferenceItem<T> item : items) {
				if (item.isSelected) {
					return items.indexOf(item);
				}
			}
			return -1;

		}
		
		public void addItem(CustomListPreferenceItem<T> value) {
			items.add(value);
		}
		
		/**
		 * Fills an array with the item labels, each at its list position, for the dialog's single
		 * choice entries.
		 */
		protected CharSequence[] getEntryValues() {
			CharSequence[] entryValues = new CharSequence[items.size()];
			for (CustomListPreferenceItem<T> item : items) {
				entryValues[items.indexOf(item)] = item.displayName;
			}
			return entryValues;
		}
		
		public CustomListPreferenceItem<T> getItem(int index) {
			return items.get(index);
		}
		
		public int getSize() {
			return items.size();
		}
		
		/**
		 * Compares by reference, so exactly the given item ends up selected and all others are
		 * cleared, even if two items hold equal values.
		 */
		protected void setSelected(CustomListPreferenceItem<T> definitiveItem) {
			for (CustomListPreferenceItem<T> item : items) {
				boolean isSelected = item == definitiveItem; 
				item.setSelected(isSelected);
			}
		}
		
		@Override
		public View getView() {
			// Inflates the list row layout. A disabled row gets a grey title, and the summary is
			// shown as is.
			View view = (LinearLayout) LinearLayout.inflate(getActivity(), R.layout.custom_list_preference, null);
			TextView titleTextView = (TextView) view.findViewById(R.id.custom_preference_title);
			titleTextView.setText(title);
			if (!enabled) {
				titleTextView.setTextColor(getResources().getColor(R.color.custom_preference_title_text_colour_disabled));
			}
			((TextView) view.findViewById(R.id.custom_preference_summary)).setText(summary);
			YellApplication.getApplication().setFontRecursive(view);
			return view;
		}
		
		protected abstract void onPreferenceChange(CustomListPreferenceItem<T> definitiveItem);
		
	}

}
