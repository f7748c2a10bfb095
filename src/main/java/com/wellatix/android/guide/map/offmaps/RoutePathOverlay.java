package com.wellatix.android.guide.map.offmaps;

import android.content.Context;

import org.osmdroid.views.overlay.PathOverlay;

/**
 * A route drawn as a path in one colour.
 */
public class RoutePathOverlay extends PathOverlay {

    public RoutePathOverlay(int pColor, Context pContext) {
        super(pColor, pContext);
    }
}
