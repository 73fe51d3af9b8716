/*
 * Base aspect for accessories that sit in an accessory slot and locate the sprite marker they
 * attach to. When the parent link targets an AccessorySlotAspect, findTargetIndexMarker uses the
 * link key as an index, enters the parent object's context, reads its SpriteType and picks the
 * matching accessoryVector marker, caching both in fields. Top-level sprite change events, on both
 * server and client, clear those caches and repeat the lookup. Construction, and migration from
 * versions below 2, fill in the size class from getDefaultSizeClass when none is set.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.gefcommon.shared.elements.GameAspect;
import com.elvovel.gefcommon.shared.elements.GameObject;
import com.elvovel.html5engine.shared.abstractFramework.Marker;
import com.elvovel.html5engine.shared.abstractFramework.MarkerVector;
import com.elvovel.html5engine.shared.abstractFramework.SpriteType;
import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.types.ChildLinkReference;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler0Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.StaticEventHandler0Args;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.shared.SizeClass;

public class AccessoryAspect<T extends AccessoryAspect<T>> extends UPAspect<T> {

    protected static final String ACCESSORY_MARKER_TYPE = "accessoryVector";
    /**
     * Position of this accessory among the parent's accessory markers, taken from the integer key
     * of the parent link.
     */
    protected int targetIndex;
    /**
     * Cached lookup results; reset to null on every sprite change and left null when the owner has
     * no sprite type or no matching marker.
     */
    protected SpriteType ownerSpriteType;
    protected MarkerVector marker;



    public AccessoryAspect(Simulator simulator) {
        super(simulator);
    }

    protected UPObjectReference getOwner() {
        return getCoreAspect().getTopParentObject();
    }

    /**
     * Caches are dropped before recomputing, so a lookup that bails out leaves null rather than a
     * stale marker.
     */
    private void onSpriteUpdated() {
        clearCaches();
        ownerSpriteType = null;
        marker = null;
        findTargetIndexMarker();
    }

    private final StaticEventHandler0Args HANDLER_SpriteUpdated = new SimpleStaticEventHandler0Args(this, this::onSpriteUpdated);

    @Override
    protected void subscribeStaticEventHandlers() {
        subscribeStatic(SpriteAspect.EVENTTYPE_TopLevelSpriteChanged,HANDLER_SpriteUpdated);
        subscribeStatic(SpriteAspect.EVENTTYPE_TopLevelSpriteChangedOnClient,HANDLER_SpriteUpdated);
    }

    /**
     * Subclasses override this to change the size class written by ensureSizeClassIsSet.
     */
    public SizeClass getDefaultSizeClass() {
        return SizeClass.CLASS_1;
    }

    @Override
    protected void onConstruction() {
        super.onConstruction();
        ensureSizeClassIsSet();
    }

    @Override
    public void migrate(int startVersion, GameObject<String> definition, GameAspect<String> gameAspect) {
        super.migrate(startVersion, definition, gameAspect);

        // Data from before version 2 receives the same default size class that construction
        // applies.
        if (startVersion < 2) {
            ensureSizeClassIsSet();
        }
    }

    private void ensureSizeClassIsSet() {
        // An existing size class is never overwritten.
        if (getCoreAspect().getSizeClass() != null) return;
        getCoreAspect().setSizeClass(getDefaultSizeClass().getNumString());
    }

    @Override
    public int getVersion() {
        return 2;
    }

    /**
     * Counts only MarkerVector markers labelled accessoryVector, in the sprite's marker order.
     * With targetIndex 1 and markers [accessoryVector, other, accessoryVector], the third marker
     * is returned. Returns null when too few matching markers exist.
     */
    protected MarkerVector findMarker(int targetIndex, SpriteType spriteType) {
        int accessoryCounter = 0;
        for (Marker marker : spriteType.getMarkers()) {
            if (!(marker instanceof MarkerVector)) continue;
            MarkerVector markerVector = (MarkerVector) marker;
            if (marker.getTypeLabel().equals(ACCESSORY_MARKER_TYPE)) {
                if (accessoryCounter == targetIndex) return markerVector;
                accessoryCounter++;
            }
        }
        return null;
    }

    void findTargetIndexMarker() {
        ChildLinkReference<?> linkRef = getCoreAspect().LINK_Parent.getTarget();
        // Does nothing unless the parent link targets an AccessorySlotAspect; the cached fields
        // are not touched in that case.
        if (linkRef == null || !isAspectSubclassOf(linkRef.aspectReference, AccessorySlotAspect.class)) return;

        // Slot keys must be Integer; a null key or a key of any other type is treated as a broken
        // link and throws.
        if (linkRef.getKey() instanceof Integer) {
            targetIndex = (Integer) linkRef.getKey();
        } else if (linkRef.getKey() == null) {
            throw new IllegalStateException("Unrecognized key-type: null");
        } else {
            throw new IllegalStateException("Unrecognized key-type " + linkRef.getKey() + " with class " + linkRef.getKey().getClass());
        }

        // Reset before entering the owner's context, so an early return or an exception leaves
        // both fields null.
        ownerSpriteType = null;
        marker = null;
        // try-with-resources closes the owner's context even on the early return below.
        try (UPObject owner = enterContext(linkRef.aspectReference.getObjectReference())) {
            SpriteAspect sprite = owner.getAspect(SpriteAspect.class);
            ownerSpriteType = sprite.getSpriteType();
            if (ownerSpriteType == null) return;
            marker = findMarker(targetIndex, ownerSpriteType);
        }
    }
}
