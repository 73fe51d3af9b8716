/*
 * Runs a wormhole that, once activated, waits out a start delay, ejects a list of stored objects
 * with randomized velocity and spin, and then destroys itself after its closing phase.
 * Construction starts the running `EVENTTYPE_Execute` event, whose handler runs every update,
 * while the `EVENTTYPE_StartExecution` handler only sets the animation-active flag. The first
 * update that sees the flag active records the start tick and sends nearby infected ships away.
 * Every later phase check measures elapsed ticks from that recorded start tick against the
 * cumulative phase ends from the getters.
 */
package com.elvovel.voidspace.shared.aspects;

import com.badlogic.gdx.math.Vector2;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.util.RandomUtils;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.networking.framework.ColliderType;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.services.ColliderTypeService;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.GraphicComponentDefinition;
import com.elvovel.networking.framework.types.ListField;
import com.elvovel.networking.framework.types.NetworkEventType0Args;
import com.elvovel.networking.framework.types.RunningEventType0Args;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.StaticEventHandler0Args;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.SoundConfiguration;
import com.elvovel.voidspace.shared.VoidspaceDestructionCauses;
import com.elvovel.voidspace.shared.aspects.ai.AICommand;
import com.elvovel.voidspace.shared.aspects.ai.AICommandType;
import com.elvovel.voidspace.shared.aspects.ai.AIReactionConfig;
import com.elvovel.voidspace.shared.services.SoundEffectService;
import com.elvovel.voidspace.shared.services.VoidspacePermissionService;

import java.util.ArrayList;
import java.util.Random;

public class WormholeAspect extends UPAspect<WormholeAspect> {

    public static final NetworkEventType0Args EVENTTYPE_StartExecution = new NetworkEventType0Args();
    /**
     * Built on the start-execution network event type; this is the event started in
     * `onConstruction` and handled every update by `HANDLER_OnExecution`.
     */
    public static final RunningEventType0Args EVENTTYPE_Execute = new RunningEventType0Args(EVENTTYPE_StartExecution, null);

    final SimpleField<String> FIELD_AnimatedSpriteType = new SimpleField<>(this, String.class, "Wormhole", FieldValidators.notEmpty());
    final ListField<UPObjectReference> FIELD_ObjectToSpawn = new ListField<>(this, UPObjectReference.class);

    /**
     * The four phase lengths are truncated to whole ticks and added up in order by the getters
     * below. If `ticksPerSecond` were 30, the defaults would give 180, 5, 195 and 5 ticks.
     */
    final SimpleField<Integer> FIELD_StartDelayTicks = new SimpleField<>(this, Integer.class, (int) (FrameworkSettings.ticksPerSecond * 6.000f)); //length of frames before changing to open state
    final SimpleField<Integer> FIELD_OpenTimeTicks = new SimpleField<>(this, Integer.class, (int) (FrameworkSettings.ticksPerSecond * 0.180)); //length of frames of open state
    final SimpleField<Integer> FIELD_StaticTimeTicks = new SimpleField<>(this, Integer.class, (int) (FrameworkSettings.ticksPerSecond * 6.500f)); //length of frames static state
    final SimpleField<Integer> FIELD_CloseTimeTicks = new SimpleField<>(this, Integer.class, (int) (FrameworkSettings.ticksPerSecond * 0.180)); //length of frames closing state

    final SimpleField<Float> FIELD_StartVelocity = new SimpleField<>(this, Float.class, 300f);
    final SimpleField<Float> FIELD_StartVelocityDirectionVariance = new SimpleField<>(this, Float.class, 10f, FieldValidators.greaterOrEqualToZero());
    final SimpleField<Float> FIELD_StartVelocityStrengthVariance = new SimpleField<>(this, Float.class, .3f, FieldValidators.greaterOrEqualToZero());
    final SimpleField<Float> FIELD_StartAngularVelocity = new SimpleField<>(this, Float.class, 0f);
    final SimpleField<Float> FIELD_StartAngularVelocityVariance = new SimpleField<>(this, Float.class, 120f, FieldValidators.greaterOrEqualToZero());

    final SimpleField<Float> FIELD_AnimationSpeed = new SimpleField<>(this, Float.class, 3.0f);
    /**
     * Null until the first update that finds the animation active; all phase timing is measured
     * from this tick.
     */
    final SimpleField<Long> FIELD_StartTick = new SimpleField<>(this, Long.class);
    final SimpleField<Boolean> FIELD_AnimationActive = new SimpleField<>(this, Boolean.class, false, FieldValidators.notNull(Boolean.class));
    /**
     * Set before the spawn loop runs, so contents are jettisoned at most once, even though the
     * handler keeps running through the static and closing phases.
     */
    final SimpleField<Boolean> FIELD_HasJettisonedContents = new SimpleField<>(this, Boolean.class, false, FieldValidators.notNull());
    final SimpleField<Float> FIELD_MaxScaleFactor = new SimpleField<>(this, Float.class, 10f);
    final SimpleField<Float> FIELD_DefaultScaleFactor = new SimpleField<>(this, Float.class, 2.5f);
    final SimpleField<Float> FIELD_MinScaleFactor = new SimpleField<>(this, Float.class, 0f);

    final SimpleField<SoundConfiguration> FIELD_SoundWormholeOpen = new SimpleField<>(this, SoundConfiguration.class, null);
    final SimpleField<SoundConfiguration> FIELD_SoundWormholeClose = new SimpleField<>(this, SoundConfiguration.class, null);

    final ServiceProvider<SoundEffectService> SERVICE_Sound = ServiceProvider.forAspect(this, SoundEffectService.class);
    final ServiceProvider<ColliderTypeService> SERVICE_ColliderType = ServiceProvider.forAspect(this, ColliderTypeService.class);
    final ServiceProvider<VoidspacePermissionService> SERVICE_Permission = ServiceProvider.forAspect(this, VoidspacePermissionService.class);

    public final GraphicComponentDefinition<WormholeGraphicsComponent> GRAPHIC_Sprite = new GraphicComponentDefinition<>(this, WormholeGraphicsComponent.class);

    public WormholeAspect(Simulator simulator) {
        super(simulator);
    }

    /**
     * Only flips the active flag; the start tick is recorded later, by the execution handler.
     */
    private final StaticEventHandler0Args HANDLER_OnStartExecution = new StaticEventHandler0Args(this) {
        @Override
        public void call() {
            FIELD_AnimationActive.set(true);
        }
    };

    /**
     * This handler will be called every update time during execution.
     */
    private final StaticEventHandler0Args HANDLER_OnExecution =  new StaticEventHandler0Args(this) {
        @Override
        public void call() {
            // Runs once, because the start tick stays set afterwards, so infected ships are scared
            // away only at activation.
            if (isActive() && getStartTick() == null) {
                FIELD_StartTick.set(getUniverseTick());

                scareInfected();
            }

            long tick = getUniverseTick() - getStartTick();

            // With the example ticks above (phase ends 180, 185, 380, 385), elapsed ticks 185
            // through 385 reach the jettison branch once, and elapsed tick 386 plays the close
            // sound and destroys the wormhole. This check comes first, so a wormhole past its
            // close end is destroyed even if it never jettisoned.
            if (tick > getCloseTimeEndTick()) {
                SERVICE_Sound.get().playSoundEffect(getObjectReference(), FIELD_SoundWormholeClose, getAspectDirect(UPPhysicalCoreAspect.class).getLocation());
                destroySelf(VoidspaceDestructionCauses.TIMED_DESTRUCTION);
            } else if (tick >= getOpenTimeEndTick() && !FIELD_HasJettisonedContents.get()) {
                float startSpeed = FIELD_StartVelocity.get();
                // Base launch vector pointing along +y, rotated below by the wormhole's rotation
                // so objects leave in the direction the wormhole faces.
                UPVector startVelocity = new UPVector(0, startSpeed);
                float startAngularVelocity = FIELD_StartAngularVelocity.get();


                float startVelocityDirectionVariance = FIELD_StartVelocityDirectionVariance.get();
                float startVelocityStrengthVariance = FIELD_StartVelocityStrengthVariance.get();
                float startAngularVelocityVariance = FIELD_StartAngularVelocityVariance.get();
                Random random = getNewRandomGenerator();

                FIELD_HasJettisonedContents.set(true);

                // A pooled vector is reused for every spawned object, and the `finally` returns it
                // to the pool even if an object update throws.
                Vector2 velocity = pools().obtain(Vector2.class);

                try {
                    for (UPObjectReference objectRef : FIELD_ObjectToSpawn.get()) {
                        inContext(objectRef, (UPObject target) -> {
                            SpriteAspect spriteAspect = target.getAspect(SpriteAspect.class);
                            if(spriteAspect != null) {
                                spriteAspect.setVisible(true);
                            }

                            UPPhysicalCoreAspect targetPhysical = target.getAspect(UPPhysicalCoreAspect.class);
                            // Reset from the base vector for each object, because the rotation and
                            // scaling below change it in place.
                            UPUtils.setVector2(velocity, startVelocity);
                            float directionVariance = RandomUtils.random(random, -startVelocityDirectionVariance, startVelocityDirectionVariance);
                            // The direction is jittered by up to ± the variance in degrees
                            // (default ±10) on top of the wormhole's rotation.
                            velocity.rotateDeg(getCoreAspect().getRotation() + directionVariance);

                            float strengthVariance = RandomUtils.random(random, -startVelocityStrengthVariance, startVelocityStrengthVariance);
                            // Strength is scaled by 1 plus a value within ± the strength variance,
                            // so with defaults the speed of 300 lands between 210 and 390.
                            velocity.scl(1 + strengthVariance);

                            targetPhysical.setVelocity(UPUtils.toUPVector(velocity));


                            // Picks a random sign and then a magnitude from 0 up to the variance,
                            // so with defaults the spin is within ±120 around the base angular
                            // velocity of 0.
                            float angularVelocityDirection = random.nextBoolean() ? 1.0f : -1.0f;
                            float angularVelocityOffset = RandomUtils.random(random, 0, startAngularVelocityVariance);
                            float angularVelocity = startAngularVelocity + (angularVelocityOffset * angularVelocityDirection);
                            UPPhysicalCoreAspect physical = getObject().getAspect(UPPhysicalCoreAspect.class);


                            // Spawned objects are placed at the wormhole's own location, taken
                            // from this object and not the target, before their spin is set.
                            targetPhysical.setLocation(physical.getLocation());

                            targetPhysical.setAngularVelocity(angularVelocity);
                        });
                    }
                } finally {
                    pools().free(velocity);
                }
            }
        }
    };

    @Override
    protected void subscribeStaticEventHandlers() {
        super.subscribeStaticEventHandlers();

        subscribeStatic(EVENTTYPE_StartExecution, HANDLER_OnStartExecution);
        subscribeStatic(EVENTTYPE_Execute, HANDLER_OnExecution);
    }

    @Override
    protected void onConstruction() {
        super.onConstruction();
        startRunningEvent(getObjectReference(), EVENTTYPE_Execute);
    }

    public Integer getStartDelayEndTick() {
        // Phase ends are tick offsets from the start tick, not absolute universe ticks; this first
        // one equals the start delay itself.
        return FIELD_StartDelayTicks.get();
    }

    public Integer getOpenTimeEndTick() {
        // Each later end adds its phase length to the previous end, so the close end is the sum of
        // all four lengths.
        return getStartDelayEndTick() + FIELD_OpenTimeTicks.get();
    }

    public Integer getStaticTimeEndTick() {
        return getOpenTimeEndTick() + FIELD_StaticTimeTicks.get();
    }

    public Integer getCloseTimeEndTick() {
        return getStaticTimeEndTick() + FIELD_CloseTimeTicks.get();
    }

    public Long getStartTick() {
        return FIELD_StartTick.get();
    }

    public boolean isActive() {
        return FIELD_AnimationActive.get();
    }

    /**
     * Sends each infected ship within 2000 units a MOVE command with one waypoint 10% beyond that
     * radius, along the line from the wormhole through the ship. Uninfected ships get no command.
     */
    private void scareInfected() {
        UPVector location = getCoreAspect().getLocation();
        float range = 2000.f;
        ColliderType colliderType = SERVICE_ColliderType.get().getColliderType("SHIP");

        // One vector is shared by all callbacks; it is reset from each ship's location before use,
        // so nothing carries over between ships.
        Vector2 vec = new Vector2();
        SERVICE_ColliderType.get().iterateObjectsInRadius(location, range, colliderType, (ref) -> {
            this.inContext(ref, (obj) -> {
                if (!SERVICE_Permission.get().isInfected(obj)) {
                    return;
                }

                AICommand command = new AICommand();

                command.type = AICommandType.MOVE;
                command.waypoints  = new ArrayList<>();

                UPUtils.setVector2(vec, obj.getCoreAspect().getLocation());

                // For a wormhole at (100, 0) and a ship at (400, 400), the offset is (300, 400)
                // with length 500; setting the length to 2200 gives (1320, 1760), and adding the
                // location back gives the waypoint (1420, 1760).
                vec.sub(location.x, location.y);

                // A ship exactly on the wormhole has a zero offset with no direction, so it is
                // pushed along +x instead.
                if (vec.isZero())
                    vec.set(1, 0);

                vec.setLength(range * 1.1f);

                vec.add(location.x, location.y);

                command.waypoints.add(UPUtils.toUPVector(vec));
                command.reactionConfig = new AIReactionConfig();

                // The command is delivered as an event to the ship, which leaves handling it to
                // the AI controller event type.
                this.fireEvent(ref, AIControllerAspect.EVENTTYPE_SetCommand, command);
            });
        });
    }
}
