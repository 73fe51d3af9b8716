/*
 * Base for aspects that add or remove oxygen in an enclosed space. Whenever the object's parents
 * change, it searches the parent chain for an object with an enclosed space aspect. It then
 * connects to that hub through its hub link, or disconnects when no such parent is found. Each
 * subclass reports its oxygen change per update through getOxygenDelta.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.StaticEventHandler1Args;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;

import java.util.List;

public abstract class BaseGasAgentAspect<T extends BaseGasAgentAspect<T>> extends NetworkAdapterBaseAspect<T, BaseGasAgentAspect<?>, EnclosedSpaceAspect> {
  public BaseGasAgentAspect(Simulator simulator) {
    super(simulator);
  }

  public float discharge(float maxAmount) {
    return 0.0f;
  }

  @Override
  protected void subscribeStaticEventHandlers() {
    super.subscribeStaticEventHandlers();
    subscribeStatic(UPPhysicalCoreAspect.EVENTTYPE_ParentsChanged, HANDLER_ParentUpdate);
  }

  private final StaticEventHandler1Args<List<UPAspectReference<UPPhysicalCoreAspect>>> HANDLER_ParentUpdate = new StaticEventHandler1Args<List<UPAspectReference<UPPhysicalCoreAspect>>>(this) {
    @Override
    public void call(List<UPAspectReference<UPPhysicalCoreAspect>> arg1) {
      connectToAnyParentHub();
    }
  };

  @Override
  protected Class<EnclosedSpaceAspect> getHubClass() {
    return EnclosedSpaceAspect.class;
  }

  /**
   * A null hub disconnects. Otherwise the hub is asked, inside its own context, to connect this
   * aspect's hub link.
   */
  protected void setHub(UPAspectReference<EnclosedSpaceAspect> aspect) {
    if (aspect == null) {
      disconnectFromHub();
    } else {
      inContext(aspect, hub -> hub.connectAdapter(LINK_Hub.getReference()));
    }
  }

  public void connectToAnyParentHub() {
    // The search starts from this aspect's object and looks for the hub class, so returning a
    // different class from getHubClass changes which parent is found.
    UPObjectReference curObject = EnclosedSpaceAspect.findParentWithAspect(getSimulator(), getObject(), getHubClass());
    if (curObject != null) {
      UPAspectReference<EnclosedSpaceAspect> aspect = getAspect(curObject, getHubClass());
      setHub(aspect);
    } else {
      setHub(null);
    }
  }

  /**
   * Returns the change to add to the space's oxygen over deltaTimeSec. BoundedGasAgentAspect
   * returns a positive output here and BreathingCreatureAspect returns a negative consumption.
   */
  public abstract float getOxygenDelta(EnclosedSpaceAspect enclosedSpaceAspect, float deltaTimeSec, float currentOxygenLevel, float maxOxygenLevel);
}
