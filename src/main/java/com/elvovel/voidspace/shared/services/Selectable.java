/*
 * Contract for a selectable entry that supplies a name, location, icon and colour, three info
 * rows, state checks, a reference-match test and a selection hook.
 */
package com.elvovel.voidspace.shared.services;

import com.badlogic.gdx.graphics.Color;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.networking.framework.types.UPObjectReference;

public interface Selectable {

    boolean refersTo(UPObjectReference target);

    boolean isDestroyed();

    boolean isSimulating();

    String getInfoRow1();

    String getInfoRow2();

    String getInfoRow3();

    String getName();

    UPVector getLocation();

    Color getIconColor();

    String getInfoIcon();

    void updateSelectedState(boolean selected);
}
