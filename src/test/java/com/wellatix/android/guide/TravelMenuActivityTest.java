/*
 * Robolectric tests of the list screen that a start-screen entry opens. The tests feed simulated
 * location fixes and then check the distance text, the nearest-first order and the title's
 * accuracy note. A FileServer behind the JVM proxy serves thumbnails, so the tests can check that
 * missing thumbnails are downloaded, saved to the app's files and later read from there, and that
 * a reused row ignores an old item's late download. Other tests check the detail screen, the home
 * button's CLEAR_TOP intent and the map of listed places.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatix.android.guide.map.offmaps.PoiItemizedOverlay;
import com.wellatix.android.guide.menuadapter.MenuScreen2Adapter;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TravelMenuActivityTest {

    @Rule
    public ServedFolder mFolder = new ServedFolder();

    /**
     * Builds a new row with no view to reuse, so its text reflects the adapter's current order
     * rather than what was laid out before.
     */
    private static View row(ListView pList, int pPosition) {
        return pList.getAdapter().getView(pPosition, null, pList);
    }

    private static String text(View pView, int pId) {
        return ((TextView) pView.findViewById(pId)).getText().toString();
    }

    @Test
    public void locationFixShowsDistancesSortsNearestFirstAndUpdatesTitle() {
        TravelMenuActivity aActivity = App.openMenuEntry(0, TravelMenuActivity.class);
        ListView aList = aActivity.getListView();
        assertEquals("Sights", aActivity.getTitle().toString());
        assertEquals("Welcome Centre", text(row(aList, 0), R.id.menu_screen_2_header));
        assertEquals("Sights", text(row(aList, 0), R.id.menu_screen_2_cat));

        LocationManager aManager = (LocationManager) aActivity.getSystemService(Context.LOCATION_SERVICE);
        // getBestProvider with enabledOnly true gives the fix a provider the shadow manager
        // accepts.
        Location aFix = new Location(aManager.getBestProvider(new Criteria(), true));
        aFix.setLatitude(1.3100);
        aFix.setLongitude(103.8160);
        aFix.setAccuracy(25);
        shadowOf(aManager).simulateLocation(aFix);
        // The location update reaches the activity through the main looper, so idling is needed
        // before the rows are read again.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        View aNearest = row(aList, 0);
        assertEquals("Botanic Garden", text(aNearest, R.id.menu_screen_2_header));
        // After the fix the list is re-sorted nearest first, the distance field becomes visible,
        // and the fix's 25 m accuracy is added to the title.
        assertEquals("420 m", text(aNearest, R.id.menu_screen_2_distance));
        assertEquals(View.VISIBLE, aNearest.findViewById(R.id.menu_screen_2_distance).getVisibility());
        assertEquals("Old Harbour", text(row(aList, 1), R.id.menu_screen_2_header));
        assertEquals("Sights (±25 m)", aActivity.getTitle().toString());
    }

    @Test
    public void textRowsHideTheDistanceOfAPlaceWithoutLocationAndShowKilometres() {
        TravelMenuActivity aActivity = App.openMenuEntry(1, TravelMenuActivity.class);
        LocationManager aManager = (LocationManager) aActivity.getSystemService(Context.LOCATION_SERVICE);
        Location aFix = new Location(aManager.getBestProvider(new Criteria(), true));
        aFix.setLatitude(1.2900);
        aFix.setLongitude(103.8467);
        shadowOf(aManager).simulateLocation(aFix);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        ListView aList = aActivity.getListView();
        assertEquals("Delivery Kitchen", text(row(aList, 0), R.id.menu_screen_3_header));
        // A place without a location has its distance hidden and still comes first; distances
        // below a kilometre are shown in whole metres, larger ones in kilometres with one decimal,
        // as in "10.6 km".
        assertEquals(View.GONE, row(aList, 0).findViewById(R.id.menu_screen_3_distance).getVisibility());
        assertEquals("133 m", text(row(aList, 1), R.id.menu_screen_3_distance));
        assertEquals("Hawker Hall", text(row(aList, 2), R.id.menu_screen_3_header));
        assertEquals("10.6 km", text(row(aList, 2), R.id.menu_screen_3_distance));
    }

    @Test
    public void tappingARowOpensItsDetailScreen() {
        TravelMenuActivity aActivity = App.openMenuEntry(1, TravelMenuActivity.class);
        shadowOf(aActivity.getListView()).performItemClick(1);
        TravelDetailActivity aDetail = App.next(aActivity, TravelDetailActivity.class);
        assertEquals("Hawker Hall", text(aDetail.getWindow().getDecorView(), R.id.contentdetailheader));
        assertEquals("Restaurants", text(aDetail.getWindow().getDecorView(), R.id.header));
        assertEquals("Many small food stalls under one roof.",
                text(aDetail.getWindow().getDecorView(), R.id.description_text));
    }

    @Test
    public void missingThumbnailIsDownloadedShownSavedAndThenReadFromFile() throws Exception {
        // Only the third sight's thumbnail is served; the second's is put into the app's private
        // files, and the first row shows a drawable resource.
        File aServed = new File(mFolder.getRoot(), "content/4316/all/tn_botanic_garden.jpg");
        aServed.getParentFile().mkdirs();
        writeJpeg(new FileOutputStream(aServed));
        writeJpeg(RuntimeEnvironment.getApplication().openFileOutput("tn_old_harbour.jpg", Context.MODE_PRIVATE));
        mFolder.serve();

        TravelMenuActivity aActivity = App.openMenuEntry(0, TravelMenuActivity.class);
        ListView aList = aActivity.getListView();
        ImageView aDrawn = (ImageView) row(aList, 0).findViewById(R.id.menu_screen_2_icon);
        assertEquals(R.drawable.tn_img_4316_content___20160226_174416749_willkommen,
                shadowOf(aDrawn.getDrawable()).getCreatedFromResId());
        ImageView aSaved = (ImageView) row(aList, 1).findViewById(R.id.menu_screen_2_icon);
        assertFalse(isIcon(aSaved));
        // reading the saved thumbnail leaves no file open
        int aOpenFiles = new File("/proc/self/fd").list().length;
        View aRow = row(aList, 1);
        for (int i = 0; i < 20; i++) {
            aList.getAdapter().getView(1, aRow, aList);
        }
        assertTrue(new File("/proc/self/fd").list().length < aOpenFiles + 10);

        // getChildAt takes the row that is actually laid out, the one whose ImageView the
        // background download updates.
        ImageView aDownloaded = (ImageView) aList.getChildAt(2).findViewById(R.id.menu_screen_2_icon);
        File aFile = new File(aActivity.getFilesDir(), "tn_botanic_garden.jpg");
        assertTrue(isIcon(aDownloaded));
        // The list icon is a placeholder until the download finishes; the saved file must then
        // match the served one in size.
        App.waitFor(() -> !isIcon(aDownloaded));
        assertEquals(aServed.length(), aFile.length());

        // With the server stopped, the thumbnail in a newly opened list can only come from the
        // saved file.
        mFolder.stop();
        ImageView aFromFile = (ImageView) row(App.openMenuEntry(0, TravelMenuActivity.class).getListView(), 2)
                .findViewById(R.id.menu_screen_2_icon);
        assertFalse(isIcon(aFromFile));
    }

    @Test
    public void reusedRowShowsNeitherTheImageOfItsLastItemNorThatItemsLateDownload() throws Exception {
        File aServed = new File(mFolder.getRoot(), "content/4316/all/tn_botanic_garden.jpg");
        aServed.getParentFile().mkdirs();
        writeJpeg(new FileOutputStream(aServed));
        mFolder.serve();
        TravelMenuActivity aActivity = App.openMenuEntry(0, TravelMenuActivity.class);
        ListView aList = aActivity.getListView();
        // The laid-out row of the third sight is rebound to the first sight while that sight's
        // thumbnail download is still pending.
        View aRow = aList.getChildAt(2);
        aList.getAdapter().getView(0, aRow, aList);
        ImageView aImage = (ImageView) aRow.findViewById(R.id.menu_screen_2_icon);
        Drawable aShown = aImage.getDrawable();
        // Joins every thread named "ImageReceiver" so that the pending download has finished
        // before idle delivers its result to the main looper.
        for (Thread aThread : Thread.getAllStackTraces().keySet()) {
            if (aThread.getName().equals("ImageReceiver")) {
                aThread.join();
            }
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(new File(aActivity.getFilesDir(), "tn_botanic_garden.jpg").exists());
        // The file is saved, but the rebound row keeps the drawable of its current item.
        assertSame(aShown, aImage.getDrawable());

        // without an icon the sights have neither drawable nor thumbnail but the first
        List<TravelItem> aItems =
                TravelContentRepository.readContent(aActivity.getResources(), R.raw.cc_52, null).getTravelItems();
        // This adapter's icon is "pinn_cc_52", so a sight without an icon or thumbnail ends up
        // with no drawable at all.
        MenuScreen2Adapter aAdapter =
                new MenuScreen2Adapter(aActivity, R.layout.menu_screen_2, aItems, aActivity, "pinn_cc_52");
        aAdapter.getView(1, aRow, aList);
        assertNull(aImage.getDrawable());
    }

    /** Whether the row shows the list's icon, the placeholder until its thumbnail is there. */
    private static boolean isIcon(ImageView pImageView) {
        // Compares the drawable's source resource with the list icon, which rows show while their
        // thumbnail is missing.
        return shadowOf(pImageView.getDrawable()).getCreatedFromResId() == R.drawable.pinn_cc_52;
    }

    private static void writeJpeg(OutputStream pOut) throws Exception {
        // An 8x8 JPEG is enough to stand for a thumbnail; the stream is closed here, so callers
        // may pass a fresh stream.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, pOut);
        pOut.close();
    }

    @Test
    public void footerHomeReturnsToStartScreen() {
        TravelMenuActivity aActivity = App.openMenuEntry(0, TravelMenuActivity.class);
        aActivity.findViewById(R.id.button_home).performClick();
        Intent aIntent = shadowOf(aActivity).getNextStartedActivity();
        assertEquals(com.wellatix.android.guide.ks.StartActivity.class.getName(), aIntent.getComponent().getClassName());
        // The home button restarts the start screen with FLAG_ACTIVITY_CLEAR_TOP set.
        assertTrue((aIntent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void mapEntryShowsTheListedPlacesWithALocation() throws Exception {
        TravelMenuActivity aActivity = App.openMenuEntry(1, TravelMenuActivity.class);
        // Menu item 1 opens the map for the listed places only, which the false "all" extra shows.
        aActivity.onOptionsItemSelected(new RoboMenuItem(1));
        NearMeMapActivityOffline aMap = App.next(aActivity, NearMeMapActivityOffline.class);
        assertFalse(aMap.getIntent().getBooleanExtra("all", true));
        // The test waits until the map's POI overlays appear before it reads them.
        App.waitFor(() -> !NearMeMapActivityOfflineTest.pois(aMap).isEmpty());
        List<PoiItemizedOverlay> aPois = NearMeMapActivityOfflineTest.pois(aMap);
        assertEquals(1, aPois.size());
        // One overlay holds only the two restaurants that have a location, in list order.
        assertEquals(2, aPois.get(0).size());
        assertEquals("Riverside Grill", aPois.get(0).getItem(0).getTitle());
        assertEquals("Hawker Hall", aPois.get(0).getItem(1).getTitle());
    }
}
