/*
 * Holds a character's networked name, consciousness, death flag, cause of death and combat mode,
 * and derives a three-way CharacterState from them. setConsciousness and setDead change the flags,
 * record or clear the cause, notify DeathService, and then push the derived state to the object's
 * ControllerAspect if one is present. The combat-mode and suicide network events are routed to
 * static handlers registered in subscribeStaticEventHandlers. On activation the character
 * registers with CharacterListService. On final destruction it reports its removal there, and also
 * reports a death to DeathService if it was not already dead. Permission key sets come from
 * PermissionService and are cached for one tick.
 */
package com.elvovel.networking.framework.aspects;

import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.PermissionKeySet;
import com.elvovel.networking.framework.services.CharacterListService;
import com.elvovel.networking.framework.services.DeathService;
import com.elvovel.networking.framework.services.InventionUIBaseService;
import com.elvovel.networking.framework.services.PermissionService;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.AspectRequirement;
import com.elvovel.networking.framework.types.Cache;
import com.elvovel.networking.framework.types.DestructionCause;
import com.elvovel.networking.framework.types.FrameworkDestructionCauses;
import com.elvovel.networking.framework.types.InternalEventType0Args;
import com.elvovel.networking.framework.types.NetworkEventType0Args;
import com.elvovel.networking.framework.types.NetworkEventType1Args;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler0Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.SingleDirectLink;
import com.elvovel.networking.framework.types.SingleTickCache;
import com.elvovel.networking.framework.types.StaticEventHandler0Args;
import com.elvovel.networking.framework.types.StaticEventHandler1Args;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObjectReference;

/**
 * Tracks a character's name, combat mode, consciousness and death.
 * State changes are reported to the object's ControllerAspect through onControllerStateChanged.
 */
public class CharacterAspect extends UPAspect<CharacterAspect> {
    public enum CharacterState {
        CONSCIOUS, UNCONSCIOUS, DEAD
    }

    /**
     * Death is checked first, so DEAD wins over the consciousness flag. Otherwise the flag alone
     * picks CONSCIOUS or UNCONSCIOUS.
     */
    public CharacterState getCharacterState() {
        if (FIELD_Dead.get()) {
            return CharacterState.DEAD;
        }
        if (FIELD_IsConscious.get()) {
            return CharacterState.CONSCIOUS;
        }
        return CharacterState.UNCONSCIOUS;
    }

    /**
     * The ControllerAspect is looked up on every change. If the object has none, the change is
     * simply not forwarded.
     */
    private void onStateChange() {
        ControllerAspect controllerAspect = getAspectDirect(ControllerAspect.class);
        if (controllerAspect == null) {
            return;
        }
        controllerAspect.onControllerStateChanged(getCharacterState());
    }

    public final static String CLASS_Default = "Human";
    public final static String CLASS_Dying = "Dying Human";
    public final static String CLASS_Dead = "Dead Human";
    public final static String CLASS_Unconscious = "Unconscious Human";

    /**
     * Carries the requested combat mode as its single Boolean argument; HANDLER_SetCombatMode
     * stores it.
     */
    public final static NetworkEventType1Args<Boolean> EVENTTYPE_SetCombatMode = new NetworkEventType1Args<>(Boolean.class);
    public final static NetworkEventType0Args EVENTTYPE_Suicide = new NetworkEventType0Args();
    /**
     * Fired by processDeath on the parent object, and only while that parent is being simulated.
     */
    public final static InternalEventType0Args EVENTTYPE_CharacterDied = new InternalEventType0Args();

    private final ServiceProvider<DeathService> SERVICE_Death = ServiceProvider.forAspect(this, DeathService.class);
    private final ServiceProvider<CharacterListService> SERVICE_CharacterList = ServiceProvider.forAspect(this, CharacterListService.class);
    private final ServiceProvider<InventionUIBaseService> SERVICE_InventionUIBase = ServiceProvider.forAspect(this, InventionUIBaseService.class);
    private final ServiceProvider<PermissionService> SERVICE_Permission = ServiceProvider.forAspect(this, PermissionService.class);

    private final SimpleField<String> FIELD_Name = new SimpleField<>(this, String.class, "Derelict");
    /**
     * Starts true and cannot be null, so a new character is CONSCIOUS until something changes it.
     */
    private final SimpleField<Boolean> FIELD_IsConscious = new SimpleField<>(this, Boolean.class, true, FieldValidators.notNull());
    private final SimpleField<Boolean> FIELD_InCombatMode = new SimpleField<>(this, Boolean.class, false, FieldValidators.notNull());
    private final SimpleField<Boolean> FIELD_Dead = new SimpleField<>(this, Boolean.class, false, FieldValidators.notNull());
    /**
     * Also holds the cause of unconsciousness, so it can be non-null while the character is still
     * alive. It is reset to null whenever the character becomes conscious or is revived.
     */
    private final SimpleField<DestructionCause> FIELD_CauseOfDeath = new SimpleField<>(this, DestructionCause.class);

    public final SingleDirectLink<CharacterAspect, ActiveInventionBaseAspect> LINK_ActiveInvention = new SingleDirectLink<>(this);

    /**
     * Holds the permission key set for at most one tick, after which calculatePermissionKeySet
     * recomputes it.
     */
    private final Cache<PermissionKeySet> CACHE_PermissionKeySet = new SingleTickCache<>(this);

    private final AspectRequirement<ControllerAspect> REQ_ControllerAspect = new AspectRequirement<>(this, ControllerAspect.class);

    public CharacterAspect(Simulator simulator) {
        super(simulator);
    }

    public String getName() {
        return FIELD_Name.get();
    }

    public boolean isInCombatMode() {
        return FIELD_InCombatMode.get();
    }

    /**
     * @return the uid of this character without its trailing ":index" part
     */
    public String getPublicCharId() {
        return getPublicCharId(getUid());
    }

    /**
     * @return the uid of the referenced character without its trailing ":index" part
     */
    public static String getPublicCharId(UPAspectReference<CharacterAspect> charRef) {
        return getPublicCharId(charRef.getUid());
    }

    /**
     * Cuts at the last colon only: "a:b:3" gives "a:b", "abc:3" gives "abc", and a uid without a
     * colon is returned unchanged.
     */
    public static String getPublicCharId(String uid) {
        if (uid.contains(":"))
            return uid.substring(0, uid.lastIndexOf(":"));
        else
            return uid;
    }

    /**
     * Parses the text after the last colon, so "abc:3" gives 3 and a uid without a colon gives 0.
     * A non-numeric suffix such as "abc:x" makes Long.parseLong throw NumberFormatException.
     */
    public static long getUidIndex(String uid) {
        if (uid.contains(":"))
            return Long.parseLong(uid.substring(uid.lastIndexOf(":") + 1));
        else
            return 0;
    }

    @Override
    protected void onActivationClient() {
        super.onActivationClient();

        // Let the client side know the combat mode this character currently has
        getSimulator().updateCombatMode(getReference(), isInCombatMode());
    }

    @Override
    protected void onActivation() {
        super.onActivation();
        // Adds this character to CharacterListService so it is known there. onFinalDestruction
        // reports its removal.
        SERVICE_CharacterList.get().registerCharacter(getReference());
    }

    public boolean isDead() {
        return FIELD_Dead.get();
    }

    public boolean isAlive() {
        return !isDead();
    }


    public DestructionCause getCauseOfDeath() {
        return FIELD_CauseOfDeath.get();
    }

    /**
     * Compute permission key set for this character.
     * The result is cached for the current tick, so it can be computed once and used for multiple permission checks.
     */
    public PermissionKeySet calculatePermissionKeySet() {
        // The service is called only when the cache holds no value for the current tick. Later
        // calls in the same tick reuse that result.
        return CACHE_PermissionKeySet.get(() -> SERVICE_Permission.get().calculatePermissionKeySet(getReference()));
    }

    public boolean isConscious() {
        // Also checks the death flag, so a dead character is never reported as conscious even if
        // the consciousness flag were still true.
        return FIELD_IsConscious.get() && !isDead();
    }

    public void setConscious() {
        setConsciousness(true, null);
    }

    public void setUnconscious(DestructionCause cause) {
        setConsciousness(false, cause);
    }

    /**
     * When the flag already matches, the method returns without touching the cause, calling
     * DeathService or notifying the controller. When becoming conscious, the cause argument is
     * ignored. onStateChange runs last so the controller sees the new field values.
     */
    public void setConsciousness(boolean isConscious, DestructionCause cause) {
        final boolean oldConscious = FIELD_IsConscious.get();
        if (oldConscious == isConscious) {
            return;// Nothing to do, the value is the same
        }

        FIELD_IsConscious.set(isConscious);
        if (isConscious) {
            // Reset the cause of death
            FIELD_CauseOfDeath.set(null);
            SERVICE_Death.get().onCharacterConscious(getObjectReference());
        } else {
            //Set the cause of unconsciousness.
            FIELD_CauseOfDeath.set(cause);
            SERVICE_Death.get().onCharacterUnconscious(getObjectReference(), cause);
        }

        onStateChange();
    }

    public boolean isDeadOrUnconscious() {
        return !isConscious();
    }

    /**
     * Reviving with dead=false only clears the death flag and the cause. The consciousness flag
     * stays false after processDeath, so a revived character reads as UNCONSCIOUS until
     * setConsciousness(true, …) is called.
     */
    public void setDead(boolean dead, DestructionCause cause) {
        final boolean wasDead = FIELD_Dead.get();
        if (wasDead == dead)
            return;

        FIELD_Dead.set(dead);
        if (dead) {
            processDeath(cause);
        } else {
            // Reset the cause of death
            FIELD_CauseOfDeath.set(null);
        }

        onStateChange();
    }

    private void processDeath(DestructionCause cause) {
        // Make sure we're unconscious
        FIELD_IsConscious.set(false);

        // A suicide or damage death keeps an already recorded cause (e.g. from unconsciousness);
        // any other cause replaces it.
        final DestructionCause oldCause = FIELD_CauseOfDeath.get();
        final DestructionCause resultCause;
        // Example: a character knocked out with cause X and then killed by DAMAGE keeps X, and X
        // is reported. If it is killed by any other cause Y, Y replaces X. When no cause was
        // recorded, even SUICIDE or DAMAGE is stored.
        if (oldCause != null && (cause == FrameworkDestructionCauses.SUICIDE || cause == FrameworkDestructionCauses.DAMAGE)) {
            resultCause = oldCause;
        } else {
            FIELD_CauseOfDeath.set(cause);
            resultCause = cause;
        }

        // If the parent object is currently being simulated, fire the 'CharacterDied' event on it
        final UPObjectReference parentRef = getCoreAspect().getParentObject();
        // The event is skipped when the parent reference is not simulated here.
        if (isSimulating(parentRef)) {
            fireEvent(parentRef, EVENTTYPE_CharacterDied);
        }

        // Reports the cause actually kept by the rule above, not necessarily the one passed in.
        SERVICE_Death.get().onCharacterDeath(getObjectReference(), resultCause);
    }

    @Override
    protected void subscribeStaticEventHandlers() {
        super.subscribeStaticEventHandlers();

        subscribeStatic(EVENTTYPE_SetCombatMode, HANDLER_SetCombatMode);
        subscribeStatic(EVENTTYPE_Suicide, HANDLER_Suicide);
    }

    public void kill(DestructionCause cause) {
        setDead(true, cause);
    }

    @Override
    public void onFinalDestruction(DestructionCause cause) {
        // Reports a death only if setDead has not already reported one.
        if (!isDead()) {
            SERVICE_Death.get().onCharacterDeath(getObjectReference(), cause);
        }
        // Runs whether or not the character was dead, so the list service always learns about the
        // destruction.
        SERVICE_CharacterList.get().onCharacterDestruction(getReference());
    }

    private final StaticEventHandler1Args<Boolean> HANDLER_SetCombatMode = new StaticEventHandler1Args<Boolean>(this) {
        @Override
        public void call(Boolean combatMode) {
            FIELD_InCombatMode.set(combatMode);
        }
    };

    /**
     * Suicide goes through kill and therefore through setDead and processDeath, like any other
     * death. An already recorded cause survives under the SUICIDE rule.
     */
    private final StaticEventHandler0Args HANDLER_Suicide = new SimpleStaticEventHandler0Args(this, () -> kill(FrameworkDestructionCauses.SUICIDE));

    @Override
    protected void onFieldsSetOnClient() {
        super.onFieldsSetOnClient();
        // After field values arrive on the client, the invention UI is told that this character
        // changed.
        SERVICE_InventionUIBase.get().onCharacterFieldUpdate(getReference());
    }

}
