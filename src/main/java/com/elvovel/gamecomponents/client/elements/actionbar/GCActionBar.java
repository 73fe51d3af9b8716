/*
 * Lays out a row of gauges above a row holding the row switch, side slot 0, the main slots, side
 * slot 1 and an optional action list button. The controller owns the operations. The bar reads
 * them with getAction, runs them with callAction and changes them with setAction, then redraws by
 * reading every slot again in updateButtonRow. Each slot is both a drag source and a drop target
 * on the drag-and-drop object from InventoryManager, so operations can arrive from outside the bar
 * as well as move between slots.
 */
package com.elvovel.gamecomponents.client.elements.actionbar;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.dialogs.inventory.InventoryManager;
import com.elvovel.gamecomponents.client.elements.actionbar.dnd.GCActionBarDndPayload;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The action bar at the bottom of the screen: the ten numbered slots of the main bar between the
 * two side slots, for one row of the controller at a time ({@link #ROW_COUNT} rows, switched by
 * the row buttons or the right trigger), with small gauges above. Clicking a slot runs its
 * operation; operations are dragged onto slots, between slots, and off the bar through a jettison
 * target.
 */
public class GCActionBar extends Table {

    public static final int ROW_COUNT = 3;
    private static final String GAUGE_STYLE = "default-horizontal";

    private final H5ELayer layer;
    private final GCActionBarController controller;
    /**
     * The arrays are sized from the bar types' button counts, while the constructor fills side
     * slots 0 and 1 by index.
     */
    private final GCActionButton[] mainSlots = new GCActionButton[GCActionBarType.MAIN.getButtonCount()];
    private final GCActionButton[] sideSlots = new GCActionButton[GCActionBarType.SIDE.getButtonCount()];
    private final Map<String, ProgressBar> gauges = new LinkedHashMap<>();
    private final Table gaugeTable = new Table();
    private final H5ELabel rowLabel;
    /**
     * setCurrentRow keeps this within 0 to ROW_COUNT - 1.
     */
    private int currentRow = 0;

    public GCActionBar(H5ELayer layer, GCActionBarController controller, H5EButton actionListButton) {
        this.layer = layer;
        this.controller = controller;
        setTouchable(Touchable.childrenOnly);

        // The span is the main slots plus four cells: the row switch, both side slots and the
        // action list button.
        add(gaugeTable).colspan(GCActionBarType.MAIN.getButtonCount() + 4).right().padBottom(2);
        row();

        Table rowSwitch = new Table();
        rowSwitch.add(ButtonBuilder.inLayer(layer).withStyle("button-small").withText("^")
                .withButtonListener(() -> setCurrentRow(currentRow - 1)).build()).size(24, 20);
        rowSwitch.row();
        // This label is kept so setCurrentRow can show the row number, counted from 1.
        rowLabel = rowSwitch.add(new H5ELabel("1", layer)).getActor();
        rowSwitch.row();
        rowSwitch.add(ButtonBuilder.inLayer(layer).withStyle("button-small").withText("v")
                .withButtonListener(() -> setCurrentRow(currentRow + 1)).build()).size(24, 20);
        add(rowSwitch).padRight(4);

        sideSlots[0] = slot(GCActionBarType.SIDE, 0, "Q");
        add(sideSlots[0]).size(GCActionButton.SIZE).padRight(8);
        for (int i = 0; i < mainSlots.length; i++) {
            // (i + 1) % 10 labels the slots 1 to 9 and then 0 for the tenth, matching the
            // keyboard's number row.
            mainSlots[i] = slot(GCActionBarType.MAIN, i, Integer.toString((i + 1) % 10));
            add(mainSlots[i]).size(GCActionButton.SIZE).pad(1);
        }
        sideSlots[1] = slot(GCActionBarType.SIDE, 1, "E");
        add(sideSlots[1]).size(GCActionButton.SIZE).padLeft(8);
        if (actionListButton != null) {
            add(actionListButton).padLeft(4);
        }
        // pack sizes the table to its contents, which act relies on when centring by width.
        pack();
        // Fills the slots with row 0's operations once all slots exist.
        updateButtonRow();
    }

    public int getCurrentRow() {
        return currentRow;
    }

    /** Shows the row (wrapping around at either end). */
    public void setCurrentRow(int row) {
        // The double modulo keeps the result non-negative even for negative input. With 3 rows, -1
        // becomes -1 % 3 = -1, then +3 = 2, then % 3 = 2, so going up from the first row wraps to
        // the third; 3 wraps to 0.
        currentRow = ((row % ROW_COUNT) + ROW_COUNT) % ROW_COUNT;
        rowLabel.setText(Integer.toString(currentRow + 1));
        updateButtonRow();
    }

    /** The right trigger of a gamepad switches to the next row. */
    public void rightTrigger() {
        setCurrentRow(currentRow + 1);
    }

    /** Shows the operations the controller holds for the current row. */
    public void updateButtonRow() {
        for (int i = 0; i < mainSlots.length; i++) {
            mainSlots[i].setOperation(controller.getAction(GCActionBarType.MAIN, currentRow, i));
        }
        for (int i = 0; i < sideSlots.length; i++) {
            sideSlots[i].setOperation(controller.getAction(GCActionBarType.SIDE, currentRow, i));
        }
        layer.invalidateBuffer();
    }

    /**
     * Sets the gauge of the key ("health", "energy", ...) to a percentage; the first value shows the
     * gauge.
     */
    public void setGaugeValue(String key, float percent) {
        ProgressBar gauge = gauges.get(key);
        // Only the first value for a key builds the gauge, its label and its row; later calls just
        // set the value. A skin style named "<key>-bar" is used if present, so "health" uses
        // "health-bar" when the skin defines it.
        if (gauge == null) {
            Skin skin = layer.getEngine().getSkin();
            String style = skin.has(key + "-bar", ProgressBar.ProgressBarStyle.class) ? key + "-bar" : GAUGE_STYLE;
            gauge = new ProgressBar(0, 100, 0.1f, false, skin, style);
            gauge.setAnimateDuration(0);
            gauges.put(key, gauge);
            gaugeTable.add(new H5ELabel(key, layer, "label-small")).right().padRight(4);
            gaugeTable.add(gauge).width(100);
            gaugeTable.row();
            // The gauge table just grew, so the bar is packed again to keep its width right for
            // centring.
            pack();
        }
        // Out-of-range values are clamped: 120 shows a full gauge and -5 an empty one.
        gauge.setValue(Math.max(0, Math.min(100, percent)));
        layer.invalidateBuffer();
    }

    public GCActionBarController getController() {
        return controller;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (getStage() != null) {
            // stays centred at the bottom whatever the screen size
            float x = Math.round((getStage().getWidth() - getWidth()) / 2f);
            if (x != getX()) setX(x);
        }
    }

    private GCActionButton slot(final GCActionBarType type, final int index, String keyName) {
        final GCActionButton slot = new GCActionButton(layer);
        Stack keyLabel = new Stack();
        Table labelTable = new Table();
        labelTable.top().left();
        labelTable.add(new H5ELabel(keyName, layer, "label-small")).pad(1);
        keyLabel.add(labelTable);
        // The key label ignores touches, so clicks on it reach the slot underneath.
        keyLabel.setTouchable(Touchable.disabled);
        slot.addActor(keyLabel);
        // Sized by hand because addActor places it outside the table layout; the label then covers
        // the whole slot.
        keyLabel.setSize(GCActionButton.SIZE, GCActionButton.SIZE);
        slot.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Unchecking undoes the button's own click toggle, so the slot does not stay
                // looking pressed. The current row is read at click time.
                slot.setChecked(false);
                controller.callAction(type, currentRow, index);
            }
        });

        DragAndDrop dragAndDrop = InventoryManager.getInstance(layer.getEngine()).getDragAndDrop();
        dragAndDrop.addSource(new SlotSource(slot, type, index));
        dragAndDrop.addTarget(new DragAndDrop.Target(slot) {
            @Override
            public boolean drag(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
                // Only action-bar payloads that carry an operation are accepted; anything else is
                // refused over this slot.
                return payload instanceof GCActionBarDndPayload && ((GCActionBarDndPayload) payload).getAction() != null;
            }

            @Override
            public void drop(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
                GCOperation operation = ((GCActionBarDndPayload) payload).getAction();
                if (source instanceof SlotSource) {
                    SlotSource from = (SlotSource) source;
                    // Dropping an operation back on its own slot changes nothing.
                    if (from.type == type && from.index == index) return;
                    // a move: the operation that was in this slot goes to the slot it came from
                    GCOperation replaced = controller.getAction(type, currentRow, index);
                    controller.setAction(from.type, currentRow, from.index, null, false);
                    controller.setAction(type, currentRow, index, operation, false);
                    controller.setAction(from.type, currentRow, from.index, replaced, true);
                } else {
                    // A drop from any other source stores getActionBarCopy of the operation rather
                    // than the operation itself.
                    controller.setAction(type, currentRow, index, operation.getActionBarCopy(), true);
                }
            }
        });
        return slot;
    }

    /** Dragging from a slot carries the operation that is on the bar. */
    private class SlotSource extends DragAndDrop.Source {
        final GCActionBarType type;
        final int index;

        SlotSource(GCActionButton slot, GCActionBarType type, int index) {
            super(slot);
            this.type = type;
            this.index = index;
        }

        @Override
        public DragAndDrop.Payload dragStart(InputEvent event, float x, float y, int pointer) {
            // An empty slot returns a null payload, and in libGDX drag and drop a null payload
            // starts no drag.
            GCOperation operation = controller.getAction(type, currentRow, index);
            return operation == null ? null : new GCActionBarDndPayload(layer, operation);
        }
    }
}
