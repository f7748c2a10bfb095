package com.wellatix.android.guide;

/**
 * Screen types of travel content items, as written in the content files.
 */
public enum ScreenType {
    menu_screen_2,
    menu_screen_3,
    menu_screen_detail,
    menu_screen_map,
    menu_screen_search_formular
}
