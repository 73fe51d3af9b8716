/*
 * Models the breathable gas held in a room-like object and its exchange with attached gas agents
 * and nested rooms. Rooms form a hub tree: each room links upward to the nearest enclosing room as
 * its master hub. Only a room with no master subscribes to the periodic tick events. On each tick
 * it runs doSelfUpdate and doDiffuse, which recurse depth-first through the slave hubs, so one
 * top-level room drives its whole subtree. Concentration lives in FIELD_SelfConcentration and is
 * bounded by getMaxConcentration, which derives from FIELD_Volume.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.common.shared.math.UPMath;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.gamecomponents.client.tutorial.Tutorials;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.types.DirectLinkReference;
import com.elvovel.networking.framework.types.DynamicEventHandler0Args;
import com.elvovel.networking.framework.types.FieldMonitor;
import com.elvovel.networking.framework.types.GraphicComponentDefinition;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.StaticEventHandler1Args;
import com.elvovel.networking.framework.types.SystemEventType;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;

import java.util.Iterator;
import java.util.List;

public class EnclosedSpaceAspect
        extends NetworkHubBasAspect<EnclosedSpaceAspect, EnclosedSpaceAspect, BaseGasAgentAspect<?>> {

    private static final float CABIN_PRESSURE_PASCALS = 101_325f;
    private static final float CABIN_TEMPERATURE_CELSIUS = 22f;
    private static final int DIFFUSE_TICKS = 50;
    public static final float GAS_LITRES_TO_MOLES = 0.04128952f;
    private static final float IDEAL_GAS_CONSTANT = 8.31446f;
    private static final float MINIMUM_DIFFUSION_AMOUNT_MOLES = 0.001f;
    private static final int UPDATE_ROOM_TICKS = 50;

    public final GraphicComponentDefinition<EnclosedSpaceGraphicsComponent> GRAPHICS =
            new GraphicComponentDefinition<>(this, EnclosedSpaceGraphicsComponent.class);

    //////////////////////////////////////////////////////////////////////////////////////////////////
    /// FIELDS
    //////////////////////////////////////////////////////////////////////////////////////////////////

    public final SimpleField<Float> FIELD_Volume = new SimpleField<>(this, Float.class, 250f, FieldValidators.greaterThanZero());
    /**
     * When false, doDiffuse still recurses into this room as a slave but skips exchanging gas
     * between it and its master.
     */
    public final SimpleField<Boolean> FIELD_AllowDiffusionWithParent = new SimpleField<>(this, Boolean.class, true);
    /**
     * A leaky room is emptied on every self update, and its adapters are told to discharge without
     * limit.
     */
    public final SimpleField<Boolean> FIELD_LeakyContainer = new SimpleField<>(this, Boolean.class, false);
    /**
     * When true on a slave, diffusion ignores the balance formula and moves as much gas as fits
     * from the master into this room.
     */
    public final SimpleField<Boolean> FIELD_AlwaysSuckIn = new SimpleField<>(this, Boolean.class, false);
    /**
     * A fraction of the maximum concentration, for example 0.5 for half full, applied once in
     * onConstruction and then reset to null.
     */
    public final SimpleField<Float> FIELD_PrefillByPercentage = new SimpleField<>(this, Float.class, null);
    /**
     * In the non-leaky case this holds the change per second over the last self update; in the
     * leaky case it holds the negated amount that was removed.
     */
    public final SimpleField<Float> FIELD_LastOxygenDelta = new SimpleField<>(this, Float.class, 0f);
    public final SimpleField<Float> FIELD_SelfConcentration = new SimpleField<>(this, Float.class, 0f);
    /**
     * Watched by EnclosedSpaceGraphicsComponent to refresh the gauge whenever the concentration
     * changes.
     */
    public final FieldMonitor<Float> MONITOR_CurrentConcentration = FIELD_SelfConcentration.getMonitor();

    //////////////////////////////////////////////////////////////////////////////////////////////////

    private final DynamicEventHandler0Args HANDLER_UpdateCurrentRoom = new DynamicEventHandler0Args(this) {
        @Override
        public void call() {
            doSelfUpdate();
        }
    };

    private final DynamicEventHandler0Args HANDLER_Diffuse = new DynamicEventHandler0Args(this) {
        @Override
        public void call() {
            doDiffuse();
        }
    };

    /**
     * Reattaches the room to the nearest enclosing hub when the object's parents change; the old
     * parent list is not used.
     */
    private final StaticEventHandler1Args<List<UPAspectReference<UPPhysicalCoreAspect>>> HANDLER_ParentUpdate =
            new StaticEventHandler1Args<List<UPAspectReference<UPPhysicalCoreAspect>>>(this) {
                @Override
                public void call(List<UPAspectReference<UPPhysicalCoreAspect>> old) {
                    connectToAnyParentHub();
                }
            };

    public EnclosedSpaceAspect(Simulator simulator) {
        super(simulator);
    }

    private SystemEventType getUpdateRoomTicks() {
        return getSystemEventTypeForTicks(UPDATE_ROOM_TICKS);
    }

    private SystemEventType getDiffuseTicks() {
        return getSystemEventTypeForTicks(DIFFUSE_TICKS);
    }

    /**
     * Walks from source up through parent references, entering each object's context, and returns
     * the first object that has aspectClass. The source itself is checked first, and null is
     * returned once the root is passed without a match.
     */
    public static UPObjectReference findParentWithAspect(Simulator simulator, UPObject source, Class<? extends UPAspect> aspectClass) {
        UPObjectReference curObject = source.getReference();
        do {
            try (UPObject upObject = simulator.getContext().enter(curObject)) {
                if (upObject.hasAspect(aspectClass)) {
                    return curObject;
                }
                curObject = upObject.getParentReference();
            }
        } while (curObject != null);
        return null;
    }

    @Override
    protected void onConstruction() {
        // Prefill is applied before the clamp below, so a value above 1 is still capped to the
        // maximum.
        Float prefilValue = FIELD_PrefillByPercentage.get();
        if (prefilValue != null) {
            FIELD_SelfConcentration.set(getMaxConcentration() * prefilValue);
            FIELD_PrefillByPercentage.set(null);
        }

        // Set the concentration in case the volume was changed
        FIELD_SelfConcentration.set(Math.min(FIELD_SelfConcentration.get(), getMaxConcentration()));

        // Tick handlers are subscribed only when no enclosing hub exists, because a master hub
        // otherwise drives this room's updates recursively.
        if (!LINK_MasterHub.isConnected()) {
            if (!connectToAnyParentHub()) {
                subscribe(getUpdateRoomTicks(), HANDLER_UpdateCurrentRoom);
                subscribe(getDiffuseTicks(), HANDLER_Diffuse);
            }
        }

        Tutorials.registerCheckerObject("aspect:enclosed-space", this);
    }

    @Override
    protected void subscribeStaticEventHandlers() {
        super.subscribeStaticEventHandlers();

        subscribeStatic(UPPhysicalCoreAspect.EVENTTYPE_ParentsChanged, HANDLER_ParentUpdate);
    }

    /**
     * With no adapters the concentration stays unchanged. Otherwise, each simulated adapter
     * reports a delta computed against the same starting concentration, and the sum is clamped to
     * the range from zero to the maximum. The remaining room is then offered to the adapters in
     * turn until it is used up. Finally the same update runs in every simulated slave room.
     */
    private void doSelfUpdate() {
        float maxConcentration = getMaxConcentration();
        if (FIELD_LeakyContainer.get()) {
            FIELD_LastOxygenDelta.setIfDifferent(-FIELD_SelfConcentration.get());
            FIELD_SelfConcentration.setIfDifferent(0f);

            for (DirectLinkReference<BaseGasAgentAspect<?>> target : LINK_Adapters.getTargets()) {
                if (!isSimulating(target.aspectReference)) {
                    continue;
                }
                try (BaseGasAgentAspect<?> slaveHub = enterContext(target.aspectReference)) {
                    // The discharged amount is ignored here, because the room has already been set
                    // to zero.
                    slaveHub.discharge(Float.MAX_VALUE);
                }
            }
        } else {
            float currentConcentration = FIELD_SelfConcentration.get();
            float newConcentration = currentConcentration;
            // For example, at 50 ticks per second a self update covers 1 second.
            float deltaTime = (float) UPDATE_ROOM_TICKS / FrameworkSettings.ticksPerSecond;
            for (DirectLinkReference<BaseGasAgentAspect<?>> target : LINK_Adapters.getTargets()) {
                if (!isSimulating(target.aspectReference)) {
                    continue;
                }
                try (BaseGasAgentAspect<?> slaveHub = enterContext(target.aspectReference)) {
                    newConcentration += slaveHub.getOxygenDelta(this, deltaTime, currentConcentration, maxConcentration);
                }
            }

            newConcentration = UPMath.cap(newConcentration, 0f, maxConcentration);
            float availableToDischarge = maxConcentration - newConcentration;
            // The loop condition stops as soon as no room is left, so later adapters are not asked
            // to discharge.
            for (Iterator<DirectLinkReference<BaseGasAgentAspect<?>>> iterator = LINK_Adapters.getTargets().iterator();
                 availableToDischarge > 0f && iterator.hasNext(); ) {
                DirectLinkReference<BaseGasAgentAspect<?>> target = iterator.next();
                if (!isSimulating(target.aspectReference)) {
                    continue;
                }

                try (BaseGasAgentAspect<?> slaveHub = enterContext(target.aspectReference)) {
                    float discharged = slaveHub.discharge(availableToDischarge);
                    availableToDischarge -= discharged;
                    newConcentration += discharged;
                }
            }

            // For example, a change from 1.0 to 1.5 over a deltaTime of 1 second stores 0.5.
            FIELD_LastOxygenDelta.setIfDifferent((newConcentration - currentConcentration) / deltaTime);
            FIELD_SelfConcentration.setIfDifferent(newConcentration);
        }

        if (LINK_SlaveHubs.isConnected()) {
            for (DirectLinkReference<EnclosedSpaceAspect> target : LINK_SlaveHubs.getTargets()) {
                if (!isSimulating(target.aspectReference)) {
                    continue;
                }
                inContext(target.getAspectReference(), EnclosedSpaceAspect::doSelfUpdate);
            }
        }
    }

    /**
     * Slaves are balanced depth-first: each slave first diffuses with its own slaves and then
     * exchanges gas with this room. Each v value is the room's maximum concentration, computed the
     * same way as in getMaxConcentration. The running c1 is written back only once, after every
     * slave has been handled.
     */
    private void doDiffuse() {
        float c1 = FIELD_SelfConcentration.get();
        float v1 = FIELD_Volume.get() * GAS_LITRES_TO_MOLES * 0.2059f;

        for (DirectLinkReference<EnclosedSpaceAspect> target : LINK_SlaveHubs.getTargets()) {
            if (!isSimulating(target.aspectReference)) {
                continue;
            }
            try (EnclosedSpaceAspect slaveHub = enterContext(target.aspectReference)) {
                slaveHub.doDiffuse();
                if (!slaveHub.FIELD_AllowDiffusionWithParent.get()) {
                    continue;
                }

                float c2 = slaveHub.FIELD_SelfConcentration.get();
                float v2 = slaveHub.FIELD_Volume.get() * GAS_LITRES_TO_MOLES * 0.2059f;

                float gasBalance;
                if (slaveHub.FIELD_AlwaysSuckIn.get()) {
                    // Example: v2 = 2, c2 = 0.5 and c1 = 1 give -min(1.5, 1) = -1, so the master
                    // drops to 0 and the slave rises to 1.5.
                    gasBalance = -Math.min(v2 - c2, c1);

                } else {
                    // This equalises the fill ratio. For example, v1 = 4, c1 = 1, v2 = 2 and c2 =
                    // 2 give (8 - 2) / 6 = 1, leaving 2/4 in the master and 1/2 in the slave.
                    gasBalance = (v1 * c2 - v2 * c1) / (v1 + v2);
                    // The two caps keep both rooms between empty and full after the transfer.
                    gasBalance = UPMath.cap(gasBalance, -c1, v1 - c1);
                    gasBalance = UPMath.cap(gasBalance, -(v2 - c2), c2);
                }

                // Transfers at or below the threshold are skipped, so nearly balanced rooms are
                // left unchanged.
                if (Math.abs(gasBalance) > MINIMUM_DIFFUSION_AMOUNT_MOLES) {
                    c1 += gasBalance;
                    slaveHub.FIELD_SelfConcentration.setIfDifferent(c2 - gasBalance);
                }
            }
        }
        FIELD_SelfConcentration.setIfDifferent(c1);
    }

    public static UPObjectReference findEnclosingSpace(Simulator simulator, UPObject source) {
        return findParentWithAspect(simulator, source, EnclosedSpaceAspect.class);
    }

    /**
     * The search starts at the parent object, so this room never selects itself as its own master.
     * Returns false and clears the master hub when no enclosing room exists.
     */
    private boolean connectToAnyParentHub() {
        UPObjectReference parentReference = getObject().getParentReference();
        if (parentReference != null) {
            parentReference = inReturningReadOnlyContext(parentReference,
                    upObject -> findParentWithAspect(getSimulator(), upObject, getHubClass()));
        }

        if (parentReference == null) {
            setMasterHub(null);
            return false;
        }
        inContext(parentReference, upObject -> setMasterHub(upObject.getAspect(getHubClass()).getReference()));

        return true;
    }

    @Override
    protected void onAdapterChange(UPAspectReference<BaseGasAgentAspect<?>> connectorRef) {
    }

    @Override
    protected void onSlaveHubChange(UPAspectReference<EnclosedSpaceAspect> hubRef) {
    }

    @Override
    protected void onMasterHubConnected(UPAspectReference<EnclosedSpaceAspect> hubRef) {
        super.onMasterHubConnected(hubRef);

        // This room now runs inside the master's recursive updates, so its own tick handlers are
        // removed to avoid double processing.
        unsubscribe(getUpdateRoomTicks(), HANDLER_UpdateCurrentRoom);
        unsubscribe(getDiffuseTicks(), HANDLER_Diffuse);
    }

    @Override
    protected void onMasterHubChange(UPAspectReference<EnclosedSpaceAspect> hubRef) {
    }

    @Override
    protected void onMasterHubDisconnected(UPAspectReference<EnclosedSpaceAspect> hubRef) {
        super.onMasterHubDisconnected(hubRef);

        // Once detached, the room becomes a top-level room and must drive its own ticks again.
        subscribe(getUpdateRoomTicks(), HANDLER_UpdateCurrentRoom);
        subscribe(getDiffuseTicks(), HANDLER_Diffuse);
    }

    @Override
    protected Class<EnclosedSpaceAspect> getHubClass() {
        return EnclosedSpaceAspect.class;
    }

    /**
     * Negative volumes fail Dev.check. The amount added is capped at the free room, and the return
     * value is the number of litres actually accepted. For example, with 0.5 free, 20 litres
     * converts to about 0.826, is capped to 0.5, and returns about 12.11.
     */
    public float addOxygenLitres(float volume) {
        if (volume == 0f) {
            return 0f;
        }
        Dev.check(volume > 0f);
        float moles = Math.min(volume * GAS_LITRES_TO_MOLES, getMaxConcentration() - getCurrentConcentration());
        if (moles == 0f) {
            return 0f;
        }
        FIELD_SelfConcentration.set(FIELD_SelfConcentration.get() + moles);
        return moles / GAS_LITRES_TO_MOLES;
    }

    public float getMaxConcentration() {
        // With the default volume of 250 this is about 2.125.
        return FIELD_Volume.get() * GAS_LITRES_TO_MOLES * 0.2059f;
    }

    public float getCurrentConcentration() {
        return FIELD_SelfConcentration.get();
    }

    public float getCurrentConcentrationPercentage() {
        // Returns a fraction rather than a value times 100, so a full room gives 1.
        return getCurrentConcentration() / getMaxConcentration();
    }

    public float getLastOxygenDelta() {
        return FIELD_LastOxygenDelta.get();
    }
}
