package com.elvovel.voidspace.shared.aspects;

import com.elvovel.common.shared.math.UPMath;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.types.DirectLinkReference;
import com.elvovel.networking.framework.types.DynamicEventHandler0Args;
import com.elvovel.networking.framework.types.FieldMonitor;
import com.elvovel.networking.framework.types.InternalEventType1Args;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPCoreAspect;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;

/**
 * Hub that stores the network heat balance only at the last update tick, together with a per-tick
 * delta, and extrapolates it on demand. This avoids writing the balance every tick.
 */
public class HeatHubAspect extends NetworkHubBasAspect<HeatHubAspect, HeatHubAspect, HeatNodeAspect<?>> {
    /**
     * Thermal delta (heat per tick)
     */
    final SimpleField<Float> FIELD_LastUpdateDelta;
    /**
     * Tick at which FIELD_LastUpdateBalance was valid. The balance at tick t is the stored balance
     * plus (t - this) * delta, capped to [0, storage].
     */
    final SimpleField<Long> FIELD_LastUpdateTick;
    /**
     * Heat balance at the last update (capped at the available thermal storage)
     */
    final SimpleField<Float> FIELD_LastUpdateBalance;
    public final FieldMonitor<Float> MONITOR_LastUpdateBalance;

    /**
     * Sum of getThermalCapacity() over the connected adapters, recomputed by
     * updateAvailableStorage().
     */
    final SimpleField<Float> FIELD_AvailableThermalStorage;
    /**
     * Starts null, so the first updateOverheatPrediction() always sees a change, fires the event
     * and decides on active updating.
     */
    final SimpleField<HeatLevel> FIELD_HeatState;
    public final FieldMonitor<HeatLevel> MONITOR_HeatState;


    /**
     * Fired to every connected adapter whenever the heat level changes.
     */
    public final static InternalEventType1Args<HeatLevel> EVENTTYPE_UpdateHeatState = new InternalEventType1Args<>();


    public HeatHubAspect(Simulator description) {
        super(description);

        FIELD_LastUpdateDelta = new SimpleField<>(this, Float.class, 0f);
        FIELD_LastUpdateTick = new SimpleField<>(this, Long.class, 0L /* property is set on construction */);
        FIELD_LastUpdateBalance = new SimpleField<>(this, Float.class, 0f, FieldValidators.greaterOrEqualToZero());
        MONITOR_LastUpdateBalance = FIELD_LastUpdateBalance.getMonitor();
        FIELD_AvailableThermalStorage = new SimpleField<>(this, Float.class, 0f, FieldValidators.greaterOrEqualToZero());
        FIELD_HeatState = new SimpleField<>(this, HeatLevel.class, null);
        MONITOR_HeatState = FIELD_HeatState.getMonitor();
    }

    @Override
    protected void onAdapterConnected(UPAspectReference<HeatNodeAspect<?>> connectorRef) {
        super.onAdapterConnected(connectorRef);

        // figure out the balance so far (against the storage it built up in)
        float balance = getReliableBalance();

        // update storage
        updateAvailableStorage();

        // adjust charge balance
        // (when connecting for the first time we can just transfer off any charge the connector has)
        Float transferred = inReturningContext(connectorRef, HeatNodeAspect::clearHeat);
        // Storage is recalculated before the balance is set, so the new balance and its heat level
        // are judged against the capacity that includes this adapter.
        setLastUpdateBalance(balance + transferred);

        // ask connector for a new delta
        requestDeltaUpdate();
    }

    @Override
    protected void onAdapterChange(UPAspectReference<HeatNodeAspect<?>> connectorRef) {
    }

    @Override
    protected void onAdapterDisconnected(UPAspectReference<HeatNodeAspect<?>> connectorRef) {
        super.onAdapterDisconnected(connectorRef);

        // figure out charge percentage (before update)
        float fillPercentage = getReliableBalance() / FIELD_AvailableThermalStorage.get();
        // adjust connector's charge
        // (when disconnecting we use charge percentage)
        float transferred = inReturningContext(connectorRef, aspect -> {
            // Example: capacity 50 and fill 0.4 give a target of 20. Connecting cleared the
            // adapter, so a negative transfer means it kept heat while attached.
            float fillTarget = aspect.getThermalCapacity() * fillPercentage;
            float transfer = fillTarget - aspect.getStoredHeat();
            if (transfer < 0) {
                throw new IllegalStateException("Error in disconnecting heat capacitor: individual item's charge must have been 0 while in connected to hub state");
            }
            aspect.receiveHeat(transfer);
            return transfer;
        });

        // update network storage
        updateAvailableStorage();

        // figure out new total level
        // (no need to update balance till right now)
        setLastUpdateBalance(getDirtyBalance() - transferred);

        // ask connector for a new delta
        requestDeltaUpdate();
    }

    @Override
    protected void onSlaveHubChange(UPAspectReference<HeatHubAspect> hubRef) {
    }

    @Override
    protected void onMasterHubChange(
        UPAspectReference<HeatHubAspect> hubRef) {
    }

    @Override
    protected Class<HeatHubAspect> getHubClass() {
        return HeatHubAspect.class;
    }

    @Override
    protected void onConstruction() {
        // Sets the initial heat level and starts or stops the 25-tick polling accordingly.
        updateOverheatPrediction(getReliableBalance());
    }

    @Override
    protected void onActivationClient() {
        subscribeClient(UPCoreAspect.EVENTTYPE_CollectInfoMap, (info) -> {
            info.addInfoFloat("Current Heat", getReliableBalance());
            info.addInfoFloat("Max Heat", FIELD_AvailableThermalStorage);
            info.addInfoFloat("Heat Delta", FIELD_LastUpdateDelta);
        });
    }

    private float getDirtyBalance() {
        // dirty as it doesn't guarantee returned value is up-to-date
        return FIELD_LastUpdateBalance.get();
    }

    /**
     * Example: balance 10, delta 0.5 per tick and 40 ticks elapsed give 30, capped to storage,
     * e.g. 25. In read-only mode nothing is stored, so every call extrapolates again from the old
     * tick.
     */
    private float getReliableBalance() {
        // check the last time we updated the balance
        long last = FIELD_LastUpdateTick.get();

        // check ticks
        long stamp = getUniverseTick();
        long ticksPassed = stamp - last;

        // if 0 ticks passed, then last update balance field is already up to date
        if (ticksPassed == 0) return FIELD_LastUpdateBalance.get();

        // calculate new reliable balance
        float newBalance = getDirtyBalance() + ticksPassed * FIELD_LastUpdateDelta.get();

        // clamp it
        newBalance = UPMath.cap(newBalance, 0, FIELD_AvailableThermalStorage.get());

        // don't store it in readonly mode [this is a calculated data]
        if (!getSimulator().getContext().isReadOnly()) {
            setLastUpdateBalance(newBalance);
            FIELD_LastUpdateTick.set(getUniverseTick());
        }

        // return it anyway, so we take the mode into account
        return newBalance;
    }

    /**
     * Every balance write goes through here, so the heat level is re-checked on each change.
     */
    private void setLastUpdateBalance(float newBalance) {
        FIELD_LastUpdateBalance.set(newBalance);

        // check if we have crossed a heat tier
        updateOverheatPrediction(newBalance);
    }

    public float getLastUpdateBalance() {
        return FIELD_LastUpdateBalance.get();
    }

    public float getAvailableThermalStorage() {
        return FIELD_AvailableThermalStorage.get();
    }

    /**
     * Uses the current delta to decide whether polling is still needed, so the delta must be set
     * before calling this when it changes.
     */
    private void updateOverheatPrediction(float balance) {
        // update current heat level
        float max = FIELD_AvailableThermalStorage.get();
        float delta = FIELD_LastUpdateDelta.get();
        float percentage;
        if (max != 0) {
            percentage = balance / max;
        } else {
            // With no storage the network counts as full, which maps to CHARCOAL.
            percentage = 1;
        }
        HeatLevel level = HeatLevel.valueOf(percentage);
        // check if heat level has changed
        if (level != FIELD_HeatState.get()) {
            FIELD_HeatState.set(level);

            // inform all our adapters about new heat level
            if (LINK_Adapters.isConnected()) {
                //noinspection ObjectAllocationInLoop
                for (DirectLinkReference<HeatNodeAspect<?>> target : LINK_Adapters.getTargets()) {
                    // Each adapter gets its own event with the new level.
                    fireEvent(target.getAspectReference().getObjectReference(), EVENTTYPE_UpdateHeatState, level);
                }
            }
        }

        // we should stop or start actively updating our state
        // if we are at raw and still cooling, or at charcoal and still heating, the level can't change, so stop
        // otherwise keep updating
        boolean lowHeat = level == HeatLevel.RAW && delta < 0;
        boolean highHeat = level == HeatLevel.CHARCOAL && delta > 0;
        boolean shouldUpdate = !(lowHeat || highHeat);

        // start or stop actively updating
        setActivelyUpdates(shouldUpdate);
    }

    // region Clock and overheat prediction

    private final DynamicEventHandler0Args HANDLER_ActiveUpdate = new DynamicEventHandler0Args(this) {
        // Every 25 ticks, refreshing the balance stores it and, through setLastUpdateBalance,
        // re-evaluates the heat level.
        @Override
        public void call() {
            // do update
            getReliableBalance();
        }
    };

    private void setActivelyUpdates(boolean value) {
        if (value) subscribe(UPPhysicalCoreAspect.EVENTTYPE_SystemEvery25Ticks, HANDLER_ActiveUpdate);
        else unsubscribe(UPPhysicalCoreAspect.EVENTTYPE_SystemEvery25Ticks, HANDLER_ActiveUpdate);
    }

    // endregion

    // region Updating and tracking state

    void requestDeltaUpdate() {
        // Adapters report deltas per second. Example: deltas 3 and -1 at 20 ticks per second give
        // 0.1 per tick.
        float delta = 0;
        // collect deltas from connected adapters
        if (LINK_Adapters.isConnected()) {
            //noinspection ObjectAllocationInLoop
            for (DirectLinkReference<HeatNodeAspect<?>> target : LINK_Adapters.getTargets()) {
                delta += inReturningContext(target.getAspectReference(), HeatNodeAspect::getThermalDelta);
            }
        }

        // set new delta
        setDelta(delta / FrameworkSettings.ticksPerSecond);
    }

    /**
     * An adapter's capacity counts only while it is linked, so this must run after every connect
     * and disconnect.
     */
    protected void updateAvailableStorage() {
        // calculate thermal storage
        float sum = 0;
        // collect available heat storage from connected receptors
        if (LINK_Adapters.isConnected()) {
            //noinspection ObjectAllocationInLoop
            for (DirectLinkReference<HeatNodeAspect<?>> adaptersTarget : LINK_Adapters.getTargets()) {
                sum += inReturningContext(adaptersTarget.getAspectReference(), HeatNodeAspect::getThermalCapacity);
            }
        }
        // set new available storage
        FIELD_AvailableThermalStorage.set(sum);
    }

    // endregion

    // region Interface with adapters

    public boolean acceptHeat(float amount) {
        // All or nothing: heat that would overflow storage is rejected and leaves the balance
        // unchanged.
        float balance = getReliableBalance();
        // don't accept heat - network is already at max capacity and can't put heat anywhere
        if (balance + amount > FIELD_AvailableThermalStorage.get()) return false;
        // do accept heat
        setLastUpdateBalance(balance + amount);
        return true;
    }

    public boolean canAcceptHeat(float amount) {
        // Same test as acceptHeat without adding heat, though the refreshed balance may still be
        // stored.
        return getReliableBalance() + amount <= FIELD_AvailableThermalStorage.get();
    }

    private void setDelta(float newDelta) {
        if (FIELD_LastUpdateDelta.get() != newDelta) {
            // update balance with old delta
            // only if balance is free to change
            float balance = getReliableBalance();

            // Changing the delta before the refresh above would extrapolate the elapsed ticks at
            // the new rate.
            FIELD_LastUpdateDelta.set(newDelta);

            // re-evaluate the heat level with the new delta
            updateOverheatPrediction(balance);
        }
    }

    // endregion

    public HeatLevel getHeatLevel() {
        return FIELD_HeatState.get();
    }

    /**
     * Thresholds must stay in ascending order, because valueOf scans from the highest one down.
     */
    public enum HeatLevel {
        RAW(0),
        RARE(0.1f),
        MEDIUM_RARE(0.2f),
        MEDIUM(0.5f),
        MEDIUM_WELL(0.7f),
        WELL_DONE(0.9f),
        CHARCOAL(1);

        /**
         * Cached because values() returns a new array on every call.
         */
        private final static HeatLevel[] VALUES = values();
        final float percentage;

        HeatLevel(float percentage) {
            this.percentage = percentage;
        }

        public float getPercentage() {
            return percentage;
        }

        /**
         * Picks the highest threshold not above the fraction. For example 0.65 gives MEDIUM and
         * 1.0 or more gives CHARCOAL. Negative values and NaN fall through to RAW.
         */
        public static HeatLevel valueOf(float percentage) {
            for (int i = VALUES.length - 1; i >= 0; i--) {
                if (percentage >= VALUES[i].percentage) {
                    return VALUES[i];
                }
            }
            return RAW;
        }

    }
}
