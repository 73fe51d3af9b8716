/*
 * Lays out an equipment grid as three consecutive ranges of slot keys, one per size class, each
 * range accepting items whose size class is at most that class. Slot counts come from per-class
 * fields, and the first class falls back to the base aspect's count and then to a default. Each
 * slot's configuration from the base aspect is merged with the size-class matcher chosen by its
 * key.
 */
package com.elvovel.voidspace.shared.aspects.equipment;

import com.elvovel.common.shared.util.Dev;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.fieldmatcher.FieldMatcher;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.voidspace.shared.SizeClass;
import com.elvovel.voidspace.shared.SlotConfiguration;
import com.elvovel.voidspace.shared.aspects.EquipmentSlotBaseAspect;

public final class EquipmentGridAspect extends EquipmentSlotBaseAspect<EquipmentGridAspect, EquipmentAspect> {

	/**
	 * Used for class-1 slots only when neither the class-1 field nor the base aspect's slot count
	 * is set.
	 */
	private static final int DEFAULT_NUM_SLOTS = 6;

	private static final SlotConfiguration SLOT_CONFIG_CLASS_1 = new SlotConfiguration(
			null,
			new FieldMatcher("UPPhysicalCoreAspect:FIELD_SizeClass<=1"),
			null,
			null);
	private static final SlotConfiguration SLOT_CONFIG_CLASS_2 = new SlotConfiguration(
			null,
			new FieldMatcher("UPPhysicalCoreAspect:FIELD_SizeClass<=2"),
			null,
			null);
	private static final SlotConfiguration SLOT_CONFIG_CLASS_3 = new SlotConfiguration(
			null,
			new FieldMatcher("UPPhysicalCoreAspect:FIELD_SizeClass<=3"),
			null,
			null);

	/**
	 * Null means unset: class 1 then falls back to other counts, while classes 2 and 3 count as
	 * zero.
	 */
	private final SimpleField<Integer> FIELD_SlotsClass1 = new SimpleField<>(this, Integer.class, null, FieldValidators.greaterOrEqualToZeroOrNull_Int());
	private final SimpleField<Integer> FIELD_SlotsClass2 = new SimpleField<>(this, Integer.class, null, FieldValidators.greaterOrEqualToZeroOrNull_Int());
	private final SimpleField<Integer> FIELD_SlotsClass3 = new SimpleField<>(this, Integer.class, null, FieldValidators.greaterOrEqualToZeroOrNull_Int());

	public EquipmentGridAspect(Simulator sim) {
		super(sim);
	}

	@Override
	public String getDefaultTooltip() {
		return "Equipment";
	}

	@Override
	protected String getDefaultSlotType() {
		return "SlotEquipmentGrid";
	}

	@Override
	public Integer getNumSlots() {
		// Example: with the class-1 field unset and no base count, 6 + 0 + 0 gives 6 slots.
		return getNumSlots(SizeClass.CLASS_1) + getNumSlots(SizeClass.CLASS_2) + getNumSlots(SizeClass.CLASS_3);
	}

	public int getNumSlots(SizeClass sizeClass) {
		if (sizeClass == SizeClass.CLASS_1) {
			Integer num = FIELD_SlotsClass1.get();
			if (num != null) return num;

			// Fallback to the parent's slot count
			Integer legacySlots = super.getNumSlots();
			if (legacySlots != null) return legacySlots;

			return DEFAULT_NUM_SLOTS;
		}
		if (sizeClass == SizeClass.CLASS_2) {
			return Dev.withDefault(FIELD_SlotsClass2.get(), 0);
		}
		if (sizeClass == SizeClass.CLASS_3) {
			return Dev.withDefault(FIELD_SlotsClass3.get(), 0);
		}
		return 0;
	}

	@Override
	public SlotConfiguration getSlotConfiguration(Integer key) {
		SlotConfiguration slotConfig = super.getSlotConfiguration(key);

		// Keys beyond the total slot count have no size class, so they get no configuration at
		// all.
		SizeClass sizeClass = getSizeClass(key);
		if (sizeClass == null)
			return null;
		return SlotConfiguration.merge(slotConfig, getSlotConfiguration(sizeClass));
	}

	/**
	 * Keys are split into ranges in the order class 1, 2, 3. Example: with 2, 3 and 1 slots, keys
	 * 0–1 are class 1, keys 2–4 are class 2, key 5 is class 3, and key 6 or higher gives null.
	 */
	public SizeClass getSizeClass(Integer key) {
		int numSlots1 = getNumSlots(SizeClass.CLASS_1);
		if (key < numSlots1)
			return SizeClass.CLASS_1;

		int numSlots2 = getNumSlots(SizeClass.CLASS_2);
		if (key < (numSlots1 + numSlots2))
			return SizeClass.CLASS_2;

		int numSlots3 = getNumSlots(SizeClass.CLASS_3);
		if (key < (numSlots1 + numSlots2 + numSlots3))
			return SizeClass.CLASS_3;

		return null;
	}

	public SlotConfiguration getSlotConfiguration(SizeClass sizeClass) {
		switch (sizeClass) {
			case CLASS_1: return SLOT_CONFIG_CLASS_1;
			case CLASS_2: return SLOT_CONFIG_CLASS_2;
			case CLASS_3: return SLOT_CONFIG_CLASS_3;
			default:
				// Any size class other than the three handled here is rejected rather than given a
				// configuration.
				throw new IllegalArgumentException(sizeClass + " is not a valid size-class");
		}
	}

	@Override
	protected Class<EquipmentAspect> getItemClass() {
		return EquipmentAspect.class;
	}
}
