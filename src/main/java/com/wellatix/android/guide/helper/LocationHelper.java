package com.wellatix.android.guide.helper;

import android.location.Location;

import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;
import java.util.Locale;

/**
 * Distances of travel items from a location.
 */
public class LocationHelper {

    /**
     * Sets distanceInMetre and distanceFormatted of each item with a location; items without one
     * stay as they are.
     */
    public static void calculateDistance(List<TravelItem> pTravelItems, Location pLocation) {
        final float[] aResult = new float[1];
        for (TravelItem aTravelItem : pTravelItems) {
            if (aTravelItem.isAround()) {
                Location.distanceBetween(pLocation.getLatitude(), pLocation.getLongitude(),
                        aTravelItem.getLatitude(), aTravelItem.getLongitude(), aResult);
                final int aMetres = Math.round(aResult[0]);
                aTravelItem.setDistanceInMetre(aMetres);
                aTravelItem.setDistanceFormatted(aMetres < 1000 ? aMetres + " m"
                        : String.format(Locale.US, "%.1f km", aMetres / 1000f));
            }
        }
    }
}
