package com.wellatix.android.guide.helper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.wellatix.android.guide.R;

/**
 * The footer's home control, shared by all screens with a footer.
 */
public class FooterHelper {

    public static void adaptHome(final Activity pActivity, View pFooterView) {
        pFooterView.findViewById(R.id.button_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                showHome(pActivity);
            }
        });
    }

    /**
     * Returns to the start screen, the StartActivity of the app's package.
     */
    public static void showHome(Activity pActivity) {
        final Intent aIntent = new Intent();
        aIntent.setClassName(pActivity.getPackageName(), pActivity.getPackageName() + ".StartActivity");
        aIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        pActivity.startActivity(aIntent);
    }
}
