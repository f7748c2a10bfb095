package com.wellatix.android.guide;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implements;

/**
 * Lets the real ZoomButtonsController run: Robolectric's own shadow skips its constructor, and
 * every MapView zoom then fails.
 */
@Implements(ZoomButtonsController.class)
public class ShadowZoomButtonsController {
}
