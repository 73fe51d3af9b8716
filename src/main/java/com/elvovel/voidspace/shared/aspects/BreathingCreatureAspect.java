/*
 * Gas agent for a creature that uses up oxygen over time and takes damage when the air is too
 * thin. Each update it returns a fixed negative oxygen delta. When the space's oxygen fraction is
 * under the breathable threshold, it also deals suffocation damage through a damageable aspect
 * found on its own object or on its parent. That lookup is cached.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.networking.framework.types.Cache;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.shared.VoidspaceDestructionCauses;

public class BreathingCreatureAspect<T extends BreathingCreatureAspect<T>> extends BaseGasAgentAspect<T> {

  public SimpleField<Float> FIELD_OxygenConsumption = new SimpleField<>(this, Float.class, 0.00028f);
  public SimpleField<Float> FIELD_SuffocationDamage = new SimpleField<>(this, Float.class, 0.1f);
  public SimpleField<Float> FIELD_BreathableConcentration = new SimpleField<>(this, Float.class, 0.5f);

  /**
   * Holds the damageable aspect reference found by getDamageableAspect, so the search through the
   * object and its parent is not repeated on each update.
   */
  private final Cache<UPAspectReference> CACHE_DamageableAspect = new Cache<>(this);

  public BreathingCreatureAspect(Simulator simulator) {
    super(simulator);
  }

  private UPAspectReference<DamageableBaseAspect> getDamageableAspect() {
    return CACHE_DamageableAspect.get(() -> {
      // Check the object first
      DamageableBaseAspect aspect = getObject().getAspectForSuperclass(DamageableBaseAspect.class);
      if (aspect != null) return aspect.getReference();

      // We might be attached to an object that has damageable aspect
      UPObjectReference parentRef = getObject().getParentReference();
      if (parentRef == null) return null;

      return inReturningReadOnlyContext(parentRef, upObject -> {
        DamageableBaseAspect damageable = upObject.getAspectForSuperclass(DamageableBaseAspect.class);
        return (damageable == null) ? null : damageable.getReference();
      });
    });
  }

  public float getBreathableConcentration() {
    return FIELD_BreathableConcentration.get();
  }

  @Override
  public float getOxygenDelta(EnclosedSpaceAspect enclosedSpaceAspect, float deltaTimeSec, float currentOxygenLevel, float maxOxygenLevel) {
    // For example, a level of 40 with a max of 100 gives 0.4, below the default 0.5, so damage of
    // 0.1 × deltaTimeSec is applied if a damageable aspect exists.
    float percentage = currentOxygenLevel / (maxOxygenLevel == 0 ? 1 : maxOxygenLevel);
    if (percentage < FIELD_BreathableConcentration.get()) {
      UPAspectReference<DamageableBaseAspect> aspectRef = getDamageableAspect();
      if (aspectRef != null) {
        float damage = FIELD_SuffocationDamage.get() * deltaTimeSec;
        inContext(aspectRef, damageableAspect -> {
          damageableAspect.absorbDamage(getObjectReference(), damage, VoidspaceDestructionCauses.SUFFOCATION);
        });
      }
    }

    // Oxygen is consumed even while the creature is suffocating. With the default rate and 2
    // seconds, the delta is -0.00056.
    return -FIELD_OxygenConsumption.get() * deltaTimeSec;
  }
}
