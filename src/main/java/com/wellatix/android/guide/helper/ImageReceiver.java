/*
 * The constructor starts a thread running run, which reads the whole stream into memory, decodes
 * it, writes the raw bytes to a private file and then posts the callback to the main looper. The
 * view's tag is checked at delivery: a view tagged with another link by then no longer matches, so
 * the late image is dropped. A failure at any step is logged and ends the thread without a
 * callback.
 */
package com.wellatix.android.guide.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads an image in the background as soon as it is constructed, saves it in the app's
 * private files under the link's file name and hands it to the callback on the UI thread, if
 * the view is still tagged with the link.
 */
public class ImageReceiver implements Runnable {

    private final String mLink;
    private final ImageReceivedCallback mCallback;
    private final ImageView mImageView;
    private final Context mContext;
    /**
     * Bound to the main looper so the callback runs on the UI thread whichever thread builds this
     * object.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public ImageReceiver(String pLink, ImageReceivedCallback pCallback, ImageView pImageView, Context pContext) {
        mLink = pLink;
        mCallback = pCallback;
        mImageView = pImageView;
        mContext = pContext;
        // The thread starts inside the constructor, so every field has to be set above this line.
        new Thread(this, "ImageReceiver").start();
    }

    @Override
    public void run() {
        try {
            final ByteArrayOutputStream aBytes = new ByteArrayOutputStream();
            final InputStream aInputStream = new URL(mLink).openStream();
            try {
                final byte[] aBuffer = new byte[8192];
                int aLength;
                // Copies in chunks of up to 8192 bytes until read reports end of stream.
                while ((aLength = aInputStream.read(aBuffer)) > 0) {
                    aBytes.write(aBuffer, 0, aLength);
                }
            } finally {
                aInputStream.close();
            }
            final byte[] aImage = aBytes.toByteArray();
            final Bitmap aBitmap = BitmapFactory.decodeByteArray(aImage, 0, aImage.length);
            // decodeByteArray returns null for bytes it cannot decode; such data is neither saved
            // nor delivered.
            if (aBitmap == null) {
                Log.w("ImageReceiver", "not an image: " + mLink);
                return;
            }
            final FileOutputStream aFile =
                    mContext.openFileOutput(mLink.substring(mLink.lastIndexOf('/') + 1), Context.MODE_PRIVATE);
            try {
                aFile.write(aImage);
            } finally {
                aFile.close();
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Compares with the view's tag as it is when the posted task runs, not when
                    // the download began.
                    if (mLink.equals(mImageView.getTag())) {
                        mCallback.onImageReceived(aBitmap, mImageView);
                    }
                }
            });
        } catch (Exception e) {
            Log.w("ImageReceiver", "failed to download " + mLink, e);
        }
    }
}
