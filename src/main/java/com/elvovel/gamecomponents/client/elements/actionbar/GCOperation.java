/*
 * Contract for an action-bar operation: a display name, a click handler, a copy for drag and drop,
 * reactive icons and serialization, with activate and deactivate doing nothing by default.
 */
package com.elvovel.gamecomponents.client.elements.actionbar;

import com.elvovel.common.shared.util.ReactiveValue;
import com.elvovel.html5engine.shared.ActionIconData;
import com.elvovel.json.shared.serialization.SerializedDataList;

import java.util.List;

public interface GCOperation {

    default void activate() {}

    default void deactivate() {}

    String getActionHumanName();


    //Mouse click input handling
    void call();


    //Drag n Drop handling
    GCOperation getActionBarCopy();


    //UI
    List<ReactiveValue<ActionIconData>> getIcons();

    //Serialization
    SerializedDataList serialize();

}
