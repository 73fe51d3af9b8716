package com.elvovel.cacheddatastore;

import com.google.appengine.api.datastore.Text;

public class DBUtils {

    /**
     * A Text gives its value, null stays null, anything else its toString().
     */
    public static String textToString(Object value) {
        if (value == null)
            return null;
        if (value instanceof Text)
            return ((Text) value).getValue();
        return value.toString();
    }
}
