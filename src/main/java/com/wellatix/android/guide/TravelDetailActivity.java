/*
 * Shows the TravelItem passed in the "tlc.travelitem" extra, as DisplayController sends it, under
 * the "tlc.title" extra as window title.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.wellatix.android.guide.tlc.TravelItem;

/**
 * Shows one place: headline, category and description.
 */
public class TravelDetailActivity extends Activity {

    @Override
    public void onCreate(Bundle pIcicle) {
        super.onCreate(pIcicle);
        setTitle(getIntent().getStringExtra("tlc.title"));
        setContentView(R.layout.main_detail);
        // The item must be present; its headline, category and description fill the three text
        // views.
        final TravelItem aTravelItem = (TravelItem) getIntent().getSerializableExtra("tlc.travelitem");
        ((TextView) findViewById(R.id.contentdetailheader)).setText(aTravelItem.getHeadline());
        ((TextView) findViewById(R.id.header)).setText(aTravelItem.getCat());
        ((TextView) findViewById(R.id.description_text)).setText(aTravelItem.getDescription());
    }
}
