/*
 * Turns elapsed time into whole items that an equipment module generates, and places those items
 * into storage. Fractional progress per config key accumulates in FIELD_CurrentGeneration.
 * prepareExecution works out the whole items due now and plans their placement in an
 * ExecutionSetup. It first fits them into compatible existing stacks within free volume, searching
 * the object, its slot storages and its parents, and then gives each remaining key one free slot
 * in a storage. If any amount stays unplaced the preparation fails temporarily; otherwise its
 * executor commits the carry, fills the stacks and creates new items through
 * EquipmentManagerService.
 */
package com.elvovel.voidspace.shared.aspects.equipment;

import com.badlogic.gdx.graphics.Color;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.common.shared.util.Ref;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.InspectionInfoCollector;
import com.elvovel.networking.framework.aspects.StorageBaseAspect;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.AspectRequirement;
import com.elvovel.networking.framework.types.MapField;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.DisplayTimeUnit;
import com.elvovel.voidspace.shared.aspects.InventoryStorageAspect;
import com.elvovel.voidspace.shared.aspects.SimpleStackableAspect;
import com.elvovel.voidspace.shared.aspects.StorageSlotAspect;
import com.elvovel.voidspace.shared.services.EquipmentManagerService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class EquipmentItemGenerationAspect<T extends EquipmentItemGenerationAspect<T>> extends UPAspect<T> implements EquipmentModule {
    public EquipmentItemGenerationAspect(Simulator simulator) {
        super(simulator);
    }

    /**
     * Generation configs keyed by integer id; each gives the item template in config.object and a
     * rate.
     */
    private final MapField<Integer, EquipmentConfigItemGeneration> FIELD_Configs = new MapField<>(this, Integer.class, EquipmentConfigItemGeneration.class);
    /**
     * Scales every rate, both in generation and in collectInfo; its validator keeps it above zero.
     */
    public final SimpleField<Float> FIELD_GenerationRateFactor = new SimpleField<>(this, Float.class, 1F, FieldValidators.greaterThanZero());

    /**
     * Fraction of an item accumulated per key; it is set only by the executors returned from
     * prepareExecution.
     */
    private final MapField<Integer, Float> FIELD_CurrentGeneration = new MapField<>(this, Integer.class, Float.class);
    private final SimpleField<DisplayTimeUnit> FIELD_DisplayTimeUnit = new SimpleField<>(this, DisplayTimeUnit.class, DisplayTimeUnit.SECOND, FieldValidators.notNull());


    AspectRequirement<EquipmentAspect> REQ_Controller = new AspectRequirement<>(this, EquipmentAspect.class);

    private final ServiceProvider<EquipmentManagerService> SERVICE_EquipmentManager = ServiceProvider.forAspect(this, EquipmentManagerService.class);

    /**
     * Always reports false and, unlike the consumption module, resets no carry; endProcessing does
     * nothing either.
     */
    @Override
    public boolean tryStartProcessing(float factor) {
        return false;
    }

    @Override
    public void endProcessing() {

    }

    @Override
    public void collectInfo(InspectionInfoCollector collector, boolean enabled) {
        float generationRateFactor = FIELD_GenerationRateFactor.get();
        DisplayTimeUnit displayTimeUnit = FIELD_DisplayTimeUnit.get();
        Color rarityColor = collector.getRarityColor(FIELD_GenerationRateFactor);

        for (EquipmentConfigItemGeneration config : FIELD_Configs.get().values()) {
            collector.addInfoFloatRateWithPrefix(config.object.getName() + " Generation", config.rate * generationRateFactor, "Items", displayTimeUnit, rarityColor);
        }
    }

    @Override
    public EquipmentPreparationResult prepareExecution(EquipmentPreparer preparer, float time) {
        Map<Integer, EquipmentConfigItemGeneration> configMap = FIELD_Configs.get();
        // With no configs there is nothing to accumulate, so the result carries no executor.
        if (configMap.isEmpty()) return preparer.success();

        float generationFactor = FIELD_GenerationRateFactor.get();

        ExecutionSetup setup = new ExecutionSetup(configMap);
        Map<Integer, Float> currentGen = FIELD_CurrentGeneration.get();
        for (Map.Entry<Integer, EquipmentConfigItemGeneration> entry : configMap.entrySet()) {
            EquipmentConfigItemGeneration config = entry.getValue();
            if (!config.validate())
                return preparer.fatalError("Bad config");

            Integer key = entry.getKey();
            // The carry plus rate times factor times time gives a total whose whole part is due
            // now and whose fraction is kept. For example, carry 0.2, rate 2, factor 1.5 and time
            // 0.5 give 1.7, so 1 item now and 0.7 kept.
            float currentValue = Dev.withDefault(currentGen.get(key), 0F);
            currentValue += config.rate * generationFactor * time;
            int intValue = (int) currentValue;
            if (intValue > 0) {
                currentValue -= intValue;
                setup.itemsToGenerateNow.put(key, intValue);
            }

            currentGen.put(key, currentValue);
        }

        if (setup.itemsToGenerateNow.isEmpty())
            return preparer.success(() -> FIELD_CurrentGeneration.set(currentGen));

        // The tracker copy is counted down by the placement planning, while itemsToGenerateNow
        // keeps the full amounts for execution.
        setup.generateTracker();

        Set<UPObjectReference> traversedObjects = new HashSet<>();
        // Searches this object and its slot storages, and it may climb to ancestors; the shared
        // visited set keeps any object from being searched twice.
        calculateStorageToExistingStacks(setup, getObject(), true, traversedObjects);

        if (!setup.trackerIsEmpty()) {
            UPObjectReference parentRef = this.getCoreAspect().getParentObject();
            if (parentRef != null) {
                // The parent is searched from here too, sharing the visited set so nothing is visited twice.
                inReadOnlyContext(parentRef, parent -> calculateStorageToExistingStacks(setup, parent, true, traversedObjects));
            }
        }

        // Only keys still without room in existing stacks get a free slot, and only if some
        // searched inventory reported one.
        if (!setup.trackerIsEmpty() && !setup.storagesWithFreeSlots.isEmpty()) {
            assignAmountsToEmptyStorages(setup);
        }

        // A key placed only partly in stacks still needs the rest placed, so any entry left in the
        // tracker fails the run without an executor.
        if (!setup.trackerIsEmpty())
            return preparer.tempError("Not enough storage");

        // The carry is committed and the items are produced only when this executor runs.
        return preparer.success(() -> {
            FIELD_CurrentGeneration.set(currentGen);
            generateIntoStorages(setup);
        });
    }

    /**
     * Searches each object at most once per preparation: its own InventoryStorageAspect, then the
     * objects of its slot storages without climbing from them, then its parent when allowed and
     * simulated. storagesWithFreeSlots is shared across the whole search, so free slots found
     * anywhere earlier also stop the climb.
     */
    private void calculateStorageToExistingStacks(ExecutionSetup executionSetup, UPObject object, final boolean traverseToParent, Set<UPObjectReference> traversedObjects) {
        boolean newObject = traversedObjects.add(object.getReference());
        if (!newObject) return;

        InventoryStorageAspect ownInventory = object.getAspectForSuperclass(InventoryStorageAspect.class);
        if (ownInventory != null) {
            calculateStorageToExistingStacksForInventory(executionSetup, ownInventory);
        }

        // Returns early once every due item has a planned stack, skipping the slot storages and
        // the parent.
        if (executionSetup.trackerIsEmpty()) return;

        StorageSlotAspect storageSlotAspect = object.getAspectForSuperclass(StorageSlotAspect.class);
        if (storageSlotAspect != null) {
            for (Map.Entry<Integer, UPAspectReference<StorageBaseAspect>> entry : storageSlotAspect.getItemMap().entrySet()) {
                if (executionSetup.trackerIsEmpty()) return;

                inReadOnlyContext(entry.getValue(), storage -> calculateStorageToExistingStacks(executionSetup, storage.getObject(), false, traversedObjects));
            }
        }

        boolean hasInternalStorages = !executionSetup.storagesWithFreeSlots.isEmpty();

        // only look further up the hierarchy when nothing below offered room
        if (traverseToParent && !executionSetup.trackerIsEmpty() && !hasInternalStorages) {
            UPObjectReference parentRef = object.getCoreAspect().getParentObject();
            if (isSimulating(parentRef)) {
                inReadOnlyContext(parentRef, parent -> calculateStorageToExistingStacks(executionSetup, parent, true, traversedObjects));
            }
        }
    }

    /**
     * Plans how much of each stackable config fits into compatible stacks of this inventory. The
     * inventory's free volume is shared across all keys and stacks through freeVolumeRef. Each
     * fitting stack gets a planned quantity, and the tracker is lowered by that quantity.
     */
    private void calculateStorageToExistingStacksForInventory(ExecutionSetup executionSetup, InventoryStorageAspect inventory) {

        Ref<Float> freeVolumeRef = new Ref<>(inventory.getFreeVolume());

        for (Map.Entry<Integer, EquipmentConfigItemGeneration> entry : executionSetup.configs.entrySet()) {
            Integer key = entry.getKey();
            EquipmentConfigItemGeneration config = entry.getValue();
            // Only templates that list SimpleStackableAspect can be merged into an existing stack.
            if (!config.object.getAspectNames().contains(SimpleStackableAspect.class.getSimpleName()))
                continue;

            for (UPAspectReference<UPPhysicalCoreAspect> itemRef : inventory.getItemList()) {
                if (isSimulating(itemRef) && hasAspect(itemRef, SimpleStackableAspect.class)) {
                    UPAspectReference<SimpleStackableAspect> itemStackableRef = getAspect(itemRef, SimpleStackableAspect.class);
                    inReadOnlyContext(itemStackableRef, itemStackable -> {
                        if (!itemStackable.isCompatible(config.object))
                            return;

                        float singleItemVolume = itemStackable.getCoreAspect().getVolume();
                        float freeVolume = freeVolumeRef.get();
                        // Counts the whole items that fit: free volume 10 and item volume 3 give
                        // 3, so with 5 remaining, 3 are assigned, 2 stay in the tracker and the
                        // free volume drops to 1.
                        int availableCount = (int) (freeVolume / singleItemVolume);
                        if (availableCount < 1) return;

                        Integer remaining = executionSetup.itemsToGenerateNowTracker.get(key);
                        // The key was already fully placed by an earlier stack or inventory.
                        if (remaining == null) return;
                        int quantity = remaining;
                        int quantityToAssign;
                        if (availableCount >= quantity) {
                            quantityToAssign = quantity;
                            executionSetup.itemsToGenerateNowTracker.remove(key);
                        } else {
                            quantityToAssign = availableCount;
                            int leftoverQuantity = quantity - quantityToAssign;
                            executionSetup.itemsToGenerateNowTracker.put(key, leftoverQuantity);
                        }
                        freeVolumeRef.set(freeVolume - quantityToAssign * singleItemVolume);

                        Map<UPAspectReference<SimpleStackableAspect>, Integer> stackMap = executionSetup.compatibleStacks.get(key);
                        if (stackMap == null) {
                            stackMap = new HashMap<>();
                            executionSetup.compatibleStacks.put(key, stackMap);
                        }
                        // Records the planned amount per stack; generateIntoStorages later adds
                        // exactly this amount.
                        stackMap.put(itemStackableRef, quantityToAssign);

                    });
                }
            }
        }

        // Counts free slots for the whole inventory, whatever volume was just planned into stacks.
        int numFreeSlots = inventory.findNumFreeSlots();
        if (numFreeSlots > 0) {
            executionSetup.storagesWithFreeSlots.put(inventory.getReference(), numFreeSlots);
        }
    }

    /**
     * Gives each remaining key, largest amounts first, one free slot in the first storage that
     * still has slots, and removes that key from the tracker. For example, with tracker {1:5, 2:5,
     * 3:2} and one storage with 2 slots, keys 1 and 2 take the slots and key 3 stays, which makes
     * the preparation fail.
     */
    private void assignAmountsToEmptyStorages(ExecutionSetup executionSetup) {

        // largest amounts first; equal amounts are ordered by key so none of them is dropped
        SortedSet<Map.Entry<Integer, Integer>> sortedAmounts = new TreeSet<>((o1, o2) -> o2.getValue().equals(o1.getValue())
                ? Integer.compare(o1.getKey(), o2.getKey())
                : Integer.compare(o2.getValue(), o1.getValue()));
        // Storage order follows the HashMap's iteration order; the entries are the map's own, so
        // setValue below also lowers the count in storagesWithFreeSlots.
        LinkedList<Map.Entry<UPAspectReference<InventoryStorageAspect>, Integer>> sortedEmptyStorages = new LinkedList<>(executionSetup.storagesWithFreeSlots.entrySet());

        sortedAmounts.addAll(executionSetup.itemsToGenerateNowTracker.entrySet());

        for (Map.Entry<Integer, Integer> amountEntry : sortedAmounts) {
            Map.Entry<UPAspectReference<InventoryStorageAspect>, Integer> storageEntry = sortedEmptyStorages.peekFirst();
            // Out of slots, so any key not yet reached stays in the tracker.
            if (storageEntry == null) break;
            // Each key takes a single slot for its whole remaining amount, however large.
            int amountLeft = storageEntry.getValue() - 1;
            if (amountLeft == 0) {
                sortedEmptyStorages.removeFirst();
            } else {
                storageEntry.setValue(amountLeft);
            }
            Integer key = amountEntry.getKey();

            executionSetup.assignedStorages.put(key, storageEntry.getKey());
            executionSetup.itemsToGenerateNowTracker.remove(key);
        }

    }

    /**
     * Runs at execution: for each key, adds the planned amounts to the recorded stacks. It then
     * creates one new item for whatever is left and adds it to the key's assigned inventory,
     * jettisoning the item if it does not fit.
     */
    private void generateIntoStorages(ExecutionSetup executionSetup) {
        String equipmentName = this.getCoreAspect().getNameOrNichname();

        for (Map.Entry<Integer, Integer> entry : executionSetup.itemsToGenerateNow.entrySet()) {
            int available = entry.getValue();

            Map<UPAspectReference<SimpleStackableAspect>, Integer> stacks = executionSetup.compatibleStacks.get(entry.getKey());

            if (stacks != null) {
                for (Map.Entry<UPAspectReference<SimpleStackableAspect>, Integer> stackEntry : stacks.entrySet()) {
                    int stored = inReturningContext(stackEntry.getKey(), storage -> {
                        storage.addToStack(stackEntry.getValue());
                        return stackEntry.getValue();
                    });
                    // Subtracts what each stack took, and ends the loop once the key's due amount
                    // is covered.
                    available -= stored;
                    if (available <= 0)
                        break;
                }
            }

            // The amount left here is the part planning gave to a free slot, and it is created as
            // one item of that quantity.
            if (available > 0) {
                UPAspectReference<InventoryStorageAspect> inventoryRef = executionSetup.assignedStorages.get(entry.getKey());
                if (inventoryRef == null) continue;

                EquipmentConfigItemGeneration config = executionSetup.configs.get(entry.getKey());
                // createItem receives the leftover count, and a null reference skips the key.
                UPObjectReference itemRef = SERVICE_EquipmentManager.get().createItem(getObject(), config.object, available);
                if (itemRef == null) continue;

                String itemName = inReturningReadOnlyContext(itemRef, item -> item.getCoreAspect().getNameOrNichname());

                inContext(inventoryRef, inventory ->
                        inventory.addItemOrJettison(itemRef, "Not enough space for " + itemName + " generated by " + equipmentName + " - jettisoning")
                );
            }
        }
    }

    /**
     * Working state of one preparation, shared by the planning methods and captured by the
     * executor.
     */
    private static class ExecutionSetup {
        /**
         * Remaining unplaced amounts per key; null until generateTracker runs, and trackerIsEmpty
         * treats null as empty.
         */
        Map<Integer, Integer> itemsToGenerateNowTracker;
        final Map<Integer, Integer> itemsToGenerateNow = new LinkedHashMap<>();
        /**
         * Per key, the stacks chosen and the amount each will take.
         */
        final Map<Integer, Map<UPAspectReference<SimpleStackableAspect>, Integer>> compatibleStacks = new LinkedHashMap<>();
        final Map<Integer, UPAspectReference<InventoryStorageAspect>> assignedStorages = new LinkedHashMap<>();
        /**
         * Inventories found with free slots and their slot counts, used up one slot at a time
         * during assignment.
         */
        final Map<UPAspectReference<InventoryStorageAspect>, Integer> storagesWithFreeSlots = new HashMap<>();

        final Map<Integer, EquipmentConfigItemGeneration> configs;

        public ExecutionSetup(Map<Integer, EquipmentConfigItemGeneration> configs) {
            this.configs = configs;
        }

        public void generateTracker() {
            this.itemsToGenerateNowTracker = new LinkedHashMap<>(itemsToGenerateNow);
        }

        public boolean trackerIsEmpty() {
            return itemsToGenerateNowTracker == null || itemsToGenerateNowTracker.isEmpty();
        }

    }
}
