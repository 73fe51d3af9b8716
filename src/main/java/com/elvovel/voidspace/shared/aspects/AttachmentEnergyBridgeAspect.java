/*
 * Keeps the energy networks on both sides of an attachment up to date by firing recalculate events
 * for them. When the attachment completes, it asks the event generator for one recalculate event
 * per side and fires both, but only if both sides carry an energy hub that is being simulated.
 * Before the attachment is destroyed, it fires one event for each side object that is being
 * simulated. The sides come from the attachment base aspect on the same object, which this aspect
 * declares as a requirement.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.networking.framework.aspects.AttachmentBaseAspect;
import com.elvovel.networking.framework.services.EventGeneratorProvider;
import com.elvovel.networking.framework.types.AspectRequirement;
import com.elvovel.networking.framework.types.DestructionCause;
import com.elvovel.networking.framework.types.DirectLinkReference;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.voidspace.shared.systems.events.EnergyNetworkUpdateEvent;
import com.elvovel.voidspace.shared.systems.events.EnergyNetworkUpdateEventGenerator;

public final class AttachmentEnergyBridgeAspect extends UPAspect<AttachmentEnergyBridgeAspect> {

  /**
   * Declares that the object must also carry the attachment base aspect, which supplies the two
   * sides read on destruction.
   */
  private final AspectRequirement<AttachmentBaseAspect> REQ_AttachmentBaseAspect = new AspectRequirement<>(this, AttachmentBaseAspect.class);
  private final EventGeneratorProvider<EnergyNetworkUpdateEventGenerator> EVGEN_NetworkUpdate = new EventGeneratorProvider<>(this, EnergyNetworkUpdateEventGenerator.class);

  public AttachmentEnergyBridgeAspect(Simulator simulator) {
    super(simulator);
  }

  @Override
  public void onBeforeDestruction(DestructionCause cause) {
    super.onBeforeDestruction(cause);

    AttachmentBaseAspect<?> attachmentBaseAspect = getAspect(REQ_AttachmentBaseAspect);

    // Each side is checked on its own, so when the attachment is destroyed and its other end is no
    // longer simulated, the remaining side's network is still refreshed.
    if (isSimulating(attachmentBaseAspect.getSideA())) {
      EnergyNetworkUpdateEvent event = EVGEN_NetworkUpdate.get().newRecalculateEvent(attachmentBaseAspect.getSideA().getObjectReference());
      fireSystemEvent(event);
    }

    if (isSimulating(attachmentBaseAspect.getSideB())) {
      EnergyNetworkUpdateEvent event = EVGEN_NetworkUpdate.get().newRecalculateEvent(attachmentBaseAspect.getSideB().getObjectReference());
      fireSystemEvent(event);
    }
  }

  @Override
  protected void subscribeStaticEventHandlers() {
    super.subscribeStaticEventHandlers();
    subscribeStatic(AttachmentBaseAspect.EVENTTYPE_AttachedSuccessfully, this::onAttached);
  }

  private void onAttached(DirectLinkReference sideA, DirectLinkReference sideB) {
    UPAspectReference<EnergyHubAspect> hubSideA = getAspect(sideA.getAspectReference(), EnergyHubAspect.class);
    UPAspectReference<EnergyHubAspect> hubSideB = getAspect(sideB.getAspectReference(), EnergyHubAspect.class);
    // Both hubs must be simulated before either event is fired, so linking to an object that has
    // no energy hub, or that is outside the simulation, fires nothing at all.
    if ((isSimulating(hubSideA)) && (isSimulating(hubSideB))) {
      EnergyNetworkUpdateEvent eventA = EVGEN_NetworkUpdate.get().newRecalculateEvent(hubSideA.getObjectReference());
      EnergyNetworkUpdateEvent eventB = EVGEN_NetworkUpdate.get().newRecalculateEvent(hubSideB.getObjectReference());

      fireSystemEvent(eventA);
      fireSystemEvent(eventB);
      return;
    }

  }
}
