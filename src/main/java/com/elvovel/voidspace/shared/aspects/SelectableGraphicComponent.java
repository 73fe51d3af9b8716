/*
 * Client graphic component that watches the selectable aspect's menu-update counter and, while the
 * object is selected, records the last counter value it has seen.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.networking.framework.types.UPAspectGraphicComponent;

public class SelectableGraphicComponent extends UPAspectGraphicComponent<SelectableAspect> {

    private int lastUpdateCount = 0;

    @Override
    protected void initialize(SelectableAspect aspect) {
        subscribe(aspect.FIELD_LastMenuUpdateCount.getMonitor(), this::onUpdate);
    }

    private void onUpdate() {
        // Changes that arrive while the object is unselected are ignored, so lastUpdateCount can
        // lag behind the field.
        if (!aspect().SERVICE_Selection.get().isSelected(aspect().getReference())) return;
        int fieldCount = aspect().FIELD_LastMenuUpdateCount.get();
        if (fieldCount != lastUpdateCount) {
            lastUpdateCount = fieldCount;
        }
    }
}
