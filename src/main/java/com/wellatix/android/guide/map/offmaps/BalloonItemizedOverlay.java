package com.wellatix.android.guide.map.offmaps;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellatix.android.guide.R;

import java.util.ArrayList;

import org.osmdroid.ResourceProxy;
import org.osmdroid.api.IMapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * An itemized overlay that shows a balloon with the title and snippet of a tapped item. A tap on
 * the balloon calls onBalloonTap with the item's index.
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedIconOverlay<Item>
        implements ItemizedIconOverlay.OnItemGestureListener<Item> {

    protected IMapController mc;
    private final MapView mMapView;
    private View mBalloonView;
    private int mBalloonBottomOffset;

    public BalloonItemizedOverlay(Context pContext, Drawable pDefaultMarker, MapView pMapView, ResourceProxy pResourceProxy) {
        super(new ArrayList<Item>(), pDefaultMarker, null, pResourceProxy);
        mOnItemGestureListener = this;
        mMapView = pMapView;
        mc = pMapView.getController();
    }

    /**
     * Lifts the balloon by pPixels above the item's point, e.g. by the marker's height.
     */
    public void setBalloonBottomOffset(int pPixels) {
        mBalloonBottomOffset = pPixels;
    }

    /**
     * Called when the balloon of item pIndex is tapped; true when the tap was handled.
     */
    protected boolean onBalloonTap(int pIndex) {
        return false;
    }

    @Override
    public boolean onItemSingleTapUp(final int pIndex, Item pItem) {
        if (mBalloonView == null) {
            mBalloonView = LayoutInflater.from(mMapView.getContext()).inflate(R.layout.balloon_map_overlay, mMapView, false);
        } else {
            mMapView.removeView(mBalloonView);
        }
        ((TextView) mBalloonView.findViewById(R.id.balloon_item_title)).setText(pItem.getTitle());
        ((TextView) mBalloonView.findViewById(R.id.balloon_item_snippet)).setText(pItem.getSnippet());
        mBalloonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                onBalloonTap(pIndex);
            }
        });
        mMapView.addView(mBalloonView, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, pItem.getPoint(), MapView.LayoutParams.BOTTOM_CENTER,
                0, -mBalloonBottomOffset));
        return true;
    }

    @Override
    public boolean onItemLongPress(int pIndex, Item pItem) {
        return false;
    }
}
