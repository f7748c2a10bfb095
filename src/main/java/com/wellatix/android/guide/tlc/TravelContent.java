package com.wellatix.android.guide.tlc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The items of one travel content file.
 */
public class TravelContent {

    private final List<TravelItem> mTravelItems;

    public TravelContent(List<TravelItem> pTravelItems) {
        mTravelItems = pTravelItems;
    }

    public List<TravelItem> getTravelItems() {
        return mTravelItems;
    }

    /**
     * The items whose code is one of pCodes, in content order.
     */
    public List<TravelItem> getTravelItemsFromCode(String[] pCodes) {
        final List<String> aCodes = Arrays.asList(pCodes);
        final List<TravelItem> aTravelItems = new ArrayList<TravelItem>();
        for (TravelItem aTravelItem : mTravelItems) {
            if (aCodes.contains(aTravelItem.getCode())) {
                aTravelItems.add(aTravelItem);
            }
        }
        return aTravelItems;
    }
}
