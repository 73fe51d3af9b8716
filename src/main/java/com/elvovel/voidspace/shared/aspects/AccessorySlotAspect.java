/*
 * Equipment slot that accepts AccessoryAspect items and, when nothing else decides it, sets a
 * maximum size class: 0 for objects carrying a SpaceSuitAspect and 1 for all others. This default
 * is applied at construction and when migrating data from versions below 102.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.gefcommon.shared.elements.GameAspect;
import com.elvovel.gefcommon.shared.elements.GameObject;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.voidspace.shared.SlotConfiguration;

public final class AccessorySlotAspect extends EquipmentSlotBaseAspect<AccessorySlotAspect, AccessoryAspect> {

    public AccessorySlotAspect(Simulator simulator) {
        super(simulator);
    }

    @Override
    public String getDefaultTooltip() {
        return "Accessory";
    }

    @Override
    protected String getDefaultSlotType() {
        return "SlotAccessory";
    }

    @Override
    protected Class<AccessoryAspect> getItemClass() {
        return AccessoryAspect.class;
    }

    @Override
    protected void onConstruction() {
        super.onConstruction();
        setMaxSizeClass();
    }

    @Override
    public void migrate(int startVersion, GameObject<String> definition, GameAspect<String> gameAspect) {
        super.migrate(startVersion, definition, gameAspect);

        // 102 is the version getVersion reports; slots saved before it get the default here.
        if (startVersion < 102) {
            setMaxSizeClass();
        }
    }

    private void setMaxSizeClass() {
        // A value that is already set is kept.
        if (FIELD_MaxSizeClass.get() != null) return;

        // If default slot config does not set the field, set it here based on the owning object
        SlotConfiguration defaultSlotConfig = FIELD_DefaultSlotConfiguration.get();
        if (defaultSlotConfig != null && defaultSlotConfig.getFieldMatcher() != null) {
            try {
                // When the default slot configuration matches on the size class field, that
                // configuration governs size, so no default is written.
                if (defaultSlotConfig.getFieldMatcher().refersToField("UPPhysicalCoreAspect:FIELD_SizeClass")) return;
            } catch (Exception e) {
                logger().error("Error parsing default slot config field matcher for " + getUid());
                return; // if we get here, don't allow the default sizeClass
            }
        }

        if (getObject().hasAspect(SpaceSuitAspect.class)) {
            FIELD_MaxSizeClass.set(0);
        } else {
            FIELD_MaxSizeClass.set(1);
        }
    }

    @Override
    public int getVersion() {
        return 102;
    }

}
