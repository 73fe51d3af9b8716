/*
 * Turns elapsed time into whole items that an equipment module must consume, and takes those items
 * from storage. Fractional amounts per config key are carried in FIELD_CurrentConsumption between
 * runs, and both the start and end of processing clear that carry. prepareExecution works out the
 * whole items due now. It then scans the object's own storage and the storages in its slots for
 * matching stacks, and fails with a temporary error when any amount is unmet. Otherwise it returns
 * an executor that removes the items and commits the new carry, so nothing is taken or stored
 * before the executor runs.
 */
package com.elvovel.voidspace.shared.aspects.equipment;

import com.badlogic.gdx.graphics.Color;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.InspectionInfoCollector;
import com.elvovel.networking.framework.aspects.StackableBaseAspect;
import com.elvovel.networking.framework.aspects.StorageBaseAspect;
import com.elvovel.networking.framework.fieldmatcher.FieldMatcher;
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
import com.elvovel.voidspace.shared.VoidspaceDestructionCauses;
import com.elvovel.voidspace.shared.aspects.SimpleStackableAspect;
import com.elvovel.voidspace.shared.aspects.StorageSlotAspect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EquipmentItemConsumptionAspect<T extends EquipmentItemConsumptionAspect<T>> extends UPAspect<T> implements EquipmentModule {
    public EquipmentItemConsumptionAspect(Simulator simulator) {
        super(simulator);
    }

    /**
     * Consumption configs keyed by an integer id; the same key indexes the carry map, the amounts
     * due now and the matched stacks.
     */
    private final MapField<Integer, EquipmentConfigItemConsumption> FIELD_Configs = new MapField<>(this, Integer.class, EquipmentConfigItemConsumption.class);
    /**
     * Multiplies every config rate, both in the amounts consumed and in the rates shown by
     * collectInfo; its validator keeps it above zero.
     */
    public final SimpleField<Float> FIELD_ConsumptionRateFactor = new SimpleField<>(this, Float.class, 1F, FieldValidators.greaterThanZero());

    /**
     * Fraction of an item still owed per config key after the last executed run; only keys with a
     * positive remainder are stored.
     */
    private final MapField<Integer, Float> FIELD_CurrentConsumption = new MapField<>(this, Integer.class, Float.class);
    private final SimpleField<DisplayTimeUnit> FIELD_DisplayTimeUnit = new SimpleField<>(this, DisplayTimeUnit.class, DisplayTimeUnit.SECOND, FieldValidators.notNull());


    AspectRequirement<EquipmentAspect> REQ_Controller = new AspectRequirement<>(this, EquipmentAspect.class);

    @Override
    public boolean tryStartProcessing(float time) {
        // Clearing the carry means a new processing run starts with no partial items owed from an
        // earlier one.
        FIELD_CurrentConsumption.set(null);
        return true;
    }

    @Override
    public void endProcessing() {
        FIELD_CurrentConsumption.set(null);
    }

    @Override
    public EquipmentPreparationResult prepareExecution(EquipmentPreparer preparer, float time) {

        Map<Integer, Float> currentConsumption = FIELD_CurrentConsumption.get();
        Map<Integer, EquipmentConfigItemConsumption> configs = FIELD_Configs.get();
        Map<Integer, Integer> consumptionNowMap = new HashMap<>();
        Map<Integer, Float> newCurrentConsumptionMap = new HashMap<>();
        // Fills consumptionNowMap with the whole items due now and newCurrentConsumptionMap with
        // the remainders, each only for positive values.
        calculateConsumption(time, currentConsumption, configs, consumptionNowMap, newCurrentConsumptionMap);

        Map<Integer, List<UPObjectReference>> itemStacks = new HashMap<>();
        // the storage scan consumes the map it is given, so it works on a copy
        Map<Integer, Integer> missingAmounts = new HashMap<>(consumptionNowMap);
        // Every key still in missingAmounts after the scan had too few matching items; itemStacks
        // receives the stacks found per key, in scan order.
        calculateAmountStorage(getObject(), configs, missingAmounts, itemStacks);

        // On this error the carry field is not set, so the time passed in this call is not added
        // to it.
        if (!missingAmounts.isEmpty())
            return preparer.tempError("Not enough items");

        // Removal and the carry update both wait for the executor, while the scan above only reads
        // in read-only contexts.
        return preparer.success(() -> {
            pullFromStorages(consumptionNowMap, itemStacks);
            FIELD_CurrentConsumption.set(newCurrentConsumptionMap);
        });
    }


    @Override
    public void collectInfo(InspectionInfoCollector collector, boolean enabled) {
        float consumptionRateFactor = FIELD_ConsumptionRateFactor.get();
        DisplayTimeUnit displayTimeUnit = FIELD_DisplayTimeUnit.get();
        Color rarityColor = collector.getRarityColor(FIELD_ConsumptionRateFactor);

        for (EquipmentConfigItemConsumption config : FIELD_Configs.get().values()) {
            // Emits one line per config with the base rate scaled by the factor; for example, rate
            // 2 with factor 1.5 is shown as 3 items per display unit.
            collector.addInfoFloatRateWithPrefix(config.name + " Consumption", config.rate * consumptionRateFactor, "Items", displayTimeUnit, rarityColor);
        }
    }

    /**
     * Adds rate times factor times time to each key's carry, then splits the total into whole
     * items and a remainder. For example, rate 0.5, factor 1, time 3 and a carry of 0.25 give
     * 1.75, so 1 item is due now and 0.75 is carried.
     */
    private void calculateConsumption(float time, Map<Integer, Float> currentConsumption, Map<Integer, EquipmentConfigItemConsumption> configs, Map<Integer, Integer> consumptionNowMap, Map<Integer, Float> newCurrentConsumptionMap) {
        float efficiencyFactor = FIELD_ConsumptionRateFactor.get();
        for (Map.Entry<Integer, EquipmentConfigItemConsumption> entry : configs.entrySet()) {
            Integer key = entry.getKey();
            EquipmentConfigItemConsumption config = entry.getValue();

            float rate = config.rate;
            float addedConsumption = rate * efficiencyFactor * time;
            // A key with no stored remainder starts from zero.
            Float previousConsumption = currentConsumption.get(key);
            float totalConsumption;
            if (previousConsumption != null) {
                totalConsumption = previousConsumption + addedConsumption;
            } else {
                totalConsumption = addedConsumption;
            }

            int consumptionNow = (int) Math.floor(totalConsumption);
            float newCurrentConsumption = Math.max(0, totalConsumption - consumptionNow);

            // Keys with nothing whole due are left out, so an empty map means nothing has to be
            // taken from storage.
            if (consumptionNow > 0)
                consumptionNowMap.put(key, consumptionNow);

            if (newCurrentConsumption > 0)
                newCurrentConsumptionMap.put(key, newCurrentConsumption);
        }
    }

    /**
     * Takes the matched items in the order the scan recorded them, stopping per key once the
     * needed count is reached. Every key in amountsNeeded has a list here, because the scan drops
     * a key only after recording a stack for it.
     */
    private void pullFromStorages(Map<Integer, Integer> amountsNeeded, Map<Integer, List<UPObjectReference>> stackMap) {
        for (Map.Entry<Integer, Integer> entry : amountsNeeded.entrySet()) {
            int required = entry.getValue();
            List<UPObjectReference> stacks = stackMap.get(entry.getKey());
            for (final UPObjectReference stackRef : stacks) {
                // Copied so the lambda sees an effectively final value for the current stack.
                int requiredNow = required;
                int removed = inReturningContext(stackRef, stackObj -> {
                    SimpleStackableAspect stackable = stackObj.getAspect(SimpleStackableAspect.class);

                    //this object is not stackable, so just consume it fully
                    if (stackable == null) {
                        destroy(stackRef, VoidspaceDestructionCauses.CONSUMED_BY_EQUIPMENT);
                        return 1;
                    }

                    int availableAmount = stackable.getQuantity();
                    // Takes only what is still needed from a larger stack; otherwise it empties
                    // the stack and leaves the rest to later stacks.
                    if (availableAmount > requiredNow) {
                        stackable.removeFromStack(requiredNow);
                        return requiredNow;
                    }

                    stackable.removeFromStack(availableAmount);
                    return availableAmount;
                });

                // For example, needing 5 from stacks of 3 and 4: the first gives 3 and leaves 2,
                // then the second gives 2 and ends the loop.
                required -= removed;

                if (required <= 0) break;
            }
        }
    }

    /**
     * Searches the object's own storage first, then each storage held in its storage slots, and
     * stops as soon as every amount is matched. Each slot storage is scanned with the inventory
     * overload, so no storages further inside it are visited.
     */
    private void calculateAmountStorage(UPObject object, Map<Integer, EquipmentConfigItemConsumption> configs, Map<Integer, Integer> amountRequired, Map<Integer, List<UPObjectReference>> stacks) {
        StorageBaseAspect<?> ownInventory = object.getAspectForSuperclass(StorageBaseAspect.class);
        if (ownInventory != null) {
            calculateAmountStorage(ownInventory, configs, amountRequired, stacks);
        }

        if (amountRequired.isEmpty()) return;

        StorageSlotAspect storageSlotAspect = object.getAspectForSuperclass(StorageSlotAspect.class);
        if (storageSlotAspect != null) {
            for (Map.Entry<Integer, UPAspectReference<StorageBaseAspect>> entry : storageSlotAspect.getItemMap().entrySet()) {
                if (amountRequired.isEmpty())
                    return;

                inReadOnlyContext(entry.getValue(), storage -> calculateAmountStorage(storage, configs, amountRequired, stacks));
            }
        }
    }

    /**
     * For each item, finds the first still-unmet key whose matcher accepts it and credits the
     * item's quantity to that key alone, so one item never counts for two keys. A stackable item
     * counts with its quantity and any other matching item as 1; a matcher parse error is logged
     * and treated as no match.
     */
    private void calculateAmountStorage(StorageBaseAspect<?> inventory, Map<Integer, EquipmentConfigItemConsumption> configMap, Map<Integer, Integer> amountRequired, Map<Integer, List<UPObjectReference>> stacks) {
        for (UPAspectReference<UPPhysicalCoreAspect> itemAspectRef : inventory.getItemList()) {
            Iterator<Map.Entry<Integer, Integer>> it = amountRequired.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, Integer> entry = it.next();
                Integer key = entry.getKey();
                int requiredAmount = entry.getValue();

                FieldMatcher fieldMatcher = configMap.get(key).fieldMatcher;

                int matchedAmount = inReturningReadOnlyContext(itemAspectRef.getObjectReference(), obj -> {
                    try {
                        if (fieldMatcher.match(obj)) {
                            StackableBaseAspect<?> stackable = obj.getAspectForSuperclass(StackableBaseAspect.class);
                            if (stackable != null) {
                                return stackable.getQuantity();
                            } else {
                                return 1;
                            }
                        }
                    } catch (FieldMatcher.ParseException e) {
                        logger().error("Error parsing field matcher on " + this, e);
                    }
                    return 0;
                });

                // No match for this key, so the same item is offered to the next unmet key.
                if (matchedAmount == 0) continue;

                List<UPObjectReference> list = stacks.get(key);
                if (list == null) {
                    list = new ArrayList<>();
                    stacks.put(key, list);
                }

                list.add(itemAspectRef.getObjectReference());
                // When the item covers the need, the key is dropped; otherwise the shortfall
                // shrinks, so needing 5 from a stack of 3 leaves 2. Either way, the item is not
                // offered to any other key.
                if (matchedAmount >= requiredAmount) {
                    it.remove();
                    break;
                } else {
                    entry.setValue(requiredAmount - matchedAmount);
                    break;
                }
            }
        }
    }
}
