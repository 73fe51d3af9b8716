/*
 * Standalone battery that keeps its charge in its own fields and moves it with a handler run on
 * the every-tick system event. scheduleProcessing subscribes HANDLER_Process, which fills the
 * store on its first run, clamps the load to capacity, then adds or removes up to the per-run
 * throughput, and unsubscribes itself when nothing can change; drawEnergy, construction, mode
 * changes and energy-state events resubscribe it. The hub reads getDesiredEnergy or
 * getProvidedEnergy by mode, and its state event sets FIELD_EnergyState, which slows or halts
 * loading.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.common.shared.math.UPMath;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.InspectionInfoCollector;
import com.elvovel.networking.framework.types.DynamicEventHandler0Args;
import com.elvovel.networking.framework.types.FieldMonitor;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.StaticEventHandler1Args;
import com.elvovel.networking.framework.types.SystemEventType;
import com.elvovel.networking.framework.types.UPCoreAspect;

/**
 * Standalone energy storage that loads, drains or holds its charge depending on its storage mode.
 */
public final class IndependentEnergyStorageAspect extends EnergyNodeAspect<IndependentEnergyStorageAspect>
{

    /**
     * Throughput per second; HANDLER_Process divides it by executions per second, while the
     * hub-facing getters use it whole.
     */
    private final SimpleField<Float> FIELD_MaximumThroughput;
    private final SimpleField<Float> FIELD_Capacity;
    /**
     * Stored charge; it can exceed FIELD_Capacity until the next process run clamps it.
     */
    private final SimpleField<Float> FIELD_CurrentLoad;
    private final SimpleField<StorageMode> FIELD_StorageMode;
    /**
     * True until the first process run, which sets the load to full capacity and clears this flag,
     * so the initial fill happens once.
     */
    private final SimpleField<Boolean> FIELD_ChargeInitially;
    /**
     * Starts at NO_POWER and is replaced only by the hub's energy-state event.
     */
    private final SimpleField<EnergyState> FIELD_EnergyState;

    public final FieldMonitor<EnergyState> MONITOR_EnergyState;
    final FieldMonitor<Float> MONITOR_CurrentLoad;

    public IndependentEnergyStorageAspect(Simulator simulatorDescription)
    {
        super(simulatorDescription);

        FIELD_MaximumThroughput = new SimpleField<>(this, Float.class, 20f, FieldValidators.greaterThanZero());
        FIELD_Capacity = new SimpleField<>(this, Float.class, 100f, FieldValidators.greaterThanZero());
        FIELD_CurrentLoad = new SimpleField<>(this, Float.class, 0f, FieldValidators.greaterOrEqualToZero());
        FIELD_StorageMode = new SimpleField<>(this, StorageMode.class, StorageMode.LOAD, FieldValidators.notNull());
        FIELD_ChargeInitially = new SimpleField<>(this, Boolean.class, true, FieldValidators.notNull());
        FIELD_EnergyState = new SimpleField<>(this, EnergyState.class, EnergyState.NO_POWER);
        MONITOR_EnergyState = FIELD_EnergyState.getMonitor();
        MONITOR_CurrentLoad = FIELD_CurrentLoad.getMonitor();
    }

    /**
     * Takes energy out of the load, all or nothing unless drawPartial is set. With load 30: a
     * request of 20 leaves 10 and returns 20; 50 with drawPartial returns 30 and empties the
     * store; 50 without it returns 0 and leaves the load as it was. When disabled it returns 0 and
     * changes nothing.
     */
    public float drawEnergy(float requestedEnergy, boolean drawPartial)
    {
        if (!isEnabled()) return 0;
        // Restarts processing so a store that stopped at full charge resumes loading after this
        // draw.
        scheduleProcessing();

        float currentLoad = FIELD_CurrentLoad.get();
        if (currentLoad < requestedEnergy)
        {
            if (drawPartial)
            {
                FIELD_CurrentLoad.set(0f);
                scheduleUpdateOnHub();
                return currentLoad;
            } else
            {
                // Nothing was drawn, so no hub update is scheduled.
                return 0;
            }
        }

        FIELD_CurrentLoad.set(currentLoad - requestedEnergy);
        scheduleUpdateOnHub();
        return requestedEnergy;
    }

    public EnergyState getEnergyState() {
        return FIELD_EnergyState.get();
    }

    public Float getThroughput() {
        return FIELD_MaximumThroughput.get();
    }

    public float getCapacity()
    {
        return FIELD_Capacity.get();
    }

    public float getCurrentLoad() { return FIELD_CurrentLoad.get();}

    @Override
    public void onConstruction() {
        super.onConstruction();
        // Starts processing so the initial-charge step runs without waiting for another trigger.
        scheduleProcessing();
    }

    private final StaticEventHandler1Args<InspectionInfoCollector> HANDLER_SetupInfoMap = new StaticEventHandler1Args<InspectionInfoCollector>(this) {
        @Override
        public void call(InspectionInfoCollector event) {
            event.addInfoFloatWithPrefix("Recharge Rate", FIELD_MaximumThroughput, "W");
            float totalCharge = getCapacity();
            // The charge gauge is left out when capacity is not positive.
            if (totalCharge > 0) {
                float currentCharge = getCurrentLoad();
                event.addInfoFloatGaugeWithPrefix("Charge", currentCharge, totalCharge, "J",
                    event.getRarityColor(FIELD_Capacity));
            }
        }
    };

    @Override
    protected void subscribeStaticEventHandlers() {
        super.subscribeStaticEventHandlers();
        // The hub's energy-state event reaches HANDLER_EnergyStateChanged, and the info-map event
        // fills the inspection panel.
        subscribeStatic(EnergyHubAspect.EVENTTYPE_UpdateEnergyState, HANDLER_EnergyStateChanged);
        subscribeStatic(UPCoreAspect.EVENTTYPE_CollectInfoMap, HANDLER_SetupInfoMap);
    }

    @Override
    protected void onActivationClient() {
        subscribeClient(EquipmentStatusAspect.EVENTTYPE_GetStatusMessages, outList -> {
            // One client-side status line per energy state; a state not listed here adds no
            // message.
            switch (FIELD_EnergyState.get()) {
                case FULL_POWER:
                    outList.add(new EquipmentStatusAspect.EquipmentStatusMessage("Energy storage is full", EquipmentStatusAspect.EquipmentStatusMessage.MessageType.INFO));
                    break;
                case LOW_POWER:
                    outList.add(new EquipmentStatusAspect.EquipmentStatusMessage("Energy storage is low", EquipmentStatusAspect.EquipmentStatusMessage.MessageType.WARNING));
                    break;
                case NO_POWER:
                    outList.add(new EquipmentStatusAspect.EquipmentStatusMessage("Energy storage is empty", EquipmentStatusAspect.EquipmentStatusMessage.MessageType.ERROR));
                    break;
            }
        });
    }

    private final StaticEventHandler1Args<EnergyState> HANDLER_EnergyStateChanged = new StaticEventHandler1Args<EnergyState>(this)
    {
        @Override
        public void call(EnergyState event)
        {
            FIELD_EnergyState.set(event);
            // Restart processing, since LOAD mode unsubscribes on NO_POWER and must resume once
            // power returns.
            scheduleProcessing();
        }
    };

    private final DynamicEventHandler0Args HANDLER_Process = new DynamicEventHandler0Args(this)
    {
        @Override
        public void call()
        {
            // On the first run, set the battery level to full and remove the 'initial charge' flag so it won't be processed again

            float maxCharge = FIELD_Capacity.get();
            float charge;

            if (FIELD_ChargeInitially.get())
            {
                charge = maxCharge;
                FIELD_CurrentLoad.set(charge);
                FIELD_ChargeInitially.set(false);
            } else
            {
                charge = FIELD_CurrentLoad.get();
                // Clamp when capacity has been lowered below the stored load.
                if (charge > maxCharge)
                {
                    charge = maxCharge;
                    FIELD_CurrentLoad.set(charge);
                }
            }

            StorageMode mode = FIELD_StorageMode.get();
            // Disabled or HOLD: the charge cannot change, so stop ticking until something
            // resubscribes.
            if (!isEnabled() || mode == StorageMode.HOLD)
            {
                unsubscribe();
                return;
            }

            // Converts the per-second throughput to a per-run amount: with 10 executions per
            // second, a throughput of 20 moves at most 2 per run.
            float throughput = FIELD_MaximumThroughput.get() / getProcessEventType().executionsPerSecond;
            EnergyState energyState = FIELD_EnergyState.get();

            if (mode == StorageMode.LOAD) {
                if (energyState == EnergyState.NO_POWER) { // in this state, there's no point running process
                    unsubscribe();
                    return;
                }
                if (energyState == EnergyState.LOW_POWER) { // charge at half rate on low power
                    // LOW_POWER halves the loading rate; NO_POWER, checked above, stops loading
                    // outright.
                    throughput = throughput * 0.5f;
                }

                // Full, so stop; a later draw, mode change or energy-state event restarts
                // processing.
                if (maxCharge == charge) {
                    // This storage is fully charged so stop processing
                    unsubscribe();
                    return;
                }

                float chargeNeeded = maxCharge - charge;
                // Capped so the load lands on capacity: capacity 100, charge 99.5 and a per-run
                // throughput of 1 give a change of 0.5.
                float change = UPMath.min(chargeNeeded, throughput);
                FIELD_CurrentLoad.set(charge + change);
            } else if (mode == StorageMode.DRAIN) {
                if (charge == 0) {
                    // This storage is fully discharged so stop processing
                    unsubscribe();
                    return;
                }

                float chargeAvailable = charge;
                // Capped so the load never drops below zero: charge 0.3 and a per-run throughput
                // of 1 leave 0.
                float change = UPMath.min(chargeAvailable, throughput);
                FIELD_CurrentLoad.set(charge - change);
            }
        }

        private void unsubscribe()
        {
            // Qualified call to the outer method; an unqualified unsubscribe() here would call
            // this no-argument helper again.
            IndependentEnergyStorageAspect.this.unsubscribe(getProcessEventType(), HANDLER_Process);
        }
    };

    @Override
    protected float getDesiredEnergy() {
        // Demand reported to the hub, only in LOAD mode: the missing charge, capped by the full
        // per-second throughput and not halved on LOW_POWER. Capacity 100, load 90 and throughput
        // 20 give 10.
        StorageMode mode = FIELD_StorageMode.get();
        if (!isEnabled() || mode != StorageMode.LOAD)
            return 0f;
        float throughput = FIELD_MaximumThroughput.get();
        float chargeNeeded = FIELD_Capacity.get() - FIELD_CurrentLoad.get();
        return UPMath.min(chargeNeeded, throughput);
    }

    @Override
    protected float getProvidedEnergy() {
        StorageMode mode = FIELD_StorageMode.get();
        // Energy is offered only in DRAIN mode: load 5 and throughput 20 give 5.
        if (!isEnabled() || mode != StorageMode.DRAIN)
            return 0f;
        float throughput = FIELD_MaximumThroughput.get();
        float chargeNeeded = FIELD_CurrentLoad.get();
        return UPMath.min(chargeNeeded, throughput);
    }

    @Override
    protected float getEnergyStorageCapacity() {
        // Reports no storage capacity to the hub; this aspect's charge is kept in
        // FIELD_CurrentLoad instead.
        return 0;
    }

    @Override
    protected String getInternalNodeName() {
        return "built-in battery";
    }

    @Override
    protected String getSubmenuPath() {
        return "/Energy Systems/Storage Units";
    }

    public void setStorageMode(StorageMode newMode)
    {
        StorageMode oldMode = FIELD_StorageMode.get();
        // The same mode triggers neither processing nor a hub update.
        if (oldMode == newMode)
            return;

        // record new mode
        FIELD_StorageMode.set(newMode);

        // schedule new processing immediately
        scheduleProcessing();

        // tell hub to adjust energy consumption right now
        scheduleUpdateOnHub();
    }

    private void scheduleProcessing()
    {
        // Every trigger in this class restarts the handler through this method, because the
        // handler unsubscribes itself when it is idle.
        subscribe(getProcessEventType(), HANDLER_Process);
    }

    private SystemEventType getProcessEventType()
    {
        return EVENTTYPE_SystemEvery1Ticks;
    }

    public enum StorageMode
    {
        LOAD,
        DRAIN,
        HOLD
    }
}
