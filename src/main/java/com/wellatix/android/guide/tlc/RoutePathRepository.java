/*
 * Reads raw route_tracks line by line into an array of trimmed, non-blank "lat,lon" strings, in
 * file order.
 */
package com.wellatix.android.guide.tlc;

import android.content.res.Resources;

import com.wellatix.android.guide.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The route of raw route_tracks, one "lat,lon" point a line.
 */
public class RoutePathRepository {

    public static String[] getFullRoute(Resources pResources) {
        final List<String> aPoints = new ArrayList<String>();
        try {
            final BufferedReader aReader =
                    new BufferedReader(new InputStreamReader(pResources.openRawResource(R.raw.route_tracks), "UTF-8"));
            try {
                String aLine;
                while ((aLine = aReader.readLine()) != null) {
                    // Blank and whitespace-only lines add no point, e.g. a trailing empty line.
                    if (aLine.trim().length() > 0) {
                        aPoints.add(aLine.trim());
                    }
                }
            } finally {
                aReader.close();
            }
        } catch (IOException e) {
            // An IOException while reading keeps the points read so far; the result is then
            // possibly empty but not null.
            e.printStackTrace();
        }
        return aPoints.toArray(new String[aPoints.size()]);
    }
}
