/*
 * Fills rows of layout menu_screen_3 with each travel item's headline and category, and with its
 * formatted distance once the location-aware base adapter has a location. It shows no image, so
 * unlike the menu_screen_2 adapter it needs no icon source or download callback.
 */
package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

/**
 * Provides List-Adapter for Display of TravelItems on TravelMenuActivity using R.layout.menu_screen_3.
 */
public class MenuScreen3Adapter extends AbstractLocationAwareAdapter {

    public MenuScreen3Adapter(Context pContext, int pTextViewResourceId, List<TravelItem> pObjects) {
        super(pContext, pTextViewResourceId, pObjects);
    }

    @Override
    public View getView(int pPosition, View pConvertView, ViewGroup pParent) {           
        // A reused row view is filled again, and a new one is inflated only when none is passed
        // in.
        if ( pConvertView == null ) {
            pConvertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_screen_3, pParent, false);
        }
        TravelItem aTravelItem = getItem(pPosition);
        ((TextView) pConvertView.findViewById(R.id.menu_screen_3_header)).setText(aTravelItem.getHeadline());
        ((TextView) pConvertView.findViewById(R.id.menu_screen_3_cat)).setText(aTravelItem.getCat());
        ((TextView) pConvertView.findViewById(R.id.menu_screen_3_header)).setTextColor(getContext().getResources().getColor(R.color.cat_text));

        // The distance appears only after a location has arrived; items without a latitude hide
        // the field.
        if(mShowDistance){
            TextView aTextView = (TextView) pConvertView.findViewById(R.id.menu_screen_3_distance);
            if (aTravelItem.getLatitude() != null) {
                aTextView.setText(aTravelItem.getDistanceFormatted());
                aTextView.setVisibility(View.VISIBLE);
            }else{
                aTextView.setVisibility(View.GONE);
            } 
        }
        return pConvertView;
    }
    
    @Override
    public TravelItem getItem(final int pPosition) {
        return super.getItem(pPosition);
    }
}
