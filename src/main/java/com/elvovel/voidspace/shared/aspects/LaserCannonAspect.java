/*
 * Runs a continuous laser weapon that draws energy every tick from a required energy storage and
 * moves a beam object between two states. While idle, the beam sits on the child link
 * LINK_LaserBeam. Firing moves it to the direct link and welds it to the cannon's top parent
 * object. Running short of energy or stopping reverses this. A cooldown flag, set on slot changes
 * and on an energy shortfall, blocks firing until the storage recharges to a load threshold. On
 * the first startFiring after each slot change, the cannon snaps its position and rotation to a
 * mount marker.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.aspects.AttachmentBaseAspect;
import com.elvovel.networking.framework.aspects.SlotAspect;
import com.elvovel.networking.framework.types.AspectRequirement;
import com.elvovel.networking.framework.types.ChildLinkReference;
import com.elvovel.networking.framework.types.DestructionCause;
import com.elvovel.networking.framework.types.DirectLinkReference;
import com.elvovel.networking.framework.types.FrameworkDestructionCauses;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.SingleChildLink;
import com.elvovel.networking.framework.types.SingleDirectLink;
import com.elvovel.networking.framework.types.StaticEventHandler1Args;
import com.elvovel.networking.framework.types.StaticEventHandler2Args;
import com.elvovel.networking.framework.types.UPCoreAspect;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.SoundConfiguration;
import com.elvovel.voidspace.shared.constructs.DirectAttachmentConstruct;

/**
 * Provides the ability for an object to shoot lasers
 */
public class LaserCannonAspect<T extends LaserCannonAspect<T>> extends WeaponAspect<T> {

    public LaserCannonAspect(Simulator simulator) {
        super(simulator);
    }

    // Server-Only Fields
    private final SimpleField<Float> FIELD_LoadToFire = new SimpleField<>(this, Float.class, 10f, FieldValidators.greaterThanZero());
    /**
     * Energy per second while firing; fireInternal scales it down to one tick.
     */
    private final SimpleField<Float> FIELD_EnergyConsumptionRate = new SimpleField<>(this, Float.class, 5f, FieldValidators.greaterThanZero());
    /**
     * True while the cannon must wait for a recharge; only canFire clears it, once the load
     * reaches FIELD_LoadToFire.
     */
    private final SimpleField<Boolean> FIELD_CooldownPeriod = new SimpleField<>(this, Boolean.class, false, FieldValidators.notNull(Boolean.class));
    /**
     * Holds the beam while it is active; it is not disconnected on deactivation, so later
     * activations skip re-linking.
     */
    private final SingleDirectLink<LaserCannonAspect, LaserBeamAspect> LINK_LaserBeamDirect = new SingleDirectLink<>(this);
    /**
     * Makes setPositionToMarker do its marker lookup only once per slot connection.
     */
    private final SimpleField<Boolean> FIELD_PositionIsSetToMarker = new SimpleField<Boolean>(this, Boolean.class, false, FieldValidators.notNull());
    // Required Fields
    private final SimpleField<SoundConfiguration> FIELD_SoundFireWeapon = new SimpleField<>(this, SoundConfiguration.class, null);
    // Links
    private final SingleChildLink<LaserCannonAspect, UPPhysicalCoreAspect> LINK_LaserBeam = new SingleChildLink<>(this);
    // Requirements
    private final AspectRequirement<IndependentEnergyStorageAspect> REQ_EnergyStorage = new AspectRequirement<>(this, IndependentEnergyStorageAspect.class);
    // Event Handlers
    private final StaticEventHandler1Args<ChildLinkReference> HANDLER_ConnectedInSlot =
            new StaticEventHandler1Args<ChildLinkReference>(this) {
                @Override
                public void call(ChildLinkReference link) {
                    // A slot change forces a recharge, and the next startFiring re-reads the
                    // marker for the new slot.
                    FIELD_CooldownPeriod.set(true);
                    FIELD_PositionIsSetToMarker.set(false);
                }
            };
    private final StaticEventHandler1Args<ChildLinkReference> HANDLER_DisconnectedFromSlot =
            new StaticEventHandler1Args<ChildLinkReference>(this) {
                @Override
                public void call(ChildLinkReference link) {
                    FIELD_CooldownPeriod.set(true);
                    FIELD_PositionIsSetToMarker.set(false);
                }
            };
    private final StaticEventHandler2Args<UPObjectReference, DestructionCause> HANDLER_BeforeDestruction =
            new StaticEventHandler2Args<UPObjectReference, DestructionCause>(this) {
                @Override
                public void call(UPObjectReference destroyedObjectRef, DestructionCause cause) {
                    // Only a beam that has been activated at least once is on the direct link;
                    // otherwise there is nothing to remove.
                    UPObjectReference laserBeamObjRef = LINK_LaserBeamDirect.getTargetObjectRef();
                    if (laserBeamObjRef == null) {
                        return;
                    }
                    // A beam back on the child link is left alone; only the active, welded state
                    // is destroyed here.
                    if (LINK_LaserBeam.isConnected()) {
                        return;
                    }

                    LaserCannonAspect.this.destroy(laserBeamObjRef, FrameworkDestructionCauses.ATTACHMENT_BROKEN);
                }
            };

    @Override
    public void readWeaponUsageData(WeaponUsageData outUsageData) {
        outUsageData.halfFacingAngle = FIELD_HalfFacingAngle.get();

        // Range comes from the beam's max length while it sits on the child link; when that link
        // is empty, as during firing, 0.01 is reported.
        UPObjectReference beam = LINK_LaserBeam.getTargetObjectRef();
        if (beam != null) {
            inReadOnlyContext(beam, targetBeam -> {
                outUsageData.maximumRange = targetBeam.getAspect(LaserBeamAspect.class).getMaxLength();
            });
        } else {
            outUsageData.maximumRange = 0.01f;
        }

        outUsageData.minimumRange = 0;
        // A beam hit is treated as instantaneous.
        outUsageData.speed = Float.MAX_VALUE;
    }

    @Override
    protected void subscribeStaticEventHandlers() {
        super.subscribeStaticEventHandlers();

        subscribeStatic(SlotAspect.EVENTTYPE_ConnectedInSlot, HANDLER_ConnectedInSlot);
        subscribeStatic(SlotAspect.EVENTTYPE_DisconnectedFromSlot, HANDLER_DisconnectedFromSlot);
        subscribeStatic(UPCoreAspect.EVENTTYPE_OnBeforeDestruction, HANDLER_BeforeDestruction);
    }

    @Override
    public void startFiring(UPObjectReference target) {
        // Repositioning comes first so that the beam later welds at the marker location.
        setPositionToMarker();

        SERVICE_Sound.get().playSoundEffect(getObjectReference(), FIELD_SoundFireWeapon,
                getCoreAspect().getLocation());
    }

    /**
     * Creates a new weld attachment at the cannon's location, joins the cannon's top parent object
     * to the beam with it, then activates the beam; activateLaserBeam calls this once per
     * activation.
     */
    protected void setupBeam(UPObjectReference laserBeamObjRef) {
        UPPhysicalCoreAspect physical = getCoreAspect();

        UPObjectReference attachment = createObject(new DirectAttachmentConstruct(physical.getLocation()));

        try (WeldAttachmentAspect<?> attachmentAsp = enterContext(getAspect(attachment, WeldAttachmentAspect.class))) {
            inContext(laserBeamObjRef, (laserBeamObj) -> {

                LaserBeamAspect<?> laserBeam = laserBeamObj.getAspectForSuperclass(LaserBeamAspect.class);
                // Objects without a LaserBeamAspect subclass are not configured or activated.
                if (laserBeam == null) {
                    return;
                }
                laserBeam.setOwner(getObjectReference());

                // The weld goes to the topmost parent, not the cannon, so side A gets the cannon's
                // offset from its parent when it has one.
                UPObjectReference objectRef = physical.getTopParentObject();
                if (physical.hasParent()) {
                    attachmentAsp.FIELD_AttachmentLocationSideA.set(physical.getRelativeLocation());
                }
                attachmentAsp.connect(objectRef, laserBeamObjRef);
                laserBeam.activate();
            });
        }
    }

    protected void setPositionToMarker() {

        if (FIELD_PositionIsSetToMarker.get()) {
            return;
        }
        // An unmounted cannon has no marker and keeps its location.
        if (!getCoreAspect().hasParent()) {
            return;
        }

        // The flag is set only inside this callback, so if findConnection never calls back, the
        // lookup is retried on the next startFiring.
        findConnection((spriteType, marker) -> {

            UPPhysicalCoreAspect physical = getCoreAspect();

            // The marker is centred on the sprite and y is flipped: a 64x32 sprite with marker
            // (40, 10) gives (40 - 32, -10 + 16) = (8, 6).
            physical.setLocation(new UPVector(
                    marker.x - ((float) spriteType.getWidth()) / 2f,
                    -marker.y + ((float) spriteType.getHeight()) / 2f
            ));
            physical.setRotation(marker.getRotation());

            FIELD_PositionIsSetToMarker.set(true);

        });

    }

    /**
     * Has a side effect: reaching the threshold ends cooldown, so the following ticks fire without
     * checking the load.
     */
    @Override
    public boolean canFire(UPObjectReference target) {
        try (IndependentEnergyStorageAspect storage = REQ_EnergyStorage.enterTargetContext()) {
            if (!FIELD_CooldownPeriod.get()) {
                return true;
            }

            // With LoadToFire 10, a load of 7 refuses and cooldown stays; a load of 10 clears it
            // and fires.
            if (storage.getCurrentLoad() < FIELD_LoadToFire.get()) {
                // Too soon to fire again; we still need to let the cannon cool down
                return false;
            }

            // Enough charge has been reached; end the cooldown period
            FIELD_CooldownPeriod.set(false);
            return true;
        }
    }

    @Override
    protected void fireInternal(UPObjectReference target) {

        try (IndependentEnergyStorageAspect storage = REQ_EnergyStorage.enterTargetContext()) {

            // Per-tick draw: with rate 5 and a tick of 0.05 seconds, 0.25 energy is requested.
            float requestedEnergy = FIELD_EnergyConsumptionRate.get() * FrameworkSettings.secondsPerTick;
            float drawnEnergy = storage.drawEnergy(requestedEnergy, true);

            // On a short draw, cooldown starts and the beam drops, so canFire refuses until the
            // storage recharges.
            if (drawnEnergy < requestedEnergy) {

                FIELD_CooldownPeriod.set(true);

                // No more power, deactivate the laser beam
                deactivateLaserBeam();

            } else {

                // Runs every tick with enough energy; after the first call the child link is
                // empty, so activateLaserBeam returns at once.
                activateLaserBeam();

            }
        }

        // Wear accrues on every firing tick, including ticks where the beam was just switched off
        // for lack of energy.
        SERVICE_Damage.get().wearAndTearContinuouslyOn(getOwner(), getObjectReference());

    }

    @Override
    public void stopFiring(UPObjectReference target) {
        deactivateLaserBeam();
        // Updates the fire sound with "stop" rather than starting a new effect.
        SERVICE_Sound.get().updateSound(getObjectReference(), FIELD_SoundFireWeapon, "stop",
                getCoreAspect().getLocation());
    }

    /**
     * Moves the beam from the idle state to the active state; it does nothing unless the beam is
     * on the child link.
     */
    private void activateLaserBeam() {

        if (!LINK_LaserBeam.isConnected()) {
            return;
        }

        UPObjectReference laserBeamObjRef = LINK_LaserBeam.getTargetObjectRef();
        if (laserBeamObjRef == null) {
            return;
        }

        // Leaving the child link marks the beam as active; deactivateLaserBeam relies on this to
        // decide whether there is work to do.
        LINK_LaserBeam.disconnect();

        // Link the beam directly to this cannon
        if (!LINK_LaserBeamDirect.isConnected()) {
            // The direct link is formed from the beam's own LINK_Cannon reference, read in a
            // read-only context.
            DirectLinkReference<LaserBeamAspect> linkReference = inReturningReadOnlyContext(laserBeamObjRef, laserBeamObj -> {

                LaserBeamAspect laserBeamAspect = laserBeamObj.getAspectForSuperclass(LaserBeamAspect.class);
                return laserBeamAspect.LINK_Cannon.getReference();

            });
            LINK_LaserBeamDirect.connect(linkReference);
        }

        this.setupBeam(laserBeamObjRef);

    }

    /**
     * Returns the beam to the idle state: it breaks every weld on the beam, puts it back on the
     * child link and deactivates it.
     */
    private void deactivateLaserBeam() {

        // Child link connected means the beam is already idle.
        if (LINK_LaserBeam.isConnected()) {
            return;
        }

        if (!LINK_LaserBeamDirect.isConnected()) {
            return;
        }

        inContext(LINK_LaserBeamDirect.getTargetObjectRef(), (laserBeamObj) -> {
            UPPhysicalCoreAspect laserPhysical = laserBeamObj.getAspect(UPPhysicalCoreAspect.class);

            // Each attachment on the beam is cast to WeldAttachmentAspect and disconnected before
            // the beam is reparented.
            for (DirectLinkReference<AttachmentBaseAspect> linkReference : laserPhysical.LINK_Attachments.getTargets()) {
                inContext(linkReference.getAspectReference(), (attachment) ->
                        ((WeldAttachmentAspect) attachment).disconnect());
            }
            // Reattaches the beam as a child through its own parent link reference, which also
            // makes readWeaponUsageData report its length again.
            LINK_LaserBeam.connect(laserPhysical.getParentLinkReference());

            LaserBeamAspect laserBeam = laserBeamObj.getAspect(LaserBeamAspect.class);
            laserBeam.deactivate();
        });
    }

}
