package com.wellatix.android.guide.tlc;

import java.io.Serializable;

/**
 * One entry of a travel content file: a menu item, a place or an offline map package.
 * Serializable, because it travels in Intent extras and is stored by TravelContentRepository.
 */
public class TravelItem implements Serializable {

    private static final long serialVersionUID = 1L;

    String code;
    String headline;
    String cat;
    String description;
    String screentype;
    String[] contents;
    String[] contentcodes;
    String image;
    String icon;
    String filename;
    String type;
    String contactData;
    /** Degrees; null for a place without a location. */
    Double latitude;
    Double longitude;

    private int distanceInMetre;
    private String distanceFormatted;
    private String fromForPinn;

    public String getCode() {
        return code;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String pHeadline) {
        headline = pHeadline;
    }

    public String getCat() {
        return cat;
    }

    public String getDescription() {
        return description;
    }

    public String getScreentype() {
        return screentype;
    }

    public String[] getContents() {
        return contents;
    }

    public String[] getContentcodes() {
        return contentcodes;
    }

    public String getImage() {
        return image;
    }

    public String getIcon() {
        return icon;
    }

    public String getFilename() {
        return filename;
    }

    public String getType() {
        return type;
    }

    public void setType(String pType) {
        type = pType;
    }

    public String getContactData() {
        return contactData;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    /** A place is "around" when it has a location to show on the map. */
    public boolean isAround() {
        return latitude != null && longitude != null;
    }

    public int getDistanceInMetre() {
        return distanceInMetre;
    }

    public void setDistanceInMetre(int pDistanceInMetre) {
        distanceInMetre = pDistanceInMetre;
    }

    public String getDistanceFormatted() {
        return distanceFormatted;
    }

    public void setDistanceFormatted(String pDistanceFormatted) {
        distanceFormatted = pDistanceFormatted;
    }

    public String getFromForPinn() {
        return fromForPinn;
    }

    public void setFromForPinn(String pFromForPinn) {
        fromForPinn = pFromForPinn;
    }
}
