package com.wellatix.android.guide.map.offmaps;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;

/**
 * Offline tiles of an unpacked map package, read from osmdroid's tile folder
 * (tiles/&lt;name&gt;/&lt;z&gt;/&lt;x&gt;/&lt;y&gt;&lt;ending&gt;.tile).
 */
public class TileSourceOff extends BitmapTileSourceBase {

    public TileSourceOff(String pName, ResourceProxy.string pResourceId, int pZoomMinLevel, int pZoomMaxLevel,
            int pTileSizePixels, String pImageFilenameEnding) {
        super(pName, pResourceId, pZoomMinLevel, pZoomMaxLevel, pTileSizePixels, pImageFilenameEnding);
    }
}
