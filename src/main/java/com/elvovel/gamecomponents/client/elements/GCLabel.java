package com.elvovel.gamecomponents.client.elements;

import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;

/**
 * A label in the kit's own font ({@value #DEFAULT_STYLE}) unless another label style is named.
 */
public class GCLabel extends H5ELabel {

    public static final String DEFAULT_STYLE = "label-electrolize";

    public GCLabel(H5ELayer layer) {
        this("", layer);
    }

    public GCLabel(String text, H5ELayer layer) {
        this(text, layer, DEFAULT_STYLE);
    }

    public GCLabel(String text, H5ELayer layer, String styleName) {
        super(text, layer, styleName);
    }
}
