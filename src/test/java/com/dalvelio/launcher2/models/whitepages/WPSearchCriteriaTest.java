/*
 * Checks white-pages search criteria as value objects: criteria built from the same street,
 * number, place and flag are equal and have equal hash codes, a different flag breaks equality,
 * and a parcel write followed by a CREATOR read gives back an equal object.
 */
package com.dalvelio.launcher2.models.whitepages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.os.Parcel;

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
    public void criteriaAreEqualOnlyWhenTheirFieldsAre() {
        WPSearchCriteria criteria = address("San Martín", "12", "Mendoza", true);
        assertEquals(criteria, address("San Martín", "12", "Mendoza", true));
        assertEquals(criteria.hashCode(), address("San Martín", "12", "Mendoza", true).hashCode());

        // Only the boolean differs, so this shows that it takes part in equality.
        assertNotEquals(criteria, address("San Martín", "12", "Mendoza", false));
    }

    @Test
    public void parcelRoundTripKeepsTheCriteria() {
        WPSearchCriteria criteria = address("San Martín", "12", "Mendoza", true);
        Parcel parcel = Parcel.obtain();
        criteria.writeToParcel(parcel, 0);
        // Rewinding to position 0 is needed before reading; otherwise createFromParcel would start
        // reading at the end of the written data.
        parcel.setDataPosition(0);
        assertEquals(criteria, WPSearchCriteria.CREATOR.createFromParcel(parcel));
        parcel.recycle();
    }
}
