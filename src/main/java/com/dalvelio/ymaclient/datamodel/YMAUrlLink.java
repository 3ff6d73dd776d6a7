/*
 * Immutable pair of a link URL and its display text, filled either from JSON through the nested
 * builder or from a Parcel. The builder trims both strings read from the url and display_url keys.
 * The Parcel path reads them back in the same order writeToParcel wrote them.
 */
package com.dalvelio.ymaclient.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvelio.android.common.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class YMAUrlLink extends YMADataModel implements Parcelable {

    public enum UrlType {
        WEBLINK,
        FACEBOOK,
        TWITTER,
        AMAZON_STORE,
        EBAY_STORE,
        BOOKING
    }

    private final String displayString;
    private final String urlString;

    /**
     * Takes the URL first and the display text second. This is the reverse of the field
     * declaration order and the parcel order.
     */
    public YMAUrlLink(final String urlString, final String displayString) {
		this.urlString = urlString;
		this.displayString = displayString;
	}
	
	public String getDisplayString() {
		return displayString;
	}
	
	public String getUrlString() {
		return urlString;
	}

    public static class YMAUrlLinkBuilder {
		
		private static final String JSON_DISPLAY_URL    = "display_url";
        private static final String JSON_URL            = "url";

		
		private final String displayString;
        private final String urlString;
		
		public YMAUrlLinkBuilder(final JSONObject urlJson) throws JSONException {
			// Trimming here means surrounding whitespace in the JSON never reaches the stored URL
			// or display text.
			urlString = JsonUtils.optString(urlJson, JSON_URL).trim();
			displayString = JsonUtils.optString(urlJson, JSON_DISPLAY_URL).trim();
		}
		
		public YMAUrlLink build() {
			return new YMAUrlLink(urlString, displayString);
		}
		
	}
	
	@Override
	public String toString() {
		// Only the URL is shown. For a link whose url is x, the output is the fully qualified
		// class name followed by [x].
		return this.getClass().getName() + "[" + urlString + "]";
	}

    //// PARCELABLE BOILERPLATE ////

    public static final Parcelable.Creator<YMAUrlLink> CREATOR = new Parcelable.Creator<YMAUrlLink>() {
        @Override
        public YMAUrlLink createFromParcel(final Parcel in) {
            return new YMAUrlLink(in);
        }

        @Override
        public YMAUrlLink[] newArray(final int size) {
            return new YMAUrlLink[size];
        }
    };

    /**
     * Must read in the order writeToParcel writes: display string first, then URL. Changing the
     * order on only one side swaps the two values.
     */
    private YMAUrlLink(final Parcel in) {
        displayString = in.readString();
        urlString = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeString(displayString);
        out.writeString(urlString);
    }

}
