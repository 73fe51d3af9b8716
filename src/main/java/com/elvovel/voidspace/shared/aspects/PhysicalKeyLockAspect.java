/*
 * Adds re-keying and key inspection to a security system. A network input event carrying a
 * PermissionKey is routed to replaceKey. A static Re-Key action and a selection menu item both
 * hand the lock to the permission UI service's replaceLock. The menu item appears only for holders
 * of the RE_KEY permission. Inspection info reports whether the lock is compromised, installed or
 * unkeyed, and lists installed keys when it is compromised or the viewer holds RE_KEY.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.common.shared.types.UPMap;
import com.elvovel.html5engine.client.framework.inputs.H5ECommand0Args;
import com.elvovel.networking.framework.InspectionInfoCollector;
import com.elvovel.networking.framework.PermissionKey;
import com.elvovel.networking.framework.PermissionSet;
import com.elvovel.networking.framework.Permissions;
import com.elvovel.networking.framework.SelectionMenuBuilder;
import com.elvovel.networking.framework.types.Action;
import com.elvovel.networking.framework.types.NetworkEventType1Args;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler1Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.StaticEventHandler1Args;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.voidspace.client.actionbar.ActionList;
import com.elvovel.voidspace.client.inputs.ActionBuilder;
import com.elvovel.voidspace.shared.services.PermissionUIService;

import java.util.Map;

/**
 * A mechanical lock-type security aspect.
 * Supports 'keys' which are other items that have 'PhysicalKey' aspects.
 * Can be tampered with.
 */
public class PhysicalKeyLockAspect extends SecuritySystemAspect<PhysicalKeyLockAspect>
{
    /**
     * Carries the replacement key from a client input to replaceKey.
     */
    public static final NetworkEventType1Args<PermissionKey> EVENTTYPE_InputReplaceKey = new NetworkEventType1Args<>(PermissionKey.class);

    /**
     * Shared action that targets the provided object, looks up its PhysicalKeyLockAspect and opens
     * the lock replacement UI for it; its description is empty.
     */
    public static Action<H5ECommand0Args> ACTION_ReKey = ActionBuilder.withDefaultTargetSet0Args(builder -> {
                builder.targetingProvidedObject()
                    .withStaticIcon("images/GUI/ui2/icons/lock-change1.png");
            }).forSingleTargetDo((context, target, params) -> {
                UPAspectReference<PhysicalKeyLockAspect> aspectRef = context.getAspect(target, PhysicalKeyLockAspect.class);
                context.getService(PermissionUIService.class).replaceLock(aspectRef);
            }).withNameAndDescription("Re-Key", "")
            .build();

    private final StaticEventHandler1Args<PermissionKey> HANDLER_ReplaceKey = new SimpleStaticEventHandler1Args<>(this, this::replaceKey);
    private final StaticEventHandler1Args<SelectionMenuBuilder> HANDLER_BuildMenu = new SimpleStaticEventHandler1Args<>(this, this::buildMenu);
    private final StaticEventHandler1Args<ActionList> HANDLER_ComposeActionList = new SimpleStaticEventHandler1Args<>(this, this::composeActionList);

    public PhysicalKeyLockAspect(Simulator simulator)
    {
        super(simulator);
    }

    @Override
    protected void subscribeStaticEventHandlers() {
        super.subscribeStaticEventHandlers();

        subscribeStatic(EVENTTYPE_InputReplaceKey, HANDLER_ReplaceKey);
        subscribeStatic(SelectableAspect.EVENTTYPE_BuildMenuSelected, HANDLER_BuildMenu);
        subscribeStatic(SelectableAspect.EVENTTYPE_ComposeActionList, HANDLER_ComposeActionList);
    }

    private void buildMenu(SelectionMenuBuilder menuBuilder)
    {
        // Without RE_KEY the menu gets no Re-Key entry.
        if(!hasAccess(Permissions.RE_KEY)) return;

        menuBuilder.addItem("/Security System/Lock/Re-Key", ()-> SERVICE_PermissionUI.get().replaceLock(getReference()));
    }

    @Override
    protected void collectInfo(InspectionInfoCollector collector)
    {
        String lockInfo;
        // Compromised takes precedence, so a compromised lock never reads as Installed even when
        // installed.
        if(isCompromised()) lockInfo = "[#FF0000]Compromised[]";
        else if(isInstalled()) lockInfo = "Installed";
        else lockInfo = "[#FF0000]Needs to be keyed[]";

        collector.addInfoString("Lock", lockInfo);
        if(isInstalled())
        {
            // A compromised lock reveals its keys even to viewers without RE_KEY.
            if(isCompromised() || hasAccess(Permissions.RE_KEY))
            {
                UPMap<PermissionKey, PermissionSet> permissionMap = FIELD_Permissions.get();
                for (Map.Entry<PermissionKey, PermissionSet> entry : permissionMap.entrySet())
                        collector.addInfoString("Key", entry.getKey().toString());
            }
        }
    }

    /**
     * Unlike the menu item, the action is added without a permission check.
     */
    private void composeActionList(ActionList actionList) {
        actionList.add(ACTION_ReKey, getObjectReference());
    }
}
