package com.wellatix.android.guide.helper;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Receives a downloaded image on the UI thread, with the view it is meant for.
 */
public interface ImageReceivedCallback {

    void onImageReceived(Bitmap pBitmap, ImageView pImageView);
}
