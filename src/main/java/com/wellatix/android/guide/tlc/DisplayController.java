/*
 * Maps a TravelItem's screen type to the activity that shows it and adds the item and its headline
 * as the "tlc.travelitem" and "tlc.title" extras every target reads.
 */
package com.wellatix.android.guide.tlc;

import android.app.Activity;
import android.content.Intent;

import com.wellatix.android.guide.NearMeMapActivityOffline;
import com.wellatix.android.guide.ScreenType;
import com.wellatix.android.guide.TravelDetailActivity;
import com.wellatix.android.guide.TravelMenuActivity;

/**
 * Chooses the screen of a TravelItem by its screen type.
 */
public class DisplayController {

    public static Intent handle(Activity pActivity, TravelItem pTravelItem) {
        final Intent aIntent;
        // valueOf throws for a null or unknown screen type; menu_screen_2, menu_screen_3 and
        // menu_screen_search_formular all fall to TravelMenuActivity.
        switch (ScreenType.valueOf(pTravelItem.getScreentype())) {
        case menu_screen_detail:
            aIntent = new Intent(pActivity, TravelDetailActivity.class);
            break;
        case menu_screen_map:
            aIntent = new Intent(pActivity, NearMeMapActivityOffline.class);
            // True for a map opened from a menu entry; TravelMenuActivity's map option sends
            // false.
            aIntent.putExtra("all", true);
            break;
        default:
            aIntent = new Intent(pActivity, TravelMenuActivity.class);
        }
        aIntent.putExtra("tlc.travelitem", pTravelItem);
        aIntent.putExtra("tlc.title", pTravelItem.getHeadline());
        return aIntent;
    }
}
