/*
 * A video media item that keeps its playable links in a map keyed by a size name. The builder only
 * ever stores under VIDEOLARGE. It walks the JSON source array and turns each entry that has a url
 * key into a YMAUrlLink through that class's builder. A built instance can also be restored from a
 * Parcel with ParcelUtils, using the same map layout that writeToParcel writes. getUrl looks up
 * VIDEOLARGE, and the thumbnail is a fixed placeholder link rather than anything taken from the
 * JSON.
 */
package com.dalvelio.ymaclient.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvelio.android.common.util.CollectionUtils;
import com.dalvelio.android.common.util.ParcelUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YMAVideo extends YMADataModel implements YMAMedia {

    public static final String VIDEOLARGE = "VIDEOLARGE";

    private final Map<String, YMAUrlLink> sources;

	public YMAVideo(final Map<String, YMAUrlLink> sources) {
		super();

		// mapOrEmpty is applied only on this path; the Parcel constructor stores whatever
		// ParcelUtils.readMap returns.
		this.sources = CollectionUtils.mapOrEmpty(sources);
	}

    @Override
    public YMAUrlLink getUrl() {
        // Returns null when no source entry had a url, because the builder then leaves the map
        // without a VIDEOLARGE key.
        return sources.get(VIDEOLARGE);
    }

    @Override
    public YMAUrlLink getThumbnail() {
        // Makes a new link on each call, with an empty display string. The URL is a constant
        // placeholder image, not something specific to this video.
        return new YMAUrlLink("http://www.directory.example/view/common/img/preview.png", "");
    }

    @Override
    public boolean isPlayable() {
        return true;
    }

    @Override
    public boolean isResizable() {
        return false;
    }

    public static class YMAVideoBuilder {

        private static final String JSON_URL                            = "url";
        private static final String JSON_SOURCES                        = "source";

        private Map<String, YMAUrlLink> sources;

        public YMAVideoBuilder(final JSONObject videoJson) throws JSONException {
            this.sources = extractSources(videoJson);
        }

        private static Map<String, YMAUrlLink> extractSources(final JSONObject videoJson) throws JSONException {
            final Map<String, YMAUrlLink> sources = new HashMap<String, YMAUrlLink>();
            final JSONArray videosArray = videoJson.optJSONArray(JSON_SOURCES);
            if (videosArray != null) {
                for (int i=0; i<videosArray.length(); i++) {
                    final JSONObject videoUrlJson = videosArray.getJSONObject(i);
                    // Entries without url are skipped. Every accepted entry goes under the same
                    // key, so with sources [A, B] where both have a url, B replaces A and the last
                    // one wins.
                    if (videoUrlJson != null && videoUrlJson.has(JSON_URL)) {
                        sources.put(VIDEOLARGE, new YMAUrlLink.YMAUrlLinkBuilder(videoUrlJson).build());
                    }
                }
            }
            return sources;
        }

        public YMAVideo build() {
            return new YMAVideo(sources);
        }

    }

    //// PARCELABLE BOILERPLATE ////

    public static final Parcelable.Creator<YMAVideo> CREATOR = new Parcelable.Creator<YMAVideo>() {
        @Override
        public YMAVideo createFromParcel(final Parcel in) {
            return new YMAVideo(in);
        }

        @Override
        public YMAVideo[] newArray(final int size) {
            return new YMAVideo[size];
        }
    };

    private YMAVideo(final Parcel in) {
        // Relies on ParcelUtils.readMap reading back exactly what writeMap wrote in writeToParcel,
        // with YMAUrlLink values rebuilt from their own parcel form.
        sources = ParcelUtils.readMap(in, YMAUrlLink.class);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        ParcelUtils.writeMap(sources, out);
    }

}
