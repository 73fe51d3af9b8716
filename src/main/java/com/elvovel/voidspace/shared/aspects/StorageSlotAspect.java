/*
 * A storage slot that holds a StorageBaseAspect item and has no default slot type. It passes
 * explosion, key-collection and sector-cell events on to the held item. Its data version is 101,
 * and migrate brings data saved at older versions up to date.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.gefcommon.shared.elements.GameAspect;
import com.elvovel.gefcommon.shared.elements.GameObject;
import com.elvovel.networking.framework.aspects.LockableAspect;
import com.elvovel.networking.framework.aspects.StorageBaseAspect;
import com.elvovel.networking.framework.types.EventRedirect;
import com.elvovel.networking.framework.types.EventType;
import com.elvovel.networking.framework.types.Link;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.vsdata.shared.SlotLockState;

public final class StorageSlotAspect extends EquipmentSlotBaseAspect<StorageSlotAspect, StorageBaseAspect> {

    public StorageSlotAspect(Simulator simulator) {
        super(simulator);
    }

    /**
     * Only these three event types are sent along LINK_Items; returning null for any other type
     * leaves that event unredirected.
     */
    private final EventRedirect REDIRECT = new EventRedirect(this) {
        @Override
        public Link<?, ?, ?, ?> findRedirect(EventType eventType) {
            if (eventType == ExplosiveAspect.EVENTTYPE_ExplosionCargoReaction
                    || eventType == LockableAspect.EVENTTYPE_CollectKeys
                    || eventType == UPPhysicalCoreAspect.EVENTTYPE_SectorGridCellChanged) {
                return LINK_Items;
            }
            return null;
        }
    };

    @Override
    public String getDefaultTooltip() {
        return "Storage";
    }

    @Override
    protected String getDefaultSlotType() {
        return null;
    }

    @Override
    protected Class<StorageBaseAspect> getItemClass() {
        return StorageBaseAspect.class;
    }

    @Override
    public int getVersion() {
        return 101;
    }

    @Override
    public void migrate(int startVersion, GameObject<String> gameObject, GameAspect<String> gameAspect) {
        super.migrate(startVersion, gameObject, gameAspect);
        // Data saved before version 101 gets its lock state set to INVISIBLE. This runs after the
        // base migration, so this value is the one kept.
        if (startVersion < 101) {
            FIELD_LockState.set(SlotLockState.INVISIBLE);
        }
    }
}
