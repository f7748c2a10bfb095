/*
 * Lists the places gathered from each "key%icon.ext" entry of the passed menu item's contents,
 * through a location-aware adapter asked to sort by distance. onCreate reads each entry's raw
 * resource, picks MenuScreen2Adapter or MenuScreen3Adapter by screen type and hands the location
 * manager to the adapter; onResume and onPause switch its location updates on and off. A tapped
 * row opens the screen DisplayController chooses, and the map option sends the places that have a
 * location to NearMeMapActivityOffline.
 */
package com.wellatix.android.guide;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.menuadapter.AbstractLocationAwareAdapter;
import com.wellatix.android.guide.menuadapter.MenuScreen2Adapter;
import com.wellatix.android.guide.menuadapter.MenuScreen3Adapter;
import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the places of a menu item's content entries, nearest first once a location is known.
 */
public class TravelMenuActivity extends ListActivity implements ImageReceivedCallback {

    /**
     * Item id of the map entry, added in onCreateOptionsMenu and checked in onOptionsItemSelected.
     */
    private static final int MENU_MAPS = 1;

    private TravelItem mTravelItem;
    private String mTitle;
    private AbstractLocationAwareAdapter mListAdapter;

    @Override
    public void onCreate(Bundle pIcicle) {
        super.onCreate(pIcicle);
        mTravelItem = (TravelItem) getIntent().getSerializableExtra("tlc.travelitem");
        mTitle = getIntent().getStringExtra("tlc.title");
        setTitle(mTitle);
        setContentView(R.layout.main);

        // Places of all entries in entry order; when an entry fails, the places read before it are
        // kept.
        final List<TravelItem> aTravelItems = new ArrayList<TravelItem>();
        // Icon of the first entry, handed to MenuScreen2Adapter; stays empty when there are no
        // entries.
        String aIconSource = "";
        try {
            for (String aContent : mTravelItem.getContents()) {
                // "key%icon.ext": raw resource key, read with icon as the items' icon
                final String aKey = aContent.substring(0, aContent.indexOf("%"));
                // Example: "hotels%pin.png" gives key "hotels" and icon "pin". An entry without
                // "%", or with its last "." before the "%", makes substring throw, which the catch
                // below logs.
                final String aIcon = aContent.substring(aContent.indexOf("%") + 1, aContent.lastIndexOf("."));
                if (aIconSource.isEmpty()) {
                    aIconSource = aIcon;
                }
                // 0 when no raw resource has this key; openRawResource then throws and the loop
                // ends in the catch.
                final int aResourceId = SearchItems.getResourceIdentifier(getResources(), aKey, getPackageName());
                for (TravelItem aTravelItem : TravelContentRepository.readContent(this, getResources(), aResourceId, aIcon).getTravelItems()) {
                    // Each place remembers the key of the entry it came from.
                    aTravelItem.setFromForPinn(aKey);
                    aTravelItems.add(aTravelItem);
                }
            }
        } catch (Exception ex) {
            Log.e(getClass().getName(), "failed to load contents", ex);
        }

        // Only menu_screen_2 gets MenuScreen2Adapter; any other screen type, null included, gets
        // MenuScreen3Adapter.
        if (ScreenType.menu_screen_2.name().equals(mTravelItem.getScreentype())) {
            mListAdapter = new MenuScreen2Adapter(this, R.layout.menu_screen_2, aTravelItems, this, aIconSource);
        } else {
            mListAdapter = new MenuScreen3Adapter(this, R.layout.menu_screen_3, aTravelItems);
        }
        mListAdapter.setCallback(this);
        mListAdapter.setSortByDistance(true);
        mListAdapter.init((LocationManager) getSystemService(LOCATION_SERVICE));
        setListAdapter(mListAdapter);

        // The footer stub is inflated with the text footer, shows the plain title without the
        // accuracy suffix and gets the home control.
        final ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
        aViewStub.setLayoutResource(R.layout.footer_text);
        final View aFooterView = aViewStub.inflate();
        ((TextView) aFooterView.findViewById(R.id.footer_text)).setText(mTitle);
        FooterHelper.adaptHome(this, aFooterView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Location updates stop while paused; onResume, which also runs right after onCreate,
        // starts them again.
        mListAdapter.disableLocationUpdates();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mListAdapter.enableLocationUpdates();
    }

    /**
     * Shows the accuracy of the location fix in the title.
     */
    public void updateTitle(Location pLocation) {
        // Example: title "Hotels" and an accuracy of 12.6 m give "Hotels " followed by
        // location_accuracy formatted with 13.
        setTitle(mTitle + " " + getString(R.string.location_accuracy, Math.round(pLocation.getAccuracy())));
    }

    @Override
    public void onImageReceived(Bitmap pBitmap, ImageView pImageView) {
        pImageView.setImageBitmap(pBitmap);
    }

    @Override
    protected void onListItemClick(ListView pListView, View pView, int pPosition, long pId) {
        // The position is resolved through the adapter, whose order may be sorted by distance, not
        // through the list built in onCreate.
        startActivity(DisplayController.handle(this, mListAdapter.getItem(pPosition)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu pMenu) {
        pMenu.add(0, MENU_MAPS, Menu.NONE, R.string.m_desc_maps).setIcon(android.R.drawable.ic_menu_mapmode);
        return super.onCreateOptionsMenu(pMenu);
    }

    /**
     * The map entry shows the listed places that have a location.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem pItem) {
        if (pItem.getItemId() == MENU_MAPS) {
            final Intent aIntent = new Intent(this, NearMeMapActivityOffline.class);
            int aCount = 0;
            // Only items with a location go over, as extras "List0", "List1" and so on; e.g. three
            // located items out of five give List0 to List2 and "Anzahl" 3.
            for (TravelItem aTravelItem : mListAdapter.getmTravelItems()) {
                if (aTravelItem.isAround()) {
                    aIntent.putExtra("List" + aCount++, aTravelItem);
                }
            }
            aIntent.putExtra("Anzahl", aCount);
            // False here, whereas DisplayController sets it true for menu_screen_map items.
            aIntent.putExtra("all", false);
            aIntent.putExtra("tlc.travelitem", mTravelItem);
            startActivity(aIntent);
            return true;
        }
        return super.onOptionsItemSelected(pItem);
    }
}
