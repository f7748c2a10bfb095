/*
 * Robolectric tests of the map screen opened by main-menu entry 2: its place overlays and markers,
 * centring, options menu, location and compass lifecycle, offline bounds, balloons and route.
 * openMap waits until the place overlays exist, since they appear through work posted after the
 * screen starts; pois, mapView, settledCentre and assertNear read the map's state for the
 * assertions. fix feeds one location to every enabled provider of the shadowed location manager.
 * Expected values follow the app's raw content, e.g. two groups holding three and two located
 * places.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.wellatix.android.guide.map.offmaps.PoiItemizedOverlay;
import com.wellatix.android.guide.map.offmaps.RoutePathOverlay;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MyLocationOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.ItemizedOverlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NearMeMapActivityOfflineTest {

    static NearMeMapActivityOffline openMap() throws InterruptedException {
        NearMeMapActivityOffline aMap = App.openMenuEntry(2, NearMeMapActivityOffline.class);
        // Runs posted main-looper work until a place overlay is on the map, failing after about
        // 500 rounds of 10 ms.
        App.waitFor(() -> !pois(aMap).isEmpty());
        return aMap;
    }

    static MapView mapView(NearMeMapActivityOffline pMap) {
        return (MapView) pMap.findViewById(R.id.mapview);
    }

    /**
     * Keeps overlay order, so index 0 and 1 are the first and second group of places.
     */
    static List<PoiItemizedOverlay> pois(NearMeMapActivityOffline pMap) {
        List<PoiItemizedOverlay> aPois = new ArrayList<PoiItemizedOverlay>();
        for (Overlay aOverlay : mapView(pMap).getOverlays()) {
            if (aOverlay instanceof PoiItemizedOverlay) {
                aPois.add((PoiItemizedOverlay) aOverlay);
            }
        }
        return aPois;
    }

    /** Runs the map's scroll animation to its end and gives the centre. */
    static IGeoPoint settledCentre(MapView pMapView) {
        // Advances the main looper by five seconds so the animation ends, then computeScroll
        // applies the final position.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        pMapView.computeScroll();
        return pMapView.getMapCenter();
    }

    static void assertNear(double pLatitude, double pLongitude, IGeoPoint pPoint) {
        // E6 values are millionths of a degree, e.g. 1288800 / 1E6 = 1.2888; the 0.001-degree
        // tolerance is roughly 110 m.
        assertEquals(pLatitude, pPoint.getLatitudeE6() / 1E6, 0.001);
        assertEquals(pLongitude, pPoint.getLongitudeE6() / 1E6, 0.001);
    }

    @Test
    public void menuMapShowsOneMarkerOverlayPerGroupAndCentresOnAPlace() throws Exception {
        NearMeMapActivityOffline aMap = openMap();
        List<PoiItemizedOverlay> aPois = pois(aMap);
        assertEquals(2, aPois.size());
        assertEquals(3, aPois.get(0).size());
        assertEquals("Welcome Centre", aPois.get(0).getItem(0).getTitle());
        // Each group has its own marker, compared pixel by pixel with sameAs against the drawable
        // resource.
        assertTrue(markerOf(aPois.get(0)).sameAs(bitmap(aMap, R.drawable.pinn_off_cc_52)));
        // the restaurant without a location is left out
        assertEquals(2, aPois.get(1).size());
        assertTrue(markerOf(aPois.get(1)).sameAs(bitmap(aMap, R.drawable.pinn_off_cc_53)));
        assertFalse(markerOf(aPois.get(1)).sameAs(bitmap(aMap, R.drawable.pinn_off_cc_52)));
        // Online button shown and offline button hidden, as the map opens in online mode.
        assertEquals(View.VISIBLE, aMap.findViewById(R.id.btn_online_map).getVisibility());
        assertEquals(View.GONE, aMap.findViewById(R.id.btn_offline_map).getVisibility());

        aMap.findViewById(R.id.btn_map_center).performClick();
        // The centre button moves the map to the place at about 1.2888, 103.8467.
        assertNear(1.2888, 103.8467, settledCentre(mapView(aMap)));
    }

    private static Bitmap markerOf(PoiItemizedOverlay pOverlay) throws Exception {
        // The marker is read by reflection from osmdroid's ItemizedOverlay field mDefaultMarker.
        Field aField = ItemizedOverlay.class.getDeclaredField("mDefaultMarker");
        aField.setAccessible(true);
        return ((BitmapDrawable) aField.get(pOverlay)).getBitmap();
    }

    private static Bitmap bitmap(Context pContext, int pId) {
        return BitmapFactory.decodeResource(pContext.getResources(), pId);
    }

    @Test
    public void optionsMenuOffersMyLocationOnceThereIsAFix() throws Exception {
        NearMeMapActivityOffline aMap = openMap();
        RoboMenu aMenu = new RoboMenu(aMap);
        aMap.onCreateOptionsMenu(aMenu);
        // Without a fix the menu holds only "POI location".
        assertEquals(1, aMenu.size());
        assertEquals("POI location", aMenu.getItem(0).getTitle().toString());

        fix(aMap, 1.3000, 103.8000);
        aMenu = new RoboMenu(aMap);
        aMap.onCreateOptionsMenu(aMenu);
        // After a fix a second entry with id 1 appears, and choosing it centres the map on the
        // fix.
        assertEquals(2, aMenu.size());
        assertNotNull(aMenu.findItem(1));
        aMap.onOptionsItemSelected(aMenu.findItem(1));
        assertNear(1.3000, 103.8000, settledCentre(mapView(aMap)));
    }

    static void fix(NearMeMapActivityOffline pMap, double pLatitude, double pLongitude) {
        LocationManager aManager = (LocationManager) pMap.getSystemService(Context.LOCATION_SERVICE);
        for (String aProvider : aManager.getProviders(true)) {
            Location aFix = new Location(aProvider);
            aFix.setLatitude(pLatitude);
            aFix.setLongitude(pLongitude);
            shadowOf(aManager).simulateLocation(aFix);
        }
        // Delivers the location callbacks queued on the main looper.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pausedMapListensToNeitherLocationNorCompassUntilItResumes() throws Exception {
        com.wellatix.android.guide.ks.StartActivity aStart = App.start();
        shadowOf(aStart.getListView()).performItemClick(2);
        // The controller is kept so the test can drive pause and resume itself.
        ActivityController<NearMeMapActivityOffline> aController = Robolectric.buildActivity(
                NearMeMapActivityOffline.class, shadowOf(aStart).getNextStartedActivity()).setup();
        MyLocationOverlay aMyLocation = null;
        for (Overlay aOverlay : mapView(aController.get()).getOverlays()) {
            if (aOverlay instanceof MyLocationOverlay) {
                aMyLocation = (MyLocationOverlay) aOverlay;
            }
        }
        // Location and compass are on after setup, both off after pause and on again after resume.
        assertTrue(aMyLocation.isMyLocationEnabled() && aMyLocation.isCompassEnabled());
        aController.pause();
        assertFalse(aMyLocation.isMyLocationEnabled() || aMyLocation.isCompassEnabled());
        aController.resume();
        assertTrue(aMyLocation.isMyLocationEnabled() && aMyLocation.isCompassEnabled());
    }

    @Test
    public void offlineMapUsesMyLocationOnlyInsideTheOfflineBounds() throws Exception {
        NearMeMapActivityOffline aMap = openMap();
        // Switches the screen to offline mode through its field.
        aMap.isOffline = true;
        fix(aMap, 48.0, 9.0);
        // A fix at 48, 9 lies outside the offline bounds, so the location entry leaves the centre
        // at 1.2888, 103.8467.
        aMap.onOptionsItemSelected(new RoboMenuItem(1));
        assertNear(1.2888, 103.8467, settledCentre(mapView(aMap)));

        // 1.5, 104.0 is inside, while latitude 1.694 and longitude 103.429 are outside, so the
        // box's north edge lies at or above 1.5 and below 1.694, its west edge above 103.429.
        assertTrue(aMap.isInBounds(new GeoPoint(1.5, 104.0)));
        assertFalse(aMap.isInBounds(new GeoPoint(1.694, 104.0)));
        assertFalse(aMap.isInBounds(new GeoPoint(1.5, 103.429)));
        aMap.isOffline = false;
        // Online, the same point outside the offline box is accepted.
        assertTrue(aMap.isInBounds(new GeoPoint(48.0, 9.0)));
    }

    @Test
    public void tappingAMarkerShowsItsBalloonAndTheBalloonOpensTheDetailScreen() throws Exception {
        NearMeMapActivityOffline aMap = openMap();
        MapView aMapView = mapView(aMap);
        PoiItemizedOverlay aOverlay = pois(aMap).get(1);
        // Centres on a place first so the tapped marker is on screen.
        aMap.findViewById(R.id.btn_map_center).performClick();
        settledCentre(aMapView);
        // markers get their bounds when drawn
        aMapView.draw(new Canvas(Bitmap.createBitmap(aMapView.getWidth(), aMapView.getHeight(), Bitmap.Config.ARGB_8888)));
        // the marker stands above its point
        Point aPixel = aMapView.getProjection().toPixels(aOverlay.getItem(0).getPoint(), null);
        // The tap lands 10 pixels above the item's point, on the marker.
        MotionEvent aTap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, aPixel.x, aPixel.y - 10, 0);
        assertTrue(aOverlay.onSingleTapConfirmed(aTap, aMapView));

        // The balloon is the map's last child view.
        View aBalloon = aMapView.getChildAt(aMapView.getChildCount() - 1);
        assertEquals("Riverside Grill", ((TextView) aBalloon.findViewById(R.id.balloon_item_title)).getText().toString());
        assertEquals("Restaurants", ((TextView) aBalloon.findViewById(R.id.balloon_item_snippet)).getText().toString());
        // Tapping the balloon starts TravelDetailActivity for the tapped place.
        aBalloon.performClick();
        TravelDetailActivity aDetail = App.next(aMap, TravelDetailActivity.class);
        assertEquals("Riverside Grill", ((TextView) aDetail.findViewById(R.id.contentdetailheader)).getText().toString());
    }

    @Test
    public void onlineButtonOpensTheOfflineSettings() throws Exception {
        NearMeMapActivityOffline aMap = openMap();
        // The online button leads to the offline settings screen.
        aMap.findViewById(R.id.btn_online_map).performClick();
        assertEquals(OfflineSettingsActivity.class.getName(),
                shadowOf(aMap).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void initRouteDrawsRouteTracks() throws Exception {
        NearMeMapActivityOffline aMap = openMap();
        aMap.initRoute();
        // initRoute adds the route as the last overlay; raw route_tracks yields three points.
        Overlay aRoute = mapView(aMap).getOverlays().get(mapView(aMap).getOverlays().size() - 1);
        assertTrue(aRoute instanceof RoutePathOverlay);
        assertEquals(3, ((RoutePathOverlay) aRoute).getNumberOfPoints());
    }
}
