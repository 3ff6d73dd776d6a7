package com.dalvelio.launcher2.models.whitepages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.os.Parcel;

import com.dalvelio.ymaclient.request.whitepages.YMAWhitePagesSearchRequest.SearchType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A repeated white pages search is recognised by its criteria, also after a Parcel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WPSearchCriteriaTest {

    private static WPSearchCriteria address(String street, String number, String where, boolean located) {
        return new WPSearchCriteria.Builder(street, number, where, located).build();
    }

    @Test
    public void criteriaAreEqualOnlyWhenEveryFieldIs() {
        WPSearchCriteria criteria = address("San Martín", "12", "Mendoza", true);
        assertEquals(criteria, address("San Martín", "12", "Mendoza", true));
        assertEquals(criteria.hashCode(), address("San Martín", "12", "Mendoza", true).hashCode());

        assertNotEquals(criteria, address("Belgrano", "12", "Mendoza", true));
        assertNotEquals(criteria, address("San Martín", "13", "Mendoza", true));
        assertNotEquals(criteria, address("San Martín", "12", "Salta", true));
        assertNotEquals(criteria, address("San Martín", "12", "Mendoza", false));
        assertNotEquals(criteria, new WPSearchCriteria.Builder(criteria).searchType(SearchType.NAME).build());
        assertNotEquals(new WPSearchCriteria.Builder("Ana", "", false).build(), new WPSearchCriteria.Builder("Eva", "", false).build());
        assertNotEquals(new WPSearchCriteria.Builder("351").build(), new WPSearchCriteria.Builder("352").build());
    }

    @Test
    public void parcelRoundTripKeepsTheCriteria() {
        for (WPSearchCriteria criteria : new WPSearchCriteria[] {address("San Martín", "12", "Mendoza", true),
                new WPSearchCriteria.Builder("351").build()}) {
            Parcel parcel = Parcel.obtain();
            criteria.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            WPSearchCriteria read = WPSearchCriteria.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            assertEquals(criteria, read);
            assertEquals(criteria.getLocationEnabled(), read.getLocationEnabled());
        }
    }
}
