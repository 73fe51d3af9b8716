/*
 * A scene2d button that draws an operation as stacked icon layers, one Table cell per reactive
 * icon value of the operation, each fed through its own ReactiveActorValueCompound whose callback
 * redraws only that cell. setOperation tears down the previous compounds and cells before building
 * new ones, so a button can be reused for any operation or left empty. newActionButton adds the
 * click and drag behaviour. setStage adds the drag source to the InventoryManager's DragAndDrop
 * while the button is on a stage and takes it off when it leaves.
 */
package com.elvovel.gamecomponents.client.elements.actionbar;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.elvovel.common.shared.util.ReactiveValue;
import com.elvovel.gamecomponents.client.dialogs.inventory.InventoryManager;
import com.elvovel.gamecomponents.client.elements.actionbar.dnd.GCActionBarDndPayload;
import com.elvovel.gamecomponents.client.elements.GCListItem;
import com.elvovel.html5engine.client.framework.H5EIcon;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5ESpriteType;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;
import com.elvovel.html5engine.shared.ActionIconData;

import java.util.ArrayList;
import java.util.List;

/**
 * A square button showing an operation by its icons (the action's icon, the icon of the item it
 * acts on in a corner, tinted dark while it can't run, "+" for several targets). The icons follow
 * the operation's reactive icon values while the button is on screen.
 */
public class GCActionButton extends Button {

    /**
     * Side of the button in pixels; the icon stack gets SIZE - 8 = 40 and an item icon SIZE / 2 =
     * 24.
     */
    public static final int SIZE = 48;
    public static final String STYLE = GCListItem.STYLE;

    protected final H5ELayer layer;
    private final Stack iconStack = new Stack();
    /**
     * Kept in the same order as the cells in iconStack so setOperation can let go of every
     * compound before dropping the cells.
     */
    private final List<ReactiveActorValueCompound<ActionIconData>> iconValues = new ArrayList<>();
    private GCOperation operation;
    private DragAndDrop.Source dragSource;
    /**
     * The DragAndDrop the source was added to, so removal goes to that same instance; null while
     * not added.
     */
    private DragAndDrop dragSourceAddedTo;

    public GCActionButton(H5ELayer layer) {
        super(layer.getEngine().getSkin(), STYLE);
        this.layer = layer;
        // setChecked calls, such as the reset in the click handler, then fire no ChangeEvent.
        setProgrammaticChangeEvents(false);
        // The icons take no touches, so every click lands on the button itself.
        iconStack.setTouchable(Touchable.disabled);
        add(iconStack).size(SIZE - 8);
        setSize(SIZE, SIZE);
    }

    /**
     * A button for the operation: a click runs it, and it can be dragged onto the action bar, which
     * takes a copy.
     */
    public static GCActionButton newActionButton(H5ELayer layer, GCOperation operation) {
        final GCActionButton button = new GCActionButton(layer);
        button.setOperation(operation);
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A Button toggles checked on click; resetting keeps it from staying in the
                // checked look.
                button.setChecked(false);
                // Read at click time, so an operation set later is the one run; an empty button
                // does nothing.
                GCOperation op = button.getOperation();
                if (op == null) return;
                // Unlike the action bar's slots, nothing else registers this operation's input
                op.activate();
                op.call();
                op.deactivate();
            }
        });
        button.dragSource = new DragAndDrop.Source(button) {
            @Override
            public DragAndDrop.Payload dragStart(InputEvent event, float x, float y, int pointer) {
                // Returning null from dragStart starts no drag, so an empty button can't be
                // dragged.
                return button.getOperation() == null ? null : new GCActionBarDndPayload(layer, button.getOperation());
            }
        };
        return button;
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        // Buttons made by the constructor alone have no drag source.
        if (dragSource == null) return;
        // Moving straight from one stage to another keeps the existing registration instead of
        // adding the source twice.
        if (stage != null && dragSourceAddedTo == null) {
            dragSourceAddedTo = InventoryManager.getInstance(layer.getEngine()).getDragAndDrop();
            dragSourceAddedTo.addSource(dragSource);
        } else if (stage == null && dragSourceAddedTo != null) {
            dragSourceAddedTo.removeSource(dragSource);
            dragSourceAddedTo = null;
        }
    }

    public GCOperation getOperation() {
        return operation;
    }

    /** Shows the operation (null: an empty button). */
    public void setOperation(GCOperation operation) {
        // The same operation again keeps the current compounds and cells untouched.
        if (operation == this.operation) return;
        this.operation = operation;
        for (ReactiveActorValueCompound<ActionIconData> value : iconValues) {
            // Compounds still holding a value are set to null before the list is dropped.
            if (value.hasReactiveValue()) value.setValue(null);
        }
        iconValues.clear();
        iconStack.clearChildren();
        if (operation == null) return;

        List<ReactiveValue<ActionIconData>> icons = operation.getIcons();
        // A null icon list leaves the button blank, as for an empty operation.
        if (icons == null) return;
        for (ReactiveValue<ActionIconData> icon : icons) {
            final Table cell = new Table();
            iconStack.add(cell);
            ReactiveActorValueCompound<ActionIconData> compound = new ReactiveActorValueCompound<>(this);
            compound.setCallback(data -> showIcon(cell, data));
            // The callback is set before the value, so it is in place for the first update.
            compound.setValue(icon);
            iconValues.add(compound);
        }
    }

    private void showIcon(Table cell, ActionIconData data) {
        // Cleared on every update so the new data replaces the old drawing; null data leaves the
        // layer empty.
        cell.clearChildren();
        if (data != null) {
            Stack parts = new Stack();
            if (data.actionIcon != null) {
                H5EIcon actionIcon = icon(data.actionIcon);
                actionIcon.setColor(data.color);
                parts.add(actionIcon);
            }
            if (data.itemIcon != null) {
                Table corner = new Table();
                corner.bottom().right();
                H5EIcon itemIcon = icon(data.itemIcon);
                itemIcon.setColor(data.color);
                // The item icon is 24 by 24, in the bottom-right corner of the 40-pixel area.
                corner.add(itemIcon).size(SIZE / 2f);
                parts.add(corner);
            }
            if (data.multiple) {
                Table corner = new Table();
                corner.top().right();
                corner.add(new H5ELabel("+", layer));
                parts.add(corner);
            }
            cell.add(parts).grow();
        }
        // The layer's buffer is invalidated so the changed icons are drawn.
        layer.invalidateBuffer();
    }

    private H5EIcon icon(String spriteTypeKey) {
        // The key is looked up through the engine's resource manager and cast to H5ESpriteType.
        H5EIcon icon = new H5EIcon(layer, (H5ESpriteType) layer.getEngine().getResourceManager().getSpriteType(spriteTypeKey));
        // Fit scaling keeps the sprite's aspect ratio inside its cell.
        icon.setScaling(Scaling.fit);
        icon.setAlign(Align.center);
        return icon;
    }
}
