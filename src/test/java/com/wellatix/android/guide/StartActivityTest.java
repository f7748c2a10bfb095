/*
 * Robolectric tests of the start screen: its list must show four entries in order, and a tapped
 * entry starts TravelMenuActivity with that entry's TravelItem as the "tlc.travelitem" extra. A
 * search request must start the "Search" entry's menu and return false.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void startScreenListsMainMenuAndOpensTappedEntry() {
        com.wellatix.android.guide.ks.StartActivity aActivity = App.start();
        ListView aList = aActivity.getListView();
        StringBuilder aShown = new StringBuilder();
        for (int i = 0; i < aList.getCount(); i++) {
            aShown.append(aList.getItemAtPosition(i)).append('\n');
        }
        // Prints the entries so that a failing comparison can be read from the test output.
        System.out.print("Start screen:\n" + aShown);
        assertEquals("Sights\nRestaurants\nMap\nSearch\n", aShown.toString());

        // Position 1 is "Restaurants", as the assertion above shows, so that headline must arrive
        // in the intent.
        shadowOf(aList).performItemClick(1);
        Intent aIntent = shadowOf(aActivity).getNextStartedActivity();
        assertEquals(TravelMenuActivity.class.getName(), aIntent.getComponent().getClassName());
        assertEquals("Restaurants", ((TravelItem) aIntent.getSerializableExtra("tlc.travelitem")).getHeadline());
    }

    @Test
    public void searchRequestOpensTheSearchFormularEntryAndReturnsFalse() {
        com.wellatix.android.guide.ks.StartActivity aActivity = App.start();
        assertFalse(aActivity.onSearchRequested());
        Intent aIntent = shadowOf(aActivity).getNextStartedActivity();
        assertEquals(TravelMenuActivity.class.getName(), aIntent.getComponent().getClassName());
        assertEquals("Search", aIntent.getStringExtra("tlc.title"));
        // Exactly one activity is started: after the search entry's intent, the queue is empty.
        assertNull(shadowOf(aActivity).getNextStartedActivity());
    }
}
