/*
 * Represents one image attached to a listing, holding a resize flag, the link to fetch it and a
 * usage label. YMAImageBuilder reads these three values from a JSON object, and build() hands them
 * to the public constructor. As a YMAMedia, the image reports its own link as its thumbnail and is
 * never playable. Parcel support writes and reads the three fields in one fixed order so the
 * object can be passed between Android components.
 */
package com.dalvelio.ymaclient.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvelio.android.common.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * YMAImage object encapsulates the image object related data and renders additional functionalities of image handling.
 *
 * The <code>YMAImage</code> objects are instantiated using the YMAImageBuilder.
 * <code>YMAImageBuilder</code> gets an input in the JSON format like -
 *    "resizable": 0,
 * 		  "url": {
 * 		  "link": "..."
 * 		},
 * 		  "usage": "logo"
 */
public class YMAImage extends YMADataModel implements YMAMedia {

    private final boolean resizable;
    private final YMAUrlLink urlLink;
    private final String usage;

    public YMAImage(boolean resizable, YMAUrlLink urlLink, String usage) {
        super();
        this.resizable = resizable;
        this.urlLink = urlLink;
        this.usage = usage;
    }

    public boolean isResizable() {
        return resizable;
    }

    public YMAUrlLink getUrl() {
        return urlLink;
    }

    public String getUsage() {
        return usage;
    }

    @Override
    public YMAUrlLink getThumbnail() {
        return getUrl();
    }

    @Override
    public boolean isPlayable() {
        return false;
    }

    public static class YMAImageBuilder {
        private static final String JSON_RESIZABLE = "resizable";
        private static final String JSON_URL = "url";
        private static final String JSON_USAGE = "usage";

        private boolean resizable;
        private YMAUrlLink urlLink;
        private String usage;

        public YMAImageBuilder(JSONObject json) throws JSONException {
            super();
            // A missing resizable key gives false.
            this.resizable = json.optBoolean(JSON_RESIZABLE);
            // The url object is optional, and without it the image has a null link. A url value
            // that is present but not a JSON object makes getJSONObject throw JSONException out of
            // the builder.
            this.urlLink = (json.has(JSON_URL)) ? new YMAUrlLink.YMAUrlLinkBuilder(json.getJSONObject(JSON_URL)).build() : null;
            this.usage = JsonUtils.optString(json, JSON_USAGE);
        }

        public YMAImage build() {
            return new YMAImage(resizable, urlLink, usage);
        }
    }

    // Parcelling part
    private YMAImage(Parcel in) {
        // Fields must be read in exactly the order writeToParcel writes them (flag, link, usage),
        // or later reads pick up the wrong values.
        resizable = (in.readInt() == 1);
        urlLink = in.readParcelable(YMAUrlLink.class.getClassLoader());
        usage = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag travels as an int, 1 for true and 0 for false, and the parcel constructor turns
        // it back into a boolean by comparing it with 1.
        dest.writeInt((resizable) ? 1 : 0);
        dest.writeParcelable(urlLink, flags);
        dest.writeString(usage);
    }

    public static final Creator<YMAImage> CREATOR = new Creator<YMAImage>() {
        public YMAImage createFromParcel(Parcel in) {
            return new YMAImage(in);
        }

        public YMAImage[] newArray(int size) {
            return new YMAImage[size];
        }
    };
}
