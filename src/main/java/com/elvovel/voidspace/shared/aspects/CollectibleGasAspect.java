package com.elvovel.voidspace.shared.aspects;

import com.elvovel.common.shared.math.UPMath;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.voidspace.shared.VoidspaceDestructionCauses;

/**
 * A gas cloud holding a finite amount that is collected in portions. Its sprite size follows the
 * maximum amount and its transparency follows what is left.
 */
public class CollectibleGasAspect extends UPAspect<CollectibleGasAspect> {
    public static final float DEFAULT_AMOUNT = 2000f;
    protected static final float DENSITY_L_PER_M3 = 0.005f;
    protected static final float MIN_TRANSPARENCY = 0.2f;
    final SimpleField<Float> FIELD_CollectibleRadius = new SimpleField<>(this, Float.class, 1000f, FieldValidators.greaterOrEqualToZero());
    private final SimpleField<Float> FIELD_MaximumAmount = new SimpleField<>(this, Float.class, DEFAULT_AMOUNT, FieldValidators.greaterOrEqualToZero());
    /**
     * Null means not yet set; onConstruction fills it to the maximum.
     */
    private final SimpleField<Float> FIELD_CurrentAmount = new SimpleField<>(this, Float.class, null, FieldValidators.greaterOrEqualToZeroOrNull());
    public final SimpleField<String> FIELD_Type = new SimpleField<>(this, String.class, "Hydrogen");
    public final SimpleField<Boolean> FIELD_DestroyOnEmpty = new SimpleField<>(this, Boolean.class, false, FieldValidators.notNull());

    public CollectibleGasAspect(Simulator simulator) {
        super(simulator);
    }

    public boolean isEmpty() {
        // Exact float comparison. collect sets exactly 0 when it takes everything, so this holds
        // after full depletion.
        return FIELD_CurrentAmount.get() == 0.0f;
    }

    @Override
    protected void onConstruction() {
        super.onConstruction();

        Float maxAmount = FIELD_MaximumAmount.get();
        Float currentAmount = FIELD_CurrentAmount.get();
        if (currentAmount == null) {
            FIELD_CurrentAmount.set(maxAmount);
        }

        // Scale the sprite to the cube root of the cloud's volume
        float targetSizeM = UPMath.pow(maxAmount / DENSITY_L_PER_M3, 1f / 3f);
        float targetSizePix = 13.12336f * targetSizeM;
        float cloudSize = 1000f;
        float scale = targetSizePix / cloudSize;
        getAspectDirect(SpriteAspect.class).setScale(scale);
        updateTransparency();
    }

    /**
     * Get amount that can be collected from a given portion of this object.
     *
     * @param fraction fraction that this object is filling up, from 0 (no fill) to 1 (full fill)
     * @return amount accessible with given fill ratio
     */
    public float getCollectibleAmount(float fraction) {
        Dev.check(fraction >= 0 && fraction <= 1);

        float current = FIELD_CurrentAmount.get();
        if (current == 0f) return 0f;
        float maximum = FIELD_MaximumAmount.get();

        // depth of fill will be limited by the current density
        // we include a minimum bound here
        float effectiveFraction = current / maximum;
        // Floored at MIN_TRANSPARENCY so a thin cloud still yields something. For example, 100 of
        // 2000 gives 0.05, which is raised to 0.2; with fraction 0.5 the result is 200.
        effectiveFraction = UPMath.capMin(effectiveFraction, MIN_TRANSPARENCY);
        effectiveFraction *= fraction;
        return maximum * effectiveFraction;
    }

    /**
     * Extract the amount from the object. Depending on whether that does extract everything,
     * it may leave some amount in its place, but it will update its appearance accordingly.
     * If the object runs out, it may get destroyed in the process.
     * @return the amount actually collected, limited by how much was there and scaled by the current density
     */
    public float collect(float amount) {
        float available = FIELD_CurrentAmount.get();    // how much is there to take
        float maximum = FIELD_MaximumAmount.get();      // full capacity of the cloud
        // Never removes more than the cloud holds.
        float amountToMine = Math.min(amount, available);

        // Yield scales with how full the cloud is, but the full mined amount is removed. For
        // example, asking for 500 from 1000 of 2000 removes 500 and yields 250.
        float collectedGas = Math.min(amountToMine * available / maximum, amountToMine);

        float newAmount = available - amountToMine;

        FIELD_CurrentAmount.set(newAmount);
        // if we depleted the mining target, handle the depletion
        if (newAmount == 0f) onResourceDepleted();
        updateTransparency();
        return collectedGas;
    }

    private void updateTransparency() {
        // Clamped so the sprite never drops below 0.2 opacity, even when empty.
        float transparency = UPMath.cap(FIELD_CurrentAmount.get() / FIELD_MaximumAmount.get(), MIN_TRANSPARENCY, 1f);
        getObject().getAspect(SpriteAspect.class).setTransparency(transparency);
    }

    private void onResourceDepleted() {
        if (FIELD_DestroyOnEmpty.get()) {
            getObject().getCoreAspect().destroySelf(VoidspaceDestructionCauses.RESOURCE_DEPLETED);
        }
    }

}
