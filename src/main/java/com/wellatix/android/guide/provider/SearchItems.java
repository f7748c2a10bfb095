package com.wellatix.android.guide.provider;

import android.content.res.Resources;

/**
 * Looks up travel content resources by name.
 */
public class SearchItems {

    /**
     * The id of raw resource pName of package pPackage, 0 when there is none.
     */
    public static int getResourceIdentifier(Resources pResources, String pName, String pPackage) {
        return pResources.getIdentifier(pName, "raw", pPackage);
    }
}
