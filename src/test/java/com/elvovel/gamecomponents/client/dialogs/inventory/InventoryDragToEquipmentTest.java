/*
 * Puts a three-slot inventory and a one-slot equipment dialog side by side on an 800x600 headless
 * UI layer that loads icons from the atlas. It places an item in inventory slot 0, then feeds the
 * layer a touch down, ten drag moves and a touch up from that slot's centre to the equipment
 * slot's centre. The test subclasses supply the drop rules: a cross-inventory drop is allowed only
 * into an empty slot, the target stores the item and the source clears its slot. The assertions
 * check both the stored item and the slot widget. The inventory manager is cleaned up after the
 * class.
 */
package com.elvovel.gamecomponents.client.dialogs.inventory;

import com.badlogic.gdx.math.Vector2;
import com.elvovel.gamecomponents.client.GCTestSupport;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.shared.abstractFramework.MarkerRectangle;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * Drags an item from an inventory slot onto an equipment slot with real touch events on the
 * stage, through the shared DragAndDrop.
 */
public class InventoryDragToEquipmentTest {
    /**
     * start() returns at once if headless libGDX is already running, so several test classes can
     * call it.
     */
    @BeforeClass
    public static void startGdx() {
        GCTestSupport.start();
    }

    /**
     * The manager is reached through a static getInstance, so cleanup clears what it built during
     * this class's tests.
     */
    @AfterClass
    public static void cleanup() {
        InventoryManager.cleanup();
    }

    /**
     * The name is used as both uid and display name.
     */
    static class Item extends GCSimpleInventoryItem {
        Item(String name) {
            uid = name;
            this.name = name;
        }
    }

    static class Inventory extends GCInventory<Item> {
        Inventory(H5ELayer layer) {
            super(layer, 3, null, null);
        }

        public void update() {
        }

        protected SlotConfig getSlotConfig(Integer key) {
            return null;
        }

        protected void onStackSplit(Integer key, Item item, int amountToSplit) {
        }

        protected List<InventoryAction> getActions(Integer key) {
            return Collections.emptyList();
        }

        protected void onMergeAll(Item item) {
        }

        /**
         * Dropping out of the inventory into another one is always allowed.
         */
        protected <KT> boolean canCrossInventoryDropFromHere(Integer startKey, Item item, GCInventoryBase<KT, ?, ?> target) {
            return true;
        }

        /**
         * The source side of a cross drop only clears its own slot; the later flag is ignored.
         */
        protected <KT> void onCrossInventoryDropFromHere(Integer startKey, Item item, GCInventoryBase<KT, ?, ?> target, boolean later) {
            putItem(startKey, null);
        }

        /**
         * A cross drop into the inventory is accepted only when the target slot is empty.
         */
        protected <KS, I extends GCInventoryItem> boolean canCrossInventoryDropToHere(GCInventoryBase<KS, ?, ?> start, KS startKey, I item, Integer targetKey) {
            return getItem(targetKey) == null;
        }

        /**
         * The cast holds here because Item is the only item type the test creates.
         */
        protected <KS, I extends GCInventoryItem> void onCrossInventoryDropToHere(GCInventoryBase<KS, ?, ?> start, KS startKey, I item, Integer targetKey) {
            putItem(targetKey, (Item) item);
        }

        protected boolean canSameInventoryDrop(Integer startKey, Item item, Integer targetKey) {
            // A move inside the inventory needs an empty target, so dropping a slot onto itself is
            // refused.
            return getItem(targetKey) == null;
        }

        protected void onSameInventoryDrop(Integer startKey, Item item, Integer targetKey) {
            // Clearing the start slot first, then filling the target, moves the item without
            // leaving a copy behind.
            putItem(startKey, null);
            putItem(targetKey, item);
        }

        protected void jettison(Integer startKey, Item item) {
        }

        protected boolean canJettison(Integer startKey, Item item) {
            // Jettisoning is never allowed.
            return false;
        }

        public void onCustomize(Item item) {
        }

        public void onStartExperiment(Item item) {
        }
    }

    static class Equipment extends GCEquipmentDialog<String, Item> {
        Equipment(H5ELayer layer) {
            super(layer);
            // Builds the slot components. The test later looks the weapons slot up through
            // getComponents, so the components have to exist by then.
            rebuildSlots();
        }

        public void showLockedSlotWarning() {
        }

        /**
         * Ignores the markers and declares one empty slot, ("weapons", 0). The test finds it with
         * a newly built key, so the lookup depends on EquipmentSlotKey comparing by value.
         */
        protected void generateSlotDataMap(Map<String, List<MarkerRectangle>> markers, Map<EquipmentSlotKey<String>, SlotData<Item>> slots) {
            slots.put(new EquipmentSlotKey<>("weapons", 0), new SlotData<>());
        }

        /**
         * Moving an item out of equipment into another inventory is always allowed.
         */
        protected <KT> boolean canCrossInventoryDropFromHere(EquipmentSlotKey<String> startKey, Item item, GCInventoryBase<KT, ?, ?> target) {
            return true;
        }

        /**
         * When an item leaves equipment for another inventory, the slot it came from is cleared.
         */
        protected <KT> void onCrossInventoryDropFromHere(EquipmentSlotKey<String> startKey, Item item, GCInventoryBase<KT, ?, ?> target, boolean later) {
            putItem(startKey, null);
        }

        /**
         * A drop from another inventory is accepted only into an empty equipment slot, so an
         * occupied weapons slot refuses it.
         */
        protected <KS, I extends GCInventoryItem> boolean canCrossInventoryDropToHere(GCInventoryBase<KS, ?, ?> start, KS startKey, I item, EquipmentSlotKey<String> targetKey) {
            return getItem(targetKey) == null;
        }

        protected <KS, I extends GCInventoryItem> void onCrossInventoryDropToHere(GCInventoryBase<KS, ?, ?> start, KS startKey, I item, EquipmentSlotKey<String> targetKey) {
            // The item dropped onto the weapons slot is stored there. The cast holds because the
            // test uses only Item.
            putItem(targetKey, (Item) item);
        }

        /**
         * Drops within the equipment are allowed but do nothing.
         */
        protected boolean canSameInventoryDrop(EquipmentSlotKey<String> startKey, Item item, EquipmentSlotKey<String> targetKey) {
            return true;
        }

        protected void onSameInventoryDrop(EquipmentSlotKey<String> startKey, Item item, EquipmentSlotKey<String> targetKey) {
        }

        protected void jettison(EquipmentSlotKey<String> startKey, Item item) {
        }

        /**
         * Jettisoning from equipment is never allowed, as in the inventory.
         */
        protected boolean canJettison(EquipmentSlotKey<String> startKey, Item item) {
            return false;
        }

        public void onCustomize(Item item) {
        }

        public void onStartExperiment(Item item) {
        }
    }

    /**
     * Maps the actor's local centre (width/2, height/2) through its parents into stage
     * coordinates.
     */
    private static Vector2 centreOf(com.badlogic.gdx.scenes.scene2d.Actor actor) {
        return actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2f, actor.getHeight() / 2f));
    }

    @Test
    public void itemDraggedOntoEquipmentSlotLandsThere() {
        H5ELayer layer = GCTestSupport.uiLayerWithAtlas();

        Inventory inventory = new Inventory(layer);
        Equipment equipment = new Equipment(layer);
        // The bounds do not overlap: the inventory spans x 0–300 and the equipment x 400–800. A
        // touch at the slot centre therefore hits only the intended widget.
        inventory.setBounds(0, 0, 300, 100);
        equipment.setBounds(400, 0, 400, 600);
        layer.addActor(inventory);
        layer.addActor(equipment);
        Item laser = new Item("Laser");
        inventory.addItem(0, laser);
        // A zero-length act followed by validate lays the widgets out, so slot sizes and positions
        // are set before their centres are taken.
        layer.act(0);
        inventory.validate();
        equipment.validate();

        EquipmentSlotKey<String> slotKey = new EquipmentSlotKey<>("weapons", 0);
        Vector2 from = centreOf(inventory.getComponents().get(0));
        Vector2 to = centreOf(equipment.getComponents().get(slotKey));
        // The touch methods take screen coordinates. libGDX's conversion writes into the vector it
        // is given, so copies keep from and to unchanged.
        Vector2 screenFrom = layer.stageToScreenCoordinates(from.cpy());
        Vector2 screenTo = layer.stageToScreenCoordinates(to.cpy());

        // a drop counts only after the drag lasted dragTime (250 ms); these events come at once
        InventoryManager.getInstance(layer.getEngine()).getDragAndDrop().setDragTime(0);
        // Pointer 0 and button 0 stand for a single primary touch.
        layer.touchDown((int) screenFrom.x, (int) screenFrom.y, 0, 0);
        // Each step moves a tenth of the way, so step 5 is halfway and step 10 lands exactly on
        // the target centre. The moves in between start the drag and then bring it over the
        // equipment slot before release.
        for (int step = 1; step <= 10; step++) {
            layer.touchDragged((int) (screenFrom.x + (screenTo.x - screenFrom.x) * step / 10f),
                    (int) (screenFrom.y + (screenTo.y - screenFrom.y) * step / 10f), 0);
        }
        layer.touchUp((int) screenTo.x, (int) screenTo.y, 0, 0);

        // The item has to appear both in the equipment's data and in the slot widget.
        assertSame(laser, equipment.getItem(slotKey));
        assertSame(laser, equipment.getComponents().get(slotKey).getItem());
        // The inventory slot is emptied by the source-side cross-drop handler.
        assertNull(inventory.getItem(0));
    }
}
