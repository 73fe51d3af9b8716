/*
 * Gas agent that outputs a fixed amount of oxygen per second, but only while the space's oxygen
 * fraction lies between a minimum and a maximum. Its inspection info warns when the connected
 * hub's concentration is below that minimum.
 */
package com.elvovel.voidspace.shared.aspects;

import com.badlogic.gdx.graphics.Color;
import com.elvovel.networking.framework.InspectionInfoCollector;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPCoreAspect;

public class BoundedGasAgentAspect<T extends BoundedGasAgentAspect<T>> extends BaseGasAgentAspect<T> {

  /**
   * Both bounds are fractions from 0 to 1 of the space's maximum oxygen, and the defaults let the
   * agent run at any level.
   */
  public final SimpleField<Float> FIELD_MinOxygenPercentage = new SimpleField<>(this, Float.class, 0f);
  public final SimpleField<Float> FIELD_MaxOxygenPercentage = new SimpleField<>(this, Float.class, 1f);
  public final SimpleField<Float> FIELD_OxygenOutput = new SimpleField<>(this, Float.class, 1f);

  public BoundedGasAgentAspect(Simulator simulator) {
    super(simulator);
  }

  @Override
  public float getOxygenDelta(EnclosedSpaceAspect enclosedSpaceAspect, float deltaTimeSec, float currentOxygenLevel, float maxOxygenLevel) {
    // A zero maximum is replaced by one so the ratio stays finite. For example, a level of 30 with
    // a max of 100 gives 0.3, which lies in the default 0 to 1 range. The result is then
    // FIELD_OxygenOutput times deltaTimeSec, so 1 × 0.5 = 0.5 for half a second.
    float percentage = currentOxygenLevel / (maxOxygenLevel == 0 ? 1 : maxOxygenLevel);
    if (percentage < FIELD_MinOxygenPercentage.get()) return 0;
    if (percentage > FIELD_MaxOxygenPercentage.get()) return 0;
    return FIELD_OxygenOutput.get() * deltaTimeSec;
  }

  @Override
  protected void subscribeStaticEventHandlers() {
    super.subscribeStaticEventHandlers();
    subscribeStatic(UPCoreAspect.EVENTTYPE_CollectInfoMap, this::collectInfo);
  }

  private void collectInfo(InspectionInfoCollector map) {
    UPAspectReference<EnclosedSpaceAspect> hubRef = getHubReference();
    // The warning is shown only while the hub is simulated. It compares the hub's own
    // concentration, not a level passed in, and a minimum of 0.25 is printed as 25%.
    if (isSimulating(hubRef)) {
      float concentration = inReturningReadOnlyContext(hubRef, hub -> hub.FIELD_SelfConcentration.get());
      if (concentration < FIELD_MinOxygenPercentage.get()) {
        map.addInfoString("Status", "Cabin pressure is too low (below " + Math.round(FIELD_MinOxygenPercentage.get() * 100.0f) + "%) to operate.\nRelease some oxygen while inside the ship/base first.", Color.RED);
      }
    }
  }
}
