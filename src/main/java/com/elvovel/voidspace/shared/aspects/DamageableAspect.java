/*
 * Tracks an object's health, turns incoming hits into health loss, events and hit sounds, and
 * destroys the object once health reaches zero or below. absorbDamage is the entry point: it
 * lowers and clamps health, then either destroys the object at once or, when a space suit with a
 * connected character is present, makes the wearer unconscious and calls rollDestruction.
 * rollDestruction rolls for death and, on survival, schedules a reroll tick that
 * HANDLER_CheckDestructionTick polls on the every-50-ticks system event.
 * FIELD_CheckDestructionTick and FIELD_DestructionCause carry that pending reroll between calls,
 * and doDestruction and killPlayer both unsubscribe the poller.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.common.shared.util.Dev;
import com.elvovel.common.shared.util.ResourcesConfig;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.aspects.CharacterAspect;
import com.elvovel.networking.framework.aspects.ControllableAspect;
import com.elvovel.networking.framework.aspects.ControllerAspect;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.DestructionCause;
import com.elvovel.networking.framework.types.DynamicEventHandler0Args;
import com.elvovel.networking.framework.types.FieldMonitor;
import com.elvovel.networking.framework.types.FrameworkDestructionCauses;
import com.elvovel.networking.framework.types.InternalEventType0Args;
import com.elvovel.networking.framework.types.LinkReference;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPCoreAspect;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.SoundConfiguration;
import com.elvovel.voidspace.shared.VoidspaceDestructionCauses;
import com.elvovel.voidspace.shared.services.ConsciousnessService;
import com.elvovel.voidspace.shared.services.InventoryService;
import com.elvovel.voidspace.shared.services.SoundEffectService;
import com.elvovel.voidspace.shared.services.VoidspacePermissionService;

public final class DamageableAspect extends DamageableBaseAspect<DamageableAspect> {
    /**
     * Delay before rolling for death again after an unconscious wearer survives a roll;
     * rollDestruction converts it to ticks with FrameworkSettings.ticksPerSecond.
     */
    private static final long SECONDS_TO_REROLL_DESTRUCTION = 10 * 60L; // 10 minutes

    private final ServiceProvider<ConsciousnessService>   SERVICE_Consciousness   = ServiceProvider.forAspect(this, ConsciousnessService.class);
    private final ServiceProvider<InventoryService>       SERVICE_Inventory       = ServiceProvider.forAspect(this, InventoryService.class);
    private final ServiceProvider<SoundEffectService>     SERVICE_Sound           = ServiceProvider.forAspect(this, SoundEffectService.class);

    /**
     * Starts null so onConstruction can tell an unset health from a stored one; getHealth reads
     * null as 0.
     */
    private final SimpleField<Float>                      FIELD_Health            = new SimpleField<>(this, Float.class, null);
    final         FieldMonitor<Float>                     MONITOR_Health          = FIELD_Health.getMonitor();
    private final SimpleField<Float>                      FIELD_MaxHealth         = new SimpleField<>(this, Float.class, 100f, FieldValidators.notNull());
    /**
     * Per-object hit sounds, defaulting to the static configurations below; absorbDamage picks one
     * by the share of max health a hit removes.
     */
    private final SimpleField<SoundConfiguration>         FIELD_SoundLightHit        = new SimpleField<>(this, SoundConfiguration.class, defaultLightHit);
    private final SimpleField<SoundConfiguration>         FIELD_SoundModerateHit     = new SimpleField<>(this, SoundConfiguration.class, defaultModerateHit);
    private final SimpleField<SoundConfiguration>         FIELD_SoundCriticalHit     = new SimpleField<>(this, SoundConfiguration.class, defaultCriticalHit);

    /**
     * Universe tick at which the next death roll is due, or null when none is pending;
     * rollDestruction only schedules a roll while it is null.
     */
    private final SimpleField<Long>                       FIELD_CheckDestructionTick  = new SimpleField<>(this, Long.class, null);
    /**
     * Cause stored when the wearer is knocked unconscious so the delayed roll reuses it; the
     * handler falls back to DAMAGE if it is null.
     */
    private final SimpleField<DestructionCause>           FIELD_DestructionCause      = new SimpleField<>(this, DestructionCause.class, null);

    /**
     * Runs on each every-50-ticks system event while subscribed, so a due roll can fire up to one
     * polling interval after its tick.
     */
    private final DynamicEventHandler0Args HANDLER_CheckDestructionTick    = new DynamicEventHandler0Args(this) {

        @Override
        public void call() {
            if (FIELD_CheckDestructionTick.get() == null)
                return;
            if (getSimulator().getUniverseTick() >= FIELD_CheckDestructionTick.get()) {
                // Cleared before rolling so that, if the wearer survives, rollDestruction sees
                // null and schedules the next reroll.
                FIELD_CheckDestructionTick.set(null);
                DestructionCause cause = FIELD_DestructionCause.get();
                if (cause == null)
                    cause = FrameworkDestructionCauses.DAMAGE;
                rollDestruction(cause);
            }
        }

    };

    /**
     * Shared defaults for the three hit-sound fields; being static, they are initialised before
     * any instance's fields read them.
     */
    public static SoundConfiguration defaultLightHit = new SoundConfiguration(ResourcesConfig.getAudioUrl("sfx/combat/weapons/missiles/Missile_Exp_01.ogg"), "Default Light Hit", 0.7f, 1.5f, 0.2f, false, null, null, null, null);
    public static SoundConfiguration defaultModerateHit = new SoundConfiguration(ResourcesConfig.getAudioUrl("sfx/combat/weapons/missiles/Missile_Exp_01.ogg"), "Default Medium Hit", 1f, 1f, 0.2f, false, null, null, null, null);
    public static SoundConfiguration defaultCriticalHit = new SoundConfiguration(ResourcesConfig.getAudioUrl("sfx/combat/explosions/impact/Hit_Medium_01.ogg"), "Default Critical Hit", 2f, 1f, 0.2f, false, null, null, null, null);

    public static final InternalEventType0Args EVENTTYPE_HealthChanged       = new InternalEventType0Args();
    public static final InternalEventType0Args EVENTTYPE_Destroyed       = new InternalEventType0Args();

    public DamageableAspect(Simulator simulator) {
        super(simulator);
    }

    public float getHealth() {
        Float health = FIELD_Health.get();
        if (health == null)
            health = 0f;
        return health;
    }

    public void setHealth(float health) {
        FIELD_Health.set(health);
    }

    public float getMaxHealth() {
        return FIELD_MaxHealth.get();
    }

    @Override
    protected void onConstruction() {
        super.onConstruction();

        // Seeds health from max health only when no value was set, so a stored health is kept.
        if (FIELD_Health.get() == null) // Max health defaults to 100
            FIELD_Health.set(FIELD_MaxHealth.get());
    }

    @Override
    public float absorbDamage(UPObjectReference attacker, Float damage, DestructionCause cause) {
        // Fired before health changes, with the raw damage, even when the hit then destroys the
        // object.
        fireEvent(EVENTTYPE_DamageTaken, attacker, damage);

        Float initialHealth = FIELD_Health.get();
        float health = initialHealth - damage;
        logger().debug("Reduced health of " + getUid() + " from " + initialHealth + " to " + health);
        Float maxHealth = FIELD_MaxHealth.get();
        // Clamps health at minus max health: with max 100, health 20 and damage 200, health
        // becomes -100 rather than -180, which also caps the death chance in rollDestruction.
        if (health < -maxHealth)
            health = -maxHealth;
        if (health != initialHealth)
            FIELD_Health.set(health);
        if (health <= 0) {
            SpaceSuitAspect spaceSuitAspect = getObject().getAspect(SpaceSuitAspect.class);
            if (cause == null)
                cause = generateDestructionCause(attacker);
            // A wearer with a connected character is knocked out and rolled for death instead of
            // the object being destroyed at once.
            if (spaceSuitAspect != null && spaceSuitAspect.LINK_Character.isConnected()) {
                FIELD_DestructionCause.set(cause);
                SERVICE_Consciousness.get().setConscious(getObjectReference(), false, cause);
                fireEvent(EVENTTYPE_HealthChanged);
                rollDestruction(cause);
            } else
                doDestruction(cause);
        } else
            fireEvent(EVENTTYPE_HealthChanged);

        // Suffocation plays no hit sound. Otherwise the ratio to max health picks the sound:
        // damage 30 of 100 gives 0.3, critical; 15 gives 0.15, moderate; 5 gives light.
        if (cause != VoidspaceDestructionCauses.SUFFOCATION) {
            if (damage / maxHealth >= 0.25f) {
                SERVICE_Sound.get().playSoundEffect(getObjectReference(), FIELD_SoundCriticalHit, getAspectDirect(UPPhysicalCoreAspect.class).getLocation());
            } else if (damage / maxHealth >= 0.1f) {
                SERVICE_Sound.get().playSoundEffect(getObjectReference(), FIELD_SoundModerateHit, getAspectDirect(UPPhysicalCoreAspect.class).getLocation());
            } else {
                SERVICE_Sound.get().playSoundEffect(getObjectReference(), FIELD_SoundLightHit, getAspectDirect(UPPhysicalCoreAspect.class).getLocation());
            }

        }
        // Reports only what the remaining health could absorb. With health 30 and damage 50, it
        // returns 30. A body already at or below zero health absorbs the whole hit.
        return initialHealth > 0 ? Math.min(initialHealth, damage) : damage;
    }

    /**
     * Names the attacker in the cause when it is simulated here and has a name or nickname;
     * otherwise falls back to the generic damage cause.
     */
    private DestructionCause generateDestructionCause(UPObjectReference attacker) {
        if (isSimulating(attacker)) {
            String name = inReturningReadOnlyContext(attacker, attackerObject -> attackerObject.getCoreAspect().getNameOrNichname());
            if (name != null)
                return new DestructionCause("Damage", "Damaged by " + name);
        }
        return FrameworkDestructionCauses.DAMAGE;
    }

    /**
     * Without a suit the object is destroyed; a suit whose character link is gone only stops the
     * reroll poller.
     */
    private void rollDestruction(DestructionCause cause) {
        SpaceSuitAspect spaceSuitAspect = getObject().getAspect(SpaceSuitAspect.class);
        if (spaceSuitAspect == null)
            doDestruction(cause);
        else {
            if (!spaceSuitAspect.LINK_Character.isConnected()) {
                unsubscribe(EVENTTYPE_SystemEvery50Ticks, HANDLER_CheckDestructionTick);
                return;
            }
            // Health is zero or below here. Health -30 gives a 31 percent chance against a roll
            // from 0 to 100; at the clamp of -100 with max 100 the chance is 101, so death is
            // certain.
            float chanceOfDeath = (1f - FIELD_Health.get()); // chance of death in percent, growing as health falls further below zero
            float diceRoll = getNewRandomGenerator().nextFloat() * 100f;
            if (diceRoll <= chanceOfDeath) {
                UPAspectReference<CharacterAspect> charRef = getAspect(spaceSuitAspect.LINK_Character.getTargetObjectRef(), CharacterAspect.class);
                killPlayer(charRef, cause);
            }
            else {
                // Schedules one reroll ticksPerSecond times 600 ticks ahead; a reroll already
                // pending is left as it is.
                if (FIELD_CheckDestructionTick.get() == null) {
                    subscribe(EVENTTYPE_SystemEvery50Ticks, HANDLER_CheckDestructionTick);
                    FIELD_CheckDestructionTick.set(getSimulator().getUniverseTick() + (FrameworkSettings.ticksPerSecond * SECONDS_TO_REROLL_DESTRUCTION));
                }
            }
        }
    }

    /**
     * Does nothing unless the character is simulated here; otherwise stops the poller and kills
     * the character in its own context with the given cause.
     */
    private void killPlayer(UPAspectReference<CharacterAspect> characterRef, DestructionCause cause) {
        if (!isSimulating(characterRef))
            return;
        logger().debug("Killing player " + characterRef + " with cause " + Dev.withDefault(cause, "Damaged"));
        unsubscribe(EVENTTYPE_SystemEvery50Ticks, HANDLER_CheckDestructionTick);
        inContext(characterRef, character -> character.kill(cause));
    }

    private void doDestruction(DestructionCause cause) {
        logger().debug("Destroyed " + getUid());
        unsubscribe(EVENTTYPE_SystemEvery50Ticks, HANDLER_CheckDestructionTick);
        // Destroyed is fired before destroySelf so listeners run before the object goes away; both
        // run under internal permissions.
        VoidspacePermissionService.withInternalPermissions(this, () -> {
            fireEvent(EVENTTYPE_Destroyed);
            destroySelf(cause);
        });
    }

    /**
     * Finds the character behind this object: its own CharacterAspect when it has no
     * ControllableAspect, else the CharacterAspect on the controller's object, reached through the
     * controller link and reference; returns null where any step is missing.
     */
    private UPAspectReference<CharacterAspect> getCharacterRef() {
        UPAspectReference<ControllableAspect> controllableRef = getAspect(ControllableAspect.class);
        if (controllableRef == null)
            return getAspect(CharacterAspect.class);
        return inReturningReadOnlyContext(controllableRef, controllable -> {
            LinkReference<ControllerAspect> controllerLink = controllable.getController();
            if (controllerLink == null)
                return null;
            UPAspectReference<ControllerAspect> controllerRef = controllerLink.getAspectReference();
            if (controllerRef == null)
                return null;
            return inReturningReadOnlyContext(controllerRef, controller -> {
                CharacterAspect character = controller.getObject().getAspect(CharacterAspect.class);
                return character == null ? null : character.getReference();
            });
        });
    }

    @Override
    protected void onActivationClient() {
        // Client side only: adds a hitpoints gauge of health against max health to the object's
        // info map.
        subscribeClient(UPCoreAspect.EVENTTYPE_CollectInfoMap, collector -> collector.addInfoFloatGaugeWithPrefix("Hitpoints", FIELD_Health, FIELD_MaxHealth, ""));
    }

    @Override
    protected void onFieldsSet() {
        // After fields are set, an object at zero health or below with no connected wearer is
        // destroyed with the INVENTION cause; a connected wearer is left to the unconscious path.
        if (getHealth() <= 0) {
            SpaceSuitAspect spaceSuitAspect = getObject().getAspect(SpaceSuitAspect.class);
            if (spaceSuitAspect == null || !spaceSuitAspect.LINK_Character.isConnected()) {
                DestructionCause cause = FrameworkDestructionCauses.INVENTION;
                doDestruction(cause);
            }
        }
    }
}
