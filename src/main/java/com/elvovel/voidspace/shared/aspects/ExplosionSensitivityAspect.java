package com.elvovel.voidspace.shared.aspects;

import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.types.InternalEventType0Args;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspect;

import java.util.Random;

public class ExplosionSensitivityAspect<T extends ExplosionSensitivityAspect<T>> extends UPAspect<T> {

	/**	Float, defaults to 0, values limited between 0 and 1	Likelihood of this item to be affected by another explosion, for example, a tylium crystal.
	Value of 0 means the explosion never triggers this item, for example a grenade.
	Value of 1 means the explosion always triggers this item, for example a tylium crystal.	**/
	private final SimpleField<Float> FIELD_ExplosionSensitivity = new SimpleField<>(this, Float.class, 0f, FieldValidators.limitValues(0f, 1f));

	/**	Float, defaults to 0, values limited between 0 and 1	Likelihood of this item to be destroyed by another explosion, for example, a mine.
	Value of 0 means it is never destroyed by itself, for example a grenade.
	Value of 1 means it is consumed by another explosion, for example a mine.	**/
	private final SimpleField<Float> FIELD_ExplosiveChance = new SimpleField<>(this, Float.class , 0f, FieldValidators.limitValues(0f, 1f));
	
	/** Integer, Defaults to 0, values in MILLISECONDS
	The shortest delay this item will explode after being triggered by an explosion. E.g. a tylium mine can explode faster than a damaged engine.	**/
	private final SimpleField<Integer> FIELD_MinimumDelay = new SimpleField<>(this, Integer.class, 0);

	/** Integer, Defaults to 0, values in MILLISECONDS
	The longest delay this item will explode after being triggered by an explosion. E.g. a tylium mine can explode faster than a damaged engine.	**/
	private final SimpleField<Integer> FIELD_MaximumDelay = new SimpleField<>(this, Integer.class, 0);

	/**
	 * One generator is shared by every instance and is created on the first check that needs it.
	 */
	private static Random random;
	
	public static final InternalEventType0Args EVENTTYPE_Damaged =new InternalEventType0Args();

	public ExplosionSensitivityAspect(Simulator simulator)
	{
		super(simulator);
	}

	/**
	 * Multiplying before dividing keeps short delays from collapsing to zero, but the integer
	 * division still truncates. At 20 ticks per second, 250 ms gives 5 ticks and 40 ms gives 0.
	 */
	public int getMinimumTicks() {
		return (FIELD_MinimumDelay.get() * FrameworkSettings.ticksPerSecond) / 1000;
	}
	public int getMaximumTicks() {
		return (FIELD_MaximumDelay.get() * FrameworkSettings.ticksPerSecond) / 1000;
	}

	public boolean checkIfDamaged()
	{
		if (random == null) random = getNewRandomGenerator();
		// nextFloat is always below 1, so a sensitivity of 1 always passes.
		return random.nextFloat() <= FIELD_ExplosionSensitivity.get();
	}
	
	public boolean checkIfExplodes()
	{
		if (random == null) random = getNewRandomGenerator();
		return random.nextFloat() <= FIELD_ExplosiveChance.get();
	}
	
	public int getRandomizedTickDelay()
	{
		if (random == null) random = getNewRandomGenerator();
		int min = getMinimumTicks();
		int max = getMaximumTicks();
		// The result lies in min..max inclusive because nextFloat is below 1. With min 2 and max
		// 4, nextFloat * 3 + 2 falls in [2, 5) and truncates to 2, 3 or 4.
		return (int) ((random.nextFloat() * (max - min + 1)) + min);
	}
	
	public void triggerDamagedEvent() {
		fireEvent(EVENTTYPE_Damaged);
	}
	
}
