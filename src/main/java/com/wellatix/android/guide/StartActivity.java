/*
 * Builds the main menu from raw resource main_menu_travel and, on a tap, starts the screen
 * DisplayController picks for that entry. onCreate fills mTravelItems and the adapter's headlines
 * from the same list, so list position i is item i when clicked.
 */
package com.wellatix.android.guide;

import android.app.ListActivity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The start screen: the main menu of raw main_menu_travel.
 */
public class StartActivity extends ListActivity {

    /**
     * Stays this empty list when the content cannot be read, so the screen shows no entries.
     */
    private List<TravelItem> mTravelItems = new ArrayList<TravelItem>();

    @Override
    public void onCreate(Bundle pIcicle) {
        super.onCreate(pIcicle);
        final List<String> aHeadlines = new ArrayList<String>();
        try {
            mTravelItems = TravelContentRepository.readContent(getResources(), R.raw.main_menu_travel, null).getTravelItems();
            for (TravelItem aTravelItem : mTravelItems) {
                aHeadlines.add(aTravelItem.getHeadline());
            }
        } catch (Exception ex) {
            // The adapter below is set in any case, with the headlines added before the error.
            Log.e(getClass().getName(), "failed to load main menu", ex);
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, aHeadlines));
    }

    @Override
    protected void onListItemClick(ListView pListView, View pView, int pPosition, long pId) {
        startActivity(DisplayController.handle(this, mTravelItems.get(pPosition)));
    }
}
