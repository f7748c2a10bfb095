/*
 * Two stores for TravelContent: the Resources readers parse a raw JSON array field by field into
 * TravelItems, while writeContent and readContent(Context, String) round-trip the item list
 * through Java serialization in a private file that deleteContent removes. The items' fields are
 * package-private and set directly here, so the parser and TravelItem must agree on them.
 */
package com.wellatix.android.guide.tlc;

import android.content.Context;
import android.content.res.Resources;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Reads travel content from raw resources (a JSON array of items) and keeps content in the
 * app's private files (the serialized items).
 */
public class TravelContentRepository {

    /**
     * Parses raw resource pRawId. pIcon, when not null, becomes the icon of the items that have
     * none.
     */
    public static TravelContent readContent(Resources pResources, int pRawId, String pIcon) throws Exception {
        final Scanner aScanner = new Scanner(pResources.openRawResource(pRawId), "UTF-8");
        final JSONArray aArray;
        try {
            // The "\\A" delimiter makes next return the whole stream as one token; an empty
            // resource makes next throw.
            aArray = new JSONArray(aScanner.useDelimiter("\\A").next());
        } finally {
            aScanner.close();
        }
        final List<TravelItem> aTravelItems = new ArrayList<TravelItem>();
        for (int i = 0; i < aArray.length(); i++) {
            final JSONObject aObject = aArray.getJSONObject(i);
            final TravelItem aTravelItem = new TravelItem();
            // Missing keys leave the field null.
            aTravelItem.code = aObject.optString("code", null);
            aTravelItem.headline = aObject.optString("headline", null);
            aTravelItem.cat = aObject.optString("cat", null);
            aTravelItem.description = aObject.optString("description", null);
            aTravelItem.screentype = aObject.optString("screentype", null);
            aTravelItem.contents = readStrings(aObject.optJSONArray("contents"));
            aTravelItem.contentcodes = readStrings(aObject.optJSONArray("contentcodes"));
            aTravelItem.image = aObject.optString("image", null);
            // The item's own "icon" wins; otherwise pIcon is used, which may be null.
            aTravelItem.icon = aObject.optString("icon", pIcon);
            aTravelItem.filename = aObject.optString("filename", null);
            aTravelItem.type = aObject.optString("type", null);
            aTravelItem.contactData = aObject.optString("contactData", null);
            // Both coordinates are needed; with only one present both stay null and isAround is
            // false. A non-numeric value makes getDouble throw and fails the whole read.
            if (aObject.has("latitude") && aObject.has("longitude")) {
                aTravelItem.latitude = aObject.getDouble("latitude");
                aTravelItem.longitude = aObject.getDouble("longitude");
            }
            aTravelItems.add(aTravelItem);
        }
        return new TravelContent(aTravelItems);
    }

    /**
     * Gives the same result as the Resources overload it forwards to.
     */
    public static TravelContent readContent(Context pContext, Resources pResources, int pRawId, String pIcon) throws Exception {
        return readContent(pResources, pRawId, pIcon);
    }

    /**
     * Reads what writeContent stored under pName; an empty content when there is no such file.
     */
    @SuppressWarnings("unchecked")
    public static TravelContent readContent(Context pContext, String pName) throws Exception {
        final ObjectInputStream aInputStream;
        try {
            aInputStream = new ObjectInputStream(pContext.openFileInput(pName));
        } catch (FileNotFoundException e) {
            // A missing file reads as empty content, so reading before any write is not an error.
            return new TravelContent(new ArrayList<TravelItem>());
        }
        try {
            // The cast is unchecked; the file must hold what writeContent wrote.
            return new TravelContent((List<TravelItem>) aInputStream.readObject());
        } finally {
            aInputStream.close();
        }
    }

    public static void writeContent(Context pContext, String pName, TravelContent pContent) throws Exception {
        final ObjectOutputStream aOutputStream =
                new ObjectOutputStream(pContext.openFileOutput(pName, Context.MODE_PRIVATE));
        try {
            // The items are copied into an ArrayList, which is serializable, and read back as a
            // List.
            aOutputStream.writeObject(new ArrayList<TravelItem>(pContent.getTravelItems()));
        } finally {
            aOutputStream.close();
        }
    }

    public static boolean deleteContent(Context pContext, String pName) {
        // True only when a file was actually deleted.
        return pContext.deleteFile(pName);
    }

    private static String[] readStrings(JSONArray pArray) throws Exception {
        if (pArray == null) {
            // A missing array gives null, not an empty array, so getContents and getContentcodes
            // can return null.
            return null;
        }
        final String[] aStrings = new String[pArray.length()];
        for (int i = 0; i < aStrings.length; i++) {
            aStrings[i] = pArray.getString(i);
        }
        return aStrings;
    }
}
