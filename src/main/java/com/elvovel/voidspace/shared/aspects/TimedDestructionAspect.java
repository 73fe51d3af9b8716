package com.elvovel.voidspace.shared.aspects;

import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.DynamicEventHandler0Args;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.SoundConfiguration;
import com.elvovel.voidspace.shared.VoidspaceDestructionCauses;
import com.elvovel.voidspace.shared.services.SoundEffectService;

/**
 * A polled timer on the universe tick. A null FIELD_DestructionTick means nothing is scheduled.
 */
public class TimedDestructionAspect<T extends TimedDestructionAspect<T>> extends UPAspect<T> {

    /*
    Destroys its object once a scheduled tick is reached, optionally firing the destroyed event
    first so that it explodes.
     */

    private final SimpleField<SoundConfiguration> FIELD_SoundProjectileLive = new SimpleField<>(this, SoundConfiguration.class, null);
    /**
     * This holds an absolute universe tick, not a delay.
     */
    private final SimpleField<Long> FIELD_DestructionTick = new SimpleField<>(this, Long.class, null);
    private final SimpleField<Boolean> FIELD_DoExplosion = new SimpleField<>(this, Boolean.class, false);


    /*
        C O N S T R U C T O R S
    ************************************************************************/
    public TimedDestructionAspect(Simulator simulator) {
        super(simulator);
    }


    /*
        P U B L I C    O V E R R I D E    M E T H O D S
    ************************************************************************/

    @Override
    public void onConstruction() {
        super.onConstruction();

        if (FIELD_DestructionTick.get() != null) {
            // Polling resumes for a tick that was set before construction.
            subscribe(EVENTTYPE_SystemEvery5Ticks, HANDLER_CheckDestruction);
        }
    }


    /*
        P U B L I C    M E T H O D S
    ************************************************************************/

    public void scheduleDestruction(float delaySecs) {
        // The cast truncates the delay to whole ticks, counted from the current universe tick.
        FIELD_DestructionTick.set(getUniverseTick() + (int) (FrameworkSettings.ticksPerSecond * delaySecs));
        subscribe(EVENTTYPE_SystemEvery5Ticks, HANDLER_CheckDestruction);

        SERVICE_Sound.get().playSoundEffect(getObjectReference(), FIELD_SoundProjectileLive, getAspectDirect(UPPhysicalCoreAspect.class).getLocation());
    }

    /**
     * Takes an absolute tick instead of a delay in seconds, and plays the same live sound as
     * scheduleDestruction.
     */
    void setDestructionTick(long destructionTick) {
        this.FIELD_DestructionTick.set(destructionTick);
        subscribe(EVENTTYPE_SystemEvery5Ticks, HANDLER_CheckDestruction);

        SERVICE_Sound.get().playSoundEffect(getObjectReference(), FIELD_SoundProjectileLive, getAspectDirect(UPPhysicalCoreAspect.class).getLocation());
    }

    public void scheduleExplosion(float delaySecs) {
        // The flag is set before scheduling so that the poll which reaches the tick sees it.
        FIELD_DoExplosion.set(true);
        scheduleDestruction(delaySecs);
    }

    public void cancelDestruction() {
        FIELD_DestructionTick.set(null);
        unsubscribe(EVENTTYPE_SystemEvery5Ticks, HANDLER_CheckDestruction);
    }

    public boolean isScheduled() {
        return FIELD_DestructionTick.get() != null;
    }

    /*
        D Y N A M I C    H A N D L E R    D E F I N I T I O N S
    ************************************************************************/

    private final DynamicEventHandler0Args HANDLER_CheckDestruction = new DynamicEventHandler0Args(this) {
        @Override public void call() {
            Long destructionTick = FIELD_DestructionTick.get();
            if (destructionTick == null) {
                unsubscribe(EVENTTYPE_SystemEvery5Ticks, HANDLER_CheckDestruction);
                return;
            }
            long currentTick = getUniverseTick();
            if (currentTick >= destructionTick) {
                if (FIELD_DoExplosion.get()) {
                    // The destroyed event fires while the object still exists, before destroySelf
                    // removes it.
                    fireEvent(DamageableAspect.EVENTTYPE_Destroyed);
                }
                destroySelf(VoidspaceDestructionCauses.TIMED_DESTRUCTION);
            }
        }
    };

    /*
        S E R V I C E S
    ************************************************************************/
    protected final ServiceProvider<SoundEffectService> SERVICE_Sound = ServiceProvider.forAspect(this, SoundEffectService.class);
}
