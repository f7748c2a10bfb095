/*
 * Shows travel items as tappable map markers in an osmdroid balloon overlay. The constructor turns
 * each item of the given list into an OverlayItem through createItem, in list order, and then
 * calls populate(). The same list backs size() and the lookups by index, so a tapped index points
 * straight at its item. A balloon tap opens the detail screen for that item, and zoomToAll centers
 * the map over all items.
 */
package com.wellatix.android.guide.map.offmaps;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.wellatix.android.guide.TravelDetailActivity;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

import org.osmdroid.ResourceProxy;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.OverlayItem;

public class PoiItemizedOverlay extends BalloonItemizedOverlay<OverlayItem> {
	/**
	 * Travel items backing the overlay; overlay index i is element i of this list.
	 */
	private List<TravelItem> mPois;
	/**
	 * Context taken from the map view, used for resource lookups and for starting activities.
	 */
	private Context c;

	public PoiItemizedOverlay(Context context, Drawable defaultMarker,
			MapView mapView, List<TravelItem> pPois, ResourceProxy rproxy) {
		super(context, defaultMarker, mapView, rproxy);
		c = mapView.getContext();
		mPois = pPois;

		for (int i = 0; i < mPois.size(); i++) {
			super.addItem(createItem(i));
		}
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		// Builds the overlay item for index i; it is called at construction and again by zoomToAll
		// to read positions.
		TravelItem aTravelItem = mPois.get(i);

		Drawable aMarker = null;
		// The marker is the drawable named "pinn_off_" plus the item's filename; with no filename
		// the overlay's default marker stays.
		if (aTravelItem.getFilename() != null) {
			aMarker = c.getResources().getDrawable(
					c.getResources()
							.getIdentifier(
									"pinn_off_" + aTravelItem.getFilename(),
									"drawable", c.getPackageName()));
		}
		
		// Degrees are scaled to integer microdegrees, so a latitude of 48.137 becomes 48137000.
		GeoPoint aGeoPoint = new GeoPoint(
				(int) (aTravelItem.getLatitude() * 1E6),
				(int) (aTravelItem.getLongitude() * 1E6));

		OverlayItem aOverlayItem;
		// The distance follows a tab only when a formatted distance exists and the metre value is
		// non-zero; otherwise the title is the headline alone.
		if (aTravelItem.getDistanceFormatted() != null && aTravelItem.getDistanceInMetre()!=0) {
			aOverlayItem = new OverlayItem(aTravelItem.getHeadline()
					+ "\t"
					+aTravelItem.getDistanceFormatted(), aTravelItem.getCat(),
					aGeoPoint);
			if (aMarker != null) {
				aOverlayItem.setMarker(aMarker);
			}
		} else {
			aOverlayItem = new OverlayItem(aTravelItem.getHeadline(),
					aTravelItem.getCat(), aGeoPoint);
			if (aMarker != null) {
				aOverlayItem.setMarker(aMarker);
			}
		}

		return aOverlayItem;
	}

	@Override
	public int size() {
		return mPois != null ? mPois.size() : 0;
	}

	@Override
	protected boolean onBalloonTap(int index) {

		TravelItem aTravelItem = mPois.get(index);
		Intent aIntent = new Intent(c, TravelDetailActivity.class);
		aIntent.putExtra("tlc.travelitem", aTravelItem);
		aIntent.putExtra("tlc.title", aTravelItem.getCat());

		try {
			c.startActivity(aIntent);

		} catch (Exception e) {

			// First retry keeps the simple class name with its leading dot, such as
			// ".TravelDetailActivity", and puts the running app's package name in front.
			try {
				String classNameforIntent = aIntent.getComponent()
						.getClassName()
						.substring(aIntent.getComponent().getClassName().lastIndexOf("."));
				aIntent.setClassName(c.getPackageName(),
						c.getPackageName() + classNameforIntent);
				c.startActivity(aIntent);
			
			} catch (Exception e2) {

				// Second retry swaps the last package segment for "ttg", so
				// "com.wellatix.android.guide.ks" yields
				// "com.wellatix.android.guide.ttg.TravelDetailActivity"; a failure here
				// propagates.
				String classNameforIntent = aIntent.getComponent()
						.getClassName()
						.substring(aIntent.getComponent().getClassName().lastIndexOf("."));
				aIntent.setClassName(c.getPackageName(),
						c.getPackageName().substring(0,c.getPackageName().lastIndexOf('.')+1) + "ttg"
								+ classNameforIntent);
				
				c.startActivity(aIntent);
			}
		}

		return true;
	}

	public void zoomToAll() {
		Log.d("MAPVIEW", "zoomToAll");
		int minLatitude = Integer.MAX_VALUE;  
    	int maxLatitude = Integer.MIN_VALUE;  
    	int minLongitude = Integer.MAX_VALUE;  
    	int maxLongitude = Integer.MIN_VALUE;  
    	
       
        // Gathers the bounding box of all item positions in microdegrees.
        for(int i=0;i<size();i++){
        	GeoPoint geoPointItem = createItem(i).getPoint();
        	int lat = geoPointItem.getLatitudeE6();
            int lon = geoPointItem.getLongitudeE6();
            
            maxLatitude = Math.max(lat, maxLatitude);
            minLatitude = Math.min(lat, minLatitude);
            maxLongitude = Math.max(lon, maxLongitude);
            minLongitude = Math.min(lon, minLongitude);
          
        	
        }
        // The zoom level is fixed and only the center follows the items, at the box midpoint:
        // latitudes 48000000 and 50000000 give 49000000.
        mc.setZoom(8);
        mc.setCenter(new GeoPoint((maxLatitude + minLatitude)/2, (maxLongitude + minLongitude)/2));
  				
	}
}
