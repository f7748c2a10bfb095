/*
 * Shows points of interest around one travel item on an osmdroid map, together with a
 * user-location overlay and, when offline map content is present, an offline tile source. onCreate
 * reads the travel item from the intent extras, plus either an explicit item list or the "all"
 * flag, which makes initPois load every location-aware item from the item's content resources.
 * init builds the layout, footer and map, then posts initPois and showPoiLocation to the UI
 * thread: one marker overlay is built per content group, and the map centres on the first point of
 * the last overlay built. Lifecycle hooks switch location and compass updates on and off, and
 * onDestroy releases the tile provider and overlays. The Monitor lock is shared by initPois,
 * initRoute and initRouteRefresh.
 */
package com.wellatix.android.guide;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.map.offmaps.PoiItemizedOverlay;
import com.wellatix.android.guide.map.offmaps.RoutePathOverlay;
import com.wellatix.android.guide.map.offmaps.TileSourceOff;
import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.RoutePathRepository;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MyLocationOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.PathOverlay;

public class NearMeMapActivityOffline extends OpenStreetMapActivity {
	private static final int MENU_MYLOCATION = 1;
	private static final int MENU_POILOCATION = 2;
	/**
	 * Holds the last non-empty group overlay added in initPois; showPoiLocation and zoomToAll act
	 * only on this overlay.
	 */
	private PoiItemizedOverlay mPoiLocation;
	private MyLocationOverlay mMyLocation;
	private TravelItem mPoiContent;
	/**
	 * Filled from the intent when showAll is false, otherwise replaced in initPois by every
	 * location-aware item.
	 */
	private List<TravelItem> mList;
	private Vector<String> sorts;
	private Vector<Integer> selectionMapping;
	/**
	 * Number of "List0", "List1", ... extras read in onCreate.
	 */
	private int maxToShow;
	boolean showAll = true;

	View footerView;
	private MapView aMapView;
	private Object Monitor = new Object(); // for synchronized functions

	boolean[] _selections;
	/**
	 * Assigned only when isOffmap reports offline map content.
	 */
	BitmapTileSourceBase aOffmapSource;
	/**
	 * Built by initRoute, re-added by initRouteRefresh and cleared in onDestroy.
	 */
	PathOverlay aPathOverlay;
	private double[] bounds = {1.694, 104.241, 1.032, 103.429};
	/**
	 * Defaults that isOffmap overwrites from the offline content before the offline tile source is
	 * created.
	 */
	private int maxZoom = 17;
	private int minZoom = 10;
	/**
	 * When false, isInBounds accepts every location, so the bounds only restrict the offline map.
	 */
	boolean isOffline = false;

	@Override
	public void onCreate(Bundle pIcicle) {

		super.onCreate(pIcicle);

		// Window features must be requested before setContentView, which only happens later in
		// init.
		if (getString(R.string.hide_title).equals("yes"))
			requestWindowFeature(Window.FEATURE_NO_TITLE);

		final Bundle aBundle = this.getIntent().getExtras();

		// The launching intent must carry extras, because the travel item and the flags are read
		// from them unconditionally.
		mPoiContent = (TravelItem) aBundle.get("tlc.travelitem");
		mList = new ArrayList<TravelItem>();
		maxToShow = aBundle.getInt("Anzahl");
		showAll = aBundle.getBoolean("all");
		Log.d("NearMe", "NearMe showAll " + showAll);
		// Reads exactly maxToShow items, keyed "List0" up to "List" plus maxToShow minus one.
		if (!showAll) {
			for (int i = 0; i < maxToShow; i++) {
				mList.add((TravelItem) aBundle.get("List" + i));
				Log.d("NearMe", "NearMe item bekommen: " + mList.get(i).getHeadline());
			}
		}

		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		this.setTitle(R.string.m_desc_maps);
		this.init();
	}

	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
        public boolean onCreateOptionsMenu(Menu pMenu) {
                // The my-location entry is added only if a fix already exists when the menu is
                // built.
                if (this.isMyLocationAvailable()) {
                        pMenu.add(0, MENU_MYLOCATION, Menu.NONE, R.string.m_desc_mylocation)
                                                        .setIcon(android.R.drawable.ic_menu_mylocation);
                }
                pMenu.add(0, MENU_POILOCATION, 1, R.string.m_desc_poilocation)
                                .setIcon(android.R.drawable.ic_menu_myplaces);

                return super.onCreateOptionsMenu(pMenu);
        }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case MENU_MYLOCATION:
			this.showMyLocation();
			return true;

		case MENU_POILOCATION:
			this.showPoiLocation();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	void init() {
		this.setContentView(R.layout.map_main_off);
		this.initFooter();
		this.initMap();
		this.setProgressBarIndeterminateVisibility(true);
		// The worker thread only posts the work back to the UI thread, so initPois,
		// showPoiLocation and hiding the spinner all run on the UI thread after onCreate returns.
		// initPois must run first because it assigns mPoiLocation.
		Thread s = new Thread(new Runnable() {
			@Override
			public void run() {
				NearMeMapActivityOffline.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						NearMeMapActivityOffline.this.initPois();
						NearMeMapActivityOffline.this.showPoiLocation();

						NearMeMapActivityOffline.this.setProgressBarIndeterminateVisibility(false);
					}
				});
			}
		}, "Loading and calculate");
		s.start();
	}

	synchronized void initRoute() {
		synchronized (Monitor) {
			final MapView aMapView = (MapView) this.findViewById(R.id.mapview);
			// Each path string is "latitude,longitude" in degrees. It is scaled to integer
			// microdegrees by truncation, so "1.3,103.8" becomes 1300000 and 103800000.
			final String[] aPaths = RoutePathRepository.getFullRoute(this.getResources());
			List<GeoPoint> aGeoPoints = new ArrayList<GeoPoint>(10);
			aPathOverlay = new RoutePathOverlay(this.getResources().getColor(R.color.path_color), this);
			for (int i = 0; i < aPaths.length; i++) {

				final String[] aPathArray = aPaths[i].split(",");
				final GeoPoint aGeoPoint =
                                                new GeoPoint((int) (Double.parseDouble(aPathArray[0]) * 1E6),
                                                                (int) (Double.parseDouble(aPathArray[1]) * 1E6));
                                aGeoPoints.add(aGeoPoint);
                                aPathOverlay.addPoint(aGeoPoint);
                        }
			aMapView.getOverlays().add(aPathOverlay);
		}
	}

	synchronized void initRouteRefresh() {
		synchronized (Monitor) {
			final MapView aMapView = (MapView) this.findViewById(R.id.mapview);
			// Re-adds the overlay that initRoute built, so initRoute has to have run first.
			aMapView.getOverlays().add(aPathOverlay);
		}
	}

	void initFooter() {
		final ViewStub aViewStub = (ViewStub) this.findViewById(R.id.footer_stub);

		View aView;
		// The filter footer is used only when the first content entry resolves to a nonzero
		// resource id. Otherwise, and when there are no contents, the plain text footer is used.
		if (mPoiContent.getContents() != null)
		{
                    final int aResId =
                                    SearchItems.getResourceIdentifier(this.getResources(),
                                                    mPoiContent.getContents()[0], this.getPackageName());
                    if ((aResId != 0))
                    {
                            aViewStub.setLayoutResource(R.layout.footer_map_filter);
                            aView = aViewStub.inflate();
                    }
                    else
                    {
                            aViewStub.setLayoutResource(R.layout.footer_text);
                            aView = aViewStub.inflate();
                    }
		}
		else
		{
                aViewStub.setLayoutResource(R.layout.footer_text);
                aView = aViewStub.inflate();
		}

		final TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
		aTextView.setText(this.getTitle());
		FooterHelper.adaptHome(this, aView);

		this.footerView = aView;
	}

	void initMap() {
	        final MapView mapView = (MapView) this.findViewById(R.id.mapview);
                mapView.setBuiltInZoomControls(true);

                // Starting zoom level, applied before any tile source is chosen.
                mapView.getController().setZoom(12);
		// isOffmap also sets minZoom and maxZoom, so it must run before TileSourceOff is
		// constructed with them.
		if (isOffmap()) {
		        isOffline = true;
			Log.d("PoiMapActivityOffline", "Offmap isOffline");
			aOffmapSource = new TileSourceOff("Mapnik", ResourceProxy.string.mapnik, minZoom, maxZoom, 256, ".png");
			mapView.setTileSource(aOffmapSource);
			// Hides the button for the mode that is already active, so only the button that
			// switches mode stays visible.
			ImageView mapButton = (ImageView) this.findViewById(R.id.btn_online_map);
			mapButton.setVisibility(View.GONE);
		} else {
			ImageView mapButton = (ImageView) this.findViewById(R.id.btn_offline_map);
			mapButton.setVisibility(View.GONE);	
		}
		mapView.setMultiTouchControls(true);
                // Kept in mMyLocation so that onPause and onResume can stop and restart location
                // and compass updates.
                final MyLocationOverlay aMyLocationOverlay = new MyLocationOverlay(this, mapView);
                mapView.getOverlays().add(aMyLocationOverlay);
                aMyLocationOverlay.enableMyLocation();
                aMyLocationOverlay.enableCompass();

                aMapView = mapView;
                this.mMyLocation = aMyLocationOverlay;
	}

	synchronized void initPois() {
		synchronized (Monitor) {
			if (showAll) {
				Log.d( "RouteCheck","NearMe show All loadAllWithLocation start"	);			
				mList = this.loadAllWithLocation(this.getResources());
				Log.d( "RouteCheck","NearMe show All  loadAllWithLocation end"	);			
			}
			final MapView aMapView = (MapView) this.findViewById(R.id.mapview);

			final Drawable aDefaultMarker = getResources().getDrawable(R.drawable.marker);

			aDefaultMarker.setDither(true);
			aDefaultMarker.setAlpha(200);

			// One bucket per content entry. An item lands in a bucket when its getFromForPinn
			// value equals the entry's text before "%". For example, "hotels%pin.png" collects
			// items tagged "hotels". Every entry must contain "%".
			List<TravelItem>[] aPois = new List[mPoiContent.getContents().length];
			final String[] aAroundResources = mPoiContent.getContents();

			String aAroundResource;
			for (int y = 0; y < mPoiContent.getContents().length; y++) {
				aAroundResource = aAroundResources[y];
				aAroundResource = aAroundResources[y].substring(0, aAroundResource.indexOf("%"));
				aPois[y] = new ArrayList<TravelItem>();
				for (final TravelItem aTravelItem : mList) {
					if (aTravelItem.getFromForPinn().equals(aAroundResource)) {
						aPois[y].add(aTravelItem);
					}
				}
			}
			for (int y = 0; y < mPoiContent.getContents().length; y++) {
				if (aPois[y].size() > 0) {
					// The marker drawable is looked up by name, so group "hotels" needs a drawable
					// named "pinn_off_hotels". Empty groups get no overlay and need no drawable.
					final int aIdentifier = getApplicationContext().getResources().getIdentifier(
							"pinn_off_" + aPois[y].get(0).getFromForPinn(), "drawable", getPackageName());
					final Drawable aMarker = getApplicationContext().getResources().getDrawable(aIdentifier);
					aMarker.setDither(true);
					aMarker.setAlpha(200);
					final PoiItemizedOverlay aPoiOverlay = new PoiItemizedOverlay(this, aMarker, aMapView, aPois[y],
							this.mResourceProxy);
	
					// The default marker is used only for its height, which sets the balloon
					// offset on every group overlay.
					aPoiOverlay.setBalloonBottomOffset(aDefaultMarker.getIntrinsicHeight());

					// Overwritten on each non-empty group, so centering later uses the first item
					// of the last such group.
					this.mPoiLocation = aPoiOverlay;
					aMapView.getOverlays().add(aPoiOverlay);
				}
			}
		}
	}

	void showMyLocation() {
		Log.d("NearMeOffline", "Show my Location");		
		final GeoPoint aMyLocation = this.mMyLocation.getMyLocation();
		// Falls back to the first POI when there is no fix or the fix lies outside the offline
		// bounds. Before initPois has run, that fallback does nothing, because mPoiLocation is
		// still null.
		if ((aMyLocation != null) && (isInBounds(aMyLocation))) {
			Log.d("Show my Location", "Show my Location true");		
			this.showPoint(aMyLocation);
		} else
		{
			Log.d("Show my Location", "Show my Location false");	
			this.showPoiLocation();
		}
	}

        // bounds: max latitude, max longitude, min latitude, min longitude (degrees)
        boolean isInBounds(GeoPoint geoPoint) {
                // Worked case with offline mode on: latitude 1.3 lies between 1.032 and 1.694, and
                // longitude 103.8 lies between 103.429 and 104.241, so the result is true. The
                // comparisons are strict, so a point exactly on an edge is outside.
                final double aLatitude = geoPoint.getLatitudeE6() / 1E6;
                final double aLongitude = geoPoint.getLongitudeE6() / 1E6;
                return (!isOffline) || ((aLatitude < bounds[0])
                                                && (aLatitude > bounds[2])
                                                && (aLongitude < bounds[1])
                                                && (aLongitude > bounds[3]));
        }

        synchronized void showPoiLocation() {
                if (mPoiLocation != null) {
                        // Index 0 exists because initPois only builds overlays for groups with at
                        // least one item.
                        final OverlayItem aFirstPoi = this.mPoiLocation.getItem(0);
                        if (aFirstPoi != null) {
                                final GeoPoint aPoiLocation = aFirstPoi.getPoint();
                                if (aPoiLocation != null) {
                                        this.showPoint(aPoiLocation);
                                }
                        }
                }
        }

        void showPoint(GeoPoint pGeoPoint) {
                final MapView aMapView = (MapView) this.findViewById(R.id.mapview);
                // Pans with animation and leaves the zoom level unchanged.
                aMapView.getController().animateTo(pGeoPoint);
        }

        boolean isMyLocationAvailable() {
                return ((this.mMyLocation != null) && (this.mMyLocation.getMyLocation() != null));
        }

        @Override
        protected void onRestart() {
                super.onRestart();
                this.showMyLocation();
        }

        @Override
        protected void onPause() {
                // Location and compass updates stop while the activity is hidden and restart in
                // onResume, which also recenters.
                this.mMyLocation.disableMyLocation();
                this.mMyLocation.disableCompass();
                super.onPause();
        }

        @Override
        protected void onResume() {
                super.onResume();
                this.mMyLocation.enableMyLocation();
                this.mMyLocation.enableCompass();
                this.showMyLocation();
        }

        private List<TravelItem> loadAllWithLocation(Resources pResources) {
                final List<TravelItem> aLocationAwareItems = new ArrayList<TravelItem>();

                try {
                        final String[] aAroundResources = mPoiContent.getContents();

                        String aAroundResource;
                        String aAroundIcon;
                        for (int i = 0; i < aAroundResources.length; i++) {
                                aAroundResource = aAroundResources[i];
                                aAroundResource = aAroundResources[i].substring(0, aAroundResource.indexOf("%"));
                                // The icon name is the text between "%" and the last ".", so
                                // "hotels%pin.png" yields the resource name "hotels" and the icon
                                // "pin".
                                aAroundIcon =
                                                aAroundResources[i].substring(aAroundResources[i].indexOf("%") + 1,
                                                                aAroundResources[i].lastIndexOf("."));

                                final int aResourceId =
                                                SearchItems.getResourceIdentifier(pResources, aAroundResource,
                                                                this.getPackageName());

                                if (aResourceId != 0) {
                                        final TravelContent aTravelContent =
                                                        TravelContentRepository.readContent(this, pResources,
                                                                        aResourceId, aAroundIcon);
                                        final List<TravelItem> aTravelItems = aTravelContent.getTravelItems();

                                        for (final TravelItem aTravelItem : aTravelItems) {
                                                // Only items flagged as around are kept. Each is
                                                // tagged with its group name so initPois can bucket
                                                // it and pick its marker.
                                                if (aTravelItem.isAround()) {
                                                        aTravelItem.setFromForPinn(aAroundResource);
                                                        aLocationAwareItems.add(aTravelItem);
                                                }
                                        }
                                }
                        }
                } catch (final Exception ex) {
                        // Any failure ends loading early. The items collected before it are still
                        // returned, so a partial list is possible.
                        Log.e(this.getClass().getName(), "failed to load around resources", ex);
                }

                return aLocationAwareItems;
        }

         void checkFiles() {
		// Only logs whether the file exists at the fixed path and changes no state.
		String fileName = "sing_test.sqlite";
		File destinationFile = new File("/sdcard/osmdroid/" + fileName);
		if(destinationFile.exists()) {
			Log.e("checkFiles", "checkFiles sing_test.sqlite exists");
		} else {
			Log.e("checkFiles", "checkFiles sing_test.sqlite NOT exists");			
		}
		
	 }

	void zoomToAll() {
		// Acts only on the last group overlay, so mPoiLocation must already be set.
		this.mPoiLocation.zoomToAll();
	}

	private boolean isOffmap() {
		TravelContent mTravelContent;
		try {
			// Offline mode is reported whenever the "isOffmap" content has at least one item. A
			// missing, null or empty list means online.
			mTravelContent = TravelContentRepository.readContent(this, "isOffmap");
			if ((mTravelContent == null) || (mTravelContent.getTravelItems() == null)) {
				return false;
			}
			if (mTravelContent.getTravelItems().size() == 0) {
				return false;
			}

			TravelItem aPackageItem = mTravelContent.getTravelItems().get(0);
			// A later item replaces the first when its type is not null, and item 2 takes
			// precedence over item 1.
			if ((mTravelContent.getTravelItems().size() > 1) && (mTravelContent.getTravelItems().get(1).getType() != null))
                        {
                                aPackageItem = mTravelContent.getTravelItems().get(1);
                        }
                        if ((mTravelContent.getTravelItems().size() > 2) && (mTravelContent.getTravelItems().get(2).getType() != null))
                        {
                                aPackageItem = mTravelContent.getTravelItems().get(2);
                        }
                        if (aPackageItem != null) {

                                final String zoomLevels =
				     aPackageItem.getContactData();
                                // The contact data holds the zoom range as "min#max". For example,
                                // "10#16" gives minZoom 10 and maxZoom 16.
                                final String splittedZoomLevels[] = zoomLevels.split("#");
                                minZoom = Integer.parseInt(splittedZoomLevels[0]);
                                maxZoom = Integer.parseInt(splittedZoomLevels[1]);

                                Log.d("PoiMapActivityOffline",
                                                "Offmap ZoomLevels: " + minZoom + "-" + maxZoom);
                        } else {
                                // A null item only shows a toast, and the method still reports
                                // offline mode with the default zoom range.
                                Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_LONG).show();
                        }
                        return true;

		} catch (Exception e) {
			// A parse or read failure, such as contact data without "#", makes the method report
			// online mode.
			e.printStackTrace();
		}

		return false;
	}

	public void onOnlineClick(View v) {
		// Both mode buttons open the same settings screen.
		Intent aIntent = new Intent(this, OfflineSettingsActivity.class);
		startActivity(aIntent);
	}

	public void onOfflineClick(View v) {
		Intent aIntent = new Intent(this, OfflineSettingsActivity.class);
		startActivity(aIntent);
	}

	public void onCenterClick(View v) {
		// Recenters on the first point of the last group overlay.
		this.showPoiLocation();
	}

	@Override
	protected void onDestroy() {
		Log.d("NearMeMapActivityOffline", "Offmap activity onDestroy");

		// The tile cache is cleared before the provider is detached, and the overlays are cleared
		// afterwards. aMapView is null after this, so no map method may run once the activity is
		// destroyed.
		aMapView.getTileProvider().clearTileCache();
		Log.d("NearMeActivityOffline", "Offmap activity onDestroy - clearTileCache");
		aMapView.getTileProvider().detach();
		if (aPathOverlay != null) {
			aPathOverlay.clearPath();
			aPathOverlay = null;
		}
		aMapView.getOverlays().clear();
		if (aOffmapSource != null)
			aOffmapSource = null;
		aMapView = null;
		System.gc();
		super.onDestroy();
	}

}
