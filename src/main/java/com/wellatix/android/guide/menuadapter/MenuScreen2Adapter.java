/*
 * Fills rows of layout menu_screen_2 with a thumbnail, headline, category and optional distance
 * for each travel item, on top of the location-aware base adapter. Each row first takes a bundled
 * drawable. When the item's icon matches the adapter's icon source and no bundled thumbnail
 * exists, it reads a cached JPEG from app-private storage, and failing that it starts a download
 * through ImageReceiver with the supplied callback. The download address uses the first content
 * code of the first item in raw resource main, which the constructor reads once.
 */
package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.helper.ImageReceiver;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.List;

/**
 * Provides List-Adapter for Display of TravelItems on TravelMenuActivity using R.layout.menu_screen_2.
 */
public class MenuScreen2Adapter extends AbstractLocationAwareAdapter {
	
    
	/**
	 * Icon value marking the items whose thumbnails may come from a file or a download.
	 */
	protected String iconSource;
	/**
	 * First item of raw resource main; it stays null if reading fails, which the constructor only
	 * logs.
	 */
	protected TravelItem mainTravelItem;
	protected ImageReceivedCallback imageRenderCallback;
		
    public MenuScreen2Adapter(Context pContext, int pTextViewResourceId,
			List<TravelItem> pObjects, ImageReceivedCallback imageRenderCallback, String iconSource) {
		super(pContext, pTextViewResourceId, pObjects);
		this.imageRenderCallback = imageRenderCallback;
		this.iconSource = iconSource;
		try {
		mainTravelItem = TravelContentRepository.readContent(pContext.getResources(), R.raw.main, null).getTravelItems().get(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
    public View getView(int pPosition, View pConvertView, ViewGroup pParent) {

        if (pConvertView == null) {
            // Rows are reused, and a new one is inflated only when no old view is passed in.
            pConvertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_screen_2, pParent, false);
        }

        TravelItem aTravelItem = getItem(pPosition);
        ImageView aImageView = (ImageView) pConvertView.findViewById(R.id.menu_screen_2_icon);
        Log.d("Source", iconSource);
        Log.d("Image", " " + aTravelItem.getImage());
        Log.d("Icon", " " + aTravelItem.getIcon());
        // A result of 0 clears the ImageView, and a download started for an earlier item of a
        // reused row no longer lands in it.
        int aResourceId = findImageResource(aTravelItem);        
        if (aResourceId != 0) {
            aImageView.setImageResource(aResourceId);
        } else {
            aImageView.setImageDrawable(null);
        }
        aImageView.setTag(null);
		
        if(aTravelItem.getImage() != null)
       {
    	   	// Recomputed for the thumbnail alone, since findImageResource may have fallen back to
    	   	// the icon drawable.
    	   	aResourceId = decodeDrawableName("tn_", aTravelItem.getImage());
		Log.d("res-Id", " " + aResourceId);
		// If the source of icon is the same as current icon source open the picture from file if available
		if(aTravelItem.getIcon() != null && aTravelItem.getIcon().equals(iconSource) && aTravelItem.getImage() != null && aResourceId == 0){
        		try{
                		// Reads "tn_<image>.jpg" from app-private files; any failure, a missing
                		// file included, falls through to the download branch.
                		InputStream aInputStream = super.getContext().openFileInput("tn_"+aTravelItem.getImage()+".jpg");
    				BufferedInputStream buf = new BufferedInputStream(aInputStream);
    				Bitmap bMap = BitmapFactory.decodeStream(buf);
    				aImageView.setImageBitmap(bMap);
    				buf.close();
            	}catch(Exception e){
                	Log.d("File I/O", "File tn_"+aTravelItem.getImage() + ".jpg not found trying to download the file");
                	// start AsyncTask to render picture for a long process
                	String imageLink = "http://install.guide.example/content/" +mainTravelItem.getContentcodes()[0]+ "/all/tn_"+aTravelItem.getImage() + ".jpg";
                	Log.d("Image", imageLink);
                	// The tag records the link this row now waits for, tied to the reset of the
                	// tag above.
                	aImageView.setTag(imageLink);
                	new ImageReceiver(imageLink, imageRenderCallback, aImageView, super.getContext());
   			}
        }
		 
	}
        ((TextView) pConvertView.findViewById(R.id.menu_screen_2_header)).setText(aTravelItem.getHeadline());
        ((TextView) pConvertView.findViewById(R.id.menu_screen_2_header)).setTextColor(getContext().getResources().getColor(R.color.cat_text));
        ((TextView) pConvertView.findViewById(R.id.menu_screen_2_cat)).setText(aTravelItem.getCat());

        // mShowDistance turns true once the base class receives a location; items without a
        // latitude hide the distance field.
        if (mShowDistance) {
            TextView aTextView = (TextView) pConvertView.findViewById(R.id.menu_screen_2_distance);
            if (aTravelItem.getLatitude() != null) {
                aTextView.setText(aTravelItem.getDistanceFormatted());
                aTextView.setVisibility(View.VISIBLE);
            } else {
                aTextView.setVisibility(View.GONE);
            }
        }
        return pConvertView;
    }

    @Override
    public TravelItem getItem(final int pPosition) {
        return super.getItem(pPosition);
    }

    /**
     * Prefers the bundled thumbnail "tn_" plus the image name, then the drawable named by the
     * icon; 0 means neither exists.
     */
    protected int findImageResource(TravelItem pTravelItem) {
        int aIdentifier = 0;

        if (pTravelItem.getImage() != null) {
            aIdentifier = decodeDrawableName("tn_", pTravelItem.getImage());
        }

        if (aIdentifier == 0 && pTravelItem.getIcon() != null) {
            aIdentifier = getContext().getResources().getIdentifier(pTravelItem.getIcon(), "drawable", getContext().getPackageName());
        }

        return aIdentifier;
    }

    protected int decodeDrawableName(String pPrefix, String pResourceName) {
        // A null prefix counts as empty. For prefix "tn_" and name "castle" the lookup is for
        // drawable tn_castle, and 0 comes back with a warning when it is missing.
        int aIdentifier = getContext().getResources().getIdentifier(((pPrefix == null) ? "" : pPrefix ) + pResourceName, "drawable", getContext().getPackageName());
        if (aIdentifier == 0) {
            Log.w(getClass().getName(), "failed to load drawable resource: " + pResourceName);
        }
        return aIdentifier;
    }
}
