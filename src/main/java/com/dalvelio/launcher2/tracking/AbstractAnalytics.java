package com.dalvelio.launcher2.tracking;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.dalvelio.android.common.util.Logger;
import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.launcher2.models.SettingsModel;
import com.dalvelio.launcher2.util.BizListingUtils;
import com.dalvelio.launcher2.util.Config;
import com.dalvelio.launcher2.util.HttpUtils;
import com.dalvelio.ymaclient.ApplicationData;
import com.dalvelio.ymaclient.datamodel.YMAListing;
import com.dalvelio.ymaclient.datamodel.YMAListingUserTracking;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Sends page views, links and events as hits to the analytics server of the config:
 * GET http://{server}/b/ss/{report suite}/0?pageName=..&pe=lnk_o&pev2=..&c{N}=..&v{N}=..&events=..
 * &products=..&cc={currency}. Dev mode uses the dev report suite.
 */
public abstract class AbstractAnalytics {

	private static final String LOG_TAG = AbstractAnalytics.class.getName();
	private static final int CONNECTION_TIMEOUT = 10000;
	private static final int MAX_RETRIES = 2;
	/**
	 * A return to the foreground after this long in the background counts as a new launch.
	 */
	private static final long SESSION_TIMEOUT = 5 * 60 * 1000;

	private final Config config;
	private boolean devMode;
	private int resumedActivities;
	private long backgroundSince;

	/**
	 * Name of the screen shown last; popups and the drawer are tracked under it.
	 */
	protected String currentScreen;
	/**
	 * Suffix of the current screen's part (e.g. "/favourites") for detail, call and route links.
	 */
	protected String currentLink;

	protected AbstractAnalytics( Application context,
	                             ApplicationData applicationData,
	                             SettingsModel settingsModel,
	                             Config config ) {

		this.config = config;
		this.devMode = settingsModel.isAnalyticsDevModeEnabled();
	}

	/**
	 * A new screen drops the part suffix of the previous one.
	 */
	protected void setCurrentScreen( String screen ) {

		currentScreen = screen;
		currentLink = null;
	}

	public synchronized void setDevMode( boolean devMode ) {

		this.devMode = devMode;
	}

	/**
	 * Activities report their resume here. The first one after a start, or after more than
	 * SESSION_TIMEOUT in the background, tracks a launch.
	 */
	public synchronized void lifecycleStartActivity( Activity activity ) {

		if ( resumedActivities == 0 && (backgroundSince == 0 || System.currentTimeMillis() - backgroundSince > SESSION_TIMEOUT) ) {
			new LinkTracker( "lifecycle/launch" ).track();
		}
		resumedActivities++;
	}

	public synchronized void lifecycleStopActivity( Activity activity ) {

		if ( resumedActivities > 0 && --resumedActivities == 0 ) {
			backgroundSince = System.currentTimeMillis();
		}
	}

	/**
	 * Builds the hit URL from the ordered parameters, skipping null values, and sends it in the
	 * background.
	 */
	private void send( Map<String, String> params ) {

		String reportSuite;
		synchronized ( this ) {
			reportSuite = devMode ? config.getOmnitureDevReportSuite() : config.getOmnitureReportSuite();
		}
		StringBuilder url = new StringBuilder( "http://" ).append( config.getOmnitureServer() ).
			append( "/b/ss/" ).append( encode( reportSuite ) ).append( "/0" );
		char separator = '?';
		for ( Map.Entry<String, String> param : params.entrySet() ) {
			if ( param.getValue() != null ) {
				url.append( separator ).append( encode( param.getKey() ) ).append( '=' ).append( encode( param.getValue() ) );
				separator = '&';
			}
		}
		try {
			Logger.debug( LOG_TAG, "Hit: " + url );
			HttpUtils.doGetWithRetryAsync( new URL( url.toString() ), CONNECTION_TIMEOUT, MAX_RETRIES );
		}
		catch ( MalformedURLException e ) {
			Logger.error( LOG_TAG, "Bad analytics URL " + url, e );
		}
	}

	private static String encode( String value ) {

		try {
			return URLEncoder.encode( value, StringUtils.ENCODING );
		}
		catch ( UnsupportedEncodingException e ) {
			throw new IllegalStateException( e );
		}
	}

	/**
	 * Collects props, eVars, events and products for one hit. Setters return this for chaining.
	 */
	public abstract class Tracker {

		private final Map<Integer, String> props = new TreeMap<Integer, String>();
		private final Map<Integer, String> evars = new TreeMap<Integer, String>();
		private String events;
		private String products;

		public Tracker setProp( int index, String value ) {

			props.put( index, value );
			return this;
		}

		public Tracker setEvar( int index, String value ) {

			evars.put( index, value );
			return this;
		}

		public Tracker setEvents( String events ) {

			this.events = events;
			return this;
		}

		public Tracker setProducts( String products ) {

			this.products = products;
			return this;
		}

		/**
		 * Copies the listing's own tracking values (props 15 to 19, 21 and 42), when it has them.
		 */
		public Tracker addProvenValue( YMAListing listing ) {

			YMAListingUserTracking tracking = listing.getListingUserTracking();
			if ( tracking != null ) {
				setProp( 15, tracking.getProp15() );
				setProp( 16, tracking.getProp16() );
				setProp( 17, tracking.getProp17() );
				setProp( 18, tracking.getProp18() );
				setProp( 19, tracking.getProp19() );
				setProp( 21, tracking.getProp21() );
				setProp( 42, tracking.getProp42() );
			}
			return this;
		}

		/**
		 * Prop 20 is the listing's distance as the results show it, e.g. "1.5 km"; left out when
		 * unknown.
		 */
		public Tracker addDistanceProperties( YMAListing listing ) {

			String distance = BizListingUtils.getDistanceText( listing );
			if ( StringUtils.isNotBlank( distance ) ) {
				setProp( 20, distance );
			}
			return this;
		}

		/**
		 * Page name and link parameters of this kind of hit, in URL order.
		 */
		protected abstract void addHitParams( Map<String, String> params );

		public void track() {

			Map<String, String> params = new LinkedHashMap<String, String>();
			addHitParams( params );
			for ( Map.Entry<Integer, String> prop : props.entrySet() ) {
				params.put( "c" + prop.getKey(), prop.getValue() );
			}
			for ( Map.Entry<Integer, String> evar : evars.entrySet() ) {
				params.put( "v" + evar.getKey(), evar.getValue() );
			}
			params.put( "events", events );
			params.put( "products", products );
			params.put( "cc", config.getOmnitureCurrency() );
			send( params );
		}
	}

	public class PageTracker extends Tracker {

		private final String page;

		public PageTracker( String page ) {

			this.page = page;
		}

		@Override
		protected void addHitParams( Map<String, String> params ) {

			params.put( "pageName", page );
		}
	}

	/**
	 * A custom link, sent with the page it was used on when one is given.
	 */
	public class LinkTracker extends Tracker {

		private final String link;
		private final String page;

		public LinkTracker( String link ) {

			this( link, null );
		}

		public LinkTracker( String link, String page ) {

			this.link = link;
			this.page = page;
		}

		@Override
		protected void addHitParams( Map<String, String> params ) {

			params.put( "pageName", page );
			params.put( "pe", "lnk_o" );
			params.put( "pev2", link );
		}
	}

	/**
	 * A named in-app event with its values: a link hit named after the event, each value sent as
	 * a parameter of its own key. The context is the caller's; the hit needs nothing from it.
	 */
	public class EventTracker {

		private final String event;
		private final Map<String, String> values;

		public EventTracker( Context context, String event, Map<String, String> values ) {

			this.event = event;
			this.values = values;
		}

		public void track() {

			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put( "pe", "lnk_o" );
			params.put( "pev2", event );
			params.putAll( values );
			params.put( "cc", config.getOmnitureCurrency() );
			send( params );
		}
	}
}
