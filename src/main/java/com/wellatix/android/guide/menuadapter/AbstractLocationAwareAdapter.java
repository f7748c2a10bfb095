package com.wellatix.android.guide.menuadapter;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.wellatix.android.guide.TravelMenuActivity;
import com.wellatix.android.guide.helper.LocationHelper;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;

/**
 * Provides basic (List)-Adapter for Display of TravelMenuActivity.
 * Provides implementations for Location-Awareness.
 */
public abstract class AbstractLocationAwareAdapter extends ArrayAdapter<TravelItem> implements LocationListener, Serializable {

    /**
     * Distance in meter to update location by.
     */
    private static final float UPDATE_DISTANCE = 50;

    /**
     * Time in ms after which location should be updated. 
     */
    private static final long UPDATE_TIME = 10000;

    /**
     * Set to <code>true</code> if items should be listed based on their distance value (nearest first).
     */
    protected boolean mSortByDistance = false;

    /**
     * Flag indicating if distance should be shown as info (distance in formatted form) in the List element representing the TravelItem
     */
    protected boolean mShowDistance;

    /**
     * LocationManager used by location aware implementations.
     */
    private LocationManager mLocationManager;

    /**
     * String representation of best provider
     */
    private String mBestProvider; 

    /**
     * Set to true if TravelMenuActivity is currently enabled.
     */
    protected boolean mEnabled = true;

    /**
     * Activity for callback methods
     */
    private Activity mTravelActivity;

    /**
     * Retrieved TravelItem items.
     */
    protected List<TravelItem> mTravelItems;

    public List<TravelItem> getmTravelItems() {
        return mTravelItems;
    }
    
    public void setmTravelItems(List<TravelItem> mTravelItems) {
        this.mTravelItems = mTravelItems;
    }

    public AbstractLocationAwareAdapter(Context context, int resource, List<TravelItem> objects) {
        super(context, resource, objects);
        mTravelItems = objects;
    }

    public void setSortByDistance(boolean pSortByDistance) {
        mSortByDistance = pSortByDistance;
    }

    /**
     * Sets the activity used for callbacks.
     * @param pActivity
     */
    public void setCallback(Activity pActivity) {
        mTravelActivity = pActivity;
    }

    /**
     * setCallback must come first, because updateBestProvider posts to mTravelActivity whenever an
     * enabled provider exists.
     */
    public void init(LocationManager pLocationManager) { 
        mLocationManager = pLocationManager;
        updateBestProvider();
    }

    public void enableLocationUpdates() {
        updateBestProvider();
    }

    public void disableLocationUpdates() {
        if(mLocationManager != null){
            mLocationManager.removeUpdates(this);        	
        }
    }

    @Override
    public void onLocationChanged(Location pNewLocation) {
        updateLocation(pNewLocation);
    }

    @Override
    public void onProviderDisabled(String pProvider) {
        // Only losing the provider in use matters. Its updates are dropped and another enabled
        // provider is looked for.
        if (pProvider.equals(mBestProvider)) {
            disableLocationUpdates();
            updateBestProvider();
        }
    }

    @Override
    public void onProviderEnabled(String pProvider) {
        updateBestProvider();
    }

    @Override
    public void onStatusChanged(String pProvider, int pStatus, Bundle pExtras) {

    }

    /**
     * Removing first keeps this listener registered at most once when the provider changes.
     * UPDATE_TIME (10 s) and UPDATE_DISTANCE (50 m) are the minimum interval and movement between
     * updates.
     */
    void requestLocationUpdates() {
        if(mLocationManager != null) {
            mLocationManager.removeUpdates(this);
            mLocationManager.requestLocationUpdates(mBestProvider, UPDATE_TIME, UPDATE_DISTANCE, this);
        }
    }

    /**
     * Determines best provider and requests update on new location.
     * Note that updates are requested only when a best provider is found.<p>
     * Request to get current or last known location. 
     */
    void updateBestProvider() {
        // With true, getBestProvider considers only enabled providers. If none is enabled it
        // returns null and no updates are requested.
        if(mLocationManager!=null){
            mBestProvider = mLocationManager.getBestProvider(new Criteria(), true);
            if (mBestProvider != null) {
                Location aLocation = mLocationManager.getLastKnownLocation(mBestProvider);
                if (aLocation != null) {
                    mShowDistance = true;
                    updateLocation(aLocation);
                }
                // Posted to the UI thread because requestLocationUpdates without a Looper argument
                // must run on a thread that has one.
                mTravelActivity.runOnUiThread( new Runnable() {
                    public void run() {
                        requestLocationUpdates();
                    }
                });
            }
        }      
    }

    void updateLocation(Location pNewLocation) {
        if(pNewLocation!=null){
            final Location aNewLocation = pNewLocation;
            // Distance calculation, sorting and notifyDataSetChanged run on the UI thread because
            // mTravelItems backs the list being drawn.
            mTravelActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mTravelActivity instanceof TravelMenuActivity){
                        ((TravelMenuActivity)mTravelActivity).updateTitle(aNewLocation);
                    }
                    mShowDistance = true;
                    LocationHelper.calculateDistance(mTravelItems, aNewLocation);
                    if (mSortByDistance) {
                        sortByDistance();
                    }
                    notifyDataSetChanged();          

                }
            });
        }      
    }
    
    private void sortByDistance() {
        // Sorts the adapter's list in ascending distance in metres, nearest first. compareTo
        // avoids the overflow a subtraction could cause.
        sort(new Comparator<TravelItem>() {

       	@Override
	public int compare(TravelItem arg0, TravelItem arg1) {
	    Integer thisVal = arg0.getDistanceInMetre();
	    Integer anotherVal = arg1.getDistanceInMetre();
	    return thisVal.compareTo(anotherVal);
	} 
        });
    }
}
