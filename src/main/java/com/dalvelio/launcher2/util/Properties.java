package com.dalvelio.launcher2.util;

/**
 * Global application properties.
 */
public final class Properties
{

    /**
     * Bullet point, black colour.
     */
    public static final String BLACK_BULLET_POINT = "•";

    /**
     * Bullet point, yellow colour.
     */
    public static final String YELLOW_BULLET_POINT = "<font color='#fed52b'>•</font>";

    /**
     * Bullet point, light blue colour.
     */
    public static final String BLUE_BULLET_POINT = "<font color='#3aafe7'>•</font>";

    /**
     * The FAQ URL.
     */
    public static final String FAQ_URL = "faq";

    /**
     * The terms URL.
     */
    public static final String TERMS_URL = "terms";

    /**
     * The privacy URL.
     */
    public static final String PRIVACY_URL = "privacy";

    /**
     * Google map URL.
     */
    public static final String GOOGLE_MAP_URL = "http://maps.google.com/maps";

    /**
     * Blocked by assassin data - page URL.
     */
    public static final String BLOCKED_BY_ASSASSIN_PAGE = "http://m.api.directory.example/blocked.php?id={0}";

    /**
     * Keyword that activates test mode.
     */
    public static final String TEST_MODE_ACTIVATION_KEYWORD = "(&qa&)";

    /**
     * The keyword used in test mode to hide credits details.
     */
    public static final String TEST_CREDIT_HIDDEN = "(&los7magnificos&)";

    /**
     * Number of days for an ongoing deal.
     */
    public static final int DAYS_FOR_ONGOING_DEAL = 90;

    /**
     * During the deal details opening and closing, specifies the duration of the animation.
     */
    public static final int DEAL_DETAILS_ANIMATION_DURATION = 300;

    /**
     * During the map opening of closing, specifies the duration of the popup animation.
     */
    public static final int MAP_POPUP_ANIMATION_DURATION = 350;

    /**
     * Denominator of available memory, for cache purpouses
     * this is the fraction of the total available memory, that the image cache is allowed to hold.
     */
    public static final int AVAILABLE_MEMORY_DENOMINATOR_FOR_CACHE = 8;

    /**
     * Distribution channel.
     */
    public static final String DISTRIBUTION_CHANNEL = "Android_Market";

    /**
     * The max size of a paginated search result.
     */
    public static final int SEARCH_PAGE_MAX_SIZE = 99;

    /**
     * Favourites list size.
     */
    public static final int FAVOURITE_LIST_SIZE = 25;

    /**
     * History length.
     */
    public static final int HISTORY_LIST_SIZE = 50;

    /**
     * Threshold used to decide whether the current location should be shown along with a business.
     */
    public static final int SHOW_CURRENT_LOCATION_WITH_BUSINESS_THRESHOLD = 5000;

    /**
     * After this amount of millisecond of no search activity, the search session is going to be reset.
     */
    public static final int RESET_SEARCH_SESSION_INTERVAL = 1800000; /* 30 minutes. */

    /**
     * Simple object, do nothing.
     */
    private Properties()
    {
        /* DO NOTHING. */
    }

}
