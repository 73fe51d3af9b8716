/*
 * Slot that holds security systems and combines their answers into one access result according to
 * its lock mode. In OR mode, the first installed, uncompromised system that grants access decides
 * the result. In any other mode, the first one that denies access decides it. Compose-action-list
 * events are redirected to the items link.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.Permission;
import com.elvovel.networking.framework.PermissionKeySet;
import com.elvovel.networking.framework.services.PermissionService;
import com.elvovel.networking.framework.types.EventRedirect;
import com.elvovel.networking.framework.types.EventType;
import com.elvovel.networking.framework.types.Link;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspectReference;

import java.util.Map;

public final class SecuritySystemSlotAspect extends EquipmentSlotBaseAspect<SecuritySystemSlotAspect, SecuritySystemAspect> {

    /**
     * Defaults to OR and cannot be null.
     */
    private final SimpleField<LockMode> FIELD_LockMode = new SimpleField<>(this, LockMode.class, LockMode.OR, FieldValidators.notNull());
    /**
     * Only ComposeActionList events are redirected, to the items link; every other event type gets
     * null and is not redirected.
     */
    private final EventRedirect REDIRECT_CollectAction = new EventRedirect(this) {
        @Override
        public Link findRedirect(EventType eventType) {
            if (eventType == SelectableAspect.EVENTTYPE_ComposeActionList) {
                return LINK_Items;
            }
            return null;
        }
    };

    public SecuritySystemSlotAspect(Simulator simulator) {
        super(simulator);
    }

    @Override
    public String getDefaultTooltip() {
        return "Security System";
    }

    @Override
    protected String getDefaultSlotType() {
        return "SecuritySystem";
    }

    @Override
    public Integer getNumSlots() {
        Integer numSlots = super.getNumSlots();
        // A slot count of null from the base becomes 1.
        return (numSlots != null) ? numSlots : 1;
    }

    @Override
    protected Class<SecuritySystemAspect> getItemClass() {
        return SecuritySystemAspect.class;
    }

    public PermissionService.AccessResult calculateAccess(Permission permission, PermissionKeySet permissionKeySet) {
        // An empty slot gives NONE, so it neither grants nor denies.
        Map<Integer, UPAspectReference<SecuritySystemAspect>> itemMap = getItemMap();
        if(itemMap.isEmpty()){
            return PermissionService.AccessResult.NONE;
        }
        LockMode lockMode = FIELD_LockMode.get();
        boolean anyInstalled = false;

        for(Map.Entry<Integer, UPAspectReference<SecuritySystemAspect>> entry : itemMap.entrySet()){
            UPAspectReference<SecuritySystemAspect> securitySystemRef = entry.getValue();
            // Only items that are currently simulating are consulted; each is opened read-only and
            // closed again by try-with-resources.
            if(isSimulating(securitySystemRef)){
                try(SecuritySystemAspect securitySystem = enterReadOnlyContext(securitySystemRef)){
                    // Systems that are not installed or are compromised are skipped and do not
                    // count toward anyInstalled.
                    if(securitySystem.isInstalled() && !securitySystem.isCompromised()){
                        anyInstalled = true;
                        PermissionService.AccessResult result = securitySystem.calculateAccess(permission, permissionKeySet);
                        // A NONE result never decides the outcome in either mode; only GRANTED in
                        // OR mode or DENIED in the other mode returns early.
                        if(lockMode == LockMode.OR){
                            if(result == PermissionService.AccessResult.GRANTED){
                                return PermissionService.AccessResult.GRANTED;
                            }
                        } else {
                            if(result == PermissionService.AccessResult.DENIED){
                                return PermissionService.AccessResult.DENIED;
                            }
                        }
                    }
                }
            }
        }
        // If every item was skipped, the slot gives no verdict.
        if(!anyInstalled){
            return PermissionService.AccessResult.NONE;
        }
        // Reaching here in OR mode means nothing granted, so the result is DENIED; in AND mode
        // nothing denied, so it is GRANTED. For example, in AND mode, results GRANTED and NONE
        // yield GRANTED.
        boolean granted = lockMode == LockMode.AND;
        return granted ? PermissionService.AccessResult.GRANTED : PermissionService.AccessResult.DENIED;
    }

}
