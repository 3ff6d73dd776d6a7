/*
 * Builds and holds the process-wide object graph: on start it creates configuration, settings,
 * analytics, networking and the data models, registers each in a static container, and exposes
 * them through static getters that look them up by class. Construction order matters because later
 * components take earlier ones as arguments or read them back from the container, and two pairs
 * are wired after construction to close cycles. It also decides release versus debug from the
 * signing certificate, builds the client description sent with requests, caches custom fonts and
 * applies them to view trees, and can ask the launcher for a home-screen shortcut.
 */
package com.dalvelio.launcher2;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvelio.android.common.net.ApiGateway;
import com.dalvelio.android.common.util.Logger;
import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.launcher2.models.AuthApiTokenModel;
import com.dalvelio.launcher2.models.AuthenticationModel;
import com.dalvelio.launcher2.models.FavouritesModel;
import com.dalvelio.launcher2.models.HistoryModel;
import com.dalvelio.launcher2.models.LocationModel;
import com.dalvelio.launcher2.models.MainModel;
import com.dalvelio.launcher2.models.MetricsModel;
import com.dalvelio.launcher2.models.RecentLocationProvider;
import com.dalvelio.launcher2.models.RefineFilterProvider;
import com.dalvelio.launcher2.models.ReviewsModel;
import com.dalvelio.launcher2.models.SavedBusinessesDataSource;
import com.dalvelio.launcher2.models.SavedQuickReviewsModel;
import com.dalvelio.launcher2.models.SearchModel;
import com.dalvelio.launcher2.models.SettingsModel;
import com.dalvelio.launcher2.models.ShortcutsDataSource;
import com.dalvelio.launcher2.models.ShortcutsModel;
import com.dalvelio.launcher2.models.SingleListingRequestModel;
import com.dalvelio.launcher2.models.TypingSuggestionsModel;
import com.dalvelio.launcher2.models.whitepages.SearchWhitePagesModel;
import com.dalvelio.launcher2.tracking.Analytics;
import com.dalvelio.launcher2.util.AppUtils;
import com.dalvelio.launcher2.util.ApplicationContainer;
import com.dalvelio.launcher2.util.Config;
import com.dalvelio.launcher2.util.Container;
import com.dalvelio.launcher2.util.GooglePlayUtils;
import com.dalvelio.launcher2.util.HandlerUtils;
import com.dalvelio.launcher2.util.SavedBusinessDataMigrator;
import com.dalvelio.ymaclient.ApplicationData;
import com.dalvelio.ymaclient.DeprecationCheckingApiGateway;
import com.dalvelio.ymaclient.DeprecationStatePersister;
import com.dalvelio.ymaclient.YMAClient;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class YellApplication extends Application {

	private static final String LOG_TAG = YellApplication.class.getName();

	private static Context appContext;
	/**
	 * Static and shared by every getter below; each getter only finds its component once
	 * initComponents has registered that class.
	 */
	private static Container container = new ApplicationContainer();
	/**
	 * Set by the splash activity when it is created, not by this class.
	 */
	private static boolean initialised = false;
	private static YellApplication instance;

	public final static String IS_DESKTOP_SHORTCUT = "isDesktopShortcut";

	public static Container getContainer() {
		return container;
	}

	public static Config getConfig() {
		return container.getComponent(Config.class);
	}
	
	public static SettingsModel getSettingsModel() {
		return container.getComponent(SettingsModel.class);
	}
	
	public static MainModel getMainModel() {
		return container.getComponent(MainModel.class);
	}

	public static LocationModel getLocationModel() {
		return container.getComponent(LocationModel.class);
	}

	public static SearchModel getSearchModel() {
		return container.getComponent(SearchModel.class);
	}

	public static SearchWhitePagesModel getSearchWhitePagesModel() {
		return container.getComponent(SearchWhitePagesModel.class);
	}

	public static SingleListingRequestModel getSingleListingRequestModel() {
		return container.getComponent(SingleListingRequestModel.class);
	}

	public static ReviewsModel getReviewsModel() {
		return container.getComponent(ReviewsModel.class);
	}

	public static AuthenticationModel getAuthenticationModel() {
		return container.getComponent(AuthenticationModel.class);
	}

	public static AuthApiTokenModel getAuthApiTokenModel() {
		return container.getComponent(AuthApiTokenModel.class);
	}
	
	public static HistoryModel getHistoryModel() {
		return container.getComponent(HistoryModel.class);
	}
	
	public static FavouritesModel getFavouritesModel() {
		return container.getComponent(FavouritesModel.class);
	}

	public static Analytics getAnalytics() {
		return container.getComponent(Analytics.class);
	}

	public static ApplicationData getApplicationData() {
		return container.getComponent(ApplicationData.class);
	}

	public static GooglePlayUtils getGooglePlayUtils() {
        return container.getComponent(GooglePlayUtils.class);
    }

	/**
	 * Callers asking for the plain gateway type get the deprecation-checking instance, the only
	 * gateway registered.
	 */
	public static ApiGateway getApiGateway() {
		return container.getComponent(DeprecationCheckingApiGateway.class);
	}

	public static MetricsModel getMetricsModel() {
		return container.getComponent(MetricsModel.class);
	}

	public static ShortcutsModel getShortcutsModel() {
		return container.getComponent(ShortcutsModel.class);
	}

    public static TypingSuggestionsModel getTypingSuggestionsModel() {
        return container.getComponent(TypingSuggestionsModel.class);
    }

    public static RecentLocationProvider getRecentLocationProvider() {
        return container.getComponent(RecentLocationProvider.class);
    }

    public static RefineFilterProvider getRefineFilterProvider() {
        return container.getComponent(RefineFilterProvider.class);
    }

	public static Context getAppContext() {
		return appContext;
	}

	public static boolean isAppInitialised() {
		return initialised;
	}

	public static void setAppInitialised() {
		initialised = true;
	}

	/**
	 * Reads the flag computed once in createApplicationData from the screen size class.
	 */
	public static boolean isTablet() {
		return getApplicationData().isTablet();
	}

	/**
	 * Null until initComponents has finished, since the instance is stored as its last step.
	 */
	public static YellApplication getApplication() {
		return instance;
	}


	@Override
	public void onCreate() {

		// Installed before anything else so a crash during component setup is still logged; it
		// closes the logger, then hands the throwable to the default handler so the normal crash
		// handling still runs.
		Thread.currentThread().setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(final Thread t, final Throwable e) {
				Logger.error(LOG_TAG, "uncaught exception", e);
				Logger.close();
				Thread.getDefaultUncaughtExceptionHandler().uncaughtException(t, e);
			}
		});

		super.onCreate();

		initComponents();
	}

	private void initComponents() {
		boolean isReleaseBuild = isReleaseBuild();

		// Config is registered first because createApplicationData reads it back through
		// getConfig().
		Config config = new Config(this, isReleaseBuild);
		container.registerInstance(Config.class, config);

		final SettingsModel settingsModel = new SettingsModel(getApplicationContext(), config);
		container.registerInstance(SettingsModel.class, settingsModel);

		// Debug builds always log; release builds log only when the setting is on.
		boolean loggingOn = !isReleaseBuild || settingsModel.isLoggingEnabled();
		Logger.enableLogging(loggingOn);

		// Before Gingerbread, HTTP keep-alive is turned off for the whole process.
		if (!AppUtils.hasGingerbread()) {
			System.setProperty("http.keepAlive", "false");
		}

		HandlerUtils.loadHandler();
		// Set before MainModel is built, since its constructor receives getAppContext().
		appContext = getApplicationContext();

		if (!isReleaseBuild) {
			Toast.makeText(this, "DEBUG BUILD", Toast.LENGTH_LONG).show();
		}

		ApplicationData appData;
		// If an ApplicationData is already registered, it is reused with a warning rather than
		// replaced.
		if (container.isRegistered(ApplicationData.class)) {
			Logger.warn(LOG_TAG, "ApplicationData has already been initialised!");
			appData = container.getComponent(ApplicationData.class);
		} else {
			appData = createApplicationData();
			container.registerInstance(ApplicationData.class, appData);
		}
		
		LocationModel locationModel = new LocationModel(getApplicationContext());
		container.registerInstance(LocationModel.class, locationModel);

		// Analytics needs the location model and the location model needs analytics, so the
		// location model is built first and given analytics afterwards; the same pattern wires the
		// API gateway into it below.
		Analytics analytics = new Analytics(this, appData, settingsModel, locationModel, config);
		container.registerInstance(Analytics.class, analytics);
		locationModel.setAnalytics(analytics);

		// Created here because the gateway needs it, but registered only after the gateway has
		// been set on it.
		MainModel mainModel = new MainModel(getAppContext(), analytics);

		// The shared client is set up with the current environment, the client description and the
		// current auth account before any gateway or model is built.
		YMAClient.getInstance().init(
				settingsModel.getCurrentEnvironment(),
				appData,
				settingsModel.getCurrentAuthAccount());

		// Lets the gateway read and store the last deprecation status and the time of the last
		// check through the settings model.
		DeprecationStatePersister deprecationStatePersister = new DeprecationStatePersister() {
			@Override
			public String retrieveApplicationDeprecationStatus() {
				return settingsModel.getAppControlPreviousStatus();
			}

			@Override
			public long retrieveMillisOfLastDeprecationCheck() {
				return settingsModel.getAppControlLastChecked();
			}

			@Override
			public void storeApplicationDeprecationStatus(String status) {
				settingsModel.setAppControlPreviousStatus(status);
			}

			@Override
			public void storeMillisOfLastDeprecationCheck(long millis) {
				settingsModel.setAppControlLastChecked(millis);
			}
		};

		DeprecationCheckingApiGateway apiGateway = new DeprecationCheckingApiGateway(
				new ApiGateway.HttpRequesterFactoryImpl(), deprecationStatePersister, mainModel);
		container.registerInstance(DeprecationCheckingApiGateway.class, apiGateway);
		locationModel.setApiGateway(apiGateway);

		mainModel.setDeprecationCheckingApiGateway(apiGateway);
		container.registerInstance(MainModel.class, mainModel);

		MetricsModel metricsModel = new MetricsModel();
		container.registerInstance(MetricsModel.class, metricsModel);

		SearchModel searchModel = new SearchModel(locationModel, apiGateway, analytics, metricsModel);
		container.registerInstance(SearchModel.class, searchModel);

		SearchWhitePagesModel searchWhitePagesModel = new SearchWhitePagesModel(locationModel, apiGateway, analytics, metricsModel);
		container.registerInstance(SearchWhitePagesModel.class, searchWhitePagesModel);

		ReviewsModel reviewsModel = new ReviewsModel(apiGateway, analytics);
		container.registerInstance(ReviewsModel.class, reviewsModel);

		SavedBusinessesDataSource savedBusinessDataSource = new SavedBusinessesDataSource(this);
		container.registerInstance(SavedBusinessesDataSource.class, savedBusinessDataSource);

		SavedQuickReviewsModel savedQuickReviewsModel = new SavedQuickReviewsModel(this);
		container.registerInstance(SavedQuickReviewsModel.class, savedQuickReviewsModel);

		AuthenticationModel authenticationModel = new AuthenticationModel(getApplicationContext(), apiGateway);
		container.registerInstance(AuthenticationModel.class, authenticationModel);

		AuthApiTokenModel authApiTokenModel = new AuthApiTokenModel(getApplicationContext(), apiGateway);
		container.registerInstance(AuthApiTokenModel.class, authApiTokenModel);

		HistoryModel historyModel = new HistoryModel(savedBusinessDataSource);
		container.registerInstance(HistoryModel.class, historyModel);
		
		FavouritesModel favouritesModel = new FavouritesModel(savedBusinessDataSource);
		container.registerInstance(FavouritesModel.class, favouritesModel);
		
		SingleListingRequestModel requestModel = new SingleListingRequestModel(apiGateway, historyModel, favouritesModel);
		container.registerInstance(SingleListingRequestModel.class, requestModel);
		
		RecentLocationProvider recentLocationProvider = new RecentLocationProvider();
		container.registerInstance(RecentLocationProvider.class, recentLocationProvider);

        RefineFilterProvider refineFilterProvider = new RefineFilterProvider();
        container.registerInstance(RefineFilterProvider.class, refineFilterProvider);

		TypingSuggestionsModel typingSuggestionsModel = new TypingSuggestionsModel(this);
		container.registerInstance(TypingSuggestionsModel.class, typingSuggestionsModel);

		container.registerInstance(GooglePlayUtils.class, new GooglePlayUtils());

		// Migrate saved data if required
		if (config.getGeoCcTld().equals("uk")) {
			// Saved-business migration runs only when the configured country code top-level domain
			// is "uk", and only after the saved-business data source exists.
			SavedBusinessDataMigrator managedBusinessMigrator = new SavedBusinessDataMigrator(appContext, savedBusinessDataSource);
			managedBusinessMigrator.migrateData();
		}

		ShortcutsDataSource shortcutsDataSource = new ShortcutsDataSource(this);
		ShortcutsModel shortcutsModel = new ShortcutsModel(shortcutsDataSource, analytics);
		container.registerInstance(ShortcutsModel.class, shortcutsModel);

		instance = this;
	}

	/**
	 * Returns true only when the first signing certificate, read as UTF-8 text, lacks the "Android
	 * Debug" marker; no signatures or an unknown package give false, so such cases count as debug.
	 */
	private boolean isReleaseBuild() {
		boolean result = false;

		try {
			String signature = "";
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (pinfo.signatures.length > 0) {
				try {
					signature = new String(pinfo.signatures[0].toByteArray(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					Logger.error(LOG_TAG, "No UTF-8!", e);
				}
				if (signature.contains("Android Debug")) {
					result = false;
				} else {
					result = true;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error(LOG_TAG, "Could not identify if release or debug build!", e);
		}

		return result;
	}

	/**
	 * Falls back to "-" when the package manager cannot find this package.
	 */
	public String getVersionName() {
		String versionName;

		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error(LOG_TAG, "Could not retrieve versionName", e);
			versionName = "-";
		}

		return versionName;
	}

	private ApplicationData createApplicationData() {
		String appId = "YellSearch";
		String appVersion = getVersionName();
		String distribChannel = "Android_Market";
		String platformName = "Android";
		String platformVersion = Build.VERSION.SDK_INT + "";
		String deviceName = Build.DEVICE;
		String deviceId = getDeviceId_2();
		int screenLayout = getResources().getConfiguration().screenLayout;
		// Size bits of screenLayout at or above large mark a tablet: a large (3) or extra-large
		// (4) screen gives true, a normal (2) one false.
		boolean isTablet = (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		String countryId = getConfig().getUserAgentId();
		Integer mobileReviewCountryId = getConfig().getReviewsCountryId();

		return new ApplicationData(appId, appVersion, distribChannel, platformName, platformVersion, deviceName, deviceId, isTablet, countryId, mobileReviewCountryId);
	}

	@Override
	public void onTerminate() {
		// Logs termination and closes the logger before the platform's own handling.
		Logger.info(LOG_TAG, "Terminated");
		Logger.close();

		super.onTerminate();
	}

	@Override
	public void onLowMemory() {
		Logger.info(LOG_TAG, "Low Memory");

		// Asks for a garbage collection, flushes pending log output and empties the typing
		// suggestions cache before the platform handling.
		System.gc();
		Logger.flush();
		getTypingSuggestionsModel().cleanSuggestionsCache();
		super.onLowMemory();
	}

    /**
     * Keyed by asset path, so each font file is loaded from assets once and reused by later calls.
     */
    private Map<String, Typeface> typefaceCache = new HashMap<String, Typeface>();

    public Typeface getTypeface(final int style) {
        final String assetPath = fontAssetPath(style);

        Typeface result = typefaceCache.get(assetPath);
        if (result == null) {
            result = Typeface.createFromAsset(getAssets(), assetPath);
            typefaceCache.put(assetPath, result);
        }

        return result;
    }

    private String fontAssetPath(final int style) {
        String result;

        // Only BOLD maps to the bold file; NORMAL and every other style, such as ITALIC or
        // BOLD_ITALIC, fall to the regular file.
        switch (style) {
            case Typeface.BOLD:
                result = "fonts/RobotoCondensed-Bold.ttf";
                break;

            default:
            case Typeface.NORMAL:
                result = "fonts/RobotoCondensed-Regular.ttf";
                break;
        }

        return result;
    }

    /**
     * Applies the font to a TextView or walks every child of a ViewGroup depth-first; other views
     * are left alone.
     */
    public void setFontRecursive(final View v) {
        if (v instanceof TextView) {
            setFont((TextView)v);
        } else if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup)v;
            for (int index = 0; index < group.getChildCount(); index++) {
                setFontRecursive(group.getChildAt(index));
            }
        }
    }

    public void setFont(final TextView tv) {
        // Keeps the view's current style so bold text stays bold; a view with no typeface is
        // treated as normal.
        final int style = tv.getTypeface() != null ? tv.getTypeface().getStyle() : Typeface.NORMAL;
        final Typeface tf = getTypeface(style);
        tv.setTypeface(tf);
    }

    /**
     * Wraps a launch intent for the splash activity, marked with IS_DESKTOP_SHORTCUT, in an
     * install-shortcut broadcast carrying the app name and icon.
     */
    public void createDesktopShortcut(){
        // Create the Intent used to launch the Activity
        Intent shortcutIntent = new Intent();
        shortcutIntent.setClassName("com.dalvelio.launcher2", ".MainActivity");
        // NEW_TASK lets the shortcut start the activity from outside any task; CLEAR_TOP brings an
        // existing instance forward by removing activities above it.
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        shortcutIntent.putExtra(IS_DESKTOP_SHORTCUT, true);

        // Then, set up the install request wrapping the launch intent
        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        Bitmap icon = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.yell_icon);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);

        // Now, broadcast the request to the launcher
        intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        sendBroadcast(intent);
    }

    /**
     * Prefers the secure ANDROID_ID; if that is blank it asks the telephony service for the device
     * id, and if that is blank too it returns "unknown".
     */
    public String getDeviceId_2(){
        String deviceId_2 = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (StringUtils.isBlank(deviceId_2)){
            TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            deviceId_2 = tm.getDeviceId();
        }
        if (StringUtils.isBlank(deviceId_2)){
            deviceId_2 = "unknown";
        }

        return deviceId_2;
    }
}
