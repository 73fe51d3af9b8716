/*
 * Works out which permission keys a character holds in the Voidspace simulation and whether a key
 * set grants, denies or leaves open a permission on a target object, adding game rules on top of
 * the base PermissionService. Keys come from the character, its live data, the suit that holds it
 * (through a CollectKeys event and passenger cabin inventory access) and the object it controls.
 * calculateAccessInContext then tests these keys against a fixed order of rules before handing
 * over to the superclass and a controller-based fallback. Leaving a suit runs an access check
 * first and asks the player to confirm when re-entry would be refused. It also ranks how
 * characters relate to each other, for AI use, from user identity, friend and enemy lists and
 * shared organisations.
 */
package com.elvovel.voidspace.shared.services;

import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.callable.ReturningCallable0Args;
import com.elvovel.database.framework.shared.OrganisationMembershipData;
import com.elvovel.database.framework.shared.PublicUserData;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.networking.framework.KeyCollector;
import com.elvovel.networking.framework.Permission;
import com.elvovel.networking.framework.PermissionKey;
import com.elvovel.networking.framework.PermissionKeySet;
import com.elvovel.networking.framework.Permissions;
import com.elvovel.networking.framework.aspects.CharacterAspect;
import com.elvovel.networking.framework.aspects.ControllableAspect;
import com.elvovel.networking.framework.aspects.ControllerAspect;
import com.elvovel.networking.framework.aspects.LockableAspect;
import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.aspects.SpriteEffect;
import com.elvovel.networking.framework.services.EventTriggerService;
import com.elvovel.networking.framework.services.PermissionService;
import com.elvovel.networking.framework.services.Service;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.ChildLinkReference;
import com.elvovel.networking.framework.types.Context;
import com.elvovel.networking.framework.types.ParentLinkReference;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.TypeAccessHelper;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.VoidspacePermissions;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.aspects.CharacterLiveDataAspect;
import com.elvovel.voidspace.shared.aspects.EnterableSlotAspect;
import com.elvovel.voidspace.shared.aspects.PassengerCabinAspect;
import com.elvovel.voidspace.shared.aspects.PassengerCabinSlotAspect;
import com.elvovel.voidspace.shared.aspects.SecuritySystemAspect;
import com.elvovel.voidspace.shared.aspects.SecuritySystemSlotAspect;
import com.elvovel.voidspace.shared.aspects.SpaceSuitAspect;
import lombok.SneakyThrows;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class VoidspacePermissionService extends PermissionService {

    /**
     * Type tags for PermissionKey; a key is a (type, id) pair and isType matches on the type. An
     * ADMIN, AI or INTERNAL key of any id grants every permission in calculateAccessInContext.
     */
    public static final String KEY_TYPE_INTERNAL = "INTERNAL";
    public static final String KEY_TYPE_CHAR = "CHAR";
    public static final String KEY_TYPE_CONTROLLING = "CONTR";
    public static final String KEY_TYPE_PASSENGER_INV = "PSGR";
    public static final String KEY_TYPE_PASS_CODE = "PASS_CODE";
    public static final String KEY_TYPE_USER = "USER";
    public static final String KEY_TYPE_KEY = "KEY";
    public static final String KEY_TYPE_ORGANISATION = "ORG";
    public static final String KEY_TYPE_ORGANISATION_RANK = "ORG_RANK";
    public static final String KEY_TYPE_AI = "AI";
    public static final String KEY_TYPE_ADMIN = "ADMIN";

    public static final PermissionKey PERM_KEY_ANYONE = new PermissionKey("ANYONE", "ANYONE");

    public static final boolean useControllerAccess = true;

    /**
     * Providers for the services that leaving a suit needs; each is fetched with get() at the
     * point of use, in executeLeave and when the leave confirmation popup is shown.
     */
    public final ServiceProvider<EventTriggerService> SERVICE_EventTrigger = ServiceProvider.forService(this, EventTriggerService.class);
    public final ServiceProvider<PopupService> SERVICE_Popup = ServiceProvider.forService(this, PopupService.class);

    public VoidspacePermissionService(Simulator simulator) {
        super(simulator);
    }

    public static PermissionKeySet createInternalKeySet(UPAspect<?> aspect) {
        return createInternalKeySet(aspect.getUid());
    }

    /**
     * Builds a set holding one INTERNAL key; because calculateAccessInContext grants on any
     * INTERNAL key, code run under this set passes every check of this service.
     */
    public static PermissionKeySet createInternalKeySet(String uid) {
        return PermissionKeySet.create(new PermissionKey(KEY_TYPE_INTERNAL, uid));
    }

    /**
     * Runs the callable in the aspect's simulator context with the aspect's internal key set
     * active for the duration of the call.
     */
    public static void withInternalPermissions(UPAspect<?> aspect, Callable0Args callable) {
        aspect.getSimulator().getContext().executeWithPermissions(createInternalKeySet(aspect), callable);
    }

    /**
     * Uses the service's simple class name as the key id, so every instance of the same service
     * class runs under an identical internal key.
     */
    public static void withInternalPermissions(Service service, Callable0Args callable) {
        service.getServiceSimulator().getContext().executeWithPermissions(createInternalKeySet(service.getClass().getSimpleName()), callable);
    }

    public static <R> R withInternalPermissions(UPAspect<?> aspect, ReturningCallable0Args<R> callable) {
        return aspect.getSimulator().getContext().executeWithPermissions(createInternalKeySet(aspect), callable);
    }

    public static <R> R withInternalPermissions(Service service, ReturningCallable0Args<R> callable) {
        return service.getServiceSimulator().getContext().executeWithPermissions(createInternalKeySet(service.getClass().getSimpleName()), callable);
    }

    @Override
    public Map<PermissionKey, String> calculatePermissionKeyNameMap(UPAspectReference<CharacterAspect> charRef) {
        if (!isSimulating(charRef))
            return Collections.emptyMap();

        Map<PermissionKey, String> keyMap = new LinkedHashMap<>();

        return inReturningReadOnlyContext(charRef, characterAspect -> {
            PermissionKey permissionKey = getPermissionKey(characterAspect);
            keyMap.put(permissionKey, characterAspect.getName());

            CharacterLiveDataAspect liveDataAspect = characterAspect.getObject().getAspect(CharacterLiveDataAspect.class);
            if (liveDataAspect != null)
                keyMap.putAll(liveDataAspect.getPermissionKeys());

            UPObjectReference suitRef = characterAspect.getObject().getParentReference();
            collectKeysFromSuit(keyMap, suitRef);

            ControllerAspect controllerAspect = characterAspect.getObject().getAspect(ControllerAspect.class);
            UPObjectReference controlledRef = controllerAspect.getControlledObject();
            if (controlledRef != null) {
                // The CONTR key carries the controlled object's uid, so calculateAccessInContext
                // grants it only on the object whose uid matches that id.
                PermissionKey controlKey = new PermissionKey(KEY_TYPE_CONTROLLING, controlledRef.getUid());
                keyMap.put(controlKey, "Control");
            }

            return keyMap;
        });
    }

    /**
     * Adds keys from two sources: every (name, key) pair reported by listeners of the suit's
     * CollectKeys event, and a PSGR key when the suit sits in a passenger cabin that allows
     * passenger inventory access. Nothing is added when the suit is not simulated.
     */
    private void collectKeysFromSuit(Map<PermissionKey, String> keyMap, UPObjectReference suitRef) {
        if(!isSimulating(suitRef))
            return;

        fireEvent(suitRef, LockableAspect.EVENTTYPE_CollectKeys, (KeyCollector) (name, key) -> keyMap.put(key, name));

        inReadOnlyContext(suitRef, (suit) -> {
            ChildLinkReference<?> suitParentLinkRef = suit.getCoreAspect().getParentLink();
            if (suitParentLinkRef == null)
                return;

            // Stops without a PSGR key when the object holding the suit is not simulated, though
            // event-collected keys are already in the map.
            UPAspectReference<?> suitParentRef = suitParentLinkRef.getAspectReference();
            if(!isSimulating(suitParentLinkRef.getObjectReference()))
                return;

            // The aspect class is compared by identity, so only a PassengerCabinAspect itself
            // matches and not a subclass.
            if (suitParentRef.getAspectClass() == PassengerCabinAspect.class) {
                UPAspectReference<PassengerCabinAspect> passengerCabinRef = (UPAspectReference<PassengerCabinAspect>) suitParentRef;
                inReadOnlyContext(passengerCabinRef, (passengerCabin) -> {
                    if (!passengerCabin.passengerHasInventoryAccess())
                        return;

                    PermissionKey key;
                    ChildLinkReference<?> passengerCabinParentLink = passengerCabin.getCoreAspect().getParentLink();
                    // When the cabin sits in a PassengerCabinSlotAspect the key id is the slot's
                    // uid, otherwise the cabin's own uid; calculateAccessInContext compares this
                    // id with the target's uid to grant inventory access.
                    if (passengerCabinParentLink != null && passengerCabinParentLink.getAspectReference().getAspectClass() == PassengerCabinSlotAspect.class) {
                        key = new PermissionKey(KEY_TYPE_PASSENGER_INV, passengerCabinParentLink.getAspectReference().getUid());
                    } else {
                        key = new PermissionKey(KEY_TYPE_PASSENGER_INV, passengerCabin.getUid());

                    }
                    keyMap.put(key, "Passenger");
                });
            }
        });
    }

    /**
     * Uses the local character as the one leaving. An unsimulated suit does nothing; a passed
     * check leaves at once; a failed check may instead have opened a confirmation popup that
     * leaves on yes.
     */
    public void leaveWithAccessCheck(UPObjectReference suitRef) {
        UPObjectReference charRef = simulator.getLocalCharacter();

        if(!isSimulating(suitRef))
            return;

        boolean accessOk = doAccessCheckForLeave(suitRef, charRef);
        if (!accessOk)
            return;

        executeLeave(suitRef, charRef);
    }

    /**
     * Leaving is done by the Leave event on the suit, with the leaving character as its argument.
     */
    private void executeLeave(UPObjectReference suitRef, UPObjectReference charRef) {
        SERVICE_EventTrigger.get().trigger(suitRef, SpaceSuitAspect.EVENTTYPE_Leave, charRef);
    }

    /**
     * SneakyThrows lets exceptions from closing the read-only contexts of the try-with-resources
     * blocks propagate without a throws clause.
     */
    @SneakyThrows
    private boolean doAccessCheckForLeave(UPObjectReference suitRef, UPObjectReference charRef) {
        Map<PermissionKey, String> permissionKeyMap = calculatePermissionKeyNameMap(getAspect(charRef, CharacterAspect.class));
        Set<PermissionKey> keys = new HashSet<>();
        // CONTR and PSGR keys come from the seat the character currently occupies, so they are
        // left out and the check runs with the keys the character still holds once it is outside.
        for (PermissionKey key : permissionKeyMap.keySet()) {
            if (key.isType(KEY_TYPE_CONTROLLING))
                continue;
            if (key.isType(KEY_TYPE_PASSENGER_INV))
                continue;
            keys.add(key);
        }

        PermissionKeySet permissionKeys = PermissionKeySet.create(keys);

        try (UPObject suit = enterReadOnlyContext(suitRef)) {
            ChildLinkReference<?> suitParentLink = suit.getCoreAspect().getParentLink();
            // A suit with no parent link returns false without a popup, so leaveWithAccessCheck
            // does nothing.
            if(suitParentLink == null)
                return false;

            Permission permission;
            // The slot type picks the permission needed to come back: an EnterableSlotAspect needs
            // CONTROL, a PassengerCabinAspect needs ENTER_CABIN; any other parent allows leaving
            // with no check.
            Class<?> linkClass = suitParentLink.aspectReference.getAspectClass();
            if (linkClass == EnterableSlotAspect.class)
                permission = VoidspacePermissions.CONTROL;
            else if (linkClass == PassengerCabinAspect.class)
                permission = VoidspacePermissions.ENTER_CABIN;
            else
                return true;

            UPObjectReference parentRef = suitParentLink.getObjectReference();

            if(!isSimulating(parentRef))
                return false;

            try (UPObject suitParent = enterReadOnlyContext(parentRef)) {
                // Controller fallback is turned off here: with it, ENTER_CABIN would always be
                // GRANTED and an enterable slot still holding this suit would be DENIED. Both
                // GRANTED and NONE count as access, only DENIED blocks.
                boolean hasAccess = calculateAccessInContext(suitParent, permissionKeys, permission, false) != AccessResult.DENIED;
                if (hasAccess)
                    return true;
            }

            // Yes leaves through executeLeave, no does nothing; false is returned either way, so
            // the caller does not leave before the player answers.
            SERVICE_Popup.get().createYesNoPopup("CAUTION", Arrays.asList("If you leave now", "you won't be able to enter again.", "Is that okay?"), () -> executeLeave(suitRef, charRef), () -> {
            });

            return false;
        }
    }

    /**
     * The same CHAR key is used for the character's own key set and in findPermissionKey to
     * identify suit occupants, so an override changes both in step.
     */
    protected PermissionKey getPermissionKey(CharacterAspect characterAspect) {
        return new PermissionKey(KEY_TYPE_CHAR, characterAspect.getPublicCharId());
    }

    /**
     * Any target with a parent is judged by its top parent. From there an infected object is an
     * ENEMY, and an object without a ControllableAspect or a simulated controller is NONE.
     * Otherwise the relationship follows the character on the controller's object, or is NONE when
     * there is no character.
     */
    public AIRelationship findOwnerRelationship(CharacterAspect charAspect, UPObject target) {

        if (target.hasParent()) {
            return inReturningReadOnlyContext(target.getTopParentReference(), (topParent) -> {
                return findOwnerRelationship(charAspect, topParent);
            });
        }

        if (isInfected(target))
            return AIRelationship.ENEMY;

        ControllableAspect controllableAspect = target.getAspect(ControllableAspect.class);
        if (controllableAspect == null)
            return AIRelationship.NONE;

        UPAspectReference<ControllerAspect> controllerRef = controllableAspect.getControllerAspect();

        if(!isSimulating(controllerRef))
            return AIRelationship.NONE;

        return inReturningReadOnlyContext(controllerRef, (controller) -> {
            CharacterAspect targetChar = controller.getObject().getAspect(CharacterAspect.class);
            if (targetChar == null)
                return AIRelationship.NONE;

            return findRelationship(charAspect, targetChar);
        });
    }

    /**
     * Returns NONE when either reference is not simulated; otherwise opens read-only contexts for
     * the character and then the target, nested in that order.
     */
    public AIRelationship findOwnerRelationship(UPAspectReference<CharacterAspect> charRef, UPObjectReference targetRef) {

        if(!isSimulating(charRef) || !isSimulating(targetRef))
            return AIRelationship.NONE;

        return inReturningReadOnlyContext(charRef, (character) -> {
            return inReturningReadOnlyContext(targetRef, (target) -> {
                return findOwnerRelationship(character, target);
            });
        });
    }

    /**
     * A dead or unconscious target, or a missing live data aspect on either side, gives NONE. The
     * character's own view decides first. The target's view is used only when it marks the
     * character an ENEMY. Example: A's lists do not mention B and B lists A as an enemy, giving
     * ENEMY; if B lists A as a friend instead, the result is NEUTRAL.
     */
    private AIRelationship findRelationship(CharacterAspect charAspect, CharacterAspect targetChar) {
        if (targetChar.isDeadOrUnconscious())
            return AIRelationship.NONE;

        CharacterLiveDataAspect liveData = charAspect.getObject().getAspect(CharacterLiveDataAspect.class);
        CharacterLiveDataAspect targetLiveData = targetChar.getObject().getAspect(CharacterLiveDataAspect.class);
        if (liveData == null || targetLiveData == null)
            return AIRelationship.NONE;

        AIRelationship relationship = getAiBaseRelationship(liveData, targetLiveData);
        if (relationship != null)
            return relationship;

        AIRelationship inverseRelationship = getAiBaseRelationship(targetLiveData, liveData);
        if (inverseRelationship == AIRelationship.ENEMY)
            return AIRelationship.ENEMY;

        return AIRelationship.NEUTRAL;
    }

    /**
     * Returns null when the target has no public user data or nothing matches. Checks in order:
     * same user gives FRIENDLY, then the persistent enemy list, which wins over the persistent
     * friend list, then dynamic friends. Last, any organisation id the two share gives FRIENDLY,
     * comparing every pair of memberships.
     */
    private AIRelationship getAiBaseRelationship(CharacterLiveDataAspect liveData, CharacterLiveDataAspect targetLiveData) {
        PublicUserData publicUserData = liveData.getPublicUserData();
        PublicUserData targetPublicUserData = targetLiveData.getPublicUserData();

        if (targetPublicUserData == null) {
            return null;
        }

        if (targetPublicUserData.equals(publicUserData))
            return AIRelationship.FRIENDLY;

        if (liveData.getPersistentLiveData().enemyPublicUserData.contains(targetPublicUserData))
            return AIRelationship.ENEMY;
        if (liveData.getPersistentLiveData().friendPublicUserData.contains(targetPublicUserData))
            return AIRelationship.FRIENDLY;

        if (liveData.getDynamicLiveData().friends.contains(targetPublicUserData))
            return AIRelationship.FRIENDLY;
        for (OrganisationMembershipData org : liveData.getDynamicLiveData().organisations) {
            for (OrganisationMembershipData targetOrg : targetLiveData.getDynamicLiveData().organisations) {
                if (org.id.equals(targetOrg.id))
                    return AIRelationship.FRIENDLY;
            }
        }
        return null;
    }

    /**
     * Only an object with a SpriteAspect showing the INFECTED effect counts as infected.
     */
    public boolean isInfected(UPObject obj) {
        SpriteAspect spriteAspect = obj.getAspect(SpriteAspect.class);
        if (spriteAspect != null) {
            return spriteAspect.getSpriteEffect() == SpriteEffect.INFECTED;
        }
        return false;
    }

    @Override
    public PermissionKeySet calculatePermissionKeySet(UPAspectReference<CharacterAspect> charRef) {
        Map<PermissionKey, String> permissionMap = calculatePermissionKeyNameMap(charRef);
        return PermissionKeySet.create(permissionMap.keySet(), charRef);
    }

    @Override
    protected AccessResult calculateAccessInContext(UPObject target, PermissionKeySet permissionKeySet, Permission permission) {
        // Calls from the base class always enable the controller fallback; only
        // doAccessCheckForLeave turns it off.
        return calculateAccessInContext(target, permissionKeySet, permission, true);
    }

    /**
     * Rules run in order and the first decisive result wins: key types, infection of the top
     * parent or target, security slot, controlling character's user key, suit owner, the
     * superclass, then the optional controller fallback. NONE means no rule decided.
     */
    protected AccessResult calculateAccessInContext(UPObject target, PermissionKeySet permissionKeySet, Permission permission, boolean useControllerAccess) {
        // Check for special hardcoded permissions first

        // an admin, AI or internal key grants access to everything
        for (PermissionKey permissionKey : permissionKeySet.getPermissionKeys()) {
            // Returns on the first matching key, before the infection check, so an ADMIN, AI or
            // INTERNAL key reaches even infected targets.
            if (permissionKey.isType(KEY_TYPE_ADMIN) || permissionKey.isType(KEY_TYPE_AI) || permissionKey.isType(KEY_TYPE_INTERNAL))
                return AccessResult.GRANTED;
            if (permissionKey.isType(KEY_TYPE_CONTROLLING) && target.getUid().equals(permissionKey.id)) {
                return AccessResult.GRANTED;
            }
            // A PSGR key grants only ACCESS_INVENTORY on the matching uid; every other permission
            // falls through to the later rules.
            if (permissionKey.isType(KEY_TYPE_PASSENGER_INV) && target.getUid().equals(permissionKey.id) && isDefaultCabinPermission(permission)) {
                return AccessResult.GRANTED;
            }
        }

        // infected objects (or objects whose top parent is infected) deny access
        if (target.hasParent()) {
            UPObjectReference targetTopParentRef = target.getTopParentReference();

            // An unsimulated top parent ends the check with NONE, skipping the superclass and
            // fallback as well.
            if(!isSimulating(targetTopParentRef))
                return AccessResult.NONE;

            // For a child object only the top parent's infection counts; the child's own sprite
            // effect is not consulted.
            boolean topParentInfected = inReturningReadOnlyContext(targetTopParentRef, this::isInfected);
            if (topParentInfected) {
                return AccessResult.DENIED;
            }
        } else if (isInfected(target)) {
            return AccessResult.DENIED;
        }

        // The security slot's own rule decides when it gives GRANTED or DENIED; NONE lets the
        // later checks run.
        SecuritySystemSlotAspect securitySystemSlot = target.getAspect(SecuritySystemSlotAspect.class);
        if (securitySystemSlot != null) {
            AccessResult accessResult = inReturningReadOnlyContext(securitySystemSlot.getReference(), (slot) -> {
                return slot.calculateAccess(permission, permissionKeySet);
            });
            if (accessResult != AccessResult.NONE)
                return accessResult;
        }

        // Grants when the target is controlled by a conscious character whose public user key is
        // in the requesting key set.
        ControllableAspect controllable = target.getAspect(ControllableAspect.class);
        if (controllable != null) {
            UPAspectReference<ControllerAspect> controllerRef = controllable.getControllerAspect();

            if (isSimulating(controllerRef)) {
                try (ControllerAspect controller = enterReadOnlyContext(controllerRef)) {
                    CharacterAspect characterAspect = controller.getObject().getAspect(CharacterAspect.class);
                    if (characterAspect != null && characterAspect.isConscious()) {
                        CharacterLiveDataAspect liveDataAspect = controller.getObject().getAspect(CharacterLiveDataAspect.class);
                        if (liveDataAspect != null) {
                            PermissionKey userPermissionKey = liveDataAspect.getPublicUserPermissionKey();
                            if(permissionKeySet.contains(userPermissionKey))
                                return AccessResult.GRANTED;
                        }
                    }
                }
            }
        }

        // A suit with a live, conscious owner grants only to a key set holding that owner's key
        // and denies everyone else. When findPermissionKey finds no owner (no link, dead or
        // unconscious), the check falls through.
        SpaceSuitAspect spaceSuitAspect = target.getAspect(SpaceSuitAspect.class);
        if (spaceSuitAspect != null) {
            PermissionKey suitOwnerKey = findPermissionKey(spaceSuitAspect.LINK_Character.getTarget());
            if (permissionKeySet.contains(suitOwnerKey)) {
                return AccessResult.GRANTED;
            } else if (suitOwnerKey != null) {
                return AccessResult.DENIED;
            }
        }

        // Only a NONE result from the superclass goes on to the controller fallback, and only when
        // it is enabled.
        AccessResult accessResult = super.calculateAccessInContext(target, permissionKeySet, permission);
        if(accessResult == AccessResult.NONE && useControllerAccess) {
            return calculateControllerAccess(target, permissionKeySet, permission);
        }
        return accessResult;
    }

    /**
     * ENTER_CABIN is always granted here; an enterable slot that has any suit link is DENIED;
     * every other case stays NONE.
     */
    private AccessResult calculateControllerAccess(UPObject target, PermissionKeySet permissionKeySet, Permission permission) {
        if (permission == VoidspacePermissions.ENTER_CABIN) {
            return AccessResult.GRANTED;
        }

        EnterableSlotAspect enterable = target.getAspect(EnterableSlotAspect.class);
        if (enterable != null) {
            Map<Integer, ParentLinkReference<UPPhysicalCoreAspect>> enterableSuitLinks = enterable.getSuitLinks();
            if (!enterableSuitLinks.isEmpty()) {
                return AccessResult.DENIED;
            }
        }

        return AccessResult.NONE;
    }

    private AccessResult checkDefaultCabinAccess(PassengerCabinAspect cabinAspect, PermissionKeySet permissionKeySet, Permission permission) {
        Map<Integer, ParentLinkReference<UPPhysicalCoreAspect>> cabinSuitLinks = cabinAspect.getSuitLinks();
        if (cabinSuitLinks.isEmpty()) {
            return AccessResult.NONE;
        }
        for (ParentLinkReference<UPPhysicalCoreAspect> linkRef : cabinSuitLinks.values()) {
            PermissionKey charKey = findPermissionKey(linkRef);
            if (permissionKeySet.contains(charKey)) {
                if (cabinAspect.passengerHasInventoryAccess()) {
                    return AccessResult.GRANTED;
                } else {
                    return AccessResult.DENIED;
                }
            }
        }
        return AccessResult.NONE;
    }

    /**
     * Resolves a link to a CHAR key: a conscious character gives its key, a dead or unconscious
     * one gives null. A suit follows its own character link recursively. A null link, an
     * unsimulated aspect or any other object gives null.
     */
    private PermissionKey findPermissionKey(ParentLinkReference<?> linkRef) {
        if (linkRef != null && isSimulating(linkRef.getAspectReference())) {
            return inReturningReadOnlyContext(linkRef.getAspectReference().getObjectReference(), (obj) -> {
                CharacterAspect charAspect = obj.getAspect(CharacterAspect.class);
                if (charAspect != null) {
                    if (charAspect.isDeadOrUnconscious())
                        return null;
                    return getPermissionKey(charAspect);
                }

                SpaceSuitAspect spaceSuit = obj.getAspect(SpaceSuitAspect.class);
                if (spaceSuit != null) {
                    return findPermissionKey(spaceSuit.LINK_Character.getTarget());
                }

                return null;
            });
        }
        return null;
    }

    private boolean isDefaultCabinPermission(Permission permission) {
        // Matched by identity, so only the Permissions.ACCESS_INVENTORY instance counts as the
        // cabin permission.
        return permission == Permissions.ACCESS_INVENTORY;
    }

    @Override
    public boolean hasAccess(UPObject target, Permission permission) {
        boolean shouldReadLocalKey;
        {
            Context context = simulator.getContext();
            boolean isInContext = context.isInContext(target);
            if (isInContext) {
                shouldReadLocalKey = context.getContextData(target).getPermissionKeySet().isEmpty();
            } else {
                shouldReadLocalKey = true;
            }
        }
        if (shouldReadLocalKey) {
            PermissionKeySet permissionKeySet = readLocalKeySet();
            if (permissionKeySet != null) {
                return hasAccess(target, permissionKeySet, permission);
            }
        }
        // Reached only when no local key set was used: a security system seated in a
        // SecuritySystemSlotAspect always allows ACCESS_INVENTORY.
        if (target.hasAspect(SecuritySystemAspect.class) && permission == VoidspacePermissions.ACCESS_INVENTORY) {
            ChildLinkReference<?> parentLink = target.getCoreAspect().getParentLink();
            if (parentLink != null && parentLink.getAspectReference().getAspectClass() == SecuritySystemSlotAspect.class) {
                return true;
            }
        }

        return super.hasAccess(target, permission);
    }

    protected PermissionKeySet readLocalKeySet() {
        // A default key set on the context wins. On a client, keys are computed for the local
        // character when it is simulated; otherwise null is returned and hasAccess falls back to
        // its other rules.
        PermissionKeySet defaultKeySet = simulator.getContext().getDefaultKeySet();
        if (defaultKeySet != null)
            return defaultKeySet;

        if (UPUtils.isClient()) {
            VoidspaceSimulator voidspaceSimulator = (VoidspaceSimulator) this.simulator;
            UPAspectReference<CharacterAspect> charRef = voidspaceSimulator.getLocalCharacterAspect();
            if (isSimulating(charRef)) {
                // The key set is computed through the character aspect itself inside a dynamic
                // context, not by calling calculatePermissionKeySet on this service directly.
                return simulator.getContext().executeDynamic(TypeAccessHelper.getAspect(charRef, simulator), true, (aspect) -> {
                    return aspect.calculatePermissionKeySet();
                });
            }
        }

        return null;
    }
}
