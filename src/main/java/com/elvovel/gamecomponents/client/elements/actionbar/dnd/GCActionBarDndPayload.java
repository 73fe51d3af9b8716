/*
 * Drag payload for an action-bar operation. It builds three copies of the operation's first icon:
 * a plain one, one tinted red for invalid drop targets and one tinted green for valid targets. If
 * there is no operation, no icon data or no icon name, a fixed fallback image is used instead.
 */
package com.elvovel.gamecomponents.client.elements.actionbar.dnd;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.elvovel.gamecomponents.client.dialogs.inventory.InventoryManager;
import com.elvovel.gamecomponents.client.elements.actionbar.GCOperation;
import com.elvovel.html5engine.client.framework.H5EIcon;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.shared.ActionIconData;

public class GCActionBarDndPayload extends DragAndDrop.Payload {
    public static final Color COLOR_INVALID = new Color(0.5f,0,0,1);
    public static final Color COLOR_VALID = new Color(0.6f,1,0.6f,1);

    private final GCOperation action;

    public GCActionBarDndPayload(H5ELayer layer, GCOperation action){
        this.action = action;
        ActionIconData iconData;
        if(action == null){
            iconData = null;
        } else {
            // A non-null operation must return at least one icon, otherwise get(0) throws. A null
            // value from that icon falls through to the fallback.
            iconData = action.getIcons().get(0).getValue();
        }
        final String iconName = (iconData != null && iconData.actionIcon != null)?iconData.actionIcon:"images/icons/Advanced Processor.png";
        final H5EIcon icon = H5EIcon.fromSpriteType(layer, iconName);
        DragAndDrop dragAndDrop = InventoryManager.getInstance(layer.getEngine()).getDragAndDrop();
        // The offset is set on the DragAndDrop instance shared through InventoryManager, so it
        // applies to every drag that uses it. An offset of half the width and minus half the
        // height centres the icon on the pointer.
        dragAndDrop.setDragActorPosition(icon.getWidth() / 2, -icon.getHeight() / 2);
        setDragActor(icon);
        // Each icon's stage is cleared after the payload takes it as a drag actor.
        icon.setStage(null);

        final H5EIcon invalidIcon = H5EIcon.fromSpriteType(layer,iconName);
        invalidIcon.setColor(COLOR_INVALID);
        setInvalidDragActor(invalidIcon);
        invalidIcon.setStage(null);

        final H5EIcon validIcon = H5EIcon.fromSpriteType(layer,iconName);
        validIcon.setColor(COLOR_VALID);
        setValidDragActor(validIcon);
        validIcon.setStage(null);
    }

    public GCOperation getAction() {
        return action;
    }
}
