/*
 * Holds seven float quality ratings for an object and uses them in two ways. They are listed by
 * name in the inspection info map, and they decide stacking. When a stack check is raised, the
 * other object is vetoed unless it also has these attributes with exactly the same values.
 * Comparison against another object's values goes through a read-only context on its aspect
 * reference.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.networking.framework.InspectionInfoCollector;
import com.elvovel.networking.framework.VetoCollectingVerifier;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler2Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.StaticEventHandler1Args;
import com.elvovel.networking.framework.types.StaticEventHandler2Args;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPCoreAspect;
import com.elvovel.networking.framework.types.UPObjectReference;

import java.util.Objects;

public class AttributesAspect extends UPAspect<AttributesAspect> {

  /**
   * Each rating is a synced float with no default given here, so a rating can be unset and then
   * compares equal only to another unset rating.
   */
  private final SimpleField<Float> FIELD_Strength = new SimpleField<>(this, Float.class);
  private final SimpleField<Float> FIELD_Reliability = new SimpleField<>(this, Float.class);
  private final SimpleField<Float> FIELD_Precision = new SimpleField<>(this, Float.class);
  private final SimpleField<Float> FIELD_Efficiency = new SimpleField<>(this, Float.class);
  private final SimpleField<Float> FIELD_EaseOfUse = new SimpleField<>(this, Float.class);
  private final SimpleField<Float> FIELD_Complexity = new SimpleField<>(this, Float.class);
  private final SimpleField<Float> FIELD_Aesthetics = new SimpleField<>(this, Float.class);

  public AttributesAspect(Simulator simulator) {
    super(simulator);
  }

  @Override
  protected void subscribeStaticEventHandlers() {
    super.subscribeStaticEventHandlers();
    subscribeStatic(UPCoreAspect.EVENTTYPE_CollectInfoMap, HANDLER_SetupInfoMap);
    subscribeStatic(SimpleStackableAspect.EVENTTYPE_VerifyStackable, HANDLER_VerifyStackable);
  }

  /**
   * Opens a read-only context on the referenced aspect and runs the field-by-field comparison
   * below against it.
   */
  public boolean hasEqualValues(UPAspectReference<AttributesAspect> ref) {
    return inReturningReadOnlyContext(ref, this::hasEqualValues);
  }

  public boolean hasEqualValues(AttributesAspect otherAttributes) {
    // Objects.equals handles unset fields and uses Float.equals, so NaN matches NaN while 0.0 and
    // -0.0 count as different. The chain stops at the first field that differs.
    return Objects.equals(FIELD_Strength.get(), otherAttributes.FIELD_Strength.get()) &&
            Objects.equals(FIELD_Reliability.get(), otherAttributes.FIELD_Reliability.get()) &&
            Objects.equals(FIELD_Precision.get(), otherAttributes.FIELD_Precision.get()) &&
            Objects.equals(FIELD_Efficiency.get(), otherAttributes.FIELD_Efficiency.get()) &&
            Objects.equals(FIELD_EaseOfUse.get(), otherAttributes.FIELD_EaseOfUse.get()) &&
            Objects.equals(FIELD_Complexity.get(), otherAttributes.FIELD_Complexity.get()) &&
            Objects.equals(FIELD_Aesthetics.get(), otherAttributes.FIELD_Aesthetics.get());
  }

  /**
   * Registered for the stackable verification event; it receives the verifier and the object being
   * tested against this one.
   */
  private final StaticEventHandler2Args<VetoCollectingVerifier, UPObjectReference> HANDLER_VerifyStackable = new SimpleStaticEventHandler2Args<>(this, this::verifyStackable);

  private void verifyStackable(VetoCollectingVerifier verifier, UPObjectReference other) {
    UPAspectReference<AttributesAspect> ref = getAspect(other, AttributesAspect.class);
    // An object without attributes can never stack with one that has them, so a missing aspect is
    // a veto rather than a pass.
    if (ref == null) {
      verifier.veto();
      return;
    }
    boolean equalValues = hasEqualValues(ref);
    // A single differing rating is enough to veto, for example Strength 1.0 against 1.5.
    if (!equalValues) verifier.veto();
  }

  /**
   * Adds each rating under a readable label. The collector is given the field itself rather than
   * its current value.
   */
  private final StaticEventHandler1Args<InspectionInfoCollector> HANDLER_SetupInfoMap = new StaticEventHandler1Args<InspectionInfoCollector>(this) {
    @Override
    public void call(InspectionInfoCollector collector) {
      collector.addInfoFloat("Strength", FIELD_Strength);
      collector.addInfoFloat("Reliability", FIELD_Reliability);
      collector.addInfoFloat("Precision", FIELD_Precision);
      collector.addInfoFloat("Efficiency", FIELD_Efficiency);
      collector.addInfoFloat("Ease Of Use", FIELD_EaseOfUse);
      collector.addInfoFloat("Complexity", FIELD_Complexity);
      collector.addInfoFloat("Aesthetics", FIELD_Aesthetics);
    }
  };
}
