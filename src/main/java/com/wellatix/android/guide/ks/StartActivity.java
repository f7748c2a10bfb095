package com.wellatix.android.guide.ks;

import android.content.Intent;
import android.util.Log;

import com.wellatix.android.guide.ScreenType;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

/**
 * Overrides default StartActivity in order to start the search formular on a search request
 */
public class StartActivity extends com.wellatix.android.guide.StartActivity {

   
    /**
     * Loads the search formular from main_menu_travel  
     */
    @Override
    public boolean onSearchRequested() {

	// Starts an activity for every main_menu_travel item whose screen type is the search formular.
	// Returns false whether or not one was started.
	Log.d("StartActivity", "ks.StartActivity onSearchRequested");

	// read main_menu_travel
	try{
	    TravelContent aTravelContent = TravelContentRepository.readContent(getResources(), R.raw.main_menu_travel, null);
	    List<TravelItem> aTravelItems = aTravelContent.getTravelItems();
	    for (TravelItem aTravelItem : aTravelItems) {
		if (aTravelItem.getScreentype() != null) {
		    // valueOf throws on an unknown screen type name, and the catch below then ends the
		    // scan.
		    ScreenType aScreenType = ScreenType.valueOf(aTravelItem.getScreentype());
		    // if the search formular item is found
		    if (ScreenType.menu_screen_search_formular == aScreenType) {
			// load Formular
			Intent aIntent = DisplayController.handle(this, aTravelItem);
			startActivity(aIntent);		
		    }
		}			
	    }
	}
	catch(Exception ex){
	    Log.e(getClass().getName(), "failed to load item for formular search",ex);
	}	
	return false;
    }
 
}
