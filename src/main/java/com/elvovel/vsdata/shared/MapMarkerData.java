package com.elvovel.vsdata.shared;

/**
 * A map marker that can be learned from a book.
 */
public class MapMarkerData {
    public String id;
    public String name;
    public String icon;
    public String description;
}
