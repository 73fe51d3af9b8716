package com.elvovel.voidspace.shared.aspects;

import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.VetoCollectingVerifier;
import com.elvovel.networking.framework.types.DynamicEventHandler0Args;
import com.elvovel.networking.framework.types.InternalEventType0Args;
import com.elvovel.networking.framework.types.ReadonlyEventType1Args;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.StaticEventHandler1Args;
import com.elvovel.networking.framework.types.UPAspect;

/**
 * Turns on an active flag at a scheduled universe tick unless an EVENTTYPE_TryActivate listener
 * vetoes it, and blocks pickup while pending or active.
 */
public class TimedActivationAspect<T extends TimedActivationAspect<T>> extends UPAspect<T> {

    public static final InternalEventType0Args EVENTTYPE_Activated = new InternalEventType0Args();
    public static final ReadonlyEventType1Args<VotingManager> EVENTTYPE_TryActivate = new ReadonlyEventType1Args<>();


    /*
        F I E L D S
    ************************************************************************/

    private final SimpleField<Boolean> FIELD_IsActive = new SimpleField<>(this, Boolean.class, false, FieldValidators.notNull());
    /**
     * Null means no activation has been scheduled.
     */
    private final SimpleField<Long> FIELD_ActivationTick = new SimpleField<>(this, Long.class);


    /*
        V A R I A B L E S
    ************************************************************************/

    private final VotingManager votingManager = new VotingManager();


    /*
        C O N S T R U C T O R
    ************************************************************************/

    public TimedActivationAspect(Simulator simulator) {
        super(simulator);
    }


    /*
        P U B L I C    A C C E S S O R S
    ************************************************************************/

    public boolean isActive() {
        return FIELD_IsActive.get();
    }

    public boolean isPendingActivation() {
        Long activationTick = FIELD_ActivationTick.get();
        // A tick of Integer.MIN_VALUE or lower, or an aspect that is already active, does not
        // count as pending.
        return (activationTick != null
                && activationTick > Integer.MIN_VALUE
                && !FIELD_IsActive.get());
    }

    public boolean isDeployed() {
        return (isPendingActivation() || isActive());
    }


    /*
        P U B L I C    M E T H O D S
    ************************************************************************/

    @Override
    public void onConstruction() {
        super.onConstruction();

        Long activationTick = FIELD_ActivationTick.get();
        // Polling resumes for a tick that was set before construction, such as a restored field
        // value.
        if (activationTick != null && activationTick != Integer.MIN_VALUE)
            manageSystemEventSubscription(true);
    }


    /*
        S T A T I C    E V E N T    H A N D L E R S
    ************************************************************************/

    @Override
    protected void subscribeStaticEventHandlers() {
        super.subscribeStaticEventHandlers();
        subscribeStatic(CollectorAspect.EVENTTYPE_ValidatePickup, HANDLER_ValidatePickup);
    }
    
    
    /*
        S T A T I C    E V E N T    H A N D L E R    D E F I N I T I O N S
    ************************************************************************/

    /** Verifies whether picking up this entity is allowed. */
    private final StaticEventHandler1Args<VetoCollectingVerifier> HANDLER_ValidatePickup = new StaticEventHandler1Args<VetoCollectingVerifier>(this) {@Override
    public void call(VetoCollectingVerifier validator) {
        // The veto applies both while activation is pending and once it is active.
        if (isDeployed())
            validator.veto("Cannot pick up active explosives.");
    }};


    /*
        D Y N A M I C    E V E N T    H A N D L E R    D E F I N I T I O N S
    ************************************************************************/

    /** Watches the system ticks and triggers the activation once the scheduled tick is reached. Unsubscribes itself after activating or when no activation is scheduled. */
    private final DynamicEventHandler0Args HANDLER_CheckActivation = new DynamicEventHandler0Args(this) {
        @Override public void call() {
            long currentTick = getUniverseTick();
            Long activationTick = FIELD_ActivationTick.get();
            if (activationTick == null) {
                manageSystemEventSubscription(false);
                return;
            }
            // The check runs every 5 ticks, so activation happens on the first poll at or after
            // the scheduled tick and can come up to 4 ticks late.
            if (currentTick < activationTick) {
                return;
            }

            // Resetting before each vote keeps vetoes from an earlier poll out of this one.
            votingManager.initialize();
            fireEvent(EVENTTYPE_TryActivate, votingManager);

            // After a veto the handler stays subscribed, so activation is tried again on the next
            // poll.
            if (votingManager.isVetoed()) return;

            FIELD_IsActive.set(true);
            FIELD_ActivationTick.set(null);
            fireEvent(EVENTTYPE_Activated);

            manageSystemEventSubscription(false);
        }
    };


    /*
        P R O T E C T E D / P R I V A T E    M E T H O D S
    ************************************************************************/

    public void scheduleActivation(float delaySec) {
        // The cast truncates. At 20 ticks per second, 1.5 s gives 30 ticks and 0.07 s gives 1
        // tick.
        int tickDelay = (int) (FrameworkSettings.ticksPerSecond * delaySec);
        FIELD_ActivationTick.set(getUniverseTick() + tickDelay);
        manageSystemEventSubscription(true);
    }

    private void manageSystemEventSubscription(boolean subscribe) {
        if (subscribe)
            subscribe(EVENTTYPE_SystemEvery5Ticks, HANDLER_CheckActivation);
        else
            unsubscribe(EVENTTYPE_SystemEvery5Ticks, HANDLER_CheckActivation);
    }
}
