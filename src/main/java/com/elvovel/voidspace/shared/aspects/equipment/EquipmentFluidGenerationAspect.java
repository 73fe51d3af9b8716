package com.elvovel.voidspace.shared.aspects.equipment;

import com.badlogic.gdx.graphics.Color;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.InspectionInfoCollector;
import com.elvovel.networking.framework.aspects.StorageBaseAspect;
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
import com.elvovel.voidspace.shared.aspects.FluidStorageAspect;
import com.elvovel.voidspace.shared.aspects.FluidStorageSlotAspect;
import com.elvovel.voidspace.shared.aspects.FluidTankInventoryStorageAspect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Equipment module that, each execution, generates every configured fluid at rate × rate factor ×
 * time into fluid storages found on its own object, its nested slots and containers, or its
 * parent. If any fluid does not fit completely, nothing is generated and preparation fails with a
 * temporary error.
 */
public class EquipmentFluidGenerationAspect<T extends EquipmentFluidGenerationAspect<T>> extends UPAspect<T> implements EquipmentModule {

	public final MapField<Integer, EquipmentConfigFluidGeneration> FIELD_Configs = new MapField<>(this, Integer.class, EquipmentConfigFluidGeneration.class);
	public final SimpleField<Float> FIELD_GenerationRateFactor = new SimpleField<>(this, Float.class, 1f, FieldValidators.greaterThanZero());
	private final SimpleField<DisplayTimeUnit> FIELD_DisplayTimeUnit = new SimpleField<>(this, DisplayTimeUnit.class, DisplayTimeUnit.SECOND, FieldValidators.notNull());
	AspectRequirement<EquipmentAspect> REQ_Controller = new AspectRequirement<>(this, EquipmentAspect.class);

	public EquipmentFluidGenerationAspect(Simulator sim) {
		super(sim);
	}

	@Override
	public boolean tryStartProcessing(float timeStep) {
		return true;
	}

	@Override
	public void endProcessing() {
		// Nothing to do
	}

	@Override
	public EquipmentPreparationResult prepareExecution(EquipmentPreparer preparer, float time) {

		// With no configs there is nothing to generate, so preparation succeeds without a commit
		// action.
		Map<Integer, EquipmentConfigFluidGeneration> configs = FIELD_Configs.get();
		if (configs.isEmpty()) {
			return preparer.success();
		}

		// Get the current generation rates
		float rateFactor = FIELD_GenerationRateFactor.get();

		// Our recursive/nested methods cause the values in this map to shrink as storage is discovered...
		// This is used for testing whether all the fluids have been found yet
		Map<String, Float> amountGeneratedTracker = new LinkedHashMap<>();

		// This is a map of allocated storages for each fluid type.
		Map<String, List<UPAspectReference<FluidStorageAspect>>> fluidStorages = new LinkedHashMap<>();

		// Populate the amountGeneratedTracker from the configs
		for (EquipmentConfigFluidGeneration config : configs.values()) {
			// Example: rate 2, factor 1.5 and time 0.5 give 1.5 L. If two configs share a fluid
			// type, their amounts are added together.
			amountGeneratedTracker.merge(config.fluidType, config.rate * rateFactor * time, Float::sum);
		}
		// Untouched copy of the generated amounts, used when actually filling the storages
		Map<String, Float> amountGenerated = new LinkedHashMap<>(amountGeneratedTracker);

		// Storages with neither a fluid type nor a forced type, keyed to their full max volume.
		// They are only used when typed storages run short.
		Map<UPAspectReference<FluidStorageAspect>, Float> emptyStorages = new LinkedHashMap<>();

		// Recursively searches our entire inventory for FluidStorage, collecting empty storages along the way
		Set<UPObjectReference> traversedObjects = new HashSet<>();
		calculateAmountStorage(getObject(), amountGeneratedTracker, fluidStorages, emptyStorages, true, traversedObjects);

		// Check if there is enough space for our fluids... if we're still not done collecting fluids, check our parent container/object
		if (!amountGeneratedTracker.isEmpty()) {
			// The recursive search only climbs while no storage at all has been found. This also
			// tries the parent whenever any fluid is still short.
			UPObjectReference parentRef = getCoreAspect().getParentObject();
			if (parentRef != null) {
				inReadOnlyContext(parentRef, parent -> {
					calculateAmountStorage(parent, amountGeneratedTracker, fluidStorages, emptyStorages, true, traversedObjects);
				});
			}
		}

		// If we've still failed to find enough storage space for our fluids but we found some empty storages along the way,
		// spread our fluids across the empty storages to see if there finally is enough space.
		if (!amountGeneratedTracker.isEmpty() && !emptyStorages.isEmpty() && emptyStorages.size() >= amountGeneratedTracker.size()) {
			assignAmountsToEmptyStorages(amountGeneratedTracker, emptyStorages, fluidStorages);
		}

		// Finally, generate all the fluids into their respective storages
		if (!amountGeneratedTracker.isEmpty()) {
			// Generation is all-or-nothing: nothing is written while any fluid still lacks room.
			return preparer.tempError("Not enough storage");
		}
		// Writes are deferred to the success action, so this method only reads. It uses the
		// untouched amounts because the tracker has been drained.
		return preparer.success(() -> generateIntoStorages(amountGenerated, fluidStorages));
	}

	@Override
	public void collectInfo(InspectionInfoCollector info, boolean enabled) {
		float efficiencyFactor = FIELD_GenerationRateFactor.get();
		DisplayTimeUnit displayTimeUnit = FIELD_DisplayTimeUnit.get();

		Color rarityColor = info.getRarityColor(FIELD_GenerationRateFactor);

		for (EquipmentConfigFluidGeneration config : FIELD_Configs.get().values()) {
			info.addInfoFloatRateWithPrefix(config.fluidType+" Generation", config.rate*efficiencyFactor, "L", displayTimeUnit, rarityColor);
		}
	}

	/**
	 * Takes each of the remaining "required" fluids and assigns them each one at a time to the
	 * biggest remaining empty storage which is big enough.
	 */
	private void assignAmountsToEmptyStorages(Map<String, Float> amountGenerated,
											  Map<UPAspectReference<FluidStorageAspect>, Float> emptyStorages,
											  Map<String, List<UPAspectReference<FluidStorageAspect>>> fluidStorages) {

		// Sort the fluids in a sorted set, from biggest to smallest
		SortedSet<Map.Entry<String, Float>> sortedFluids = new TreeSet<>((o1, o2)->{
			int cmp = Float.compare(o2.getValue(), o1.getValue());
			return cmp != 0 ? cmp : o1.getKey().compareTo(o2.getKey());
		});
		sortedFluids.addAll(amountGenerated.entrySet());

		// Sort empty storages into a list from biggest to smallest
		LinkedList<Map.Entry<UPAspectReference<FluidStorageAspect>, Float>> sortedEmptyStorages = new LinkedList<>(emptyStorages.entrySet());
		Collections.sort(sortedEmptyStorages, (o1, o2)->Float.compare(o2.getValue(), o1.getValue()));

		for (Map.Entry<String, Float> fluidEntry : sortedFluids) {
			// Both lists are sorted largest first, so the largest remaining fluid meets the
			// largest remaining storage.
			Map.Entry<UPAspectReference<FluidStorageAspect>, Float> storageEntry = sortedEmptyStorages.pollFirst();

			// Not enough storage... just return
			if (storageEntry == null) {
				// Returning leaves this fluid and any later ones in the map, so the caller reports
				// "Not enough storage".
				return;
			}
			// If there isn't room in the next storage for the fluid... just return
			if (storageEntry.getValue() < fluidEntry.getValue()) {
				return;
			}

			String fluidType = fluidEntry.getKey();

			List<UPAspectReference<FluidStorageAspect>> storageList = fluidStorages.get(fluidType);
			if (storageList == null) {
				storageList = new ArrayList<>();
				fluidStorages.put(fluidType, storageList);
			}
			storageList.add(storageEntry.getKey());
			// The whole amount fits in this single empty storage, so the fluid counts as fully
			// placed.
			amountGenerated.remove(fluidType);
		}
	}

	/**
	 * Fills each fluid's storages in discovery order, topping each one up until the amount is
	 * used. Example: 10 L into storages with 4 and 20 free fills the first to max (4) and puts 6
	 * into the second.
	 */
	private void generateIntoStorages(Map<String, Float> generated, Map<String, List<UPAspectReference<FluidStorageAspect>>> fluidStorages) {
		for (Map.Entry<String, Float> entry : generated.entrySet()) {
			float available = entry.getValue();

			List<UPAspectReference<FluidStorageAspect>> storages = fluidStorages.get(entry.getKey());
			for (UPAspectReference<FluidStorageAspect> storageRef : storages) {
				// This copy is needed because the lambda can only capture an effectively final
				// value.
				float availableNow = available;
				float stored = inReturningContext(storageRef, (storage) -> {
					float availableVolume = storage.getMaxVolume() - storage.getCurrentVolume();
					// When the free space exactly equals the amount, this falls to the fill-to-max
					// branch, which stores the same amount.
					if (availableVolume > availableNow) {
						storage.setFluidAmount(storage.getCurrentVolume() + availableNow);
						// If the storage didn't have a predefined type, set it to the type we just added
						if (storage.getFluidType() == null) {
							// Typing an empty storage makes later searches treat it as a storage
							// for this fluid.
							storage.setFluidType(entry.getKey());
						}
						return availableNow;
					}
					storage.setFluidAmount(storage.getMaxVolume());
					// If the storage didn't have a predefined type, set it to the type we just added
					if (storage.getFluidType() == null) {
						storage.setFluidType(entry.getKey());
					}
					return availableVolume;
				});
				available -= stored;
				// Stop adding - all available resources are used
				if (available <= 0)
					break;
			}
		}
	}

	private void calculateAmountStorage(UPObject object,
										Map<String, Float> amountRequired,
										Map<String, List<UPAspectReference<FluidStorageAspect>>> fluidStorages,
										Map<UPAspectReference<FluidStorageAspect>, Float> emptyStorages,
										boolean traverseToParent,
										Set<UPObjectReference> traversedObjects) {

		// avoid re-traversal
		boolean newObject = traversedObjects.add(object.getReference());
		// Visited object references stop parent/child loops and prevent the same storage from
		// being counted twice.
		if (!newObject) {
			return;
		}

		// check for storage on itself
		FluidStorageAspect ownFluidStorage = object.getAspectForSuperclass(FluidStorageAspect.class);
		if (ownFluidStorage != null) {
			calculateAmountStorage(ownFluidStorage, amountRequired, fluidStorages, emptyStorages);
		}
		if (amountRequired.isEmpty()) {
			return;
		}

		// Check if this is a fluid-slot container; if so, recursively call calculateAmountStorage on each slot
		FluidStorageSlotAspect fluidSlotAspect = object.getAspectForSuperclass(FluidStorageSlotAspect.class);
		if (fluidSlotAspect != null) {
			for (Map.Entry<Integer, UPAspectReference<FluidStorageAspect>> entry : fluidSlotAspect.getItemMap().entrySet()) {
				if (amountRequired.isEmpty()) {
					return;
				}
				inReadOnlyContext(entry.getValue(), (slot) -> {
					// Nested items pass false, so only the starting object's own chain ever climbs
					// to a parent.
					calculateAmountStorage(slot.getObject(), amountRequired, fluidStorages, emptyStorages, false, traversedObjects);
				});
			}
		}

		// Check if this object is a fluid tank aspect
		// its nested fluid-tank-inventory aspect needs to be recursively scanned as well
		FluidTankInventoryStorageAspect fluidTankInventoryStorage = object.getAspectForSuperclass(FluidTankInventoryStorageAspect.class);
		if (fluidTankInventoryStorage != null) {
			for (Map.Entry<Integer, UPAspectReference<UPPhysicalCoreAspect>> entry : fluidTankInventoryStorage.getItemMap().entrySet()) {
				if (amountRequired.isEmpty()) {
					return;
				}
				inReadOnlyContext(entry.getValue(), (slot) -> {
					calculateAmountStorage(slot.getObject(), amountRequired, fluidStorages, emptyStorages, false, traversedObjects);
				});
			}
		}

		if (amountRequired.isEmpty()) {
			return;
		}

		// Check if this is a container; if so, recursively call calculateAmountStorage on each slot
		StorageBaseAspect<?> storageAspect = object.getAspectForSuperclass(StorageBaseAspect.class);
		if (storageAspect != null) {
			for (Map.Entry<Integer, UPAspectReference<UPPhysicalCoreAspect>> entry : storageAspect.getItemMap().entrySet()) {
				if (amountRequired.isEmpty()) {
					return;
				}
				inReadOnlyContext(entry.getValue(), (slot) -> {
					calculateAmountStorage(slot.getObject(), amountRequired, fluidStorages, emptyStorages, false, traversedObjects);
				});
			}
		}

		// Climbs only while no storage for any fluid has been found yet.
		if (traverseToParent && !amountRequired.isEmpty() && fluidStorages.isEmpty()) {
			UPObjectReference parentRef = object.getCoreAspect().getParentObject();
			// Only traverse into the parent object if it is simulated here
			if (isSimulating(parentRef)) {
				inReadOnlyContext(parentRef, (parent) -> {
					calculateAmountStorage(parent, amountRequired, fluidStorages, emptyStorages, true, traversedObjects);
				});
			}
		}
	}

	private void calculateAmountStorage(FluidStorageAspect storage, Map<String, Float> amountRequired, Map<String, List<UPAspectReference<FluidStorageAspect>>> fluidStorages, Map<UPAspectReference<FluidStorageAspect>, Float> emptyStorages) {
		String fluidType = storage.getFluidType();
		// A storage holding no fluid falls back to its forced type. Storages with neither type are
		// recorded as empty at full max volume.
		if (fluidType == null) {
			fluidType = storage.getForcedType();
			if (fluidType == null) {
				emptyStorages.put(storage.getReference(), storage.getMaxVolume());
				return;
			}
		}
		Float fluidAmountToStore = amountRequired.get(fluidType);
		// Storages for fluids this module does not generate are ignored.
		if (fluidAmountToStore == null)
			return;

		float available = storage.getMaxVolume() - storage.getCurrentVolume();
		// Full storages are not recorded.
		if (available == 0)
			return;

		// Example: 5 L needed and 3 free leaves 2 L required; with 8 free the fluid is removed.
		// The storage is recorded in both cases.
		float newAvailable = fluidAmountToStore - available;
		if (newAvailable <= 0) {
			amountRequired.remove(fluidType);
		} else {
			amountRequired.put(fluidType, newAvailable);
		}

		List<UPAspectReference<FluidStorageAspect>> list = fluidStorages.get(fluidType);
		if (list == null) {
			list = new ArrayList<>();
			fluidStorages.put(fluidType, list);
		}
		list.add(storage.getReference());
	}

}
