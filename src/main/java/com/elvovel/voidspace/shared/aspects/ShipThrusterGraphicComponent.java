/*
 * Draws engine thruster flames on a ship's sprite and keeps them in step with the engine's thrust,
 * heat and sound. updateSprite picks the host object, which is the parent when this object sits in
 * an engine slot and this object when it has no parent. It reads the vector markers on the host
 * sprite, and every label matching the thrust pattern gets its own flame sprite, filed under its
 * thrust direction in directionThrusters. That map is the shared state that updateLocation
 * (placement), updatePower (stretch, particles and sound), updateGimbal and checkOverheat all
 * walk. initialize must run first because it sets the engine, services and sound state, and
 * updateSprite then clears and rebuilds the flames before it subscribes updatePower and calls it.
 */
package com.elvovel.voidspace.shared.aspects;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.math.UPMath;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.util.Log;
import com.elvovel.html5engine.client.framework.BlendingMode;
import com.elvovel.html5engine.client.framework.H5EAnimatedSpriteType;
import com.elvovel.html5engine.client.framework.H5EAnimatedSpriteTypeFrame;
import com.elvovel.html5engine.client.framework.H5ESprite;
import com.elvovel.html5engine.client.framework.H5ESpriteType;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.html5engine.shared.abstractFramework.Marker;
import com.elvovel.html5engine.shared.abstractFramework.MarkerVector;
import com.elvovel.html5engine.shared.abstractFramework.Sprite;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.json.shared.parser.JSONParserFactory;
import com.elvovel.json.shared.parser.ParseException;
import com.elvovel.networking.client.framework.particles.AnimatedSpriteParticleConfiguration;
import com.elvovel.networking.client.framework.particles.H5EParticleEmitterAnimatedSpriteBehaviour;
import com.elvovel.networking.client.framework.particles.ParticleEmitterService;
import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.aspects.SpriteGraphicComponent;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.ChildLinkReference;
import com.elvovel.networking.framework.types.UPAspectGraphicComponent;
import com.elvovel.networking.framework.types.UPCoreAspect;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.client.effects.ParticleEmitterDefaults;
import com.elvovel.voidspace.shared.SoundConfiguration;
import com.elvovel.voidspace.shared.services.SoundEffectService;
import com.elvovel.voidspace.shared.services.effects.SoundCommand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShipThrusterGraphicComponent extends UPAspectGraphicComponent<ShipThrusterAnimationAspect> {
    /**
     * Matches labels such as "thrustAccelerate" or "thrustTurnLeft[-2]". Group 1 is the direction
     * name and the optional group 2 is a signed draw-level offset, so "thrustStrafeLeft[+3]" gives
     * "StrafeLeft" and "+3".
     */
    private static final Pattern markerTypePattern = Pattern.compile("^thrust(Accelerate|Decelerate|TurnRight|TurnLeft|StrafeRight|StrafeLeft)(?:\\[([+-]?[0-9]+)])?$");
    /**
     * Frame index given to flames built from the ship sprite type's own markers. updateLocation
     * compares it with the ship's current frame to decide whether those flames show.
     */
    private static final int PRIMARY_SPRITE_TYPE_INDEX = -1;
    /**
     * Maps an engine direction constant to the flames created for it. It is rebuilt by
     * updateSprite, and the lists are created lazily in addThruster.
     */
    private final Map<Integer, List<Thruster>> directionThrusters = new HashMap<>();
    /**
     * Holds the unscaled particle values read back from an emitter in addThruster. Each new flame
     * overwrites the same keys, so the map holds the values of the last emitter created, and
     * updateThrusterEmitter scales every emitter from them.
     */
    private final Map<String, Float> particleConfigMap = new HashMap<>();
    /**
     * For each sound-config index, counts how many thrust directions currently using that same
     * config object are active. handleSound sends a stop only when an entry falls back to zero.
     */
    private final int[] soundTracker = new int[]{0, 0, 0, 0, 0, 0};
    /**
     * These method references are held in fields so that every subscribe call for a handler passes
     * the same object.
     */
    private final Callable0Args updatePowerCallable = this::updatePower;
    private final Callable0Args updateSpriteCallable = this::updateSprite;
    private final Callable0Args checkOverheatCallable = this::checkOverheat;
    private final Callable0Args onSlotChangedCallable = this::onSlotChanged;
    private final Callable0Args updateLocationCallable = this::updateLocation;
    private EngineAspect<?> engine;
    private ServiceProvider<ParticleEmitterService> SERVICE_ParticleEmitter;
    private H5ESpriteType thrusterSpriteType;
    private H5ESprite shipSprite;
    /**
     * When true, updateSprite returns at once, so no flames are ever created.
     */
    private boolean spriteTypeIsUnset;
    private boolean isAnimated;
    /**
     * Stays true unless some animation frame uses a different sprite type that has its own
     * markers. In that case flames are tied to individual frames.
     */
    private boolean onlyUsePrimaryMarkers;
    /**
     * Last thrust acted on per direction, first taken from the engine's thrust map.
     * adjustSoundFactor writes it, and handleSound reads it before that write happens in the same
     * updatePower pass.
     */
    private Map<Integer, Float> lastCurrentThrusts;
    private List<SoundConfiguration> soundConfigs;
    private ServiceProvider<SoundEffectService> SERVICE_Sound;

    @Override
    protected void initialize(ShipThrusterAnimationAspect aspect) {
        // engine must be set first, because the sound service, thrust map and sound list below are
        // all read from it.
        this.engine = getAspect(aspect.REQ_Engine);
        this.spriteTypeIsUnset = aspect.FIELD_SpriteType.get().equals(UPCoreAspect.UNKNOWN_SPRITE_TYPE_REF);
        this.thrusterSpriteType = getSpriteType(aspect.FIELD_SpriteType.get());
        this.SERVICE_ParticleEmitter = ServiceProvider.forAspect(aspect, ParticleEmitterService.class);
        this.SERVICE_Sound = ServiceProvider.forAspect(this.engine, SoundEffectService.class);
        this.lastCurrentThrusts = this.engine.getThrustMap();
        this.soundConfigs = engine.getSoundList();

        // A change of parent can change the host object, for example moving into or out of an
        // engine slot, so the flames are rebuilt.
        this.subscribe(getCoreAspect().MONITOR_ParentList, this.updateSpriteCallable);
        subscribe(engine.MONITOR_SlotToggle, onSlotChangedCallable);

        // Builds the flames now instead of waiting for the first parent or slot event.
        updateSprite();
    }

    /**
     * Plays the engine idle sound when the engine is connected and installed, and stops all of its
     * sounds when it is disconnected. A connected engine that is not installed gets neither.
     */
    private void onSlotChanged() {
        if (engine.isConnectedInSlot()) {
            if (engine.checkInstalled()) {
                SERVICE_Sound.get().playSoundEffect(engine.getObjectReference(), engine.getSoundEngineIdle(), getCoreAspect().getLocation());
            }
        } else {
            SERVICE_Sound.get().stopAllSound(this.engine.getObjectReference(), getCoreAspect().getLocation());
        }
    }

    /**
     * With shipSprite null, update() returns false, so no placement or power work runs until a
     * host sprite is found again.
     */
    private void clear() {
        clearThrusters();
        this.shipSprite = null;
    }

    /**
     * Removes every flame sprite from the layer before the map is emptied, so no orphaned sprites
     * stay drawn.
     */
    private void clearThrusters() {
        for (List<Thruster> thrusters : directionThrusters.values()) {
            for (Thruster thruster : thrusters) {
                thruster.sprite.remove();
            }
        }
        directionThrusters.clear();
    }

    private void updateSprite() {
        if (spriteTypeIsUnset)
            return;
        // A parent that is not an engine slot leaves this null, so the object gets no host.
        UPObjectReference primaryObjectRef = null;
        UPPhysicalCoreAspect physical = getCoreAspect();
        ChildLinkReference<?> parentLink = physical.getParentLink();
        if (parentLink != null) {
            boolean isInEngineSlot = UPUtils.isSubclassOf(parentLink.getAspectReference().getAspectClass(), EngineSlotAspect.class);
            if (isInEngineSlot) {
                primaryObjectRef = parentLink.getAspectReference().getObjectReference();
            }
        } else {
            primaryObjectRef = physical.getObjectReference();
        }

        // Clearing before any early return below means stale flames from an earlier host never
        // stay on screen.
        clear();
        // No flames appear when the host is not simulated, or when the host is itself attached to
        // another object.
        if (!isSimulating(primaryObjectRef) || inReturningReadOnlyContext(primaryObjectRef, primaryObject -> primaryObject.getCoreAspect().hasParent())) {
            stopSounds();
            return;
        }
        // If the host has no sprite aspect, the method stops here and the flames stay cleared.
        if (getAspect(primaryObjectRef, SpriteAspect.class) == null) {
            return;
        }
        try (SpriteAspect parentSprite = enterReadOnlyContext(getAspect(primaryObjectRef, SpriteAspect.class))) {
            SpriteGraphicComponent component = getComponent(parentSprite.GRAPHIC_Sprite);
            if (component == null) {
                // The host's sprite component does not exist yet, so this rebuild runs again once
                // it is created.
                subscribeOnComponentCreation(parentSprite.GRAPHIC_Sprite, this.updateSpriteCallable);
                return;
            }

            this.shipSprite = component.getSprite();
            subscribe(component.HOOK_SpriteUpdated, updateLocationCallable);
            // The reinitialize and animation hooks call updateSprite again, so this guard keeps
            // repeated rebuilds from stacking subscriptions to those hooks.
            if (!alreadySubscribed(component.HOOK_SpriteReinitialized)) {
                subscribe(component.HOOK_SpriteReinitialized, updateSpriteCallable);
                subscribe(component.HOOK_SpriteAnimationUpdated, updateSpriteCallable);
            }
        }


        // One marker may carry several comma-separated labels, and each one is trimmed and
        // produces its own flame. For example, "thrustAccelerate, thrustTurnLeft[1]" yields an
        // accelerate flame and a left-turn flame on the same marker. Labels that do not match the
        // pattern are ignored.
        for (Marker marker : shipSprite.getSpriteType().getMarkers()) {
            if (!(marker instanceof MarkerVector))
                continue;
            MarkerVector markerVector = (MarkerVector) marker;
            String[] labels = markerVector.getTypeLabel().split(",");
            for (String label : labels) {
                processLabel(markerVector, label.trim(), PRIMARY_SPRITE_TYPE_INDEX, 0, 0);
            }
        }

        H5EAnimatedSpriteType animatedSpriteType = shipSprite.getAnimatedSpriteType();
        isAnimated = animatedSpriteType != null;

        onlyUsePrimaryMarkers = true;
        if (isAnimated) {
            List<H5EAnimatedSpriteTypeFrame> frames = animatedSpriteType.getFrames();
            for (int i = 0; i < frames.size(); i++) {
                H5EAnimatedSpriteTypeFrame frame = frames.get(i);
                // A frame that reuses the primary sprite type, or a type without markers, does not
                // force per-frame flames.
                if (frame.getSpriteType() != shipSprite.getSpriteType() && !frame.getSpriteType().getMarkers().isEmpty()) {
                    onlyUsePrimaryMarkers = false;
                    break;
                }
            }
            if (!onlyUsePrimaryMarkers) {
                // Each frame's flames carry that frame's index and adjusted offsets. The primary
                // flames built above keep index -1, and in this mode they show only when the ship
                // sprite reports frame -1.
                for (int i = 0; i < frames.size(); i++) {
                    H5EAnimatedSpriteTypeFrame frame = frames.get(i);
                    for (Marker marker : frame.getSpriteType().getMarkers()) {
                        if (!(marker instanceof MarkerVector))
                            continue;
                        MarkerVector markerVector = (MarkerVector) marker;
                        String[] labels = markerVector.getTypeLabel().split(",");
                        for (String label : labels) {
                            processLabel(markerVector, label.trim(), i, frame.getAdjustedX(), frame.getAdjustedY());
                        }
                    }
                }
            }
        }

        // Thrust changes drive updatePower from here on, and energy-state changes do too when the
        // engine object has integrated storage.
        subscribeAndCall(engine.MONITOR_CurrentThrust, updatePowerCallable);
        IntegratedEnergyStorageAspect energyStorageAspect = engine.getObject().getAspect(IntegratedEnergyStorageAspect.class);
        if (energyStorageAspect != null) {
            subscribe(energyStorageAspect.MONITOR_EnergyState, updatePowerCallable);
        }
        HeatHubAspect heatHubAspect = engine.getObject().getAspect(HeatHubAspect.class);
        if (heatHubAspect == null) {
            // When the engine object has no heat hub of its own, the hub of the engine's top
            // parent object is used instead.
            heatHubAspect = inReturningReadOnlyContext(engine.getCoreAspectReference(), engineCore -> {
                return inReturningReadOnlyContext(engineCore.getTopParentObject(), topParent -> {
                    return topParent.getAspect(HeatHubAspect.class);
                });
            });
        }
        if (heatHubAspect != null) {
            subscribe(heatHubAspect.MONITOR_HeatState, checkOverheatCallable);
        }

        // Applies the current thrust once the heat and energy subscriptions are in place.
        updatePower();
    }

    /**
     * Returns the new flame sprite, or null when the label does not match. The regex admits only a
     * sign and digits, so the parse fails only on overflow, for example "[99999999999]". That case
     * is logged, and the level offset stays 0.
     */
    private H5ESprite processLabel(MarkerVector markerVector, String label, int frame, int offsetX, int offsetY) {
        Matcher matcher = markerTypePattern.matcher(label);
        if (!matcher.matches()) {
            return null;
        }

        String type = matcher.group(1);
        String levelOffsetStr = matcher.group(2);
        int levelOffset = 0;
        if (levelOffsetStr != null) {
            try {
                levelOffset = Integer.parseInt(levelOffsetStr);
            } catch (NumberFormatException e) {
                logger().error("Error parsing level-offset " + levelOffsetStr, e);
            }
        }

        switch (type) {
            case "Accelerate":
                return addThruster(EngineAspect.DIR_ACCELERATION, markerVector, frame, levelOffset, offsetX, offsetY);
            case "Decelerate":
                return addThruster(EngineAspect.DIR_DECELERATION, markerVector, frame, levelOffset, offsetX, offsetY);
            case "TurnRight":
                return addThruster(EngineAspect.DIR_ROT_RIGHT, markerVector, frame, levelOffset, offsetX, offsetY);
            case "TurnLeft":
                return addThruster(EngineAspect.DIR_ROT_LEFT, markerVector, frame, levelOffset, offsetX, offsetY);
            case "StrafeRight":
                return addThruster(EngineAspect.DIR_STRAFE_RIGHT, markerVector, frame, levelOffset, offsetX, offsetY);
            case "StrafeLeft":
                return addThruster(EngineAspect.DIR_STRAFE_LEFT, markerVector, frame, levelOffset, offsetX, offsetY);
        }
        // Reached only if the pattern's alternatives and these cases ever differ.
        throw new IllegalStateException("Unrecognized type " + type);
    }

    /**
     * The flame is drawn at the ship's level plus levelOffset, so a level of 5 with "[-2]" gives
     * 3. It starts hidden because all three of its visibility flags begin false.
     */
    private H5ESprite addThruster(int direction, MarkerVector marker, int frame, int levelOffset, int offsetX, int offsetY) {
        List<Thruster> thrusters = directionThrusters.get(direction);
        if (thrusters == null) {
            thrusters = new ArrayList<>();
            directionThrusters.put(direction, thrusters);
        }
        Thruster thruster = new Thruster();
        thruster.marker = marker;
        thruster.frameIndex = frame;
        thruster.offsetX = offsetX;
        thruster.offsetY = offsetY;

        H5ESprite sprite = new H5ESprite(getGameLayer(), thrusterSpriteType);
        sprite.addTo(getGameLayer(), shipSprite.getLevel() + levelOffset);
        sprite.setName("H5ESprite Thruster " + direction + " of " + shipSprite.getName());
        registerElement(sprite);
        // The origin sits at the horizontal middle and the top edge, so a Y scale stretches the
        // flame away from the marker point.
        sprite.setOrigin(thrusterSpriteType.getWidth() / 2f, 0);
        sprite.setBlendingMode(BlendingMode.LIGHTER);
        sprite.setTouchable(Touchable.disabled);
        sprite.setVisible(false);

        String particleEmitterJsonString = aspect().FIELD_ParticleEmitter.get();
        // A particle emitter is attached only when the aspect carries a JSON configuration. It
        // starts from the fire-thruster defaults and is anchored at the sprite origin, and if the
        // JSON fails to parse, null overrides are passed.
        if (particleEmitterJsonString != null) {
            JSONObject overrides = null;
            try {
                overrides = (JSONObject) (JSONParserFactory.getParser().parse(particleEmitterJsonString));
            } catch (ParseException e) {
                Log.error("Unable to parse thruster particle emitter configuration: " + particleEmitterJsonString);
            }
            UPVector originOffset = new UPVector(sprite.getOriginX(), sprite.getOriginY());
            AnimatedSpriteParticleConfiguration config = ParticleEmitterDefaults.getFireThruster();
            config.startLocationMax = originOffset;
            config.startLocationMin = originOffset;
            H5EParticleEmitterAnimatedSpriteBehaviour behaviour = SERVICE_ParticleEmitter.get().addAnimatedSpriteParticleEmitterTo(simulator(), sprite, config, overrides);
            AnimatedSpriteParticleConfiguration particleConfig = behaviour.getParticleConfig();
            if (particleConfig != null) {
                particleConfigMap.put("scaleMin", particleConfig.scaleMin);
                particleConfigMap.put("scaleMax", particleConfig.scaleMax);
                particleConfigMap.put("startVelocityStrengthMin", particleConfig.startVelocityStrengthMin);
                particleConfigMap.put("startVelocityStrengthMax", particleConfig.startVelocityStrengthMax);
            }
        }

        thruster.sprite = sprite;
        thrusters.add(thruster);

        return sprite;
    }

    /**
     * Runs on every host sprite update. Hidden flames are skipped, and updatePower calls this
     * again when any of them turns on.
     */
    private void updateLocation() {
        boolean update = update();
        if (!update)
            return;

        UPVector objectVelocity = aspect().getObject().getAspect(UPPhysicalCoreAspect.class).getVelocity();

        for (List<Thruster> thrusters : directionThrusters.values()) {
            for (Thruster thruster : thrusters) {
                H5ESprite thrusterSprite = thruster.sprite;
                MarkerVector marker = thruster.marker;
                thruster.baseVisible = true;
                // In per-frame mode, a flame shows only on its own frame. Otherwise only the
                // primary-marker flames (index -1) can show.
                if (isAnimated && !onlyUsePrimaryMarkers) {
                    thruster.animationVisible = (thruster.frameIndex == shipSprite.getFrame());
                } else {
                    thruster.animationVisible = (thruster.frameIndex == PRIMARY_SPRITE_TYPE_INDEX);
                }
                boolean visible = thruster.updateVisible();
                if (!visible)
                    continue;

                // originX and originY are the ship origin shifted by the frame offset, while shipX
                // and shipY simplify to the ship position plus the unshifted origin. For example,
                // x 100, origin 32 and offset 4 give originX 28 and shipX 132.
                float originX = shipSprite.getOriginX() - thruster.offsetX;
                float originY = shipSprite.getOriginY() - thruster.offsetY;
                float shipX = shipSprite.getX() + originX + thruster.offsetX;
                float shipY = shipSprite.getY() + originY + thruster.offsetY;
                UPVector thrusterPosition = marker.calculatePosition(shipX, shipY, shipSprite.getRotation(), originX, originY, shipSprite.getScaleX(), shipSprite.getHeight());
                float thrusterRotation = marker.calculateRotation(shipSprite.getRotation());
                // Subtracting the flame's own origin puts its top-centre pivot exactly on the
                // marker point.
                thrusterSprite.setX(thrusterPosition.x - thrusterSprite.getOriginX());
                thrusterSprite.setY(thrusterPosition.y - thrusterSprite.getOriginY());
                thrusterSprite.setRotation(thrusterRotation);

                H5EParticleEmitterAnimatedSpriteBehaviour emitter = thrusterSprite.getBehaviour(H5EParticleEmitterAnimatedSpriteBehaviour.class);
                if (emitter != null) {
                    // The emitter receives the object's velocity, taken once per call.
                    emitter.setVelocityCache(objectVelocity);
                }

            }
        }

        // Runs after the base rotation so that the gimbal rotation overrides it for forward
        // flames.
        updateGimbal();
    }

    /**
     * handleSound must run before adjustSoundFactor, because it compares against
     * lastCurrentThrusts before that method updates it. The divisor is the number of flames in a
     * direction, or 1 when there are none, so thrust 0.8 on four accelerate flames gives 0.2 each.
     */
    private void updatePower() {
        boolean update = update();
        if (!update)
            return;

        handleSound();

        // Shared across all six directions in one call, and setMarkers records each sprite's
        // stretch here.
        Map<Sprite, Float> updatedStretchFactors = new LinkedHashMap<>();
        boolean anyBecameVisible = false;
        for (int i = 0; i < 6; i++) {
            float thrusterCount;
            if (directionThrusters.get(i) != null)
                thrusterCount = directionThrusters.get(i).size();
            else
                thrusterCount = 1f;
            if (thrusterCount == 0f)
                thrusterCount = 1f;
            Float power = engine.getCurrentThrust(i);
            if (power == null)
                power = 0f;
            updateThrusterEmitter(i, power / thrusterCount);
            adjustSoundFactor(i, power);
            anyBecameVisible |= setMarkers(i, power / thrusterCount, updatedStretchFactors);
        }

        // Flames that just turned on were skipped by earlier placement passes, so they are
        // positioned now.
        if (anyBecameVisible) {
            updateLocation();
        }
    }

    /**
     * Returns false when there is no host sprite or it is hidden. In that case every flame is
     * hidden and all thruster sounds are stopped.
     */
    public boolean update() {
        //only update thrusters if ship sprite is visible
        if (shipSprite == null || !shipSprite.isVisible()) {
            for (List<Thruster> thrusters : directionThrusters.values()) {
                for (Thruster thruster : thrusters) {
                    thruster.baseVisible = false;
                    thruster.updateVisible();
                }
            }
            stopSounds();
            return false;
        }
        return true;
    }

    /**
     * Zeroes every tracker entry and sends a stop for each non-null sound config.
     */
    private void stopSounds() {
        UPVector location = getCoreAspect().getLocation();
        Arrays.fill(soundTracker, 0);
        for (SoundConfiguration config : soundConfigs) {
            if (config != null) {
                SERVICE_Sound.get().updateSound(engine.getObjectReference(), config.getName(), "stop", location);
            }
        }

    }

    /**
     * Zero strength hides a flame unless this pass already stretched its sprite. Otherwise scaleX
     * is the base factor and scaleY is |strength| times that factor, kept at the larger value when
     * the sprite was already stretched in this pass. Returns true if any flame turned on.
     */
    public boolean setMarkers(int direction, float strength, Map<Sprite, Float> updatedStretchFactors) {
        List<Thruster> thrusters = directionThrusters.get(direction);
        boolean anyBecameVisible = false;
        if (thrusters != null) {
            for (Thruster thruster : thrusters) {
                H5ESprite sprite = thruster.sprite;
                if (strength == 0.0) {
                    if (!updatedStretchFactors.containsKey(sprite)) {
                        thruster.directionVisible = false;
                    }
                } else {
                    // The base factor uses the engine's full thrust, so with a single flame and
                    // thrust 0.5, ln(power) 2 and area height 10, the base is 0.1 and scaleY is
                    // 0.05.
                    float baseStretchFactor = calculateStretchFactor(sprite, direction);
                    float stretchFactor = UPMath.abs(strength) * baseStretchFactor;
                    Float factor = updatedStretchFactors.get(sprite);
                    if (factor != null) {
                        stretchFactor = Math.max(factor, stretchFactor);
                    }
                    sprite.setScaleY(stretchFactor);
                    sprite.setScaleX(baseStretchFactor);
                    if (!thruster.directionVisible) {
                        thruster.directionVisible = true;
                        anyBecameVisible = true;
                    }
                    updatedStretchFactors.put(sprite, stretchFactor);
                }
                thruster.updateVisible();
            }
        }
        return anyBecameVisible;
    }

    /**
     * Does nothing when the engine has no gimbal range or there are no forward flames.
     */
    private void updateGimbal() {
        if (engine.getMaxGimbalAngle() == 0f) {
            return;
        }
        List<Thruster> forwardThrusters = directionThrusters.get(EngineAspect.DIR_ACCELERATION);
        if (forwardThrusters == null) {
            return;
        }

        // Forward flames are hidden while the engine decelerates, unless the engine can reverse
        // the gimbal.
        if (engine.getIsDecelerating() && !engine.getCanReverseGimbal()) {
            for (Thruster thruster : forwardThrusters) {
                thruster.directionVisible = false;
                thruster.updateVisible();
            }
            return;
        }

        // Each forward flame is turned by the ship rotation minus the gimbal angle and marked
        // direction-visible whatever the thrust.
        for (Thruster thruster : forwardThrusters) {
            H5ESprite sprite = thruster.sprite;
            float thrusterRotation = thruster.marker.calculateRotation(shipSprite.getRotation() - engine.getGimbalAngle());
            sprite.setRotation(thrusterRotation);
            thruster.directionVisible = true;
            thruster.updateVisible();
        }
    }

    /**
     * A zero value leaves the emitter as it is. Turning thrust is divided by 500, and the result
     * is log-compressed and then raised to a power that grows with itself. For example, power 0.5
     * and engine power 1000 give log10(6) ≈ 0.778, and 0.778^1.1415 ≈ 0.75.
     */
    private void updateThrusterEmitter(int direction, float power) {
        if (power == 0f)
            return;
        List<Thruster> thrusters = directionThrusters.get(direction);
        if (thrusters == null || thrusters.isEmpty())
            return;

        float enginePower = engine.getEngineDirectionPower(direction);
        if (enginePower == 0f)
            return;

        if (direction == EngineAspect.DIR_ROT_LEFT || direction == EngineAspect.DIR_ROT_RIGHT) {
            enginePower /= 500f;
        }

        float totalPower = (float) Math.log10((Math.abs(power) * enginePower / 100f + 1));
        totalPower = (float) Math.pow(totalPower, totalPower / 5.5 + 1);

        for (Thruster thruster : thrusters) {
            H5ESprite sprite = thruster.sprite;
            if (sprite != null) {
                H5EParticleEmitterAnimatedSpriteBehaviour emitter = sprite.getBehaviour(H5EParticleEmitterAnimatedSpriteBehaviour.class);
                if (emitter != null) {
                    emitter.start();
                    AnimatedSpriteParticleConfiguration particleConfig = emitter.getParticleConfig();
                    if (particleConfig != null) {
                        // Particle scale is the base value times totalPower / 20, and start
                        // velocity is the base value times totalPower / 15.
                        particleConfig.scaleMin = particleConfigMap.get("scaleMin") * totalPower / 2f / 10f;
                        particleConfig.scaleMax = particleConfigMap.get("scaleMax") * totalPower / 2f / 10f;
                        particleConfig.startVelocityStrengthMin = particleConfigMap.get("startVelocityStrengthMin") * totalPower / 15f;
                        particleConfig.startVelocityStrengthMax = particleConfigMap.get("startVelocityStrengthMax") * totalPower / 15f;
                    }
                }
            }
        }
    }

    /**
     * Reads the heat percentage from the hub on the engine's top parent, treating a missing hub as
     * 0. Below WELL_DONE nothing happens, and at or above it every emitter stops, until a later
     * non-zero updateThrusterEmitter call starts them again.
     */
    private void checkOverheat() {
        if (inReturningReadOnlyContext(engine.getCoreAspectReference(), core ->
                inReturningReadOnlyContext(core.getTopParentObject(), parent -> {
                            HeatHubAspect hub = parent.getAspect(HeatHubAspect.class);
                            if (hub != null)
                                return hub.FIELD_HeatState.get().percentage;
                            else
                                return 0f;
                        }
                )) < HeatHubAspect.HeatLevel.WELL_DONE.percentage)
            return;
        for (List<Thruster> thrusters : directionThrusters.values()) {
            if (thrusters == null)
                continue;
            for (Thruster thruster : thrusters) {
                H5ESprite sprite = thruster.sprite;
                if (sprite != null) {
                    H5EParticleEmitterAnimatedSpriteBehaviour emitter = sprite.getBehaviour(H5EParticleEmitterAnimatedSpriteBehaviour.class);
                    if (emitter != null) {
                        emitter.stop();
                    }
                }
            }
        }
    }

    /**
     * Acts only on directions whose absolute thrust changed. A rise from zero bumps every tracker
     * index that shares the same config object and plays the sound, and a drop to zero lowers
     * those indices. For example, if directions 2 and 3 share config C, turning both on gives 2 at
     * each index, and only turning the second one off reaches 0 and sends the stop.
     */
    private void handleSound() {
        // The snapshot lets the final loop detect entries that dropped to zero during this pass.
        int[] lastTracker = Arrays.copyOf(soundTracker, soundTracker.length);
        for (int i = 0; i < 6; i++) {
            float currentThrust = nullSafeAbs(engine.getCurrentThrust(i));
            float lastThrust = nullSafeAbs(lastCurrentThrusts.get(i));
            if (currentThrust == lastThrust)
                continue;
            SoundConfiguration config = soundConfigs.get(i);
            if (config == null)
                continue;
            if (currentThrust > 0 && lastThrust == 0) {
                for (int j = 0; j < soundConfigs.size(); j++) {
                    if (config == soundConfigs.get(j)) {
                        soundTracker[j]++;
                    }
                }
                SERVICE_Sound.get().playSoundEffect(engine.getObjectReference(), config, getCoreAspect().getLocation());
            }
            if (currentThrust == 0 && lastThrust > 0) {
                for (int j = 0; j < soundConfigs.size(); j++) {
                    if (config == soundConfigs.get(j)) {
                        soundTracker[j]--;
                    }
                }
            }
        }

        for (int i = 0; i < soundTracker.length; i++) {
            if (soundTracker[i] == 0 && lastTracker[i] != 0) {
                SoundConfiguration config = soundConfigs.get(i);
                if (config != null) {
                    SERVICE_Sound.get().updateSound(engine.getObjectReference(), config.getName(), "stop", getCoreAspect().getLocation());
                }
            }
        }
    }

    /**
     * The stored thrust and the volume change only on a step of at least 0.05, or on a change to
     * or from zero. For example, a last value of 0.50 skips 0.53 and keeps 0.50 as the baseline,
     * then sends volume 0.56 when that value arrives.
     */
    private void adjustSoundFactor(int direction, float power) {
        float lastThrust = nullSafeAbs(lastCurrentThrusts.get(direction));
        if (lastThrust == power)
            return;
        float currentThrust = Math.abs(power);
        if (Math.abs(lastThrust - currentThrust) >= 0.05 || lastThrust == 0 || currentThrust == 0) {
            lastCurrentThrusts.put(direction, power);
            // handleSound has already run in this pass, so a non-zero entry means another active
            // direction still holds this shared sound, and its volume is left alone.
            if (currentThrust == 0 && soundTracker[direction] != 0) {
                return;
            }
            SoundConfiguration config = soundConfigs.get(direction);
            if (config == null)
                return;

            UPVector location = getCoreAspect().getLocation();
            SERVICE_Sound.get().updateSound(new SoundCommand(engine.getObjectReference(), config.getName(), "update-volume", location, currentThrust));
        }
    }

    /**
     * Returns 0 when the direction has no power, and also at power 1, because ln(1) is 0.
     * Otherwise it divides by the flame sprite type's area height, so taller art is stretched
     * less.
     */
    protected float calculateStretchFactor(H5ESprite sprite, int direction) {
        float engineDirectionPower = engine.getEngineDirectionPower(direction);
        if (engineDirectionPower == 0)
            return 0;
        return engine.getCurrentThrust(direction) * (float) Math.log(engineDirectionPower) / sprite.getSpriteType().getAreaHeight();
    }

    private static float nullSafeAbs(Float value) {
        return value != null ? UPMath.abs(value) : 0f;
    }

    /**
     * One flame sprite with its marker, frame index and frame offsets. It is shown only while the
     * host sprite is visible, its direction has thrust, and its frame matches.
     */
    private static class Thruster {
        private int frameIndex;
        private H5ESprite sprite;
        private MarkerVector marker;
        private int offsetX, offsetY;
        private boolean baseVisible, directionVisible, animationVisible;

        private boolean isVisible() {
            return baseVisible && directionVisible && animationVisible;
        }

        /**
         * Pushes the combined flag state onto the sprite and returns it, so callers can skip
         * placing hidden flames.
         */
        private boolean updateVisible() {
            boolean visible = isVisible();
            sprite.setVisible(visible);
            return visible;
        }
    }

}
