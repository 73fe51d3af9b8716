/*
 * Drives the control dialog for one energy node. openDialog places the window by the service's
 * count of opened dialogs, and updateDialog refreshes it from the node, the storage on the node's
 * object and the node's hub. Dialog actions go back out through onOffTrigger, the service and the
 * otherNodesByUid map. That map is refilled on every update, and shownNamesByUid holds the button
 * labels last sent so unchanged labels are not sent again.
 */
package com.elvovel.voidspace.shared.services;

import com.elvovel.common.shared.util.Dev;
import com.elvovel.common.shared.util.DevException;
import com.elvovel.common.shared.util.RandomUtils;
import com.elvovel.gamecomponents.client.dialogs.GCEnergyNodeControlDialog;
import com.elvovel.networking.framework.types.AspectAccessorBase;
import com.elvovel.networking.framework.types.DirectLinkReference;
import com.elvovel.networking.framework.types.NetworkEventTrigger1Args;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.aspects.EnergyHubAspect;
import com.elvovel.voidspace.shared.aspects.EnergyNodeAspect;
import com.elvovel.voidspace.shared.aspects.IndependentEnergyStorageAspect;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

class EnergyNodeController extends AspectAccessorBase {
    private final EnergyControlService svc;
    private final VoidspaceSimulator sim;
    private final UPAspectReference<? extends EnergyNodeAspect<?>> nodeRef;
    private final NetworkEventTrigger1Args<Boolean> onOffTrigger;
    private final GCEnergyNodeControlDialog dialog;
    /**
     * Keys are "objectUid/AspectSimpleName" for the other nodes on the same hub. It is cleared and
     * refilled by every updateDialog that reaches the hub step, and read by onOpenBtn.
     */
    private final Map<String, UPAspectReference<EnergyNodeAspect<?>>> otherNodesByUid = new HashMap<>();
    /**
     * Holds the last map passed to dialog.setOtherNodes, so a refresh can tell whether the buttons
     * need rebuilding. It is replaced rather than mutated, which is why it is not final.
     */
    private Map<String, String> shownNamesByUid = new HashMap<>();

    EnergyNodeController(EnergyControlService svc, UPAspectReference<? extends EnergyNodeAspect<?>> nodeRef) {
        super(svc.simulator);
        this.svc = Dev.checkNotNull(svc);
        this.sim = Dev.checkNotNull(svc.simulator);
        this.nodeRef = Dev.checkNotNull(nodeRef);
        // Fires the node's InputSetEnabled event on the node's object, carrying a Boolean.
        this.onOffTrigger = new NetworkEventTrigger1Args<>(this.sim, nodeRef.getObjectReference(), EnergyNodeAspect.EVENTTYPE_InputSetEnabled);
        this.dialog = new GCEnergyNodeControlDialog(svc.getLayer()) {
            @Override
            protected void onDismiss() {
                // Closing the dialog by the user removes this controller from the service.
                EnergyNodeController.this.svc.remove(EnergyNodeController.this);
            }

            @Override
            protected void onSwitchOnOff(boolean newState) {
                // The switch is not applied locally; the new state goes out as an event, and later
                // refreshes read it back through node.isEnabled().
                EnergyNodeController.this.onOffTrigger.fireEvent(newState);
            }

            @Override
            protected void onOpenBtn(String uid) {
                UPAspectReference<? extends EnergyNodeAspect<?>> node = otherNodesByUid.get(uid);
                // A uid that is no longer in the map, for example because a refresh dropped that
                // node, is ignored.
                if (node != null)
                    EnergyNodeController.this.svc.openControlDialog(node);
            }
        };
    }

    void openDialog() {
        // An already open dialog keeps its current position.
        if (this.dialog.isOpen())
            return;
        // Spreads dialogs over four areas in turn: with 5 dialogs opened, 5 % 4 = 1 gives x in
        // 0.6–0.8 and y in 0.2–0.4. A negative count would give a negative remainder and reach the
        // default branch.
        int quadrant = svc.getTotalOpenedDialogsCount() % 4;
        final float propX;
        final float propY;
        switch (quadrant) {
            case 0:
                propX = RandomUtils.random(0.2f, 0.4f);
                propY = RandomUtils.random(0.2f, 0.4f);
                break;
            case 1:
                propX = RandomUtils.random(0.6f, 0.8f);
                propY = RandomUtils.random(0.2f, 0.4f);
                break;
            case 2:
                propX = RandomUtils.random(0.2f, 0.4f);
                propY = RandomUtils.random(0.6f, 0.8f);
                break;
            case 3:
                propX = RandomUtils.random(0.6f, 0.8f);
                propY = RandomUtils.random(0.6f, 0.8f);
                break;
            default:
                throw new DevException("Unexpected value: " + quadrant);
        }
        dialog.open();
        dialog.positionProportionally(propX, propY);
    }

    void closeDialog() {
        this.dialog.close();
    }

    void destroyDialog() {
        this.dialog.destroy();
    }

    void updateDialog() {
        this.svc.inReadOnlyContext(this.nodeRef, node -> {
            // A node that has stopped simulating closes the dialog and skips the rest of the
            // refresh, so the button maps keep their previous contents.
            if (!node.isSimulating()) {
                closeDialog();
                return;
            }

            dialog.setName(node.getDisplayName());
            dialog.setEnabledWithoutEvent(node.isEnabled());

            // Storage is looked up on the node's whole object, not on the node aspect. The gauge
            // is shown only when that object has an IndependentEnergyStorageAspect.
            inContext(node.getObjectReference(), storageObject -> {
                IndependentEnergyStorageAspect storage = storageObject.getAspect(IndependentEnergyStorageAspect.class);
                if (storage != null) {
                    dialog.enableEnergyLevelGauge();
                    dialog.setCapacity(storage.getCapacity());
                    dialog.setEnergyLevel(storage.getCurrentLoad());
                } else {
                    dialog.disableEnergyLevelGauge();
                }
            });

            // The other nodes on this node's hub get Open buttons. The buttons are rebuilt only when
            // the nodes or their names change, so a press is not lost to a rebuild.
            otherNodesByUid.clear();
            // Map.equals ignores order, so a change in link order alone does not trigger a
            // rebuild. The linked map only fixes the order of buttons when a rebuild does happen.
            Map<String, String> namesByUid = new LinkedHashMap<>();
            UPAspectReference<EnergyHubAspect> hubRef = node.getHubReference();
            // With no hub the map stays empty, so any buttons shown earlier are cleared by the
            // comparison below.
            if (hubRef != null)
                inReadOnlyContext(hubRef, hub -> {
                    for (DirectLinkReference<EnergyNodeAspect<?>> link : hub.LINK_Adapters.getTargets()) {
                        // Skips this node itself and any link whose target is destroyed.
                        if (link.aspectReference.equals(nodeRef) || isDestroyed(link.aspectReference)) continue;
                        // One object can hold several nodes, such as a built-in generator and
                        // battery, so the aspect class is part of the key.
                        String uid = link.aspectReference.getUid() + "/" + link.aspectReference.getAspectClass().getSimpleName();
                        otherNodesByUid.put(uid, link.aspectReference);
                        namesByUid.put(uid, inReturningReadOnlyContext(link.aspectReference, EnergyNodeAspect::getDisplayName));
                    }
                });
            // Assigns the new map and sends it in one step, so the stored map always matches what
            // the dialog shows.
            if (!namesByUid.equals(shownNamesByUid))
                dialog.setOtherNodes(shownNamesByUid = namesByUid);
        });
    }
}
