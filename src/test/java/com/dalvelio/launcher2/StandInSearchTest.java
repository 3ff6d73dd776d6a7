package com.dalvelio.launcher2;

import static org.junit.Assert.assertEquals;

import com.dalvelio.android.common.model.Location;
import com.dalvelio.android.common.net.HttpUrlResponse;
import com.dalvelio.ymaclient.YMAError;
import com.dalvelio.ymaclient.YMAResponseHandler;
import com.dalvelio.ymaclient.datamodel.SearchOrdering;
import com.dalvelio.ymaclient.datamodel.YMACategory;
import com.dalvelio.ymaclient.datamodel.YMAListing;
import com.dalvelio.ymaclient.request.search.YMASearchRequest;
import com.dalvelio.ymaclient.request.search.YMASearchResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's own search request, over the settings that point it at the stand-in, gets a computed answer. */
@RunWith(RobolectricTestRunner.class)
public class StandInSearchTest {

    @Test
    public void categoryInATownGivesOnlyThoseBusinessesNearestFirst() {
        YMACategory pizzerias = new YMACategory("pizzerias", "pizzerias", "Pizzerias", "category=pizzerias", "2", "classification");
        YMASearchRequest request = new YMASearchRequest.YMASearchRequestBuilder("pizza", "Buenos Aires", new Location(-34.5832, -58.4301), false)
                .setCategoryFilters(Collections.singleton(pizzerias)).setSearchOrdering(SearchOrdering.PROXIMITY).build();
        List<String> names = new ArrayList<String>();
        request.start(YellApplication.getApiGateway(), new YMAResponseHandler<YMASearchResponse>() {
            @Override
            public void handleResponse(YMASearchResponse response) {
                for (YMAListing listing : response.getListings()) {
                    names.add(listing.getCompanyName());
                }
            }

            @Override
            public void handleError(HttpUrlResponse errorResponse, YMAError error) {
                names.add(error.name());
            }
        });
        AppRun.waitUntil(() -> !names.isEmpty());
        assertEquals(List.of("Pizzeria La Farola de Palermo", "Pizzeria Los Inmortales del Sur"), names);
    }
}
