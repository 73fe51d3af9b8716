package com.elvovel.voidspace.shared.aspects;

import com.elvovel.common.shared.math.UPMath;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.services.EventGeneratorProvider;
import com.elvovel.networking.framework.types.DirectLinkReference;
import com.elvovel.networking.framework.types.DynamicEventHandler0Args;
import com.elvovel.networking.framework.types.FieldMonitor;
import com.elvovel.networking.framework.types.InternalEventType1Args;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.StaticEventHandler1Args;
import com.elvovel.networking.framework.types.SystemEventType;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.voidspace.shared.systems.events.EnergyNetworkUpdateEvent;
import com.elvovel.voidspace.shared.systems.events.EnergyNetworkUpdateEventGenerator;

/**
 * Hub of an energy network. Sums up production, consumption and storage capacity of its adapters
 * and slave hubs, keeps track of the stored energy, and passes energy state updates on to its
 * slave hubs and adapters.
 */
public class EnergyHubAspect extends NetworkHubBasAspect<EnergyHubAspect, EnergyHubAspect, EnergyNodeAspect<?>> {
    public static final InternalEventType1Args<EnergyState> EVENTTYPE_UpdateEnergyState = new InternalEventType1Args<>();

    private final EventGeneratorProvider<EnergyNetworkUpdateEventGenerator> EVGEN_NetworkUpdate = new EventGeneratorProvider<>(this, EnergyNetworkUpdateEventGenerator.class);

    //Fields
    private final SimpleField<Float> FIELD_TotalEnergyProduced;
    private final SimpleField<Float> FIELD_TotalEnergyConsumed;
    private final SimpleField<Float> FIELD_AdapterEnergyStorageCapacity;

    private final SimpleField<EnergyState> FIELD_EnergyState;
    private final SimpleField<Float> FIELD_EnergyStorageDeltaPerSecond;

    private final SimpleField<Float> FIELD_StoredEnergy;

    private final SimpleField<ChargeType> FIELD_ChargeType;
    private final SimpleField<ChargeType> FIELD_DischargeType;

    private final SimpleField<Boolean> FIELD_ChargeInitially;
    private final SimpleField<Boolean> FIELD_Enabled;
    private final SimpleField<Float> FIELD_SlaveChargeLimit;

    //Monitors
    public final FieldMonitor<Float> MONITOR_StoredEnergy;
    public final FieldMonitor<EnergyState> MONITOR_EnergyState;

    //Handlers
    private final StaticEventHandler1Args<EnergyState> HANDLER_UpdateEnergyState;
    private final DynamicEventHandler0Args HANDLER_UpdateStorage;

    public EnergyHubAspect(Simulator simulator) {
        super(simulator);

        FIELD_TotalEnergyProduced = new SimpleField<>(this, Float.class, 0f, FieldValidators.greaterOrEqualToZero());
        FIELD_TotalEnergyConsumed = new SimpleField<>(this, Float.class, 0f, FieldValidators.greaterOrEqualToZero());
        FIELD_AdapterEnergyStorageCapacity = new SimpleField<>(this, Float.class, 0f, FieldValidators.greaterOrEqualToZero());
        FIELD_EnergyState = new SimpleField<>(this, EnergyState.class, EnergyState.NO_POWER, FieldValidators.notNull());
        FIELD_EnergyStorageDeltaPerSecond = new SimpleField<>(this, Float.class, 0f, FieldValidators.notNull());
        FIELD_StoredEnergy = new SimpleField<>(this, Float.class, 0f, FieldValidators.greaterOrEqualToZero());
        FIELD_ChargeType = new SimpleField<>(this, ChargeType.class, ChargeType.EVEN, FieldValidators.notNull());
        FIELD_DischargeType = new SimpleField<>(this, ChargeType.class, ChargeType.EVEN, FieldValidators.notNull());
        FIELD_ChargeInitially = new SimpleField<>(this, Boolean.class, true, FieldValidators.notNull());
        FIELD_Enabled = new SimpleField<>(this, Boolean.class, true, FieldValidators.notNull());
        // This is the fraction of capacity the master keeps when a slave connects.
        FIELD_SlaveChargeLimit = new SimpleField<>(this, Float.class, 0f, FieldValidators.limitValues(0f, 1f));

        MONITOR_StoredEnergy = FIELD_StoredEnergy.getMonitor();
        MONITOR_EnergyState = FIELD_EnergyState.getMonitor();

        HANDLER_UpdateEnergyState = new StaticEventHandler1Args<EnergyState>(this) {
            @Override
            public void call(EnergyState state) {
                // A disabled hub neither forwards the state nor records it.
                if (!isEnabled()) return; //Note: Disabled networks should have no effects.

                // Update all children of the master hub(slave hubs)
                for (DirectLinkReference<EnergyHubAspect> hubLinkRef : LINK_SlaveHubs.getTargets()) {
                    //Not a context-call here because this is "Fire and Forget" - we have no use for the return value and no further data to update
                    fireEvent(hubLinkRef.aspectReference.getObjectReference(), EVENTTYPE_UpdateEnergyState, state);
                }

                // Update all adapters that are connected
                for (DirectLinkReference<EnergyNodeAspect<?>> nodeLinkRef : LINK_Adapters.getTargets()) {
                    // The hub's own object also handles this event type, so firing to it would run
                    // this handler again.
                    if (nodeLinkRef.getAspectReference().getObjectReference().equals(getObjectReference())) continue;

                    //Not a context-call here because this is "Fire and Forget" - we have no use for the return value and no further data to update
                    fireEvent(nodeLinkRef.aspectReference.getObjectReference(), EVENTTYPE_UpdateEnergyState, state);
                }

                FIELD_EnergyState.set(state);
            }
        };

        HANDLER_UpdateStorage = new DynamicEventHandler0Args(this) {
            @Override
            public void call() {
                // The handler removes its own subscription once it no longer applies. Only an
                // enabled root hub moves stored energy.
                if (LINK_MasterHub.isConnected() || !isEnabled()) {//Note: if the master hub is connected, we're slave. We should never do anything like this on a slave hub.
                    unsubscribeStorageUpdate();
                    return;
                }

                float delta = FIELD_EnergyStorageDeltaPerSecond.get();
                // A zero rate has nothing to move, and updateEnergyStorageDelta subscribes the
                // handler again once the rate changes.
                if (delta == 0) {
                    unsubscribeStorageUpdate();
                    return;
                }

                // Converts the per-second rate to one handler run. For example, if
                // executionsPerSecond were 2, a delta of 10 per second would move 5 per run.
                float deltaThisTick = delta / getUpdateStorageEventType().executionsPerSecond;
                //The returned value is the part of the delta that no storage could take
                float newDelta = updateStorages(deltaThisTick);
                // Exact float equality works here because the storage methods return their input
                // unchanged when every storage is already full or empty.
                if (newDelta == deltaThisTick) {
                    //Nothing could be moved at all, so stop updating the storages
                    unsubscribeStorageUpdate();

                    //Schedule a network update to recalculate the state
                    scheduleUpdate();
                }
            }
        };
    }

    /**
     * Updates all slave hubs recursively, then sums up the produced and consumed energy and the storage capacity
     * of this hub's network branch and caps the stored energy at the capacity.
     */
    public void update() {
        float totalEnergyProduced = 0f;
        float totalEnergyConsumed = 0f;
        // Only adapter capacity counts here. Slave hubs keep their own capacity and stored energy,
        // which the getTotal methods add up.
        float adapterEnergyStorage = 0f;
        // Slaves are updated before their totals are read, so the sums include their fresh values.
        // Links that are not simulating are skipped entirely.
        for (DirectLinkReference<EnergyHubAspect> slaveHubLinkRef : LINK_SlaveHubs.getTargets()) {
            if (!isSimulating(slaveHubLinkRef.aspectReference)) continue;
            try (EnergyHubAspect slaveHub = enterContext(slaveHubLinkRef.aspectReference)) {
            	
                slaveHub.update();
                
                totalEnergyProduced += slaveHub.getTotalEnergyProduced();
                totalEnergyConsumed += slaveHub.getTotalEnergyConsumed();
            }
        }
        for (DirectLinkReference<EnergyNodeAspect<?>> adapterLinkRef : LINK_Adapters.getTargets()) {
            if (!isSimulating(adapterLinkRef.aspectReference)) continue;
            try (EnergyNodeAspect<?> node = enterContext(adapterLinkRef.aspectReference)) {
            	
                totalEnergyProduced += node.getProvidedEnergy();
                totalEnergyConsumed += node.getDesiredEnergy();
                adapterEnergyStorage += node.getEnergyStorageCapacity();
                
            }
        }

        FIELD_TotalEnergyProduced.setIfDifferent(totalEnergyProduced);
        FIELD_TotalEnergyConsumed.setIfDifferent(totalEnergyConsumed);
        FIELD_AdapterEnergyStorageCapacity.setIfDifferent(adapterEnergyStorage);

        boolean chargeInitially = FIELD_ChargeInitially.get();
        float stored = FIELD_StoredEnergy.get();

        // The first update fills storage to capacity and clears the flag, so this happens only
        // once per hub.
        if (chargeInitially) {
            FIELD_StoredEnergy.setIfDifferent(adapterEnergyStorage);
            FIELD_ChargeInitially.set(false);
        } else if (stored > adapterEnergyStorage) {
            FIELD_StoredEnergy.setIfDifferent(adapterEnergyStorage);
        }

        // The logged stored value is the one from before any capping above.
        logger().debug(MARKER_Network, "Updating hub " + this + " with prod=" + totalEnergyProduced + ", cons=" + totalEnergyConsumed + ", stor=" + stored + "/" + adapterEnergyStorage);
    }

    public void addEnergyToStorage(float energy) {
        if (energy <= 0) return;

        // Refreshes capacity before capping. Energy beyond capacity is discarded, e.g. 90 + 25
        // against 100 stores 100, and slave hubs are not charged.
        update();

        float stored = getStoredEnergy();
        float capacity = getEnergyStorageCapacity();
        if (stored >= capacity) return;

        float newStored = UPMath.capMax(stored + energy, capacity);
        FIELD_StoredEnergy.set(newStored);
        scheduleUpdate();
    }

    public void removeEnergyFromStorage(float energy) {
        if (energy <= 0) return;

        float stored = FIELD_StoredEnergy.get();
        if (stored <= 0) return;

        // Floors at zero. Any shortfall is not taken from slave hubs.
        float newStored = UPMath.capMin(stored - energy, 0f);
        FIELD_StoredEnergy.set(newStored);
        scheduleUpdate();
    }

    public float getEnergyStorageFraction() {
        // With zero capacity, the division follows float rules before capping: Infinity if energy
        // is stored, NaN if none is.
        return UPMath.cap(getStoredEnergy() / getEnergyStorageCapacity(), 0f, 1f);
    }

    public float getTotalStoredEnergy() {
        float stored = getStoredEnergy();

        if (LINK_SlaveHubs.isConnected()) {
            for (DirectLinkReference<EnergyHubAspect> link : LINK_SlaveHubs.getTargets()) {
                stored += inReturningReadOnlyContext(link.aspectReference, a -> a.getTotalStoredEnergy());
            }
        }

        return stored;
    }

    public float getTotalEnergyStorageCapacity() {
        float storage = getEnergyStorageCapacity();

        if (LINK_SlaveHubs.isConnected()) {
            for (DirectLinkReference<EnergyHubAspect> link : LINK_SlaveHubs.getTargets()) {
                storage += inReturningReadOnlyContext(link.aspectReference, a -> a.getTotalEnergyStorageCapacity());
            }
        }

        return storage;
    }

    public StorageInfo getTotalEnergyStorageInfo() {
        StorageInfo storageInfo = new StorageInfo();
        getEnergyStorageInfo(storageInfo);
        return storageInfo;
    }

    private void getEnergyStorageInfo(StorageInfo storageInfo) {
        // Accumulates into the caller's object, so one instance collects this hub and every slave
        // below it.
        storageInfo.stored += getStoredEnergy();
        storageInfo.storage += getEnergyStorageCapacity();

        if (LINK_SlaveHubs.isConnected()) {
            for (DirectLinkReference<EnergyHubAspect> link : LINK_SlaveHubs.getTargets()) {
                inReadOnlyContext(link.aspectReference, (h) -> h.getEnergyStorageInfo(storageInfo));
            }
        }
    }

    public enum ChargeType {MASTER_FIRST, SLAVE_FIRST, EVEN}

    public EnergyState getCurrentEnergyState() {
        if (isEnabled())
            return FIELD_EnergyState.get();
        else
            return EnergyState.NO_POWER;
    }

    public float getTotalEnergyProduced() {
        return FIELD_TotalEnergyProduced.get();
    }

    public float getTotalEnergyConsumed() {
        return FIELD_TotalEnergyConsumed.get();
    }

    public float getEnergyStorageCapacity() {
        return FIELD_AdapterEnergyStorageCapacity.get();
    }

    public float getStoredEnergy() {
        return FIELD_StoredEnergy.get();
    }

    public float getStorageChangeRate() {
        return FIELD_EnergyStorageDeltaPerSecond.get();
    }

    public float getStoredEnergyFraction() {
        // Only the upper bound is applied here, unlike getEnergyStorageFraction.
        return UPMath.capMax(getStoredEnergy() / getEnergyStorageCapacity(), 1f);
    }

    public void updateEnergyStorageDelta(float delta) {
        FIELD_EnergyStorageDeltaPerSecond.set(delta);
        updateEnergyStorageSubscription(delta);
    }

    protected void updateEnergyStorageSubscription(float delta) {
        // Subscribes only when there is something to move on an enabled hub without a master. This
        // is the same condition the handler checks before it runs.
        if (delta != 0 && isEnabled() && !LINK_MasterHub.isConnected()) {
            //Sub
            subscribe(getUpdateStorageEventType(), HANDLER_UpdateStorage);
        } else {
            //Unsub
            unsubscribe(getUpdateStorageEventType(), HANDLER_UpdateStorage);
        }
    }

    public void fullyCharge() {
        // Fills only this hub's storage, up to its own adapter capacity, and requests no network
        // update.
        FIELD_StoredEnergy.set(FIELD_AdapterEnergyStorageCapacity.get());
    }

    @Override
    protected void subscribeStaticEventHandlers() {
        super.subscribeStaticEventHandlers();
        
        subscribeStatic(EVENTTYPE_UpdateEnergyState, HANDLER_UpdateEnergyState);
    }
    
    public boolean isEnabled() {
        return FIELD_Enabled.get();
    }

    public void setEnabled(boolean value) {
        boolean oldValue = FIELD_Enabled.get();
        if (oldValue == value) return;

        FIELD_Enabled.set(value);

        // Enabling or disabling changes whether the storage handler should run, so the
        // subscription is recalculated with the current rate.
        updateEnergyStorageSubscription(FIELD_EnergyStorageDeltaPerSecond.get());
    }

    @Override
    protected Class<EnergyHubAspect> getHubClass() {
        return EnergyHubAspect.class;
    }

    private SystemEventType getUpdateStorageEventType() {
        return EVENTTYPE_SystemEvery25Ticks;
    }

    /**
     * Distributes the given delta over this hub's storage and the storages of its slave hubs,
     * using the charge type for positive and the discharge type for negative deltas.
     * Returns the part of the delta that could not be applied.
     */
    protected float updateStorages(float deltaThisTick) {
        // Zero means nothing is left over, which lets callers stop early.
        if (deltaThisTick == 0) return 0;

        ChargeType chargeType;
        // Sign is already taken into account
        // Negative = OUT
        // Positive = IN
        if (deltaThisTick > 0)
            chargeType = FIELD_ChargeType.get();
        else
            chargeType = FIELD_DischargeType.get();

        return updateStorages(deltaThisTick, chargeType);
    }

    private float updateStorages(float deltaThisTick, ChargeType chargeType) {
        if (chargeType == ChargeType.MASTER_FIRST) {
            float deltaLeft = updateMasterStorage(deltaThisTick);
            if (deltaLeft != 0) {
                deltaLeft = updateSlaveStorage(deltaLeft);
            }
            return deltaLeft;
        } else if (chargeType == ChargeType.SLAVE_FIRST) {
            float deltaLeft = updateSlaveStorage(deltaThisTick);
            if (deltaLeft != 0) {
                deltaLeft = updateMasterStorage(deltaLeft);
            }
            return deltaLeft;
        } else if (chargeType == ChargeType.EVEN) {
            // Splits the tick's delta in two, e.g. 10 becomes 5 for this hub and 5 for the slaves.
            // Computing the second half as a difference keeps the two halves summing to exactly
            // deltaThisTick.
            float delta1 = deltaThisTick / 2f;
            float delta2 = deltaThisTick - delta1;
            float deltaLeftFromMaster = updateMasterStorage(delta1);
            // Whatever this hub could not take is added to the slaves' share, so with this hub at
            // 98 of 100 and delta 10, the slaves are offered 3 + 5 = 8.
            float deltaLeftFromSlave = updateSlaveStorage(deltaLeftFromMaster + delta2);

            // A zero remainder from this hub means it is neither full nor empty yet, so it gets a
            // second chance at whatever the slaves rejected.
            if (deltaLeftFromMaster == 0 && deltaLeftFromSlave != 0) {
                return updateMasterStorage(deltaLeftFromSlave);
            }
            return deltaLeftFromSlave;
        } else {
            throw new IllegalStateException("Unrecognized charge-type " + chargeType);
        }
    }

    private float updateMasterStorage(float deltaThisTick) {
        float capacity = FIELD_AdapterEnergyStorageCapacity.get();
        float current = FIELD_StoredEnergy.get();

        float newAmount = current + deltaThisTick;
        float deltaLeft = 0f;

        // Positive deltas charge and are capped at capacity. For example, capacity 100, stored 90
        // and delta 15 give 100, with 5 returned as left over.
        if (deltaThisTick > 0) {
            if (capacity == current)
                return deltaThisTick;

            float deltaAvailable = (capacity - current);
            if (deltaThisTick >= deltaAvailable) {
                newAmount = capacity;
                deltaLeft = deltaThisTick - deltaAvailable;
            }
            FIELD_StoredEnergy.set(newAmount);
        } else {
            // Negative deltas drain. Stored 3 with delta -5 sets 0 and returns -2, so the
            // remainder keeps its sign for the next storage in line.
            if (newAmount <= 0) {
                FIELD_StoredEnergy.set(0f);
                // Running empty changes what the network can supply, so a recalculation is
                // requested.
                scheduleUpdate();
                deltaLeft = newAmount;
            } else {
                FIELD_StoredEnergy.set(newAmount);
            }
        }

        return deltaLeft;
    }

    private float updateSlaveStorage(float deltaThisTick) {
        for (DirectLinkReference<EnergyHubAspect> slaveHubLinkRef : LINK_SlaveHubs.getTargets()) {
            // An effectively final copy, so the lambda can capture the value of deltaThisTick
            // while the loop keeps reassigning it.
            float lastDelta = deltaThisTick;
            // Each slave applies its own charge or discharge order recursively. The remainder
            // passes along the slaves in link order until one leaves nothing over.
            deltaThisTick = inReturningContext(slaveHubLinkRef.aspectReference, slaveHub -> slaveHub.updateStorages(lastDelta));
            
            //If there are no more deltaThisTick's available, stop
            if (deltaThisTick == 0) break;
        }
        return deltaThisTick;
    }

    private void unsubscribeStorageUpdate() {
        unsubscribe(getUpdateStorageEventType(), HANDLER_UpdateStorage);
    }

    @Override
    protected void onAdapterConnected(UPAspectReference<EnergyNodeAspect<?>> connectorRef) {
        logger().debug(MARKER_Network, "Adapter " + connectorRef + " added to hub " + getUid());

        super.onAdapterConnected(connectorRef);
    }

    @Override
    protected void onAdapterDisconnected(UPAspectReference<EnergyNodeAspect<?>> connectorRef) {
        logger().debug(MARKER_Network, "Adapter " + connectorRef + " removed from to hub " + getUid());

        super.onAdapterDisconnected(connectorRef);

        // A disconnected adapter no longer receives state updates from this hub, so it is told it
        // has no power.
        fireEvent(connectorRef.getObjectReference(), EVENTTYPE_UpdateEnergyState, EnergyState.NO_POWER);
    }

    @Override
    protected void onAdapterChange(UPAspectReference<EnergyNodeAspect<?>> connectorRef) {
        scheduleUpdate();
    }

    @Override
    protected void onSlaveHubConnected(UPAspectReference<EnergyHubAspect> hubRef) {
        super.onSlaveHubConnected(hubRef);

        float slaveChargeLimit = FIELD_SlaveChargeLimit.get();

        //With a limit of 1 no energy is moved to the slave hub.
        if (slaveChargeLimit == 1f) return;

        float storedEnergy = getStoredEnergy();
        float capacity = getEnergyStorageCapacity();
        // Also keeps the fraction below from dividing by zero.
        if (storedEnergy == 0 || capacity == 0) return; //If we have no stored energy or no capacity, do nothing.

        float energyToTransfer;

        if (slaveChargeLimit == 0f) {
            energyToTransfer = storedEnergy; //With a limit of 0 all stored energy is given away.
        } else {
            //If we're above the limit percentage, then transfer the difference (bring the master down to the limit).
            float currentChargePercentage = UPMath.capMax(storedEnergy / capacity, 1f);
            if (currentChargePercentage <= slaveChargeLimit) return; //we have no excess energy.

            // Brings this hub down to the limit fraction without giving away more than it holds.
            // For example, limit 0.5, capacity 100 and stored 80 transfer 30.
            energyToTransfer = UPMath.capMax((currentChargePercentage - slaveChargeLimit) * capacity, storedEnergy);
        }

        float transferAmount = energyToTransfer;

        inContext(hubRef, slaveHub -> {
        	
            float slaveStoredEnergy = slaveHub.getStoredEnergy();
            float slaveCapacity = slaveHub.getEnergyStorageCapacity();

            // A full slave takes nothing, and the master's stored energy stays as it is.
            if (slaveStoredEnergy >= slaveCapacity) return; //Slave hub is already full

            float potentialNewSlaveEnergy = slaveStoredEnergy + transferAmount;

            if (potentialNewSlaveEnergy > slaveCapacity) {
                //Calculate how much of transferAmount is remaining, the master hub keeps it along with the energy it did not transfer
                float newCapacity = potentialNewSlaveEnergy - slaveCapacity;

                // The overflow comes back to the master. Continuing the example, a slave at 10 of
                // 20 takes only 10, so the master ends at 80 - 30 + 20 = 70 and the slave at 20.
                FIELD_StoredEnergy.set(storedEnergy - transferAmount + newCapacity);

                //Set the new stored energy of the slave hub
                slaveHub.FIELD_StoredEnergy.set(slaveCapacity);
            } else {
                //All of the transferAmount was moved to the slave hub, the master hub keeps only what it did not transfer
                FIELD_StoredEnergy.set(storedEnergy - transferAmount);

                //Set the new amount for the slave hub
                slaveHub.FIELD_StoredEnergy.set(potentialNewSlaveEnergy);
            }
        });
    }

    @Override
    protected void onSlaveHubChange(UPAspectReference<EnergyHubAspect> hubRef) {
        scheduleUpdate();
    }

    @Override
    protected void onMasterHubChange(UPAspectReference<EnergyHubAspect> hubRef) {
        scheduleUpdate();

        // A null reference means the master link was removed. That case only schedules an update
        // here.
        if (hubRef != null) {
            //We now have a master (we're slave), therefore we should immediately unsubscribe from our energy storage event
            unsubscribeStorageUpdate();
        }
    }

    private void scheduleUpdate() {
        EnergyNetworkUpdateEvent event = EVGEN_NetworkUpdate.get().newUpdateEvent(getObjectReference());

        fireSystemEvent(event);
    }

    public void scheduleRecalculateRootUpdate() {
        EnergyNetworkUpdateEvent event = EVGEN_NetworkUpdate.get().newRecalculateEvent(getObjectReference());

        fireSystemEvent(event);
    }

    public static class StorageInfo {
        public float storage;
        public float stored;

        public float getAvailableStorage() {
            // This is never negative, even when stored exceeds storage.
            return UPMath.max(storage - stored, 0f);
        }

    }
}
