/*
 * Works out and takes the fluids a consumer needs for a given duration. prepareConsumption scales
 * the subclass's per-type rates by the rate factor and the seconds. It then walks this object's
 * own tank, slot tanks, tank-inventory items, other storage items and, if needed, its parent,
 * listing tanks until each requirement is covered. The returned ConsumptionExecutor is ready only
 * when nothing is left uncovered; execute then drains the listed tanks in discovery order and
 * flips FIELD_ConsumeSwitch, whose monitor FluidConsumptionComponent watches.
 * findAllApplicableStorages is a separate read-only lookup of matching tanks on this object and
 * its direct parent.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.common.shared.util.Dev;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.aspects.StorageBaseAspect;
import com.elvovel.networking.framework.types.GraphicComponentDefinition;
import com.elvovel.networking.framework.types.ReadonlyEventType1Args;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.aspects.equipment.EquipmentExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public abstract class FluidConsumptionBaseAspect<T extends FluidConsumptionBaseAspect<T>> extends UPAspect<T> {

    public static final ReadonlyEventType1Args<List<UPAspectReference<FluidStorageAspect>>> EVENTTYPE_Consume = new ReadonlyEventType1Args<>();

    /**
     * The boolean's value carries no meaning; consumeFromStorages flips it once per fluid type so
     * the field's monitor fires. It is package-private so FluidConsumptionComponent can subscribe
     * to that monitor.
     */
    final SimpleField<Boolean> FIELD_ConsumeSwitch = new SimpleField<>(this, Boolean.class, false, FieldValidators.notNull(Boolean.class));

    /**
     * Factor applied to all consumption rates.
     */
    protected final SimpleField<Float> FIELD_ConsumptionRateFactor = new SimpleField<>(this, Float.class, 1f, FieldValidators.<Float>greaterOrEqualToZero());

    private final GraphicComponentDefinition<FluidConsumptionComponent> COMPONENT_FLUID_CONSUMPTION = new GraphicComponentDefinition<>(this, FluidConsumptionComponent.class);

    public FluidConsumptionBaseAspect(Simulator simulator) {
        super(simulator);
    }

    /**
     * All fluids required for the duration are consumed. If the required fluids are insufficient,
     * no fluid is consumed.
     *
     * @param seconds The duration in seconds to consume
     * @return true if there was sufficient fluid to consume, false otherwise.
     */
    public boolean consume(float seconds) {
        ConsumptionExecutor executor = prepareConsumption(seconds);
        // When there are no rates or the factor is 0, the executor keeps its empty maps, so it
        // counts as ready, execute drains nothing, and this returns true.
        if (!executor.isReady()) {
            return false;
        }
        executor.execute();
        return true;
    }

    public float getConsumptionFactor() {
        return FIELD_ConsumptionRateFactor.get();
    }

    protected ConsumptionExecutor prepareConsumption(float seconds) {
        ConsumptionExecutor executor = new ConsumptionExecutor();
        // If the dependent aspect didn't define a consumption rate, skip fluid consumption
        Map<String, Float> rawConsumptionRates = getConsumptionRates();
        float consumptionFactor = getConsumptionFactor();
        // Returning here leaves every executor map empty, which isReady treats as fully covered.
        if (rawConsumptionRates.isEmpty() || consumptionFactor == 0) {
            return executor;
        }

        // The consumption bases its calculation on the amount of seconds provided
        {
            executor.amountRequired = new LinkedHashMap<>();
            for (Entry<String, Float> entry : rawConsumptionRates.entrySet()) {
                // Example: a rate of 2.0 for a type, a factor of 1.5 and 4 seconds give 2.0 × 1.5
                // × 4 = 12 units required.
                float modifiedValue = entry.getValue() * consumptionFactor * seconds;
                executor.amountRequired.put(entry.getKey(), modifiedValue);
            }
            // The copy is what calculateAmountStorage shrinks as tanks are found. amountRequired
            // keeps the full targets that consumeFromStorages drains later.
            executor.unallocatedAmount = new LinkedHashMap<>(executor.amountRequired);
        }

        executor.fluidStorages = new LinkedHashMap<>();
        // LinkedHashMap keeps tanks in discovery order, and consumeFromStorages drains them in
        // that same order.
        calculateAmountStorage(getObject(), executor.unallocatedAmount, executor.fluidStorages);

        return executor;
    }

    private void consumeFromStorages(Map<String, Float> consumptionRate, Map<String, List<UPAspectReference<FluidStorageAspect>>> fluidStorages) {
        for (Entry<String, Float> entry : consumptionRate.entrySet()) {
            float required = entry.getValue();
            // A ready executor has at least one tank listed for every required type, because a
            // type leaves unallocatedAmount only in the step that also records a tank for it.
            List<UPAspectReference<FluidStorageAspect>> storages = fluidStorages.get(entry.getKey());
            for (UPAspectReference<FluidStorageAspect> storageRef : storages) {
                // A per-iteration copy is needed because the lambda may only capture an
                // effectively final variable, while required keeps shrinking.
                float requiredNow = required;
                float consumed = inReturningContext(storageRef, (storage) -> {
                    float currentVolume = storage.getCurrentVolume();
                    // Example: with 12 required and tanks holding 5 and 10, the first tank is
                    // emptied and returns 5, leaving 7. The second tank goes from 10 to 3.
                    if (currentVolume > requiredNow) {
                        storage.setFluidAmount(currentVolume - requiredNow);
                        return requiredNow;
                    } else {
                        storage.setFluidAmount(0);
                        return currentVolume;
                    }
                });
                required -= consumed;
                if (required <= 0) {
                    break;
                }
            }
            // Ensure that after fluids are consumed, the monitor is updated (on each entry, even if more than one fluid type is required)
            // so that any fuel gauge can be updated to reflect the new fuel levels.
            FIELD_ConsumeSwitch.set(!FIELD_ConsumeSwitch.get());
        }
    }

    /**
     * Keys are fluid type names compared with FluidStorageAspect.getFluidType(). Values are
     * per-second amounts before the rate factor is applied.
     */
    public abstract Map<String, Float> getConsumptionRates();

    /**
     * Unlike calculateAmountStorage, this looks only at this object and its immediate parent. It
     * never descends into storage items and ignores tank volume, so empty tanks of a matching type
     * are included.
     */
    public List<UPAspectReference<FluidStorageAspect>> findAllApplicableStorages() {
        List<UPAspectReference<FluidStorageAspect>> list = new ArrayList<>();
        Set<String> relevantTypes = getConsumptionRates().keySet();
        // Load aspects from dependent object
        {
            findAllApplicableStoragesInObject(list, relevantTypes, getObject());
        }
        // Load aspects from parent object
        {
            UPObjectReference parentObjectRef = getCoreAspect().getParentObject();
            if (parentObjectRef != null) {
                // A null parent reference means there is no container, so only this object's own
                // tanks are listed.
                inReadOnlyContext(parentObjectRef, (parent) -> findAllApplicableStoragesInObject(list, relevantTypes, parent));
            }
        }
        return list;
    }

    private void findAllApplicableStoragesInObject(List<UPAspectReference<FluidStorageAspect>> list, Set<String> relevantTypes, UPObject object) {
        FluidStorageAspect ownFluidStorage = object.getAspectForSuperclass(FluidStorageAspect.class);
        if (ownFluidStorage != null) {
            addIfApplicable(list, relevantTypes, ownFluidStorage.getReference());
        }
        FluidStorageSlotAspect fluidSlotAspect = object.getAspectForSuperclass(FluidStorageSlotAspect.class);
        if (fluidSlotAspect != null) {
            for (UPAspectReference<FluidStorageAspect> storageRef : fluidSlotAspect.getItemMap().values()) {
                addIfApplicable(list, relevantTypes, storageRef);
            }
        }
    }

    private void addIfApplicable(List<UPAspectReference<FluidStorageAspect>> list, Set<String> relevantTypes, UPAspectReference<FluidStorageAspect> fluidStorageRef) {
        // References that are not simulating are skipped before a context is opened on them.
        if (!isSimulating(fluidStorageRef))
            return;

        boolean shouldAdd = inReturningReadOnlyContext(fluidStorageRef, (fluidStorage) -> {
            // A tank with no fluid type never matches, even if the rates map has a null key.
            return fluidStorage.getFluidType() != null && relevantTypes.contains(fluidStorage.getFluidType());
        });

        if (shouldAdd) {
            list.add(fluidStorageRef);
        }
    }

    private void calculateAmountStorage(UPObject object, Map<String, Float> amountRequired, Map<String, List<UPAspectReference<FluidStorageAspect>>> fluidStorages) {
        // The top-level call starts with parent traversal allowed and an empty visited set.
        calculateAmountStorage(object, amountRequired, fluidStorages, true, new HashSet<UPObjectReference>());
    }

    /**
     * Search order per object: its own tank, slot tanks, tank-inventory items, other storage
     * items, then its parent. Each check stops as soon as amountRequired is empty, so earlier
     * sources win. Child objects are visited with traverseToParent false so they do not climb back
     * out.
     */
    private void calculateAmountStorage(UPObject object, Map<String, Float> amountRequired,
                                        Map<String, List<UPAspectReference<FluidStorageAspect>>> fluidStorages, boolean traverseToParent, Set<UPObjectReference> traversedObjects) {
        boolean newObject = traversedObjects.add(object.getReference()); //track what objects have been already examined to prevent infinite recursion for circular parent references.
        if (!newObject)
            return;

        {
            FluidStorageAspect ownFluidStorage = object.getAspectForSuperclass(FluidStorageAspect.class);
            if (ownFluidStorage != null) {
                calculateAmountStorage(ownFluidStorage, amountRequired, fluidStorages);
            }
        }
        // Once every type is covered, no further sources are examined.
        if (amountRequired.isEmpty())
            return;

        {
            FluidStorageSlotAspect fluidSlotAspect = object.getAspectForSuperclass(FluidStorageSlotAspect.class);
            if (fluidSlotAspect != null) {
                for (Entry<Integer, UPAspectReference<FluidStorageAspect>> entry : fluidSlotAspect.getItemMap().entrySet()) {
                    if (amountRequired.isEmpty())
                        return;

                    // Each slot's tank is reached through its owning object, so that object's own
                    // tank is picked up by the recursive call.
                    inReadOnlyContext(entry.getValue(), (storage) -> calculateAmountStorage(storage.getObject(), amountRequired, fluidStorages, false, traversedObjects));
                }
            }
        }

        {
            FluidTankInventoryStorageAspect fluidTankInventoryStorage = object.getAspectForSuperclass(FluidTankInventoryStorageAspect.class);
            if (fluidTankInventoryStorage != null) {
                for (Entry<Integer, UPAspectReference<UPPhysicalCoreAspect>> entry : fluidTankInventoryStorage.getItemMap().entrySet()) {
                    if (amountRequired.isEmpty())
                        return;

                    inReadOnlyContext(entry.getValue(), (storage) -> calculateAmountStorage(storage.getObject(), amountRequired, fluidStorages, false, traversedObjects));
                }
            }
        }

        if (amountRequired.isEmpty())
            return;

        List<StorageBaseAspect> storageAspects = object.getAspectsForSuperclass(StorageBaseAspect.class);
        for (StorageBaseAspect<?> storageAspect : storageAspects) {
            // Only the exact FluidTankInventoryStorageAspect class is skipped here, since its
            // items were just visited. Any repeat visit of an object is also stopped by
            // traversedObjects.
            if (storageAspect.getClass() == FluidTankInventoryStorageAspect.class) {
                continue;
            }
            for (Entry<Integer, UPAspectReference<UPPhysicalCoreAspect>> entry : storageAspect.getItemMap().entrySet()) {
                if (amountRequired.isEmpty())
                    return;

                inReadOnlyContext(entry.getValue(), (phys) -> calculateAmountStorage(phys.getObject(), amountRequired, fluidStorages, false, traversedObjects));
            }
        }

        // The parent is consulted only when nothing at all was found below this object. Example:
        // if 12 units are needed and the own tank holds 5, fluidStorages is non-empty, so the
        // climb is skipped and 7 stays unallocated, leaving the executor not ready.
        if (traverseToParent && !amountRequired.isEmpty() && fluidStorages.isEmpty()) {
            // Proceed with any container that contains this object (if any)
            UPObjectReference parentRef = object.getCoreAspect().getParentObject();
            if (isSimulating(parentRef)) { // Need to check if simulating because if the object has no parent, parentRef would be null
                inReadOnlyContext(parentRef, (parent) -> calculateAmountStorage(parent, amountRequired, fluidStorages, true, traversedObjects));
            }
        }
    }

    private void calculateAmountStorage(FluidStorageAspect storage, Map<String, Float> amountRequired,
                                        Map<String, List<UPAspectReference<FluidStorageAspect>>> fluidStorages) {
        // Tanks whose type is not required, or already fully covered and removed, return early and
        // are not listed.
        String fluidType = storage.getFluidType();
        Float fluidAmountRequired = amountRequired.get(fluidType);
        // If this tank's fluid type matches that required by the consumer, add it to the collection of storages to be used
        if (fluidAmountRequired == null) {
            return;
        }
        float volume = storage.getCurrentVolume();
        // Empty tanks are never listed, so consumeFromStorages does not visit them.
        if (volume == 0) {
            return;
        }
        // Example: 12 still needed and a volume of 5 leaves 7. A volume of 15 gives −3, so the
        // type is removed as covered.
        float newRequired = fluidAmountRequired - volume;
        if (newRequired <= 0) {
            amountRequired.remove(fluidType);
        } else {
            amountRequired.put(fluidType, newRequired);
        }
        List<UPAspectReference<FluidStorageAspect>> list = fluidStorages.get(fluidType);
        if (list == null) {
            list = new ArrayList<>();
            fluidStorages.put(fluidType, list);
        }
        list.add(storage.getReference());
    }

    /**
     * The class is non-static so execute can call the enclosing aspect's consumeFromStorages. Its
     * maps default to empty, so an executor whose preparation returned early reads as ready.
     */
    public class ConsumptionExecutor implements EquipmentExecutor {

        private Map<String, Float> unallocatedAmount = Collections.emptyMap();
        private Map<String, Float> amountRequired = Collections.emptyMap();
        private Map<String, List<UPAspectReference<FluidStorageAspect>>> fluidStorages = Collections.emptyMap();

        @Override
        public void execute() {
            // Executing is only valid after isReady; when fluid is still unallocated, the
            // condition passed to Dev.check is false.
            Dev.check(isReady());
            consumeFromStorages(amountRequired, fluidStorages);
        }

        public boolean isReady() {
            return unallocatedAmount.isEmpty();
        }

        /**
         * Returns a view of the still-unallocated types, such as the 7 missing units' type in the
         * traversal example, rather than a snapshot.
         */
        public Set<String> getFailedFluids() {
            return unallocatedAmount.keySet();
        }

    }

}
