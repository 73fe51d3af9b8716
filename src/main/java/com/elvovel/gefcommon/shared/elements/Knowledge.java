/*
 * A named piece of knowledge with an experience amount and a parent key.
 */
package com.elvovel.gefcommon.shared.elements;

public interface Knowledge {

    String getName();

    double getExperience();

    String getParentKey();

}
