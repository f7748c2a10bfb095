package com.wellatix.android.guide;

import android.app.Activity;
import android.os.Bundle;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;

/**
 * Base of the map screens: the osmdroid resource proxy of this activity.
 */
public abstract class OpenStreetMapActivity extends Activity {

    protected ResourceProxy mResourceProxy;

    @Override
    public void onCreate(Bundle pIcicle) {
        super.onCreate(pIcicle);
        mResourceProxy = new DefaultResourceProxyImpl(getApplicationContext());
    }
}
