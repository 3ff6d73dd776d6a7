/*
 * Base for the drawer-based screens. Its final onCreate first checks that the app is initialised,
 * otherwise restarting at MainActivity and finishing; when it is, it builds the shared layout,
 * toolbar and navigation drawer, runs the onCreateAppInitialised hook for subclass content, then
 * finds the header name and email views. Drawer taps go through goTo, which records analytics and
 * either runs an action (login, logout, share, rate) or launches the item's activity. Lifecycle
 * callbacks keep the shared models informed, and onResume refreshes the drawer header from the
 * login state.
 */
package com.dalvelio.launcher2.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvelio.android.common.util.Logger;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.auth.AuthLoginActivity;
import com.dalvelio.launcher2.auth.AuthUpdateActivity;
import com.dalvelio.launcher2.models.AuthenticationModel;
import com.dalvelio.launcher2.models.CompassModel;
import com.dalvelio.launcher2.models.ListingProvider;
import com.dalvelio.launcher2.models.NavDrawerItemModel;
import com.dalvelio.launcher2.tracking.Analytics;
import com.dalvelio.launcher2.util.AppUtils;
import com.dalvelio.ymaclient.datamodel.YMAReviewUser;

/**
 * The common superclass for the main activities in this application. It sets up the toolbar and
 * the navigation drawer and handles the state shared by all of them.
 */
public abstract class YellActivity extends AppCompatActivity {

    private NavigationView navigationView;

    private TextView userNameView;

    private TextView userEmailView;

    /**
     * Drawer entries, each pairing a target activity with its drawer item model. The class is null
     * for RATE, SHARE, LOGIN and LOGOUT, which goTo handles as actions; OTHER has no drawer model
     * and is the default result of currentSideMenuItem.
     */
    public enum SideMenuItem {

        HOME(HomeActivity.class, new NavDrawerItemModel(R.string.nav_drawer_menu_home,
                R.drawable.nav_drawer_menu_home, 0, null, true)),
        FAVOURITES(HistoryFavouritesActivity.class, new NavDrawerItemModel(
                R.string.nav_drawer_menu_favourites, R.drawable.nav_drawer_menu_favourites, 0,
                null, true)),
        SETTINGS(SettingsActivity.class, new NavDrawerItemModel(R.string.nav_drawer_menu_settings,
                R.drawable.nav_drawer_menu_settings, 1, null, true)),
        FAQ(FaqActivity.class, new NavDrawerItemModel(R.string.nav_drawer_menu_faq,
                R.drawable.nav_drawer_menu_faq, 1, null, true)),
        RATE(null, new NavDrawerItemModel(R.string.nav_drawer_menu_rate,
                R.drawable.nav_drawer_menu_rate, 1, null, true)),
        SHARE(null, new NavDrawerItemModel(R.string.nav_drawer_menu_share,
                R.drawable.nav_drawer_menu_share, 1, null, true)),
        ABOUT(AboutActivity.class, new NavDrawerItemModel(R.string.nav_drawer_menu_about,
                R.drawable.nav_drawer_menu_about, 1, null, true)),
        LOGIN(null, new NavDrawerItemModel(R.string.nav_drawer_menu_login,
                R.drawable.nav_drawer_menu_in, 1, null, true)),
        ACCOUNT(AuthUpdateActivity.class, new NavDrawerItemModel(R.string.nav_drawer_menu_my_account,
                R.drawable.nav_drawer_menu_user, 1, null, true)),
        LOGOUT(null, new NavDrawerItemModel(R.string.nav_drawer_menu_logout,
                R.drawable.nav_drawer_menu_exit, 1, null, true)),
        OTHER(YellActivity.class, null);

        private final Class<? extends Activity> activityClass;
        private final NavDrawerItemModel navDrawerItem;

        private SideMenuItem(final Class<? extends Activity> activityClass,
                final NavDrawerItemModel navDrawerItem) {
            this.activityClass = activityClass;
            this.navDrawerItem = navDrawerItem;
        }

        public Class<? extends Activity> getActivityClass() {
            return activityClass;
        }

        /**
         * Looks the item up by declaration order: find(0) is HOME and find(2) is SETTINGS. A
         * position outside 0 to 10 throws ArrayIndexOutOfBoundsException, and reordering the
         * constants changes the mapping.
         */
        public static SideMenuItem find(final int position) {
            return SideMenuItem.values()[position];
        }
    }

    /**
     * Static, so one analytics instance is shared by every screen.
     */
    private static final Analytics analytics = YellApplication.getAnalytics();
    private final String logTag = YellActivity.class.getName();
    private DrawerLayout drawerLayout;
    /**
     * Changed only by the drawer toggle callbacks; onBackPressed reads it through isNavDrawerOpen.
     */
    private boolean navDrawerOpen = false;
    protected ActionBarDrawerToggle drawerToggle;
    private final AuthenticationModel authenticationModel = YellApplication
            .getAuthenticationModel();

    /**
     * Final so no subclass can skip the initialisation check; subclasses add their setup through
     * onCreateAppInitialised instead.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Make sure the app has been initialised before the activity
        // is allowed to continue.
        if (!YellApplication.isAppInitialised()) {
            Logger.info(logTag,
                    "Trying to restore activity without initialised app. Finishing activity and restarting app.");
            // The restart is started before finishing so the new MainActivity task comes up as
            // this screen closes.
            restartApp();
            finish();
        } else {
            setContentView(R.layout.yell_activity);
            configureToolbar();
            setupDrawer();

            // The hook runs after the toolbar and drawer exist, so subclasses can call
            // inflateContent, which needs content_layout, and can use getSupportActionBar.
            onCreateAppInitialised(savedInstanceState);

            // The header views must be found here because onResume's updateNavHeader writes to
            // them.
            userNameView = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txtViewName);
            userEmailView = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txtViewEmail);
        }
    }

    private void configureToolbar() {
        // Assigning the toolbar object to the view
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // The drawer icon stands in the up position; its taps reach drawerToggle through
        // onOptionsItemSelected.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_drawer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.app_name_toolbar);
    }

    private void setupDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);

        // Setting Navigation View Item Selected Listener to handle the item click of the
        // navigation menu
        setupDrawerToggle();
        setNavigationListener(navigationView);
    }

    private void setNavigationListener(final NavigationView navigationView) {
        // Maps each menu id to its SideMenuItem and closes the drawer after any tap, unknown ids
        // included; returning true marks the item as selected.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.nav_home:
                        goTo(SideMenuItem.HOME);
                        break;
                    case R.id.nav_favourites:
                        goTo(SideMenuItem.FAVOURITES);
                        break;
                    case R.id.nav_settings:
                        goTo(SideMenuItem.SETTINGS);
                        break;
                    case R.id.nav_faq:
                        goTo(SideMenuItem.FAQ);
                        break;
                    case R.id.nav_rate:
                        goTo(SideMenuItem.RATE);
                        break;
                    case R.id.nav_share:
                        goTo(SideMenuItem.SHARE);
                        break;
                    case R.id.nav_about:
                        goTo(SideMenuItem.ABOUT);
                        break;
                    case R.id.nav_login:
                        goTo(SideMenuItem.LOGIN);
                        break;
                    case R.id.nav_my_account:
                        goTo(SideMenuItem.ACCOUNT);
                        break;
                    case R.id.nav_logout:
                        goTo(SideMenuItem.LOGOUT);
                        break;
                    default:
                        break;
                }

                closeNavDrawer();

                return true;
            }
        });
    }

    private void setupDrawerToggle() {
        // Tracks whether the drawer is open for back handling and records an analytics event each
        // time it opens.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                R.string.drawer_open, R.string.drawer_close) {


            @Override
            public void onDrawerClosed(View drawerView) {
                navDrawerOpen = false;
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                navDrawerOpen = true;
                analytics.navDrawerShown();
            }
        };

        // This is necessary to change the icon of the Drawer Toggle upon state change.
        drawerLayout.setDrawerListener(drawerToggle);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only a second press leaves the screen.
        if (isNavDrawerOpen()) {
            closeNavDrawer();
        } else {
            super.onBackPressed();
        }
    }

    protected void closeNavDrawer() {
        // drawerLayout is null when onCreate took the restart path.
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Subclasses should override this method to extend functionality of onCreate. This method
     * should only be called when if the app framework has been initialised.
     *
     * @param savedInstanceState
     */
    protected void onCreateAppInitialised(final Bundle savedInstanceState) {
    }

    /**
     * Subclasses return their own entry so that goTo ignores taps on the screen already shown.
     */
    protected SideMenuItem currentSideMenuItem() {
        return SideMenuItem.OTHER;
    }

    /**
     * Call this to restores the activity to the top level activity in the stack.
     */
    private void restartApp() {
        Intent intent = new Intent(this,
                com.dalvelio.launcher2.MainActivity.class);
        // With NEW_TASK, CLEAR_TOP brings MainActivity forward and drops any activities above it
        // rather than stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void setContentView(final int layoutResID) {
        // Applies the app fonts to the whole tree inflated here; views added later through
        // inflateContent get their fonts separately.
        super.setContentView(layoutResID);
        // Make sure all the fonts are set correctly.
        YellApplication.getApplication().setFontRecursive(findViewById(android.R.id.content));
    }

    public void inflateContent(int contentLayoutId){
        FrameLayout contentLayout = (FrameLayout)findViewById(R.id.content_layout);
        // lays the content out below the app bar.
        ((CoordinatorLayout.LayoutParams) contentLayout.getLayoutParams()).setBehavior(new AppBarLayout.ScrollingViewBehavior());

        // Inflating with the parent but without attaching gives the view FrameLayout layout
        // params; it is added only after its fonts are set.
        View contentView = getLayoutInflater().inflate(contentLayoutId, contentLayout, false);
        YellApplication.getApplication().setFontRecursive(contentView);
        contentLayout.addView(contentView);
    }

    /**
     * Unlike inflateContent this sets no scrolling behaviour, so the content is not pushed below
     * the app bar.
     */
    protected void inflateContentHome(int contentLayoutId){
        FrameLayout contentLayout = (FrameLayout)findViewById(R.id.content_layout);
        View contentView = getLayoutInflater().inflate(contentLayoutId, contentLayout, false);
        YellApplication.getApplication().setFontRecursive(contentView);
        contentLayout.addView(contentView);
    }


    protected void goTo(SideMenuItem choice){
        // Choosing the screen already shown does nothing; the drawer listener still closes the
        // drawer.
        if (choice != currentSideMenuItem()) {

            // Each branch records its analytics event before acting. LOGIN records nothing here,
            // and LOGOUT records its event in its callbacks.
            switch (choice) {
                case LOGIN:
                    login();
                    break;
                case LOGOUT:
                    logout();
                    break;
                case SHARE:
                    analytics.navDrawerOnClickShareApp();
                    shareApp();
                    break;
                case RATE:
                    analytics.navDrawerOnClickRateApp();
                    rateApp();
                    break;
                case FAVOURITES:
                    analytics.navDrawerOnClickShortlist();
                    openFavourites(choice);
                    break;
                case FAQ:
                    analytics.navDrawerOnClickFaq();
                    openSideMenuItem(choice);
                    break;
                case HOME:
                    analytics.navDrawerOnClickHome();
                    openSideMenuItem(choice);
                    break;
                case SETTINGS:
                    analytics.navDrawerOnClickSettings();
                    openSideMenuItem(choice);
                    break;
                case ABOUT:
                    analytics.navDrawerOnClickAbout();
                    openSideMenuItem(choice);
                    break;
                case ACCOUNT:
                    analytics.navDrawerOnClickAccount();
                    openSideMenuItem(choice);
                    break;
                default:
                    openSideMenuItem(choice);
                    break;
            }
        }
    }

    /**
     * Two asynchronous steps, fetching an access token and then logging out with it. The header is
     * refreshed on every outcome, so the drawer shows whatever state the model ends in.
     */
    protected void logout() {
        authenticationModel.fetchAccessToken(new AuthenticationModel.AccessTokenCallback() {

            @Override
            public void response(final String accessToken) {

                authenticationModel.logout(accessToken, new AuthenticationModel.AuthUserCallback() {

                    @Override
                    public void userAuthenticated(final boolean success) {
                        if (!success) {
                            Logger.debug(logTag, "Logout ok.");
                        }
                        analytics.yellReviewsLogoutSucceed();
                        updateNavHeader();

                    }
                });
            }

            @Override
            public void error(final String errorMessage) {
                Logger.error(logTag, "Logout failed: " + errorMessage);
                analytics.yellReviewsLogoutFailed();
                updateNavHeader();
            }
        });
    }

    protected void login() {
        final Intent loginIntent = new Intent(getApplicationContext(), AuthLoginActivity.class);
        // The login screen's result comes back through onActivityResult with request code 1.
        startActivityForResult(loginIntent, 1);
    }

    private void updateNavHeader() {
        YMAReviewUser user = YellApplication.getAuthenticationModel().getLoggedUser();
        // Requires both the flag and a user, so user is non-null wherever its fields are read
        // below.
        boolean isAuthenticated = YellApplication.getAuthenticationModel().isAuthenticated() && user != null;

        userNameView.setText(isAuthenticated ? user.getFirstname() : "");
        userNameView.setVisibility(isAuthenticated ? View.VISIBLE : View.GONE);

        userEmailView.setText(isAuthenticated ? user.getEmail() : "");
        userEmailView.setVisibility(isAuthenticated ? View.VISIBLE : View.GONE);

        //show login if not authenticated AND if the Review feature is enabled
        navigationView.getMenu().findItem(R.id.nav_my_account).setVisible(isAuthenticated);
        // The account item shows only when logged in; login shows only when logged out and reviews
        // are enabled. With reviews off and no user, both are hidden.
        navigationView.getMenu().findItem(R.id.nav_login).setVisible(!isAuthenticated && YellApplication.getSettingsModel().isReviewEnabled());
    }

    private void shareApp() {
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent
                .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_application_subject));
        shareIntent.putExtra(
                Intent.EXTRA_TEXT,
                AppUtils.formatString(R.string.share_application_body,
                        new Object[]{YellApplication.getConfig().getShareApplicationUrl()}));
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The chooser makes the user pick a target app each time.
        startActivity(Intent.createChooser(shareIntent,
                getString(R.string.share_application_title)));
    }

    private void rateApp() {
        try {
            final Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse(YellApplication.getConfig().getMarketUrl()));
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(marketIntent);
        } catch (final Exception e) {
            Toast.makeText(this, R.string.rate_application_error, Toast.LENGTH_LONG).show();
        }
    }

    private void openFavourites(final SideMenuItem sideMenuItem) {
        final Bundle extras = new Bundle();
        // The favourites screen is told through "provider_type" to list favourites.
        extras.putSerializable("provider_type", ListingProvider.Type.FAVOURITES);
        launchSideMenuItem(sideMenuItem, extras);
    }

    private void openSideMenuItem(final SideMenuItem sideMenuItem) {
        launchSideMenuItem(sideMenuItem, null);
    }

    private void launchSideMenuItem(final SideMenuItem sideMenuItem, final Bundle extras) {
        // Every item goTo sends here has a class set; the items with a null class go to their own
        // branches instead.
        final Intent menuItemIntent = new Intent(this, sideMenuItem.getActivityClass());
        if (extras != null) {
            menuItemIntent.putExtras(extras);
        }
        // If the target activity is already in the task, the activities above it are cleared
        // rather than a duplicate being stacked.
        menuItemIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(menuItemIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug(logTag, "onDestroy calling garbage collector");
        // Asks the runtime for a collection each time a screen is destroyed.
        System.gc();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with activityStopped in onStop, so the main model hears about every start and
        // stop.
        YellApplication.getMainModel().activityStarted();
    }

    @Override
    protected void onResume() {
        super.onResume();
        analytics.lifecycleStartActivity(this);
        YellApplication.getMainModel().setCurrentActivity(this);
        // Location and compass run only while the screen is in the foreground; onPause stops both.
        YellApplication.getLocationModel().startLocationUpdates(this);
        CompassModel.getInstance().startCompass();

        // Refreshed on each resume so a login or logout done elsewhere, such as on the login
        // screen, is shown in the drawer.
        updateNavHeader();
    }

    @Override
    protected void onPause() {
        super.onPause();
        analytics.lifecycleStopActivity(this);
        YellApplication.getLocationModel().stopLocationUpdates(this);
        CompassModel.getInstance().stopCompass();

    }

    @Override
    protected void onStop() {
        super.onStop();
        YellApplication.getMainModel().activityStopped();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Taps on the home icon open or close the drawer here before other menu handling runs.
        if (drawerToggle.onOptionsItemSelected(item))
            return true;

        // Handle your other action bar items...
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is recorded before the default handling, which goes on to
            // onBackPressed.
            analytics.onClickBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Reflects the last drawer callback, not the drawer's live position.
     */
    public boolean isNavDrawerOpen() {
        return navDrawerOpen;
    }



}
