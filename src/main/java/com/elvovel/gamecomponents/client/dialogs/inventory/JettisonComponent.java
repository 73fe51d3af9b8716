/*
 * Acts as a libGDX DragAndDrop target: drag decides whether the payload is accepted, and drop acts
 * on it. An item payload is checked and then thrown away through the inventory that owns its
 * source slot. An action-bar payload is accepted only while its operation is found on the bar, and
 * its slot is then cleared. Any other payload is rejected.
 */
package com.elvovel.gamecomponents.client.dialogs.inventory;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.elvovel.gamecomponents.client.elements.actionbar.GCActionBarController;
import com.elvovel.gamecomponents.client.elements.actionbar.GCOperation;
import com.elvovel.gamecomponents.client.elements.actionbar.dnd.GCActionBarDndPayload;

import java.util.Map;

/**
 * Drop target that throws away what is dropped on it: an item is jettisoned by the inventory it
 * came from (when that inventory allows it), an operation dragged from the action bar is taken
 * off the bar.
 */
public class JettisonComponent<A extends GCActionBarController> extends DragAndDrop.Target {
    private final A actionBarController;

    /**
     * @param actionBarController bar whose operations may be dropped here, or null
     */
    public JettisonComponent(Actor actor, A actionBarController) {
        super(actor);
        this.actionBarController = actionBarController;
    }

    @Override
    public boolean drag(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
        // When drag returns false, DragAndDrop treats the target as refusing, and drop is not
        // called for that drag.
        if (payload instanceof ItemPayload) {
            GCInventorySlotBaseComponent<?, ?, ?> component = ((ItemPayload<?, ?, ?>) payload).getSourceComponent();
            return component.getInventory().canJettisonFrom(component);
        }
        // Needs a controller and the operation's current presence on the bar; without either, the
        // drop is refused.
        return payload instanceof GCActionBarDndPayload && actionBarController != null
                && findOnBar(((GCActionBarDndPayload) payload).getAction()) != null;
    }

    @Override
    public void drop(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
        // Runs only after drag returned true for this payload.
        if (payload instanceof ItemPayload) {
            GCInventorySlotBaseComponent<?, ?, ?> component = ((ItemPayload<?, ?, ?>) payload).getSourceComponent();
            component.getInventory().jettisonFrom(component);
        } else if (payload instanceof GCActionBarDndPayload && actionBarController != null) {
            // Looked up again because drop gets no result back from drag.
            GCActionBarController.RowIndexPair slot = findOnBar(((GCActionBarDndPayload) payload).getAction());
            if (slot != null) {
                // Passing null as the operation empties the slot found.
                actionBarController.setAction(slot.getType(), slot.getRow(), slot.getIndex(), null, true);
            }
        }
    }

    private GCActionBarController.RowIndexPair findOnBar(GCOperation operation) {
        if (operation == null) return null;
        // Compares by identity, so an operation object that is equal but distinct does not match.
        // If the same object fills several slots, the one returned is the first in the map's
        // iteration order.
        for (Map.Entry<GCActionBarController.RowIndexPair, GCOperation> entry : actionBarController.getOperations().entrySet()) {
            if (entry.getValue() == operation) return entry.getKey();
        }
        return null;
    }
}
