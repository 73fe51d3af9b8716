/*
 * Slot aspect base that decides which items may be linked into numbered slots. The rules come from
 * per-slot configurations merged with a default configuration and with a size-class range.
 * approveItem builds the effective configuration through getSlotConfiguration and tests the item
 * against its field matcher in a read-only context. Slots also veto stacking, forward build-menu
 * and controller events to the items link, and stop the item's animations after it is unlinked.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.VetoCollectingVerifier;
import com.elvovel.networking.framework.aspects.ControllerAspect;
import com.elvovel.networking.framework.aspects.SlotAspect;
import com.elvovel.networking.framework.fieldmatcher.FieldMatcher;
import com.elvovel.networking.framework.types.EventRedirect;
import com.elvovel.networking.framework.types.EventType;
import com.elvovel.networking.framework.types.Link;
import com.elvovel.networking.framework.types.MapField;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler2Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.StaticEventHandler2Args;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.SlotConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * @param <T> represents the aspect class itself (self-referencing generic)
 * @param <L> represents the aspect class of the objects allowed to be linked
 */
public abstract class VoidspaceSlotAspect<T extends VoidspaceSlotAspect<T, L>, L extends UPAspect> extends SlotAspect<T, L> {

    /**
     * Field reference naming UPPhysicalCoreAspect's FIELD_SizeClass; it forms the left side of the
     * generated size-class matcher expressions.
     */
    public static final String FIELDREF_UPPHYS_SIZE_CLASS = "UPPhysicalCoreAspect:FIELD_SizeClass";

    public VoidspaceSlotAspect(Simulator simulator) {
        super(simulator);
    }

    /* ====== Fields ====== */
    protected final SimpleField<Integer> FIELD_NumSlots = new SimpleField<>(this, Integer.class, null, FieldValidators.greaterOrEqualToZeroOrNull_Int());
    protected final SimpleField<SlotConfiguration> FIELD_DefaultSlotConfiguration = new SimpleField<>(this, SlotConfiguration.class, null);
    /**
     * Per-slot overrides keyed by slot number; a slot without an entry gets only the default and
     * size-class configuration.
     */
    protected final MapField<Integer, SlotConfiguration> FIELD_SlotConfiguration = new MapField<>(this, Integer.class, SlotConfiguration.class);
    /**
     * Min and max size-class bounds are inclusive (see the >= and <= expressions below), and
     * either one may be null.
     */
    protected final SimpleField<Integer> FIELD_MinSizeClass = new SimpleField<>(this, Integer.class);
    protected final SimpleField<Integer> FIELD_MaxSizeClass = new SimpleField<>(this, Integer.class);

    //TODO: We might want to move this function to an interface or an abstract aspect as only a few aspects care about it
    public SlotConfiguration getSlotConfiguration(Integer key) {
        SlotConfiguration defaultSlotConfig = FIELD_DefaultSlotConfiguration.get();
        SlotConfiguration slotConfig = FIELD_SlotConfiguration.get().get(key);
        // The slot-specific entry is merged over a base built from the default and size-class
        // configurations. Any of the three inputs may be null: the default field starts null, a
        // slot may have no entry, and the size-class config is null without bounds.
        SlotConfiguration baseConfig = SlotConfiguration.merge(defaultSlotConfig, generateSizeClassSlotConfig());

        return SlotConfiguration.merge(slotConfig, baseConfig);
    }

    // Generate a SlotConfiguration that supports the MinSizeClass and MaxSizeClass fields
    private SlotConfiguration generateSizeClassSlotConfig() {
        Integer minSizeClass = FIELD_MinSizeClass.get();
        Integer maxSizeClass = FIELD_MaxSizeClass.get();

        // With neither bound set there is no size restriction, so no configuration is produced.
        if (minSizeClass == null && maxSizeClass == null) {
            return null;
        }

        List<String> matchers = new ArrayList<>();
        if (minSizeClass != null) {
            // For example, min 2 and max 4 give "UPPhysicalCoreAspect:FIELD_SizeClass>=2" and
            // "UPPhysicalCoreAspect:FIELD_SizeClass<=4", both passed to a single FieldMatcher.
            matchers.add(FIELDREF_UPPHYS_SIZE_CLASS + ">=" + minSizeClass);
        }
        if (maxSizeClass != null) {
            matchers.add(FIELDREF_UPPHYS_SIZE_CLASS + "<=" + maxSizeClass);
        }

        FieldMatcher matcher = new FieldMatcher(matchers);
        // Only the matcher is set; the other three constructor arguments are null.
        return new SlotConfiguration(null, matcher, null, null);
    }

    /* ====== Event Redirects ====== */
    /**
     * Redirects some events on this aspect to the items link.
     */
    private final EventRedirect REDIRECT = new EventRedirect(this) {
        @Override
        public Link findRedirect(EventType eventType) {
            boolean shouldRedirectEvent = false;
            // Build-menu selection, build-menu control and controller-state changes go to
            // LINK_Items; every other event type returns null and stays on this aspect.
            if (eventType == SelectableAspect.EVENTTYPE_BuildMenuSelected) {
                shouldRedirectEvent = true;
            } else if (eventType == SelectableAspect.EVENTTYPE_BuildMenuControlled) {
                shouldRedirectEvent = true;
            } else if (eventType == ControllerAspect.EVENTTYPE_ControllerStateChanged) {
                shouldRedirectEvent = true;
            }

            if (shouldRedirectEvent) {
                return LINK_Items;
            }
            return null;
        }
    };

    /* ====== Event Handlers ====== */
    @Override
    protected void subscribeStaticEventHandlers() {
        super.subscribeStaticEventHandlers();
        // The base class subscribes first, so its handlers remain registered alongside the
        // stacking veto.
        subscribeStatic(SimpleStackableAspect.EVENTTYPE_VerifyStackable, HANDLER_VerifyStackable);
    }

    private final StaticEventHandler2Args<VetoCollectingVerifier, UPObjectReference> HANDLER_VerifyStackable = new SimpleStaticEventHandler2Args<>(this, this::verifyStackable);

    /* ====== Public Functions ====== */
    @Override
    public Integer getNumSlots() {
        return FIELD_NumSlots.get();
    }

    /* ====== Protected Functions ====== */
    @Override
    protected boolean approveItem(Integer key, UPAspectReference<L> itemRef) {
        final SlotConfiguration slotConfig = getSlotConfiguration(key);
        // Without a matcher, any item is approved.
        FieldMatcher itemMatcher = slotConfig.getFieldMatcher();

        if (itemMatcher != null) {
            return inReturningReadOnlyContext(itemRef.getObjectReference(), item -> {
                // A matcher parse error becomes an IllegalStateException, so a malformed
                // configuration fails the approval call instead of quietly accepting or rejecting
                // the item.
                try {
                    return itemMatcher.match(item);
                } catch (FieldMatcher.ParseException e) {
                    // TODO: Properly report the error to moderators so they can fix it
                    throw new IllegalStateException(e);
                }
            });
        }

        return true;
    }

    /* ======  Private Functions ====== */

    private void verifyStackable(VetoCollectingVerifier verifier, UPObjectReference other) {
        // Items can never stack in a slot
        verifier.veto();
    }

    // Automatically stop animations attached to the item, if any
    @Override
    protected void onAfterUnlink(Integer key, UPAspectReference<UPPhysicalCoreAspect> targetAspect) {
        // The base unlink runs first. If this object has an AnimationManagerAspect, it then stops
        // the animations tied to the unlinked item; with no manager, nothing more happens.
        super.onAfterUnlink(key, targetAspect);

        final AnimationManagerAspect animationManagerAspect = getAspectDirect(AnimationManagerAspect.class);
        if (animationManagerAspect != null) {

            animationManagerAspect.stopAnimationsFromObject(targetAspect.getObjectReference());
        }
    }
}
