/*
 * Drives an object, or the vehicle a character controls, without human input. A persisted command
 * queue and combat state decide on each poll whether to move, follow, attack, flee or return, and
 * the result is turned into engine and weapon events. The 25-tick poll is subscribed only while
 * the AI is active, in control and has a command or a combat state. Otherwise, if nearby enemies
 * matter, it registers with its top parent's watcher. Damage and detections feed an aggro map that
 * picks hunt targets and flee directions. On characters, human input takes control, and a 50-tick
 * check returns it after two idle seconds unless an engine is still active.
 */
package com.elvovel.voidspace.shared.aspects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.utils.Array;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.hooks.Hook;
import com.elvovel.common.shared.hooks.Hooks;
import com.elvovel.common.shared.math.UPMath;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.types.UPList;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.common.shared.util.Log;
import com.elvovel.gefcommon.shared.elements.GameAspect;
import com.elvovel.gefcommon.shared.elements.GameObject;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.networking.framework.AccessDeniedException;
import com.elvovel.networking.framework.ColliderType;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.PermissionKey;
import com.elvovel.networking.framework.PermissionKeySet;
import com.elvovel.networking.framework.aspects.CharacterAspect;
import com.elvovel.networking.framework.aspects.CollisionBaseAspect;
import com.elvovel.networking.framework.aspects.ControllableAspect;
import com.elvovel.networking.framework.aspects.ControllerAspect;
import com.elvovel.networking.framework.aspects.SlotAspect;
import com.elvovel.networking.framework.aspects.StackableBaseAspect;
import com.elvovel.networking.framework.services.ColliderTypeService;
import com.elvovel.networking.framework.services.EventTriggerService;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.Cache;
import com.elvovel.networking.framework.types.ChildLinkReference;
import com.elvovel.networking.framework.types.DelayedInternalEventType;
import com.elvovel.networking.framework.types.DynamicEventHandler0Args;
import com.elvovel.networking.framework.types.DynamicEventHandler1Args;
import com.elvovel.networking.framework.types.GraphicComponentDefinition;
import com.elvovel.networking.framework.types.ListCache;
import com.elvovel.networking.framework.types.ListField;
import com.elvovel.networking.framework.types.MapField;
import com.elvovel.networking.framework.types.NetworkEventType0Args;
import com.elvovel.networking.framework.types.NetworkEventType1Args;
import com.elvovel.networking.framework.types.SectorGrid;
import com.elvovel.networking.framework.types.SimpleDynamicEventHandler0Args;
import com.elvovel.networking.framework.types.SimpleDynamicEventHandler1Args;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler0Args;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler1Args;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler3Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.SingleTickCache;
import com.elvovel.networking.framework.types.SingleTickListCache;
import com.elvovel.networking.framework.types.StaticEventHandler0Args;
import com.elvovel.networking.framework.types.StaticEventHandler1Args;
import com.elvovel.networking.framework.types.StaticEventHandler3Args;
import com.elvovel.networking.framework.types.SystemEventType;
import com.elvovel.networking.framework.types.TypeAccessHelper;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPCoreAspect;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.RaycastRendererExtension;
import com.elvovel.voidspace.shared.VoidspacePermissions;
import com.elvovel.voidspace.shared.aspects.ai.AICombatState;
import com.elvovel.voidspace.shared.aspects.ai.AICommand;
import com.elvovel.voidspace.shared.aspects.ai.AICommandType;
import com.elvovel.voidspace.shared.aspects.ai.AIMovementLimit;
import com.elvovel.voidspace.shared.aspects.ai.AINeutralBehaviour;
import com.elvovel.voidspace.shared.aspects.ai.AIReaction;
import com.elvovel.voidspace.shared.aspects.ai.AIReactionConfig;
import com.elvovel.voidspace.shared.aspects.ai.AIReactionConfigs;
import com.elvovel.voidspace.shared.aspects.ai.AIStance;
import com.elvovel.voidspace.shared.aspects.ai.AfterCombatBehaviour;
import com.elvovel.voidspace.shared.services.AIRelationship;
import com.elvovel.voidspace.shared.services.AIService;
import com.elvovel.voidspace.shared.services.SnapshotMarkerService;
import com.elvovel.voidspace.shared.services.StationService;
import com.elvovel.voidspace.shared.services.VoidspacePermissionService;
import com.elvovel.vsdata.shared.ServerCell;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * All FIELD_ members persist with the aspect. The Vector2 members further down are per-instance
 * scratch state that is overwritten on every poll.
 */
public final class AIControllerAspect extends UPAspect<AIControllerAspect> {
        /**
         * Reference direction for rotation 0, shared with AIService. fireOn, missile and flee
         * rotate it by the object's rotation to get the nose direction or a flee heading.
         */
        private static final Vector2 BASE_DIRECTION = AIService.BASE_DIRECTION;
        /**
         * Aggro added for each damaging hit in onDamageTaken. A first hit from an attacker stores
         * 300, and a second hit from the same attacker raises it to 600.
         */
        private static final float AGGRO_ATTACKED = 300;
        /**
         * Floor an object gets when it is detected in range. handleEnemyDetected lifts missing or
         * lower values to 100 but never lowers a higher one.
         */
        private static final float AGGRO_BASE = 100;
        /**
         * Decay per second applied in processAggroReduction, scaled by the seconds one 25-tick
         * poll covers. Entries that reach 0 or below are dropped.
         */
        private static final float AGGRO_REDUCTION_PER_SEC = 10;
        /**
         * The four ARRIVAL_DIST constants map speed to an arrival radius in
         * calculateWaypointArrivalDist2. Speed 65 gives 40 and speed 1300 gives 2000, linearly in
         * between.
         */
        static final int ARRIVAL_DIST_MAX_SPEED = 1300;
        static final int ARRIVAL_DIST_MAX_VALUE = 2000;
        static final int ARRIVAL_DIST_MIN_SPEED = 65;
        static final int ARRIVAL_DIST_MIN_VALUE = 40;
        /**
         * Scan radius for enemies when the nearby-enemy reaction is not FLEE. It is also the
         * default movement range and the distance flee() aims away from the threats.
         */
        public static final float DETECTION_RANGE = 1000;
        /**
         * Scan radius used when the nearby-enemy reaction is FLEE, 250 units wider than the normal
         * one.
         */
        public static final float DETECTION_RANGE_FLEE = 1250;
        /**
         * Fraction of max health below which hasLowHealth is true: 19 of 100 counts as low, 20 of
         * 100 does not.
         */
        private static final float HEALTH_THRESHOLD = 0.2f;
        /**
         * Gap keepDistance leaves between the unit and what it follows or attacks. MIN_DIST2 is
         * its square, for comparisons against dst2 without square roots.
         */
        private static final int MIN_DIST = 300;
        private static final float MIN_DIST2 = MIN_DIST * MIN_DIST; // 300^2
        /**
         * Dead zone for engine inputs. Forward or lateral proportions within ±0.05 stop those
         * running events instead of starting them.
         */
        private static final float MIN_POWER = 0.05f;
        /**
         * Delayed internal event fired by prepareForEngineReference. Its static handler rebuilds
         * the engine list after the parent or controller change instead of during it.
         */
        public static final DelayedInternalEventType EVENTTYPE_UpdateEngines = new DelayedInternalEventType();
        /**
         * Sent by the client when the local character gives input. The server side handles it in
         * onServerSideHumanInputUpdate.
         */
        public static final NetworkEventType0Args EVENTTYPE_HumanInput = new NetworkEventType0Args();
        /**
         * Client-side hook that character aspects subscribe to in onActivationClient. The Boolean
         * argument is ignored there.
         */
        public static final Hook<Callable1Args<Boolean>> HOOK_HumanInput = Hooks.createHook1Args();
        /**
         * Network input that turns the AI on through activateAI, which also takes control from a
         * human, or off through deactivate.
         */
        public static final NetworkEventType1Args<Boolean> EVENTTYPE_InputChangeAiActive = new NetworkEventType1Args<>(Boolean.class);
        /**
         * Replaces the whole queue through setCommand. EVENTTYPE_AddCommand below appends through
         * addCommand instead.
         */
        public static final NetworkEventType1Args<AICommand> EVENTTYPE_SetCommand = new NetworkEventType1Args<>(AICommand.class);
        public static final NetworkEventType1Args<AICommand> EVENTTYPE_AddCommand = new NetworkEventType1Args<>(AICommand.class);
        /**
         * Clears aggro, combat state and queued commands through resetAI.
         */
        public static final NetworkEventType0Args EVENTTYPE_ResetAI = new NetworkEventType0Args();
        public static final NetworkEventType0Args EVENTTYPE_ClearCommand = new NetworkEventType0Args();
        /**
         * setStance rejects stances that have no built-in reaction config. setCustomReactionConfig
         * sets CUSTOM together with its own config.
         */
        public static final NetworkEventType1Args<AIStance> EVENTTYPE_SetStance = new NetworkEventType1Args<>(
                        AIStance.class);
        public static final NetworkEventType1Args<AINeutralBehaviour> EVENTTYPE_SetNeutralBehaviour = new NetworkEventType1Args<>(
                        AINeutralBehaviour.class);
        public static final NetworkEventType1Args<AIReactionConfig> EVENTTYPE_SetCustomReactionConfig = new NetworkEventType1Args<>(
                        AIReactionConfig.class);
        @SuppressWarnings("unused") public static final NetworkEventType1Args<Boolean> EVENTTYPE_ToggleWaypointNavigator = new NetworkEventType1Args<>(
                        Boolean.class);
        /**
         * Appends a point to the head MOVE command through addWaypoint.
         */
        @SuppressWarnings("unused") public static final NetworkEventType1Args<UPVector> EVENTTYPE_AddWaypoint = new NetworkEventType1Args<>(
                        UPVector.class);
        @SuppressWarnings("unused") public static final NetworkEventType0Args EVENTTYPE_ClearWaypoints = new NetworkEventType0Args();
        @SuppressWarnings("unused") public static final NetworkEventType0Args EVENTTYPE_StopNavigation = new NetworkEventType0Args();
        @SuppressWarnings("unused") public static final NetworkEventType0Args EVENTTYPE_StartNavigation = new NetworkEventType0Args();
        @SuppressWarnings("unused") public static final NetworkEventType0Args EVENTTYPE_UndoLastWaypoint = new NetworkEventType0Args();
        public static NetworkEventType0Args EVENTTYPE_PathfindingGraphUpdated = new NetworkEventType0Args();
        /**
         * Minimum time a hunt target is kept before updateAggroTarget re-picks it from the aggro
         * map. It is measured in ticks as ticksPerSecond × 10.
         */
        private static final long TARGET_SWITCH_DELAY_SECS = 10;
        /**
         * Idle time after the last human input before onHumanInputTick returns control to the AI,
         * compared in ticks as ticksPerSecond × 2.
         */
        private static final float SECONDS_UNTIL_AI_REGAINS_CONTROL = 2f;
        /**
         * Spacing between avoidance recalculations once fewer than two detour waypoints remain.
         */
        static final float SECONDS_BETWEEN_AVOIDANCE_CHECKS = 1f;
        /**
         * Client-side plain fields, not persisted: the universe tick of the latest local input and
         * of the latest input reported to the server. Together they throttle EVENTTYPE_HumanInput.
         */
        private long lastHumanInputTick;
        private long lastReportedHumanInputTick;
        // Persistent fields
        final ListField<AICommand> FIELD_CommandQueue = new ListField<>(this, AICommand.class);
        /**
         * NONE means the command queue drives the unit. HUNT, FLEE and RETURN make doPollModules
         * run processCombatState instead.
         */
        final SimpleField<AICombatState> FIELD_CombatState = new SimpleField<>(this, AICombatState.class,
                        AICombatState.NONE, FieldValidators.notNull());
        /**
         * Chooses the default reaction config when the head command has none. setupSubscriptions
         * starts characters as EVASIVE and other objects as INFECTED.
         */
        final SimpleField<AIStance> FIELD_Stance = new SimpleField<>(this, AIStance.class,
                        AIStance.PASSIVE, FieldValidators.notNull());
        /**
         * AS_ENEMY makes neutral objects detectable and targetable like enemies.
         */
        final SimpleField<AINeutralBehaviour> FIELD_NeutralBehaviour = new SimpleField<>(this,
                        AINeutralBehaviour.class, AINeutralBehaviour.NONE, FieldValidators.notNull());
        /**
         * Used only while the stance has no built-in config, as after setCustomReactionConfig.
         */
        final SimpleField<AIReactionConfig> FIELD_CustomDefaultReactionConfig = new SimpleField<>(this,
                        AIReactionConfig.class, AIReactionConfigs.IGNORE, FieldValidators.notNull());
        /**
         * Applied to move targets while attacking. RANGE keeps them within FIELD_MovementRange of
         * FIELD_ReturnLocation.
         */
        final SimpleField<AIMovementLimit> FIELD_MovementLimit = new SimpleField<>(this, AIMovementLimit.class,
                        AIMovementLimit.FREE, FieldValidators.notNull());
        /**
         * Radius used by the RANGE movement limit, measured from the return location.
         */
        final SimpleField<Float> FIELD_MovementRange = new SimpleField<>(this, Float.class, DETECTION_RANGE,
                        FieldValidators.notNull());
        /**
         * Set to the current location when a HUNT or FLEE reaction starts with afterCombat RETURN.
         * executeReturn flies back here, and RANGE limits measure from it; null disables both.
         */
        private final SimpleField<UPVector> FIELD_ReturnLocation = new SimpleField<>(this, UPVector.class);
        /**
         * Threat score per object. It is raised by detection and damage, decayed on every combat
         * poll, and read to pick the hunt target and the flee direction.
         */
        private final MapField<UPObjectReference, Float> FIELD_AggroMap = new MapField<>(this,
                        UPObjectReference.class, Float.class);
        /**
         * Universe tick of the last real target change. It starts the ten-second target lock.
         */
        private final SimpleField<Long> FIELD_LastTargetChange = new SimpleField<>(this, Long.class);
        /**
         * Current hunt target, exposed through getTarget.
         */
        private final SimpleField<UPObjectReference> FIELD_AggroTarget = new SimpleField<>(this,
                        UPObjectReference.class);
        /**
         * The watcher aspect this AI is registered with while it is not polling; null when there
         * is none.
         */
        private final SimpleField<UPAspectReference<WatcherAspect>> FIELD_Watcher = new SimpleField<>(this,
                        UPAspectReference.getTypedClass());
        /**
         * isActive needs both FIELD_Active and FIELD_AIInControl to be true. FIELD_Active is the
         * on/off switch, while FIELD_AIInControl drops to false while a human steers.
         */
        public final SimpleField<Boolean> FIELD_Active = new SimpleField<>(this, Boolean.class, true,
                        FieldValidators.notNull());
        public final SimpleField<Boolean> FIELD_AIInControl = new SimpleField<>(this, Boolean.class, true,
                        FieldValidators.notNull());
        /**
         * Server-side tick of the last accepted human input, compared by onHumanInputTick.
         */
        @SuppressWarnings("unused") private final SimpleField<Long> FIELD_LastHumanInputTick = new SimpleField<>(
                        this, Long.class);
        /**
         * Objects whose running events move the controlled object, rebuilt by extractEngineData.
         * Slot-mounted engines are listed one by one and grouped under their slot when events are
         * sent.
         */
        private final ListField<UPObjectReference> FIELD_Engines = new ListField<>(this, UPObjectReference.class);
        /**
         * Summary flags from extractEngineData. GimbalOnly removes strafing and turns reverse into
         * forward thrust in moveToDirect, and Stationary makes follow and attack only rotate.
         */
        private final SimpleField<Boolean> FIELD_GimbalOnly = new SimpleField<>(this, Boolean.class, false,
                        FieldValidators.notNull());
        private final SimpleField<Boolean> FIELD_Stationary = new SimpleField<>(this, Boolean.class, false,
                        FieldValidators.notNull());
        private final SimpleField<Boolean> FIELD_CanReverse = new SimpleField<>(this, Boolean.class, false,
                        FieldValidators.notNull());
        /**
         * Result of the last pathfinding run: the remaining detour waypoints, plus, in the next
         * three fields, when it ran, towards which target, and in which sector cell the unit was.
         * stop() nulls all four to force a new run.
         */
        final ListField<UPVector> FIELD_LastAvoidanceWaypoints = new ListField<>(this, UPVector.class);
        private final SimpleField<Long> FIELD_LastAvoidanceTick = new SimpleField<>(this, Long.class);
        private final SimpleField<UPVector> FIELD_LastAvoidanceTarget = new SimpleField<>(this, UPVector.class);
        private final SimpleField<ServerCell> FIELD_LastAvoidanceCell = new SimpleField<>(this, ServerCell.class);
        // Services
        public final ServiceProvider<ColliderTypeService> SERVICE_ColliderType = ServiceProvider.forAspect(this, ColliderTypeService.class);
        public final ServiceProvider<VoidspacePermissionService> SERVICE_Permission = ServiceProvider.forAspect(this, VoidspacePermissionService.class);
        public final ServiceProvider<SnapshotMarkerService> SERVICE_SnapshotMarker = ServiceProvider.forAspect(this, SnapshotMarkerService.class);
        public final ServiceProvider<EventTriggerService> SERVICE_EventTrigger = ServiceProvider.forAspect(this, EventTriggerService.class);
        public final ServiceProvider<AIService> SERVICE_AI = ServiceProvider.forAspect(this, AIService.class);
        public final ServiceProvider<StationService> SERVICE_Station = ServiceProvider.forAspect(this, StationService.class);
        // Handlers
        private final DynamicEventHandler0Args HANDLER_PollModules = new SimpleDynamicEventHandler0Args(this,
                        this::pollModules);
        /**
         * Subscribed to the 50-tick event only while a human has control.
         */
        private final DynamicEventHandler0Args HANDLER_HumanInputTick = new SimpleDynamicEventHandler0Args(this,
                        this::onHumanInputTick);
        /**
         * This handler and the one below only defer engine rebuilding through
         * EVENTTYPE_UpdateEngines.
         */
        private final DynamicEventHandler1Args<UPAspectReference> HANDLER_ControllerChanged = new SimpleDynamicEventHandler1Args<>(this, ignored -> prepareForEngineReference());
        private final DynamicEventHandler0Args HANDLER_ParentRemoved = new SimpleDynamicEventHandler0Args(this, this::prepareForEngineReference);
        private final StaticEventHandler0Args HANDLER_OnDelayedUpdateEngines = new SimpleStaticEventHandler0Args(this,
                        this::updateEngineReferences);
        private final DynamicEventHandler0Args HANDLER_HumanInput = new SimpleDynamicEventHandler0Args(this, this::onServerSideHumanInputUpdate);
        /**
         * Shared by slot connect and disconnect. The slot index and the connected object are
         * ignored; only the slot's aspect class is checked.
         */
        private final StaticEventHandler3Args<UPAspectReference, Integer, UPObjectReference> HANDLER_EngineSlotConnected = new SimpleStaticEventHandler3Args<>(
                        this, (ref, index, target) -> onEngineSlotChanged(ref));
        private final StaticEventHandler0Args HANDLER_OnSectorGridChange = new SimpleStaticEventHandler0Args(this,
                        this::onSectorGridChange);
        private final StaticEventHandler1Args<UPVector> HANDLER_AddWaypoint = new SimpleStaticEventHandler1Args<>(this, VoidspacePermissions.CONTROL, this::addWaypoint);
        private final StaticEventHandler0Args HANDLER_ClearWaypoints = new SimpleStaticEventHandler0Args(this, VoidspacePermissions.CONTROL, this::clearWaypoints);
        private final StaticEventHandler1Args<Boolean> HANDLER_ToggleWaypointNav = new SimpleStaticEventHandler1Args<>(this, VoidspacePermissions.CONTROL, this::toggleWaypointNav);
        private final StaticEventHandler0Args HANDLER_StopNavigation = new SimpleStaticEventHandler0Args(this, this::stopNavigation);
        private final StaticEventHandler0Args HANDLER_StartNavigation = new SimpleStaticEventHandler0Args(this, this::startNavigation);
        private final StaticEventHandler0Args HANDLER_UndoLastWaypoint = new SimpleStaticEventHandler0Args(this, this::undoLastWaypoint);
        // Caches
        private final ListCache<AIWeapon> CACHE_WeaponData = new SingleTickListCache<>(this);
        /**
         * Key set for non-character AIs, built once on first use. Characters compute theirs on
         * every call.
         */
        private final Cache<PermissionKeySet> CACHE_PermissionKeySet = new Cache<>(this);
        /**
         * Single-tick flag that limits sector-grid changes to one reaction check per tick.
         */
        private final Cache<Boolean> CACHE_SearchedThisTick = new SingleTickCache<>(this);
        // References (Projections)
        private final GraphicComponentDefinition<AIControllerGraphicComponent> GRAPHICS = new
                        GraphicComponentDefinition<>(this, AIControllerGraphicComponent.class);
        // Runtime referenced stuff
        private final Vector2 forward = new Vector2();
        /**
         * Scratch vectors reused by every movement and aiming call. Only moveTarget and
         * shootTarget mean something between calls, because the client draws them as debug rays.
         */
        private final Vector2 right = new Vector2();
        private final Vector2 linearFacing = new Vector2();
        private final Vector2 position = new Vector2();
        /**
         * Refreshed from the core aspect at the start of each doPollModules. Every distance and
         * direction below is measured from it, so public movement calls made between polls use the
         * last polled location.
         */
        private final Vector2 moveTarget = new Vector2();
        /**
         * Aim point written by findTargetPointAndWeapon and missile, then passed to fireOn and the
         * movement calls.
         */
        private final Vector2 shootTarget = new Vector2();
        private final Vector2 moveDirection = new Vector2();
        private final Vector2 pointDirection = new Vector2();

        public AIControllerAspect(Simulator simulator) {
                super(simulator);
        }

        /**
         * Registers the handlers every instance needs in any state. The polling, human-input and
         * watcher subscriptions are switched on and off by the methods below.
         */
        @Override protected void subscribeStaticEventHandlers() {
                super.subscribeStaticEventHandlers();

                subscribeStatic(EVENTTYPE_UpdateEngines, HANDLER_OnDelayedUpdateEngines);
                // Connect and disconnect share one handler, which reacts only for engine slots.
                subscribeStatic(SlotAspect.EVENTTYPE_SlotWasConnected, HANDLER_EngineSlotConnected);
                subscribeStatic(SlotAspect.EVENTTYPE_SlotWasDisconnected, HANDLER_EngineSlotConnected);
                subscribeStatic(EVENTTYPE_InputChangeAiActive, this::changeAIActive);
                subscribeStatic(EVENTTYPE_SetCommand, this::setCommand);
                subscribeStatic(EVENTTYPE_AddCommand, this::addCommand);
                subscribeStatic(EVENTTYPE_SetStance, this::setStance);
                subscribeStatic(EVENTTYPE_SetNeutralBehaviour, this::setNeutralBehaviour);
                subscribeStatic(EVENTTYPE_SetCustomReactionConfig, this::setCustomReactionConfig);
                subscribeStatic(UPPhysicalCoreAspect.EVENTTYPE_SectorGridChanged, HANDLER_OnSectorGridChange);
                // A new controllable brings a different set of engines, so the list is rebuilt.
                subscribeStatic(ControllerAspect.EVENTTYPE_ControllableChanged, this::updateEngineReferences);
                // Damage feeds the aggro map and the attacked-reaction.
                subscribeStatic(DamageableBaseAspect.EVENTTYPE_DamageTaken, this::onDamageTaken);
                subscribeStatic(EVENTTYPE_ClearCommand, this::clearCommands);
                subscribeStatic(EVENTTYPE_ResetAI, this::resetAI);
                subscribeStatic(EVENTTYPE_AddWaypoint, HANDLER_AddWaypoint);
                subscribeStatic(EVENTTYPE_ClearWaypoints, HANDLER_ClearWaypoints);
                subscribeStatic(EVENTTYPE_ToggleWaypointNavigator, HANDLER_ToggleWaypointNav);
                subscribeStatic(EVENTTYPE_StopNavigation, HANDLER_StopNavigation);
                subscribeStatic(EVENTTYPE_StartNavigation, HANDLER_StartNavigation);
                subscribeStatic(EVENTTYPE_UndoLastWaypoint, HANDLER_UndoLastWaypoint);

        }

        /**
         * Any value other than AS_ENEMY clears the whole aggro map, enemies included. AS_ENEMY
         * forces HUNT immediately and gives the AI control, without waiting for a detection.
         */
        private void setNeutralBehaviour(AINeutralBehaviour neutralBehaviour) {
                FIELD_NeutralBehaviour.set(Dev.checkNotNull(neutralBehaviour));

                if (neutralBehaviour != AINeutralBehaviour.AS_ENEMY) {
                        FIELD_AggroMap.set(null);
                } else {
                        this.setCombatState(AICombatState.HUNT);
                        this.activateAIControl();
                }
        }

        /**
         * Returns to the idle, command-driven state. clearCommands also stops engines and weapons
         * and recomputes the poll subscription.
         */
        private void resetAI() {
                FIELD_AggroMap.set(null);
                FIELD_CombatState.set(AICombatState.NONE);
                clearCommands();
        }

        /**
         * Client-only setup. The debug rays hold references to the scratch vectors, so they follow
         * the move target (red) and the shoot target (blue) as polls update them. Only character
         * aspects listen to the human-input hook.
         */
        @Override protected void onActivationClient() {
                super.onActivationClient();
                RaycastRendererExtension.registerRayBox2D(position, moveTarget, Color.RED);
                RaycastRendererExtension.registerRayBox2D(position, shootTarget, Color.BLUE);

                if (isCharacter()) {
                        Hooks.subscribe(HOOK_HumanInput, (Callable1Args<Boolean>) enabled -> onClientSideHumanInputEvent());
                }
        }

        /**
         * The check that hands control back after human input runs every 50 ticks.
         */
        private static SystemEventType getHumanInputSystemEventType() {
                return EVENTTYPE_SystemEvery50Ticks;
        }

        /**
         * AI logic polls every 25 ticks. processAggroReduction also reads the tick count of this
         * event type to scale the decay.
         */
        private static SystemEventType getPollSystemEventType() {
                return EVENTTYPE_SystemEvery25Ticks;
        }

        /**
         * True only when the AI is switched on and no human has taken control.
         */
        public boolean isActive() {
                return FIELD_Active.get() && FIELD_AIInControl.get();
        }

        /**
         * Replaces the queue with one command, activating the AI if needed and stopping current
         * motion first. A command with both waypoints and a target is split. The passed object
         * itself becomes a MOVE over the waypoints, followed by a new command of the original type
         * that carries only the target. For example, ATTACK with waypoints [A, B] becomes MOVE [A,
         * B], then ATTACK on the target.
         */
        public void setCommand(AICommand command) {
                if (!FIELD_Active.get())
                        activate();
                stop();
                UPList<AICommand> commands = FIELD_CommandQueue.get();
                commands.clear();
                if(command.waypoints!=null && !command.waypoints.isEmpty() && command.target!=null) {

                        AICommand secondCommand = new AICommand(command.type);
                        secondCommand.target = command.target;

                        command.type = AICommandType.MOVE;
                        commands.add(command);
                        commands.add(secondCommand);
                }else
                        commands.add(command);

                FIELD_CommandQueue.set(commands);
                updatePollModuleSubscription();
                activateAIControl();
        }

        /**
         * Appends without clearing, but still stops engines and weapons, so the head command's
         * movement is recomputed on the next poll.
         */
        public void addCommand(AICommand command) {
                if (!FIELD_Active.get())
                        activate();
                stop();
                UPList<AICommand> commands = FIELD_CommandQueue.get();
                commands.add(command);
                FIELD_CommandQueue.set(commands);
                updatePollModuleSubscription();
                activateAIControl();
        }

        /**
         * Leaves the combat state unchanged, so a running HUNT, FLEE or RETURN keeps polling.
         */
        private void clearCommands() {
                stop();
                UPList<AICommand> commands = FIELD_CommandQueue.get();
                commands.clear();
                FIELD_CommandQueue.set(commands);
                updatePollModuleSubscription();
        }

        /**
         * Besides storing the stance, recomputes the poll subscription and watcher, because the
         * stance can change the reaction to nearby enemies.
         */
        private void setStance(AIStance reactionMode) {
                Dev.check(reactionMode != null && reactionMode.reactionConfig() != null,
                                "Reaction mode must not be null or custom. was " + reactionMode);
                FIELD_Stance.set(reactionMode);
                updatePollModuleSubscription();
        }

        /**
         * getReactionConfig uses this config whenever the stance has no built-in one and the head
         * command carries none.
         */
        public void setCustomReactionConfig(AIReactionConfig reactionConfig) {
                FIELD_Stance.set(AIStance.CUSTOM);
                FIELD_CustomDefaultReactionConfig.set(reactionConfig);
                updatePollModuleSubscription();
        }

        /**
         * Only engine slots matter. Other slots, such as weapon slots, fire the same events and
         * are ignored here.
         */
        private void onEngineSlotChanged(UPAspectReference aspect) {
                if (aspect.getAspectClass() != EngineSlotAspect.class) {
                        return;
                }

                updateEngineReferences();
        }

        /**
         * Runs while a human has control. Once the AI is back in control it unsubscribes itself.
         * After two seconds without input it returns control, but only if none of the simulated
         * engines reports itself active; otherwise it waits for the next 50-tick check.
         */
        private void onHumanInputTick() {
                if (FIELD_AIInControl.get()) {
                        unsubscribe(getHumanInputSystemEventType(), HANDLER_HumanInputTick);
                        return;
                }

                if (getUniverseTick() - FIELD_LastHumanInputTick.get() > FrameworkSettings.ticksPerSecond * SECONDS_UNTIL_AI_REGAINS_CONTROL) {
                        for (UPObjectReference engineRef : FIELD_Engines.get()) {
                                if (!isSimulating(engineRef)) {
                                        continue;
                                }
                                boolean active = inReturningReadOnlyContext(engineRef, engineObj -> {
                                        EngineAspect engine = engineObj.getAspect(EngineAspect.class);
                                        return engine != null && engine.isActive();
                                });
                                if (active) {
                                        return;
                                }
                        }
                        activateAIControl();
                }
        }

        /**
         * The flag is set before updatePollModuleSubscription reads isActive. The 50-tick return
         * check is then dropped because the AI already has control.
         */
        private void activateAIControl() {
                FIELD_AIInControl.set(true);
                updatePollModuleSubscription();
                unsubscribe(getHumanInputSystemEventType(), HANDLER_HumanInputTick);
        }

        /**
         * Hands steering to a human. Polling stops, the 50-tick check starts watching for idle
         * time, and stop() releases any engine and weapon events the AI left running.
         */
        private void deactivateAIControl() {
                FIELD_AIInControl.set(false);
                updatePollModuleSubscription();
                subscribe(getHumanInputSystemEventType(), HANDLER_HumanInputTick);
                stop();
        }

        /**
         * Runs on the client for each human-input hook call, and reports only for the local
         * character's own aspect. A report goes out when more than a second's worth of ticks has
         * passed since the last one, or at once while the AI still has control. For example, with
         * 20 ticks per second, inputs at ticks 100 and 105 send only the first, unless the AI
         * regained control in between.
         */
        private void onClientSideHumanInputEvent() {
                if (!isValid() || !TypeAccessHelper.isSimulating(getObject(), getSimulator().getCurrentTick()) || !getObjectReference().equals(getSimulator().getLocalCharacter()))
                        return;
                lastHumanInputTick = getSimulator().getUniverseTick();
                boolean fireEvent = lastHumanInputTick - lastReportedHumanInputTick > FrameworkSettings.ticksPerSecond;
                if (!fireEvent) {
                        fireEvent = getSimulator().getContext().executeDynamic(getObject(), true, FIELD_AIInControl::get);
                }

                if (fireEvent) {
                        lastReportedHumanInputTick = lastHumanInputTick;
                        SERVICE_EventTrigger.get().trigger(getObjectReference(), EVENTTYPE_HumanInput);
                }
        }

        /**
         * Server side of EVENTTYPE_HumanInput; callers without CONTROL permission are ignored.
         * Every accepted input refreshes the idle timer, but the handover happens only while the
         * AI is switched on and in control.
         */
        private void onServerSideHumanInputUpdate() {
                if (!hasAccess(VoidspacePermissions.CONTROL)) {
                        return;
                }
                FIELD_LastHumanInputTick.set(getUniverseTick());
                if (FIELD_Active.get() && FIELD_AIInControl.get()) {
                        deactivateAIControl();
                        return;
                }
        }

        /**
         * Defers engine rebuilding to the EVENTTYPE_UpdateEngines handler instead of doing it
         * inside the controller or parent change.
         */
        private void prepareForEngineReference() {
                fireEvent(EVENTTYPE_UpdateEngines);
        }

        public boolean isCharacter() {
                return getObject().hasAspect(CharacterAspect.class);
        }

        public boolean isLocalCharacter() {
                return isCharacter() && getObjectReference().equals(getSimulator().getLocalCharacter());
        }

        /**
         * Stops the current engines first, using the old list, so no engine outside the new list
         * keeps running events. If the controlled object is gone, the list and the gimbal flag are
         * reset, while the stationary and reverse flags keep their last values.
         */
        private void updateEngineReferences() {
                stopEngines();
                final UPObjectReference controlledRef = getControlledObject();
                if (!isSimulating(controlledRef)) {
                        FIELD_Engines.set(null);
                        FIELD_GimbalOnly.set(false);
                        return;
                }

                inReadOnlyContext(controlledRef, this::extractEngineData);
        }

        /**
         * Handles two cases. Either the controlled object is itself an engine, which gives a
         * one-entry list with that engine's flags, or it carries an engine slot, whose simulated
         * items are collected. For a slot, gimbal-only and stationary hold only if every engine
         * has them, and reverse holds if any engine has it; with no simulated engine the first two
         * stay true. Returns true only in the single-engine case.
         */
        private boolean extractEngineData(final UPObject controlled) {
                UPList<UPObjectReference> engineList = FIELD_Engines.get();
                engineList.clear();

                EngineAspect selfEngine = controlled.getAspect(EngineAspect.class);
                EngineSlotAspect engineSlot = controlled.getAspect(EngineSlotAspect.class);
                if (selfEngine != null) {
                        engineList.add(controlled.getReference());
                        FIELD_GimbalOnly.set(selfEngine.isGimbalOnly());
                        FIELD_CanReverse.set(selfEngine.canReverse());
                        FIELD_Stationary.set(selfEngine.isStationary());
                        FIELD_Engines.set(engineList);
                        return true;
                } else if (engineSlot != null) {
                        final int items = engineSlot.getItemCount();
                        boolean allGimbal = true;
                        boolean allStationary = true;
                        boolean canReverse = false;
                        for (int i = 0; i < items; i++) {
                                @SuppressWarnings("rawtypes") final UPAspectReference<EngineAspect> engineRef =
                                                engineSlot.getItem(i);
                                if (!isSimulating(engineRef)) {
                                        continue;
                                }
                                // Each listed engine is then read in its own read-only context,
                                // closed by try-with-resources before the next item.
                                engineList.add(engineRef.getObjectReference());
                                // Get engine info
                                try (EngineAspect slotEngine = enterReadOnlyContext(engineRef)) {
                                        allGimbal = allGimbal && slotEngine.isGimbalOnly();
                                        allStationary = allStationary && slotEngine.isStationary();
                                        canReverse = canReverse || slotEngine.canReverse();
                                }
                        }
                        FIELD_GimbalOnly.set(allGimbal);
                        FIELD_Stationary.set(allStationary);
                        FIELD_CanReverse.set(canReverse);
                        FIELD_Engines.set(engineList);
                }
                return false;
        }

        /**
         * Subscriptions come first because the non-character branch activates the AI, which
         * rebuilds the engines itself. The explicit rebuild afterwards covers the character
         * branch, which deactivates instead.
         */
        @Override protected void onConstruction() {
                super.onConstruction();
                setupSubscriptions();
                updateEngineReferences();
        }

        /**
         * Characters start switched off but nominally in control and EVASIVE, listening for
         * controller changes and human input. Other objects start switched on and INFECTED, and
         * rebuild engines when removed from a parent. Each branch unsubscribes the other branch's
         * handlers, so calling this again, as migrate does, leaves only one branch's handlers.
         */
        private void setupSubscriptions() {
                if (isCharacter()) {
                        FIELD_AIInControl.set(true);
                        // Starts the idle timer now, so the 50-tick check has a baseline once a
                        // human takes over.
                        FIELD_LastHumanInputTick.set(getUniverseTick());
                        setStance(AIStance.EVASIVE);
                        subscribe(ControllableAspect.EVENTTYPE_ControllerAdded, HANDLER_ControllerChanged);
                        subscribe(EVENTTYPE_HumanInput, HANDLER_HumanInput);
                        unsubscribe(UPPhysicalCoreAspect.EVENTTYPE_RemovedFromParent, HANDLER_ParentRemoved);
                        deactivate();
                } else {
                        FIELD_AIInControl.set(true);
                        setStance(AIStance.INFECTED);
                        subscribe(UPPhysicalCoreAspect.EVENTTYPE_RemovedFromParent, HANDLER_ParentRemoved);
                        unsubscribe(ControllableAspect.EVENTTYPE_ControllerAdded, HANDLER_ControllerChanged);
                        unsubscribe(EVENTTYPE_HumanInput, HANDLER_HumanInput);
                        activate(true);
                }
        }

        /**
         * Only extends a head command that is a MOVE with a waypoint list; otherwise the point is
         * dropped. A copy with the extra point goes through setCommand, which replaces the whole
         * queue, so commands queued behind the head are discarded.
         */
        private void addWaypoint(UPVector waypoint) {
                UPList<AICommand> commands = FIELD_CommandQueue.get();
                if (commands.isEmpty()) {
                        return;
                }
                AICommand command = commands.get(0);
                if (command.type != AICommandType.MOVE || command.waypoints == null) {
                        return;
                }
                AICommand newCommand = new AICommand(command);
                newCommand.waypoints.add(waypoint);
                setCommand(newCommand);
        }

        @SuppressWarnings("EmptyMethod")
        private void clearWaypoints() {

        }

        private void toggleWaypointNav(boolean newState) {

        }

        private void stopNavigation() {

        }

        private void startNavigation() {

        }

        private void undoLastWaypoint() {

        }

        /**
         * Hands control to the AI and activates it, even if it is already active.
         */
        public void activateAI() {
                FIELD_AIInControl.set(true);
                // Forced, so engines are rebuilt and the poll subscription recomputed even if
                // FIELD_Active was already true.
                activate(true);
        }

        /**
         * Activates the AI if it is not active yet.
         */
        public void activate() {
                activate(false);
        }

        /**
         * Activates the AI.
         * @param forceActivation activates even if the AI is already active.
         */
        public void activate(boolean forceActivation) {
                // Without force, an already active AI keeps its engine list and subscription
                // untouched.
                if (!forceActivation && FIELD_Active.get()) {
                        return;
                }
                FIELD_Active.set(true);

                updateEngineReferences();
                updatePollModuleSubscription();
        }

        /**
         * Switches the AI off but leaves FIELD_AIInControl as it is. stop() releases engines and
         * weapons, and the subscription update drops polling.
         */
        public void deactivate() {
                FIELD_Active.set(false);
                stop();
                updatePollModuleSubscription();
        }

        /**
         * Version of the persisted data. migrate upgrades aspects stored with a lower number.
         */
        @Override public int getVersion() {
                return 3;
        }

        /**
         * Version 1 data gets its subscriptions rebuilt, and non-character units are stopped with
         * all their running events cleared. Version 2 data drops the old 10-tick poll
         * subscription, reactivates inactive INFECTED units and resubscribes on the 25-tick event.
         * The steps are cumulative, so version 1 data runs both.
         */
        @Override public void migrate(int startVersion, GameObject<String> gameObject, GameAspect<String> gameAspect) {
                super.migrate(startVersion, gameObject, gameAspect);
                if (startVersion < 2) {
                        setupSubscriptions();
                        if (!isCharacter()) {
                                stop();
                                stopAllRunningEvents();
                        }
                }
                if (startVersion < 3) {
                        unsubscribe(UPCoreAspect.EVENTTYPE_SystemEvery10Ticks, HANDLER_PollModules);
                        if (FIELD_Stance.get() == AIStance.INFECTED && !FIELD_Active.get()) {
                                activate(true);
                        }
                        updatePollModuleSubscription();
                }
        }

        /**
         * The one place that decides whether the 25-tick poll runs: it runs while isActive is true
         * and there is a combat state or a queued command. While polling, the watcher registration
         * is dropped. Otherwise the AI registers with its top parent's watcher if the current
         * reaction config reacts to nearby enemies. Returns whether polling is on, which
         * doPollModules uses to end a poll early.
         */
        private boolean updatePollModuleSubscription() {
                final UPList<AICommand> commandQueue = FIELD_CommandQueue.get();
                final boolean active = isActive() && needsPolling(commandQueue);
                if (active) {
                        subscribe(getPollSystemEventType(), HANDLER_PollModules);
                        removeWatch();
                } else {
                        unsubscribe(getPollSystemEventType(), HANDLER_PollModules);
                        final AIReactionConfig reactionConfig = getReactionConfig(commandQueue);
                        if (reactionConfig.onNearbyEnemy() != AIReaction.IGNORE)
                                setupWatch();
                }

                return active;
        }

        /**
         * The watcher is looked up on the top parent of this object, not on the object itself.
         */
        private void setupWatch() {
                final UPPhysicalCoreAspect physical = getCoreAspect();
                setupWatch(physical.getTopParentObject());
        }

        /**
         * Keeps at most one registration. An existing registration on the same object is left
         * alone, one on another object is unregistered, and a reference whose object is gone is
         * just cleared. No registration is made to the object itself or to an object without a
         * WatcherAspect; FIELD_Watcher then stays null.
         */
        private void setupWatch(UPObjectReference ref) {
                // First remove old watch if there is one
                UPAspectReference<WatcherAspect> oldWatcherRef = FIELD_Watcher.get();
                if (isSimulating(oldWatcherRef)) {
                        if (oldWatcherRef.getObjectReference().equals(ref))
                        // same watcher, nothing to do here
                        {
                                return;
                        }
                        logger().debug("Unregistering from watcher " + oldWatcherRef);
                        inContext(oldWatcherRef, oldWatcher -> oldWatcher.unregister(getObjectReference()));
                        FIELD_Watcher.set(null);
                } else if (oldWatcherRef != null) {
                        FIELD_Watcher.set(null);
                }

                // then set new watch
                if (getObjectReference().equals(ref)) {
                        // no point in registering to self
                        return;
                }
                inContext(ref, object -> {
                        WatcherAspect watcherAspect = object.getAspect(WatcherAspect.class);
                        if (watcherAspect == null) {
                                return;
                        }
                        logger().debug("Registering to watcher " + watcherAspect.getReference());
                        watcherAspect.register(getObjectReference());
                        FIELD_Watcher.set(watcherAspect.getReference());
                });

        }

        /**
         * Clears the field first, then unregisters only if the watcher's object is still
         * simulated.
         */
        private void removeWatch() {
                UPAspectReference<WatcherAspect> watcherRef = FIELD_Watcher.get();
                if (watcherRef != null)
                        FIELD_Watcher.set(null);
                if (!isSimulating(watcherRef))
                        return;

                logger().debug("Unregistering from watcher " + watcherRef);
                inContext(watcherRef, watcherAspect -> watcherAspect.unregister(getObjectReference()));
        }

        /**
         * The single-tick flag allows one reaction check per tick, even when several sector-grid
         * changes arrive in it.
         */
        private void onSectorGridChange() {
                if (CACHE_SearchedThisTick.isSet()) {
                        return;
                }
                CACHE_SearchedThisTick.set(true);
                AIReactionConfig reactionConfig = getReactionConfig();
                triggerReaction(reactionConfig);
        }

        /**
         * Returns true when a non-IGNORE reaction was found and executed. processCommandQueue uses
         * this to skip its command for that poll.
         */
        private boolean triggerReaction(AIReactionConfig reactionConfig) {
                AIReaction reaction = checkReactions(reactionConfig);
                if (reaction != null && reaction != AIReaction.IGNORE) {
                        executeReaction(reactionConfig, reaction);
                        return true;
                }
                return false;
        }

        private boolean needsPolling(final UPList<AICommand> commandQueue) {
                return FIELD_CombatState.get() != AICombatState.NONE || !commandQueue.isEmpty();
        }

        /**
         * Turning on also takes control from a human through activateAI; turning off leaves the
         * control flag as it was.
         */
        private void changeAIActive(boolean active) {
                if (active) {
                        activateAI();
                } else {
                        deactivate();
                }
        }

        // Do AI logic here
        private void pollModules() {
                // Entry point of the 25-tick poll. It warns and stops if the object is not
                // simulated, skips the poll when inactive, and otherwise runs the logic under the
                // AI's permission keys.
                if (!isSimulating()) {
                        Log.warn("Trying to simulate even though " + getUid() + " is not in simulator.");
                        return;
                }
                if (!isActive()) return;

                withAIPermissionKeys(this::doPollModules);
        }

        private void doPollModules() {
                // Position is refreshed before anything else, since every movement and aiming
                // helper reads it.
                UPUtils.setVector2(position, getCoreAspect().getLocation());
                // Re-evaluated on every poll, so the poll unsubscribes itself once the queue is
                // empty and the combat state is NONE.
                boolean active = updatePollModuleSubscription();
                if (!active) {
                        return;
                }

                final UPList<AICommand> commandQueue = FIELD_CommandQueue.get();
                AICombatState combatState = FIELD_CombatState.get();
                if (combatState == AICombatState.NONE) {
                        // Process command queue
                        processCommandQueue(commandQueue);
                } else {
                        // Process AI React stuff
                        final AICombatState newState = processCombatState(combatState, commandQueue);
                        // A state change stops engines and weapons before the new state takes
                        // over. For example, HUNT ending with afterCombat RETURN stops firing
                        // before the unit flies back.
                        if (newState != combatState) {
                                stop();
                                FIELD_CombatState.set(newState);
                        }
                }
        }

        /**
         * Reactions take priority: if triggerReaction starts one, the head command is not executed
         * in this poll. When the head command reports completion it is removed, the queue is
         * written back and motion stops, so the next command starts on the next poll.
         */
        private void processCommandQueue(final List<AICommand> commandQueue) {
                if (commandQueue.isEmpty()) {
                        return;
                }
                final AIReactionConfig reactionConfig = getReactionConfig(commandQueue);
                boolean hasReaction = triggerReaction(reactionConfig);
                if (hasReaction) {
                        return;
                }
                final AICommand aiCommand = commandQueue.get(0);
                boolean done = executeCommand(commandQueue, aiCommand);
                if (done) {
                        commandQueue.remove(0);
                        FIELD_CommandQueue.set(commandQueue);
                        stop();
                }
        }

        /**
         * Checks low health first, then scans for objects in range. The aggro map is written back
         * unless it was empty both before and after, which avoids a field write when nothing
         * changed. Returns onNearbyEnemy for an enemy, or for a neutral when neutral behaviour is
         * AS_ENEMY, and null when nothing applies.
         */
        private AIReaction checkReactions(final AIReactionConfig reactionConfig) {

                if (reactionConfig.onLowHealth() != AIReaction.IGNORE && hasLowHealth()) {
                        return reactionConfig.onLowHealth();
                }
                DetectionConfig detectionConfig = asDetectionConfig(reactionConfig);
                if (detectionConfig != DetectionConfig.NONE) {
                        Map<UPObjectReference, Float> aggroMap = FIELD_AggroMap.get();
                        boolean wasEmpty = aggroMap.isEmpty();
                        AIRelationship relationship = detectEnemiesInRange(aggroMap, detectionConfig);
                        if (!wasEmpty || !aggroMap.isEmpty()) {
                                // skip the update if the map stayed empty
                                FIELD_AggroMap.set(aggroMap);
                        }
                        if (relationship == AIRelationship.ENEMY) {
                                return reactionConfig.onNearbyEnemy();
                        }
                        if (relationship == AIRelationship.NEUTRAL && FIELD_NeutralBehaviour.get() == AINeutralBehaviour.AS_ENEMY) {
                                return reactionConfig.onNearbyEnemy();
                        }
                }

                return null;
        }

        /**
         * Maps a reaction config to what to scan for and how far. IGNORE on nearby enemies scans
         * nothing, FLEE uses the 1250 range and any other reaction uses 1000, and AS_ENEMY adds
         * neutral objects. For example, a non-FLEE reaction with AS_ENEMY gives
         * ENEMIES_AND_NEUTRAL at 1000.
         */
        private DetectionConfig asDetectionConfig(final AIReactionConfig reactionConfig) {
                if (reactionConfig.onNearbyEnemy() == AIReaction.IGNORE) {
                        return DetectionConfig.NONE;
                }

                if (FIELD_NeutralBehaviour.get() == AINeutralBehaviour.AS_ENEMY) {
                        if (reactionConfig.onNearbyEnemy() == AIReaction.FLEE) {
                                return DetectionConfig.FLEE_ENEMIES_AND_NEUTRAL;
                        }
                        return DetectionConfig.ENEMIES_AND_NEUTRAL;
                }
                if (reactionConfig.onNearbyEnemy() == AIReaction.FLEE) {
                        return DetectionConfig.FLEE_ENEMIES;
                }
                return DetectionConfig.ENEMIES;
        }

        /**
         * Executes the first command of the command queue.
         * @return whether AI command is completed or not
         */
        private boolean executeCommand(List<AICommand> commandQueue, AICommand aiCommand) {
                // Each case returns whether the command is finished. A type without a case counts
                // as finished, so it is removed instead of holding up the queue.
                switch (aiCommand.type) {
                        case ATTACK:
                                return attack(aiCommand.target);
                        case MOVE:
                                return moveToWaypoints(commandQueue, aiCommand);
                        case FOLLOW:
                                return follow(aiCommand.target);
                        case MISSILE:
                                return missile(aiCommand.target);
                        case ACTION:
                                return moveToTargetAndDoAction(aiCommand.target);
                }
                return true;
        }

        /**
         * Finishes at once when the target is null, not simulated, or the controlled object
         * itself. If the controlled object is not a space suit, it behaves like FOLLOW and never
         * finishes while the target exists. Otherwise it works out which interaction the target
         * offers, checks whether the unit is close enough, and either acts and finishes or moves
         * closer.
         */
        private boolean moveToTargetAndDoAction(UPObjectReference targetRef) {
                if (targetRef != null && isSimulating(targetRef) && !targetRef.equals(getControlledObject())) {
                        boolean controlledIsSuit =
                                        inReturningReadOnlyContext(getControlledObject(), obj -> obj.hasAspect(SpaceSuitAspect.class));
                        if (!controlledIsSuit) {
                                return follow(targetRef);
                        }
                        UPVector targetPosition = inReturningReadOnlyContext(targetRef, target -> target.getCoreAspect().getLocation());

                        UPUtils.setVector2(moveTarget, targetPosition);
                        // Controllable means an enterable slot whose controller link is not
                        // connected.
                        final boolean isObjectControllable = inReturningReadOnlyContext(targetRef, upObject -> upObject.hasAspect(EnterableSlotAspect.class)
                                        && !upObject.getAspect(ControllableAspect.class).LINK_Controller.isConnected());
                        // An enterable cabin needs a free seat, either directly or in the first
                        // simulated cabin of a cabin slot, and the target must be part of a
                        // station.
                        final boolean isObjectEnterableCabin = inReturningReadOnlyContext(targetRef, upObject -> {
                                if (upObject.hasAspect(PassengerCabinAspect.class) && upObject.getAspect(PassengerCabinAspect.class).hasFreeSlot()) {
                                        return true;
                                }
                                if (upObject.hasAspect(PassengerCabinSlotAspect.class)) {
                                        final PassengerCabinSlotAspect cabinSlotAspect = upObject.getAspect(PassengerCabinSlotAspect.class);
                                        for (UPAspectReference<PassengerCabinAspect> cabinRef : cabinSlotAspect.getItemList()) {
                                                if (isSimulating(cabinRef)) {
                                                        return inReturningReadOnlyContext(cabinRef, PassengerCabinAspect::hasFreeSlot);
                                                }
                                        }
                                }
                                return false;
                        }) && SERVICE_Station.get().isStationPart(targetRef);
                        // Check if we can reach the position to interact with target
                        boolean reachable = inReturningReadOnlyContext(targetRef, target -> {
                                // Reach is the enter distance used as a radius and compared
                                // squared. With enter distance 100 the unit must be within dst2
                                // 10000, that is 100 units.
                                if (isObjectEnterableCabin) {
                                        final PassengerCabinAspect passengerCabinAspect = target.getAspect(PassengerCabinAspect.class);
                                        if (passengerCabinAspect != null) {
                                                final int enterDistance = passengerCabinAspect.getEnterDistance();
                                                return moveTarget.dst2(position) <= enterDistance * enterDistance;
                                        }
                                        // For a cabin slot, any simulated cabin with a free seat
                                        // and in range counts.
                                        final PassengerCabinSlotAspect cabinSlotAspect = target.getAspect(PassengerCabinSlotAspect.class);
                                        for (UPAspectReference<PassengerCabinAspect> cabinRef : cabinSlotAspect.getItemList()) {
                                                if (isSimulating(cabinRef)) {
                                                        boolean reachableCabin = inReturningReadOnlyContext(cabinRef,cabin -> {
                                                           if (!cabin.hasFreeSlot()) {
                                                                   return false;
                                                           }
                                                           final int enterDistance = cabin.getEnterDistance();
                                                           return moveTarget.dst2(position) <= enterDistance * enterDistance;
                                                        });
                                                        if (reachableCabin) {
                                                                return true;
                                                        }
                                                }
                                        }
                                        return false;
                                }
                                // Cockpits use the enterable slot's own enter distance. Anything
                                // else counts as reachable only when the controlled object's
                                // collector reports the target in range.
                                if (isObjectControllable) {
                                        final int enterDistance = target.getAspect(EnterableSlotAspect.class).getEnterDistance();
                                        return moveTarget.dst2(position) <= enterDistance * enterDistance;
                                } else {
                                        // TODO: Need dock method hotkey
                                        final CollectorAspect collectorAspect =
                                                        inReturningReadOnlyContext(getControlledObject(), controlled -> controlled
                                                                        .getAspect(CollectorAspect.class));
                                        if (collectorAspect != null) {
                                                return collectorAspect.inRange(targetRef);
                                        }
                                        return false;
                                }
                        });
                        if (reachable) {
                                doAction(targetRef, isObjectEnterableCabin, isObjectControllable);
                                return true;
                        }
                        // Not reachable yet, so the unit flies at the target. Passing the same
                        // vector as move and point target keeps the nose on it.
                        moveTo(moveTarget, moveTarget);
                        return false;
                }
                return true;
        }

        /**
         * A cabin takes precedence over a cockpit. The fallback is a pick-up request sent to the
         * controlled object with the target as its argument. Enter requests name the current
         * character as the one entering.
         */
        private void doAction(UPObjectReference target, boolean isCabin, boolean isControllable) {
                inContext(target, upObject -> {
                        if (isCabin) {
                                fireEvent(target, PassengerCabinAspect.EVENTTYPE_EnterCabin,
                                                getCurrentCharacter().getObjectReference());
                        } else if (isControllable) {
                                fireEvent(target, EnterableSlotAspect.EVENTTYPE_EnterCockpit, getCurrentCharacter().getObjectReference());
                        } else {
                                fireEvent(getControlledObject(), CollectorAspect.EVENTTYPE_InputPickUpItem, target);
                        }
                });
        }

        /**
         * Handles one waypoint per poll, and an empty list finishes at once. Arrival uses the
         * speed-dependent radius from calculateWaypointArrivalDist2. Reaching a non-final waypoint
         * replaces the head command with a copy without that point and writes the queue back, so
         * progress is stored; reaching the last waypoint finishes the command.
         */
        private boolean moveToWaypoints(List<AICommand> commandQueue, AICommand command) {
                if (command.waypoints.isEmpty()) {
                        return true;
                }

                // Get current waypoint target
                final UPVector waypoint = command.waypoints.get(0);
                UPUtils.setVector2(moveTarget, waypoint);
                if (moveTarget.dst2(position) <= calculateWaypointArrivalDist2()) {
                        if (command.waypoints.size() == 1) {
                                // Reached last waypoint, done
                                return true;
                        } else {
                                // Reached waypoint, remove from command and move on to the next one
                                AICommand newCommand = new AICommand(command);
                                newCommand.waypoints.remove(0);
                                commandQueue.set(0, newCommand);
                                FIELD_CommandQueue.set(commandQueue);
                                return false;
                        }
                }else
                        moveTo(moveTarget, moveTarget);
                return false;
        }

        /**
         * Faster units count a waypoint as reached from farther away. The speed of the controlled
         * object is mapped from 65..1300 onto 40..2000 and the result squared. At speed 682.5 the
         * relative speed is (682.5 − 65) / 1235 = 0.5, lerp(40, 2000, 0.5) = 1020, and 1040400 is
         * returned. The relative speed is passed to UPMath.lerp unclamped.
         */
        private float calculateWaypointArrivalDist2() {
                UPVector velocity = inReturningReadOnlyContext(getControlledObject(), o -> o.getCoreAspect().getVelocity());
                float relativeSpeed = (velocity.length() - ARRIVAL_DIST_MIN_SPEED) / (float) (ARRIVAL_DIST_MAX_SPEED - ARRIVAL_DIST_MIN_SPEED);
                int dist = UPMath.lerp(ARRIVAL_DIST_MIN_VALUE, ARRIVAL_DIST_MAX_VALUE, relativeSpeed);

                return dist * dist;
        }

        /**
         * Finishes only when the target leaves the simulation. Stationary units just turn to face
         * it. Others aim for a point MIN_DIST short of it, so a target 1000 away gives a move
         * target 700 away on the same line.
         */
        private boolean follow(UPObjectReference targetRef) {
                if (!isSimulating(targetRef)) {
                        return true;
                }
                final UPVector targetLocation = inReturningReadOnlyContext(targetRef, target -> target.getCoreAspect().getLocation());
                UPUtils.setVector2(moveTarget, targetLocation);
                if (FIELD_Stationary.get()) {
                        rotateTo(moveTarget);
                } else {
                        keepDistance(moveTarget, moveTarget);
                        moveTo(moveTarget, moveTarget);
                }
                return false;
        }

        /**
         * Steers the controlled object itself onto the target, leading it when both are moving.
         * The lead time is the distance divided by the unit's own speed. A target 600 away, own
         * speed 300 and target velocity (50, 0) shift the aim point 100 along x. Without a
         * simulated target the unit flies for a point 500 ahead along its facing. Never finishes.
         */
        private boolean missile(UPObjectReference targetRef) {
                if (isSimulating(targetRef)) {
                        final UPVector targetLocation;
                        final UPVector targetVelocity;
                        try (UPObject target = enterReadOnlyContext(targetRef)) {
                                UPPhysicalCoreAspect targetPhysical = target.getCoreAspect();
                                targetLocation = targetPhysical.getLocation();
                                targetVelocity = targetPhysical.getVelocity();
                        }

                        UPUtils.setVector2(shootTarget, targetLocation);
                        if (!targetVelocity.isZero() && !getCoreAspect().getVelocity().isZero()) {
                                final float dist2 = shootTarget.dst2(position);
                                final float time2 = dist2 / getCoreAspect().getVelocity().length2();
                                final float time = UPMath.sqrt(time2);
                                shootTarget.add(targetVelocity.x * time, targetVelocity.y * time);
                        }
                } else {
                        shootTarget.set(BASE_DIRECTION).rotateDeg(getCoreAspect().getRotation()).scl(500).add(position);
                }
                moveTo(shootTarget, shootTarget);
                return false;
        }

        /**
         * Dispatches the non-NONE combat states; states without a case fall back to NONE.
         */
        private AICombatState processCombatState(AICombatState combatState, List<AICommand> commandQueue) {
                if (combatState == AICombatState.NONE) {
                        return combatState;
                }
                final AIReactionConfig reactionConfig = getReactionConfig(commandQueue);
                switch (combatState) {
                        case HUNT:
                                return executeHunt(reactionConfig, combatState);
                        case FLEE:
                                return executeFlee(reactionConfig);
                        case RETURN:
                                return executeReturn(reactionConfig);
                        default:
                                return AICombatState.NONE;
                }
        }

        /**
         * Picks or keeps a target from the aggro map, and switches to the config's after-combat
         * state when none is left. Low health switches to the low-health reaction's state unless
         * that state is the one already running. Otherwise the unit attacks and stays in the given
         * state, so HUNT ends only through the aggro map or low health.
         */
        private AICombatState executeHunt(AIReactionConfig reactionConfig, AICombatState initialState) {
                Map<UPObjectReference, Float> aggroMap = FIELD_AggroMap.get();
                UPObjectReference target = updateAggroTarget(aggroMap, reactionConfig);
                if (target == null) {
                        return reactionConfig.afterCombat().state;
                }
                if (reactionConfig.onLowHealth() != AIReaction.IGNORE) {
                        if (hasLowHealth() && reactionConfig.onLowHealth().state != initialState) {
                                return reactionConfig.onLowHealth().state;
                        }
                }
                attack(target);
                return initialState;
        }

        /**
         * Decays and refreshes the aggro map. The unit keeps fleeing while any entry remains, then
         * switches to the after-combat state.
         */
        private AICombatState executeFlee(AIReactionConfig reactionConfig) {
                Map<UPObjectReference, Float> aggroMap = FIELD_AggroMap.get();
                updateAggroMapWithReaction(aggroMap, reactionConfig);

                if (aggroMap.isEmpty()) {
                        return reactionConfig.afterCombat().state;
                }
                flee(aggroMap);
                return AICombatState.FLEE;
        }

        /**
         * Flees away from the aggro-weighted average direction of all threats, towards a point
         * DETECTION_RANGE from the unit. Angles are brought into 0..360 before weighting. Threats
         * at 0° with aggro 100 and at 90° with aggro 300 average (0·100 + 90·300) / 400 = 67.5°,
         * so the unit heads for 247.5°. moveTarget holds each threat's offset before the final
         * target is set.
         */
        private void flee(final Map<UPObjectReference, Float> aggroMap) {
                if (aggroMap.isEmpty()) {
                        return;
                }
                float weightedAngle = 0;
                float sumValues = 0;
                for (Map.Entry<UPObjectReference, Float> entry : aggroMap.entrySet()) {
                        final UPVector location = inReturningReadOnlyContext(entry.getKey(),
                                        obj -> obj.getCoreAspect().getLocation());

                        UPUtils.setVector2(moveTarget, location);
                        final float value = entry.getValue();
                        sumValues += value;
                        float angle = moveTarget.sub(position).angleDeg(BASE_DIRECTION);
                        while (angle < 0) {
                                angle += 360;
                        }
                        weightedAngle += angle * value;
                }
                final float avgAngle = weightedAngle / sumValues;
                moveTarget.set(BASE_DIRECTION).rotateDeg(180 + avgAngle).scl(DETECTION_RANGE).add(position);
                moveTo(moveTarget, moveTarget);
        }

        /**
         * Any new reaction interrupts the return. Without a stored return location the state ends
         * at once. Otherwise the unit flies back until it is within the speed-dependent arrival
         * radius, then goes to NONE so the command queue resumes.
         */
        private AICombatState executeReturn(AIReactionConfig reactionConfig) {
                // First check if we should react to something going on
                AIReaction reaction = checkReactions(reactionConfig);
                if (reaction != null && reaction != AIReaction.IGNORE) {
                        return reaction.state;
                }

                final UPVector returnLocation = FIELD_ReturnLocation.get();
                if (returnLocation == null) {
                        return AICombatState.NONE;
                }
                UPUtils.setVector2(moveTarget, returnLocation);
                if (position.dst2(moveTarget) <= calculateWaypointArrivalDist2()) {
                        return AICombatState.NONE;
                }
                moveTo(moveTarget, moveTarget);
                return AICombatState.RETURN;
        }

        private boolean hasLowHealth() {
                // TODO: Improve performance
                final UPObjectReference parentRef = getCoreAspect().getTopParentObject();
                // Health is read from the DamageableAspect of the top parent object, so an AI on a
                // child object judges by the whole structure. Without that aspect health never
                // counts as low.
                return inReturningReadOnlyContext(parentRef, parent -> {
                        final DamageableAspect damageable = parent.getAspect(DamageableAspect.class);
                        if (damageable != null) {
                                float health = damageable.getHealth();
                                float maxHealth = damageable.getMaxHealth();

                                return health / maxHealth < HEALTH_THRESHOLD;
                        }
                        return false;
                });
        }

        /**
         * Returns true, finishing the command, when the target is gone or no weapon is available.
         * An infected unit without weapons keeps following the target instead. Otherwise it aims
         * at the lead point, moves towards it within the movement limit while keeping MIN_DIST
         * away, and fires; stationary units only rotate.
         */
        private boolean attack(UPObjectReference targetRef) {
                if (!isSimulating(targetRef)) {
                        return true;
                }

                final List<AIWeapon> weapons = findTargetPointAndWeapon(shootTarget, targetRef);
                if (weapons.isEmpty()) {
                        if (SERVICE_Permission.get().isInfected(getObject())) {
                                follow(targetRef);
                                return false;
                        }
                        return true;
                }
                // The move target starts at the lead point and is then clamped and shortened,
                // while shootTarget stays the aim point.
                moveTarget.set(shootTarget);

                if (FIELD_Stationary.get()) {
                        rotateTo(shootTarget);
                } else {
                        final AIMovementLimit movementLimit = FIELD_MovementLimit.get();
                        applyMovementLimit(movementLimit, moveTarget);
                        keepDistance(moveTarget, shootTarget);
                        moveTo(moveTarget, shootTarget);
                }

                // When fighting, switch to defensive mode
                if (FIELD_Stance.get() == AIStance.EVASIVE) {
                        // The switch to DEFENSIVE_RETALIATE persists after the fight ends.
                        setStance(AIStance.DEFENSIVE_RETALIATE);
                }

                fireOn(shootTarget, weapons, targetRef);
                return false;
        }

        /**
         * Writes the aim point into shootTarget and returns the weapons. The point is the target's
         * location, moved by the target's travel minus the unit's own travel during the flight
         * time at the average weapon speed. For example, distance 1000 at speed 500 gives time 2,
         * so target velocity (10, 0) and own velocity (0, 5) shift the point by (20, −10). No lead
         * is applied when both are still or no weapon has a usable speed.
         */
        private List<AIWeapon> findTargetPointAndWeapon(Vector2 shootTarget, UPObjectReference targetRef) {
                final UPVector ownVelocity = getCoreAspect().getVelocity();
                final UPVector targetLocation;
                final UPVector targetVelocity;
                try (UPObject target = enterReadOnlyContext(targetRef)) {
                        UPPhysicalCoreAspect targetPhysical = target.getCoreAspect();
                        targetLocation = targetPhysical.getLocation();
                        targetVelocity = targetPhysical.getVelocity();
                }

                UPUtils.setVector2(shootTarget, targetLocation);
                final List<AIWeapon> weapons = findWeaponsToFire(shootTarget);
                if (weapons.isEmpty()) {
                        return weapons;
                }

                if (targetVelocity.isZero() && ownVelocity.isZero()) {
                        return weapons;
                }
                final float speed = findAverageSpeed(weapons);
                // Float.MAX_VALUE marks that no weapon has a usable speed; the check also keeps
                // the division below from using 0.
                if (speed == Float.MAX_VALUE || speed <= 0) {
                        return weapons;
                }

                final float dist = shootTarget.dst(position);
                final float time = dist / speed;
                final float aimAheadFactor = 1f;
                final float ownVelocityFactor = 1f;

                shootTarget.add(targetVelocity.x * time * aimAheadFactor, targetVelocity.y * time * aimAheadFactor);
                shootTarget.sub(ownVelocity.x * time * ownVelocityFactor, ownVelocity.y * time * ownVelocityFactor);
                return weapons;
        }

        /**
         * Averages only non-zero speeds that are not Float.MAX_VALUE, so speeds 0, 400 and 600
         * average to 500. With none left it returns Float.MAX_VALUE, which the caller treats as no
         * lead.
         */
        private float findAverageSpeed(final List<AIWeapon> weapons) {
                float sum = 0;
                float count = 0;

                for (AIWeapon weapon : weapons) {
                        final float speed = weapon.data.speed;
                        if (speed == 0 || speed == Float.MAX_VALUE) {
                                continue;
                        }
                        sum += speed;
                        count++;
                }
                if (count == 0) {
                        return Float.MAX_VALUE;
                }

                return sum / count;
        }

        /**
         * Returns every weapon of the controlled object. When there is none, the result is the
         * immutable Collections.emptyList.
         */
        private List<AIWeapon> findWeaponsToFire(Vector2 shootTarget) {
                List<AIWeapon> weaponList = getWeaponList();
                if (weaponList.isEmpty()) {
                        return Collections.emptyList();
                }

                return weaponList;
        }

        /**
         * Builds the weapon list at most once per tick through the single-tick cache, so later
         * calls in the same tick, such as stop() after fireOn, reuse it. A missing controlled
         * object yields an immutable empty list and leaves the cache unset.
         */
        private List<AIWeapon> getWeaponList() {
                if (CACHE_WeaponData.isSet()) {
                        return CACHE_WeaponData.get();
                }

                final UPObjectReference controlledRef = getControlledObject();
                if (!isSimulating(controlledRef)) {
                        return Collections.emptyList();
                }

                final List<AIWeapon> weaponCache = CACHE_WeaponData.getForUpdate();
                inReadOnlyContext(controlledRef, controlled -> {
                        buildWeaponCache(weaponCache, controlled);
                });
                return weaponCache;
        }

        /**
         * Records each occupied weapon slot with its slot index, which fire events use later.
         * Empty slots are skipped, so list positions and slot indices can differ.
         */
        private void buildWeaponCache(final List<AIWeapon> cache, final UPObject target) {
                final WeaponSlotAspect weaponSlots = target.getAspect(WeaponSlotAspect.class);
                if (weaponSlots != null) {
                        for (int i = 0; i < weaponSlots.getItemCount(); i++) {
                                final int slotIndex = i;
                                final UPAspectReference<WeaponAspect> weaponRef = weaponSlots.getItem(i);

                                if (weaponRef != null) {
                                        inReadOnlyContext(weaponRef, weapon -> {
                                                extractWeaponData(cache, slotIndex, weapon);
                                        });
                                }
                        }
                }
        }

        /**
         * Reads a fresh usage snapshot from the weapon into the cache entry for its slot.
         */
        private void extractWeaponData(final List<AIWeapon> cache, final int slotIndex, final WeaponAspect weapon) {
                WeaponAspect.WeaponUsageData data = new WeaponAspect.WeaponUsageData();
                weapon.readWeaponUsageData(data);
                cache.add(new AIWeapon(data, slotIndex));
        }

        /**
         * Resolves what this AI steers: the controllable linked from a ControllerAspect; otherwise
         * the object itself when it has no parent; otherwise its direct parent.
         */
        private UPObjectReference getControlledObject() {
                final ControllerAspect controller = getObject().getAspect(ControllerAspect.class);
                if (controller != null) {
                        return controller.LINK_Controllable.getTargetObjectRef();
                }
                if (!hasParent()) {
                        return getObjectReference();
                }
                return getCoreAspect().getParentObject();
        }

        /**
         * Public entry for movement with obstacle avoidance; does nothing without engines.
         * avoidObstacles may rewrite moveTarget in place to the next detour waypoint. When a
         * caller passes the same vector as both targets, as most calls here do, the unit then also
         * points at that waypoint.
         */
        public void moveTo(final Vector2 moveTarget, Vector2 pointTarget) {
                final UPList<UPObjectReference> engines = FIELD_Engines.get();
                if (engines.isEmpty()) {
                        return;
                }

                if (!moveTarget.equals(position)) {
                        // Find obstacles and attempt to avoid them (updates target)
                        avoidObstacles(position, moveTarget);
                }

                moveToDirect(moveTarget, pointTarget, engines);
        }

        /** When called, the vector calculated here is used as the direction we want to move in.
         * Raycasting occurs for multiple points across the width of our ship to avoid collision with obstacles. The first
         * one that detects a collision will be used.
         */
        private void avoidObstacles(Vector2 position, Vector2 moveTarget) {
                // A new plan is made when there is no stored path, the target moved more than 10
                // units, or the unit left its stored sector cell. It is also made when fewer than
                // two detour waypoints remain and more than a second has passed. Because && binds
                // tighter than ||, the one-second condition applies only to that last case.
                // Otherwise the stored waypoints are followed.
                final UPVector lastAvoidanceTarget = FIELD_LastAvoidanceTarget.get();
                final Long lastAvoidanceTick = FIELD_LastAvoidanceTick.get();
                final UPList<UPVector> lastAvoidanceWaypoints = FIELD_LastAvoidanceWaypoints.get();
                final ServerCell lastAvoidanceCell = FIELD_LastAvoidanceCell.get();

                final long universeTick = getUniverseTick();

                final UPObjectReference controlledObjectRef = getControlledObject();
                if (!isSimulating(controlledObjectRef)) {
                        return;
                }
                final boolean needsRecalculation =
                                lastAvoidanceTick == null || lastAvoidanceTarget == null || lastAvoidanceCell == null ||
                                !lastAvoidanceTarget.equalsWithinEpsilon(moveTarget.x, moveTarget.y, 10) ||
                                !SectorGrid.isInCell(position.x, position.y, lastAvoidanceCell.cellX, lastAvoidanceCell.cellY) ||
                                lastAvoidanceWaypoints.size() < 2 &&
                                universeTick - lastAvoidanceTick > FrameworkSettings.ticksPerSecond * SECONDS_BETWEEN_AVOIDANCE_CHECKS;

                if (needsRecalculation) {
                        // Starting a brand new pathfinding task
                        float radius;
                        // The collision radius widens the search. Without a collision aspect,
                        // radius 0 and the collider type named "SHIP" are used.
                        ColliderType colliderType;
                        try (UPObject obj = enterReadOnlyContext(controlledObjectRef)) {
                                final CollisionBaseAspect collisionBaseAspect = obj.getAspectForSuperclass(CollisionBaseAspect.class);
                                if (collisionBaseAspect == null) {
                                        // TODO: Obviously this doesn't account for giant objects
                                        radius = 0;
                                        colliderType = SERVICE_ColliderType.get().getColliderType("SHIP");
                                } else {
                                        radius = collisionBaseAspect.getMaximumCollisionRadius();
                                        colliderType = collisionBaseAspect.getColliderType();
                                }
                        }

                        // One check object serves up to three casts: the centre line, then lines
                        // offset by (+radius, +radius) and (−radius, −radius), each only if
                        // nothing was found yet. Objects met in an earlier cast are skipped in
                        // later ones.
                        SimpleRaycastCheck raycastCheck;
                        raycastCheck = new SimpleRaycastCheck(colliderType, controlledObjectRef);
                        raycast(raycastCheck, position.x, position.y, moveTarget.x, moveTarget.y);

                        if(!raycastCheck.found)
                                raycast(raycastCheck, position.x+radius, position.y+radius, moveTarget.x + radius, moveTarget.y + radius);

                        if(!raycastCheck.found)
                                raycast(raycastCheck, position.x-radius, position.y-radius, moveTarget.x - radius, moveTarget.y - radius);

                        Array<Vector2> intermediateWaypoints = null;
                        // A hit on a blocked sector replaces the target with a point 2 × radius
                        // short of the hit, never behind the unit. A hit 500 away with radius 50
                        // gives a target 400 away. sub changes blockedCellLocation itself.
                        if (raycastCheck.blockedCellLocation != null) {
                                Vector2 vec = raycastCheck.blockedCellLocation.sub(position);

                                vec.setLength(UPMath.capMin(vec.len() - 2 * radius, 0));
                                vec.add(position);
                                moveTarget.set(vec);

                        } else if (raycastCheck.found) {
                                // Another obstacle makes the AI service compute a detour path. No
                                // hit, or a null path, falls back to getSingleWaypoint.
                                intermediateWaypoints = SERVICE_AI.get().calculateObstacleAvoidancePath(getObjectReference(), position, moveTarget);
                        }

                        if(intermediateWaypoints==null) {
                                intermediateWaypoints = SERVICE_AI.get().getSingleWaypoint(position, moveTarget);
                        }

                        // Stores the possibly shortened target, the tick and the sector cell that
                        // the next call compares against.
                        FIELD_LastAvoidanceTarget.set(UPUtils.toUPVector(moveTarget));
                        FIELD_LastAvoidanceTick.set(universeTick);

                        SectorGrid.SectorCoordinate coords = SectorGrid.createCoordinateForLocation(position.x, position.y);
                        FIELD_LastAvoidanceCell.set(new ServerCell(coords.x, coords.y));

                        // Index 0 of the returned path is skipped; only the later points are kept
                        // as pending detour waypoints.
                        lastAvoidanceWaypoints.clear();
                        for (int i = 1; i < intermediateWaypoints.size; i++) {
                                final Vector2 point = intermediateWaypoints.get(i);
                                lastAvoidanceWaypoints.add(UPUtils.toUPVector(point));
                        }
                        FIELD_LastAvoidanceWaypoints.set(lastAvoidanceWaypoints);
                } else {
                        // Continuing of last navigation

                        // First see what waypoints we have reached
                        float arrivalDist2 = calculateWaypointArrivalDist2();
                        // Looks for reached waypoints within the arrival radius. The loop keeps
                        // the last match, so reaching a later point also discards all earlier
                        // ones.
                        int foundIndex = -1;
                        for (int i = 0; i < lastAvoidanceWaypoints.size(); i++) {
                                final UPVector waypoint = lastAvoidanceWaypoints.get(i);
                                if (waypoint.equalsWithinEpsilon2(position.x, position.y, arrivalDist2)) {
                                        foundIndex = i;
                                }
                        }
                        if(foundIndex >= 0) {
                                // Remove all waypoints up to and including the one we reached
                                for (int i = 0; i <= foundIndex; i++) {
                                        lastAvoidanceWaypoints.remove(0);
                                }
                                FIELD_LastAvoidanceWaypoints.set(lastAvoidanceWaypoints);
                        }

                        // Steers at the next pending waypoint. With none left, moveTarget stays
                        // the caller's target.
                        if(!lastAvoidanceWaypoints.isEmpty()) {
                                final UPVector waypoint = lastAvoidanceWaypoints.get(0);
                                UPUtils.setVector2(moveTarget, waypoint);

                        }
                }
        }

        /**
         * All obstacle casts go through the AI service's capped raycast with the given callback.
         */
        private void raycast(SimpleRaycastCheck raycastCheck, float x, float y, float targetX, float targetY) {
                SERVICE_AI.get().executeCappedRaycast(raycastCheck, x, y, targetX, targetY);
        }

        /**
         * Same as moveTo, but without obstacle avoidance.
         */
        public void moveToDirect(final Vector2 moveTarget, Vector2 pointTarget) {
                final UPList<UPObjectReference> engines = FIELD_Engines.get();
                if (engines.isEmpty()) {
                        return;
                }
                moveToDirect(moveTarget, pointTarget, engines);
        }

        /**
         * Turns the move direction into engine proportions relative to the nose. rightProportion
         * is the cosine of the angle to the right axis and forwardsProportion the cosine of the
         * angle to the forward axis, each signed by side. A target 45° off the nose to the right
         * gives about 0.707 for both. Rotation aims halfway between the pointing and moving
         * directions, so pointing at 10° and moving at 50° targets 30°.
         */
        private void moveToDirect(Vector2 moveTarget, Vector2 pointTarget, final List<UPObjectReference> engines) {
                moveDirection.set(moveTarget).sub(position);

                // When the unit is already at the target, both proportions stay 0 and only
                // rotation is applied.
                boolean needsMove = !moveDirection.isZero();

                Float rotation = getCoreAspect().getRotation();
                float forwardsProportion = 0.0f;
                float rightProportion = 0.0f;

                if (needsMove) {
                        final float distance = moveDirection.len();

                        UPUtils.setVector2(forward, UPPhysicalCoreAspect.BASE_DIRECTION_VECTOR);
                        forward.rotateDeg(rotation);

                        // Perpendicular to forward
                        right.set(forward.y, -forward.x);

                        // right and forward are flipped to the facing's side, so their angles to
                        // the facing stay within 90°; the signs are restored below.
                        linearFacing.set(moveDirection).nor();
                        float rightDotFacing = linearFacing.dot(right);
                        if (rightDotFacing < 0) {
                                right.scl(-1);
                        }
                        float forwardsDotFacing = linearFacing.dot(forward);
                        if (forwardsDotFacing < 0) {
                                forward.scl(-1);
                        }

                        float angleToRight = UPMath.abs(right.angle(linearFacing));
                        float rightLength = UPMath.abs(UPMath.cosDeg(angleToRight) * distance);
                        rightProportion = rightLength / distance;

                        float angleToForward = 90 - angleToRight;
                        float forwardsLength = UPMath.abs(UPMath.cosDeg(angleToForward) * distance);
                        forwardsProportion = forwardsLength / distance;

                        // Value goes into negatives after the Gimbal direction points more than 90 degrees away.
                        // We will reverse to more easily achieve this.
                        if (forwardsDotFacing < 0) {
                                forwardsProportion *= -1;
                        }
                        if (rightDotFacing < 0) {
                                rightProportion *= -1;
                        }
                }

                // For gimbal-only engine sets, lateral thrust is zeroed and a backwards component
                // is turned into forward thrust.
                final boolean gimbal = hasGimbalOnly();
                pointDirection.set(pointTarget).sub(position);
                float currentRotation = forward.angle();
                float targetRotation;
                if (needsMove) {
                        targetRotation = UPUtils.fixAngle((pointDirection.angle() + moveDirection.angle()) / 2);
                } else {
                        targetRotation = UPUtils.fixAngle(pointDirection.angle());
                }
                float rotationDifference = UPUtils.fixAngle(targetRotation - currentRotation);

                if (gimbal && forwardsProportion < 0) {
                        forwardsProportion *= -1;
                }

                if (gimbal) {
                        rightProportion = 0;
                }

                applyToEngines(engines, forwardsProportion, rightProportion, gimbal, targetRotation, rotationDifference);
        }

        /**
         * Turns to face the point without any thrust; follow and attack use it for stationary
         * units.
         */
        private void rotateTo(Vector2 pointTarget) {
                final UPList<UPObjectReference> engines = FIELD_Engines.get();
                if (engines.isEmpty()) {
                        return;
                }

                UPUtils.setVector2(forward, UPPhysicalCoreAspect.BASE_DIRECTION_VECTOR);
                forward.rotateDeg(getCoreAspect().getRotation());
                pointDirection.set(pointTarget).sub(position);
                float currentRotation = forward.angle();
                float targetRotation = UPUtils.fixAngle(pointDirection.angle());
                float rotationDifference = UPUtils.fixAngle(targetRotation - currentRotation);

                applyToEngines(engines, 0, 0, false, targetRotation, rotationDifference);
        }

        /**
         * Fires each weapon only when the target lies ahead and within 25° of the nose, is inside
         * that weapon's range, and the line of fire is free. Every other weapon gets an explicit
         * stop-firing event. The line is free when the first damageable body on the ray is the
         * target itself, or there is none, or it is something this AI may target anyway.
         */
        private void fireOn(Vector2 pointTarget, List<AIWeapon> weapons, UPObjectReference targetRef) {
                moveDirection.set(pointTarget).sub(position);

                float distance2 = moveDirection.len2();
                pointDirection.set(BASE_DIRECTION).rotateDeg(getCoreAspect().getRotation());

                float angle = pointDirection.angle(moveDirection);
                // Requires a positive dot product between the nose and the target direction.
                boolean correctDirection = moveDirection.hasSameDirection(pointDirection);

                // Single-element arrays let the lambda record the closest hit.
                float[] closestFractionArr = new float[]{Float.MAX_VALUE};
                UPObjectReference[] closestTargetArr = new UPObjectReference[]{null};

                getSimulator().getPhysicsWorld().rayCastWithFactor((fixture, point, normal, fraction) -> {
                        Object userData = fixture.getBody().getUserData();
                        if (!(userData instanceof UPObjectReference)) {
                                return -1;
                        }
                        UPObjectReference ref = (UPObjectReference) userData;
                        // The unit's own top parent and objects without a damageable aspect are
                        // passed over by returning −1.
                        if (ref.equals(getObject().getTopParentReference()) || !hasAspectForSuperclass(ref, DamageableBaseAspect.class)) {
                                return -1;
                        }
                        if (fraction < closestFractionArr[0]) {
                                closestFractionArr[0] = fraction;
                                closestTargetArr[0] = ref;
                        }
                        return fraction;
                }, position, pointTarget);

                final UPObjectReference closestTarget = closestTargetArr[0];
                boolean hasFreeShot = true;
                if(closestTarget!=null && !closestTarget.equals(targetRef)) {
                        hasFreeShot = canTarget(closestTarget, TargetScenario.VISIBLE);
                }

                for (AIWeapon weapon : weapons) {
                        if (weapon.fire) {
                                if (weapon.data.isLauncher) {
                                        // A launcher fires only with ammunition, taken as the
                                        // stack size of the first storage item. Clearing fire on
                                        // the cached weapon keeps it silent for the rest of the
                                        // tick.
                                        inReadOnlyContext(weapon.data.launcherStorage, storage -> {
                                                List<UPAspectReference<UPPhysicalCoreAspect>> items = storage.getItemList();
                                                int mineCount = items.isEmpty() ? 0 : getStackSize(items.get(0));
                                                if (mineCount == 0) {
                                                        weapon.fire = false;
                                                }
                                        });
                                }
                                boolean inRange = weapon.data.isInRangeSq(distance2);
                                boolean correctAngle = UPMath.abs(angle) <= 25;
                                if (weapon.fire && correctDirection && hasFreeShot && inRange && correctAngle) {
                                        fireEvent(getControlledObject(), WeaponSlotAspect.EVENTTYPE_InputFireWeapon,
                                                        true, weapon.index, targetRef);
                                        continue;
                                }
                        }
                        fireEvent(getControlledObject(), WeaponSlotAspect.EVENTTYPE_InputFireWeapon, false, weapon.index, null);
                }
        }

        /**
         * Modifies and returns the given vector; FREE leaves it unchanged.
         */
        private Vector2 applyMovementLimit(AIMovementLimit movementLimit, Vector2 moveTarget) {
                switch (movementLimit) {
                        case FREE:
                                break;
                        case RANGE:
                                return applyRangeLimit(moveTarget);
                        case TERRITORY:
                                return applyTerritoryLimit(moveTarget);
                }
                return moveTarget;
        }

        /**
         * Within MIN_DIST of targetLocation the unit holds position. Otherwise moveTarget is
         * pulled MIN_DIST back towards the unit along its own line, so a move target 1000 away
         * becomes 700 away. Closeness is measured to targetLocation, while the shortening applies
         * to moveTarget.
         */
        private Vector2 keepDistance(Vector2 moveTarget, Vector2 targetLocation) {
                if (targetLocation.dst2(position) <= MIN_DIST2) {
                        return moveTarget.set(position);
                }

                return moveTarget.sub(position).setLength(moveTarget.len() - MIN_DIST).add(position);
        }

        private Vector2 applyRangeLimit(Vector2 moveTarget) {
                return applyRangeLimit(moveTarget, FIELD_MovementRange.get());
        }

        /**
         * Pulls a move target that lies outside the range circle around FIELD_ReturnLocation onto
         * its edge: range 1000 around (0, 0) turns (2000, 0) into (1000, 0). Without a return
         * location nothing is limited.
         */
        private Vector2 applyRangeLimit(Vector2 moveTarget, float range) {
                final UPVector returnLocation = FIELD_ReturnLocation.get();
                if (returnLocation == null) {
                        return moveTarget;
                }
                final float rangeSq = range * range;
                if (moveTarget.dst2(returnLocation.x, returnLocation.y) < rangeSq) {
                        return moveTarget;
                }
                return moveTarget.sub(returnLocation.x, returnLocation.y).setLength2(rangeSq).add(returnLocation.x, returnLocation.y);
        }

        private Vector2 applyTerritoryLimit(Vector2 moveTarget) {
                // TODO: Implement
                return moveTarget;
        }

        private AIReactionConfig getReactionConfig() {
                return getReactionConfig(FIELD_CommandQueue.get());
        }

        /**
         * Priority order: the head command's own config, then the stance's built-in config, then
         * the custom default.
         */
        private AIReactionConfig getReactionConfig(List<AICommand> commandQueue) {
                if (!commandQueue.isEmpty()) {
                        final AICommand command = commandQueue.get(0);
                        if (command.reactionConfig != null) {
                                return command.reactionConfig;
                        }
                }

                final AIStance reactionMode = FIELD_Stance.get();
                final AIReactionConfig reactionModeConfig = reactionMode.reactionConfig();
                if (reactionModeConfig != null) {
                        return reactionModeConfig;
                } else {
                        return FIELD_CustomDefaultReactionConfig.get();
                }
        }

        /**
         * Detection modes with their scan radius. The _AND_NEUTRAL variants also count neutral
         * objects.
         */
        public enum DetectionConfig {
                NONE(0),
                ENEMIES(DETECTION_RANGE),
                ENEMIES_AND_NEUTRAL(DETECTION_RANGE),
                FLEE_ENEMIES(DETECTION_RANGE_FLEE),
                FLEE_ENEMIES_AND_NEUTRAL(DETECTION_RANGE_FLEE);

                public final float range;

                DetectionConfig(float range) {
                        this.range = range;
                }
        }

        /**
         * One decay step plus optional detection, run once per poll from the combat states.
         * Returns false only when the map was empty and still is; with NONE and an empty map the
         * field write is skipped as well. Detection lifts objects to AGGRO_BASE before the decay,
         * so a freshly detected object survives the step.
         */
        private boolean updateAggroMap(final Map<UPObjectReference, Float> aggroMap, DetectionConfig detectionConfig) {
                boolean initiallyEmpty = aggroMap.isEmpty();
                if (detectionConfig != DetectionConfig.NONE) {
                        detectEnemiesInRange(aggroMap, detectionConfig);
                } else if (initiallyEmpty) {
                        return false;
                }

                // Process the AggroMap reduction
                processAggroReduction(aggroMap);
                FIELD_AggroMap.set(aggroMap);
                boolean remainedEmpty = initiallyEmpty && aggroMap.isEmpty();
                return !remainedEmpty;
        }

        private Map<UPObjectReference, Float> getAndCleanUpAggroMap() {
                final Map<UPObjectReference, Float> aggroMap = FIELD_AggroMap.get();
                boolean changed = cleanAggroMap(aggroMap);
                if (changed) {
                        FIELD_AggroMap.set(aggroMap);
                }

                return aggroMap;
        }

        /**
         * Collects the keys first and removes them afterwards, so the key set is not changed
         * during iteration. Returns whether anything was removed.
         */
        private boolean cleanAggroMap(final Map<UPObjectReference, Float> aggroMap) {
                if (aggroMap.isEmpty()) {
                        return false;
                }
                List<UPObjectReference> targetsToRemove = new ArrayList<>();
                for (UPObjectReference targetRef : aggroMap.keySet()) {
                        if (!isSimulating(targetRef)) {
                                targetsToRemove.add(targetRef);
                        }
                }
                if (!targetsToRemove.isEmpty()) {
                        for (UPObjectReference targetRef : targetsToRemove) {
                                aggroMap.remove(targetRef);
                        }
                        return true;
                }
                return false;
        }

        /**
         * Refreshes the aggro map, then keeps the current target for TARGET_SWITCH_DELAY_SECS
         * after the last change before re-picking from the map. With 20 ticks per second, a target
         * chosen at tick 1000 is re-evaluated from tick 1201. An empty map clears the target.
         */
        private UPObjectReference updateAggroTarget(final Map<UPObjectReference, Float> aggroMap, AIReactionConfig reactionConfig) {
                // Update aggro map
                if (!updateAggroMapWithReaction(aggroMap, reactionConfig)) {
                        return null;
                }
                FIELD_AggroMap.set(aggroMap);
                if (aggroMap.isEmpty()) {
                        // Reset the target when the aggro map is empty
                        setTarget(null);
                        return null;
                }

                // Check if we can keep up the current target
                final Long lastTargetChange = FIELD_LastTargetChange.get();
                final long currentMillis = getUniverseTick();
                if (lastTargetChange == null || currentMillis - lastTargetChange > FrameworkSettings.ticksPerSecond * TARGET_SWITCH_DELAY_SECS) {
                        return updateTargetFromAggroMap(aggroMap);
                }
                return FIELD_AggroTarget.get();
        }

        private boolean updateAggroMapWithReaction(final Map<UPObjectReference, Float> aggroMap, AIReactionConfig reactionConfig) {
                DetectionConfig detectionConfig = asDetectionConfig(reactionConfig);
                return updateAggroMap(aggroMap, detectionConfig);
        }

        /**
         * Collects all entries tied for the highest aggro. The current target wins if it is among
         * them; otherwise the first tied entry in map iteration order is tried. That new target is
         * adopted only if it is targetable in the VISIBLE scenario; otherwise the old one stays.
         * With {A: 300, B: 300, C: 100} and current target B, B is kept.
         */
        UPObjectReference updateTargetFromAggroMap(Map<UPObjectReference, Float> aggroMap) {
                if (aggroMap.isEmpty()) {
                        return null;
                }
                float maxAggro = 0;
                List<UPObjectReference> maxAggroObjects = new ArrayList<>();
                for (Map.Entry<UPObjectReference, Float> entry : aggroMap.entrySet()) {
                        if (entry.getValue() > maxAggro) {
                                maxAggroObjects.clear();
                                maxAggroObjects.add(entry.getKey());
                                maxAggro = entry.getValue();
                        } else if (entry.getValue() == maxAggro) {
                                maxAggroObjects.add(entry.getKey());
                        }
                }
                final UPObjectReference oldTarget = FIELD_AggroTarget.get();
                if (isSimulating(oldTarget) && maxAggroObjects.contains(oldTarget)) {
                        return oldTarget;
                }

                UPObjectReference newTarget = maxAggroObjects.get(0);
                boolean canTarget = canTarget(newTarget, TargetScenario.VISIBLE);
                if (canTarget) {
                        setTarget(newTarget);
                        SERVICE_SnapshotMarker.get().markForSnapshot(this);
                        if (logger().isDebugEnabled()) {
                                String msg = getUid() + " switching target to " + newTarget + " with aggro " + maxAggro;
                                if (oldTarget != null) {
                                        msg += " from old target " + oldTarget + " with aggro " + aggroMap.get(oldTarget);
                                }
                                logger().debug(msg);
                        }
                        return newTarget;
                }
                return oldTarget;
        }

        /**
         * Rebuilds the map from a separate one, dropping objects that left the simulation and
         * entries that fall to 0 or below. With secondsPerTick 0.05, one poll removes 10 × 0.05 ×
         * 25 = 12.5, so an entry at 100 disappears on the eighth poll unless it is refreshed.
         */
        private boolean processAggroReduction(final Map<UPObjectReference, Float> aggroMap) {
                if (aggroMap.isEmpty()) {
                        return false;
                }
                Map<UPObjectReference, Float> newValues = new HashMap<>();
                for (Map.Entry<UPObjectReference, Float> entry : aggroMap.entrySet()) {
                        final UPObjectReference enemyRef = entry.getKey();
                        if (!isSimulating(enemyRef)) {
                                continue;
                        }
                        final float value = entry.getValue();
                        final float reduced = value - (AGGRO_REDUCTION_PER_SEC * FrameworkSettings.secondsPerTick * getPollSystemEventType().ticks);
                        if (reduced > 0) {
                                newValues.put(enemyRef, reduced);
                        }
                }
                aggroMap.clear();
                aggroMap.putAll(newValues);
                return true;
        }

        /**
         * Scans objects of the collider type named "DOCKABLE" within the config's radius around
         * the controlled object. Each hit goes to handleEnemyDetected through
         * DetectedEnemyCallback. Returns ENEMY if any enemy was seen, else NEUTRAL if a counted
         * neutral was seen, else NONE.
         */
        private AIRelationship detectEnemiesInRange(final Map<UPObjectReference, Float> aggroMap,
                                                    final DetectionConfig detectionConfig) {
                if (detectionConfig == DetectionConfig.NONE) {
                        return AIRelationship.NONE;
                }
                final UPObjectReference controlledRef = getControlledObject();
                if (!isSimulating(controlledRef)) {
                        Log.warn("Controlled object " + controlledRef + " is not in simulator!");
                        return AIRelationship.NONE;
                }

                // The controlled object's read-only context stays open during the scan, because
                // the callback uses the object for relationship checks.
                try (final UPObject controlledObject = enterReadOnlyContext(controlledRef)) {
                        final UPVector ownLocation = controlledObject.getCoreAspect().getLocation();

                        final UPObjectReference topParentRef = controlledObject.getTopParentReference();

                        // An array, so the callback can update the result.
                        final AIRelationship[] returnState = {AIRelationship.NONE};

                        if (!isSimulating(topParentRef)) {
                                Log.warn("Parent " + topParentRef + " is not in simulator!");
                                return AIRelationship.NONE;
                        }

                        SERVICE_ColliderType.get().iterateObjectsInRadius(ownLocation, detectionConfig.range, "DOCKABLE",
                                        new DetectedEnemyCallback(this, topParentRef, controlledObject, returnState, detectionConfig, aggroMap));
                        return returnState[0];
                }
        }

        /**
         * One object found by detectEnemiesInRange (called through DetectedEnemyCallback): counts it
         * in returnState and the aggro map as that method describes.
         */
        void handleEnemyDetected(final UPObjectReference topParentRef, final UPObject controlledObject,
                                 final AIRelationship[] returnState, final DetectionConfig detectionConfig,
                                 final Map<UPObjectReference, Float> aggroMap, final UPObjectReference objectRef) {
                // Objects that are not simulated or are destroyed, and the unit's own top parent,
                // are skipped.
                if (!isSimulating(objectRef) || isDestroyed(objectRef)) {
                        return;
                }

                // Skip our own top parent
                if (objectRef.equals(topParentRef)) {
                        return;
                }

                inReadOnlyContext(objectRef, object -> {
                        AIRelationship relationship = findRelationship(controlledObject, object);

                        // ENEMY always overrides. NEUTRAL is recorded only if nothing was seen yet
                        // and only for the _AND_NEUTRAL configs, which are also the only ones that
                        // add neutral objects to the map.
                        if (relationship == AIRelationship.ENEMY) {
                                returnState[0] = relationship;
                        } else if (relationship == AIRelationship.NEUTRAL) {
                                if (detectionConfig != DetectionConfig.ENEMIES_AND_NEUTRAL
                                                && detectionConfig != DetectionConfig.FLEE_ENEMIES_AND_NEUTRAL) {
                                        return;
                                }
                                if (returnState[0] == AIRelationship.NONE) {
                                        returnState[0] = relationship;
                                }
                        } else {
                                return;
                        }

                        // Actual update of aggro map
                        Float value = aggroMap.get(objectRef);
                        // Raises the entry to at least AGGRO_BASE without lowering it: 40 becomes
                        // 100, while 300 stays 300.
                        if (value == null || value < AGGRO_BASE) {
                                value = AGGRO_BASE;
                                aggroMap.put(objectRef, value);
                        }
                });
        }

        /**
         * Quantity of a stacked item, read through its StackableBaseAspect.
         */
        private int getStackSize(UPAspectReference<UPPhysicalCoreAspect> item) {
                UPAspectReference<StackableBaseAspect> stackableRef = getAspectForSuperclass(item, StackableBaseAspect.class);
                return inReturningReadOnlyContext(stackableRef, StackableBaseAspect::getQuantity);
        }

        /**
         * Reacts only to non-zero damage, while active, and when the config's onAttacked is not
         * IGNORE. Projectile hits are attributed to their owner. The attacker must be an enemy or
         * neutral as seen from the controlled object. AGGRO_ATTACKED is then added to its aggro
         * and the reaction executed.
         */
        private void onDamageTaken(final UPObjectReference attacker, final float damage) {
                if (damage == 0) {
                        return;
                }
                if (!isActive()) {
                        return;
                }
                final AIReactionConfig reactionConfig = getReactionConfig();
                final AIReaction reaction = reactionConfig.onAttacked();
                if (reaction == null || reaction == AIReaction.IGNORE) {
                        return;
                }
                final UPObjectReference reference = determineActualAttacker(attacker);
                if (reference == null || !isSimulating(reference)) {
                        return;
                }
                final UPObjectReference attackerRef = reference;
                final UPObjectReference conrolledRef = getControlledObject();
                if (!isSimulating(conrolledRef)){
                        return;
                }

                boolean couldTarget = inReturningReadOnlyContext(conrolledRef, controlled -> inReturningReadOnlyContext(attackerRef,
                                attackerObject -> canTarget(controlled, attackerObject, TargetScenario.ATTACKED)));
                if (!couldTarget) {
                        return;
                }

                // Removes entries for objects that left the simulation before the attacker is
                // added.
                final Map<UPObjectReference, Float> aggroMap = getAndCleanUpAggroMap();
                Float value = aggroMap.get(reference);
                if (value == null) {
                        value = AGGRO_ATTACKED;
                } else {
                        value += AGGRO_ATTACKED;
                }
                aggroMap.put(reference, value);
                FIELD_AggroMap.set(aggroMap);

                executeReaction(reactionConfig, reaction);
        }

        /**
         * Starts the combat state of a reaction unless that state is already running. Entering
         * FLEE or HUNT with afterCombat RETURN records the current location, which executeReturn
         * and the RANGE limit then use as anchor. Motion stops before the state changes, and
         * setCombatState starts polling.
         */
        private void executeReaction(final AIReactionConfig reactionConfig, final AIReaction reaction) {
                if (reaction == null || reaction == AIReaction.IGNORE || reaction.state == null) {
                        return;
                }
                final AICombatState combatState = FIELD_CombatState.get();
                if (combatState == reaction.state) {
                        return;
                }
                final AICombatState newState = reaction.state;
                if ((newState == AICombatState.FLEE || newState == AICombatState.HUNT) && reactionConfig.afterCombat == AfterCombatBehaviour.RETURN) {
                        FIELD_ReturnLocation.set(getCoreAspect().getLocation());
                }
                stop();
                setCombatState(newState);
        }

        /**
         * Goes through updatePollModuleSubscription, so any state other than NONE starts polling
         * while the AI is active.
         */
        private void setCombatState(AICombatState combatState) {
                logger().debug("Setting combatState to " + combatState);
                FIELD_CombatState.set(combatState);
                updatePollModuleSubscription();
        }

        private boolean canTarget(UPObject parent, final UPObject target, final TargetScenario scenario) {
                final AIRelationship relationship = findRelationship(parent, target);
                return canTarget(relationship, scenario);
        }

        private boolean canTarget(final UPObjectReference targetRef, final TargetScenario scenario) {
                if (!isSimulating(targetRef)) {
                        return false;
                }
                return inReturningReadOnlyContext(targetRef, target -> canTarget(target, scenario));
        }

        /**
         * Judges from this object's top parent when it has one, otherwise from the object itself.
         */
        private boolean canTarget(final UPObject target, final TargetScenario scenario) {
                if (!getCoreAspect().hasParent()) {
                        return canTarget(getObject(), target, scenario);
                }

                return inReturningReadOnlyContext(getCoreAspect().getTopParentObject(),
                                topLevelObject -> canTarget(topLevelObject, target, scenario));
        }

        /**
         * The relationship is always judged by the target's top parent. AI-controlled targets
         * count unless they are owned projectiles. Other targets count only with a controlling
         * character that is neither dead nor unconscious. Infection decides first: if both are
         * infected they are FRIENDLY, if exactly one is they are ENEMY. Otherwise a non-character
         * AI sees NONE, and a character asks the permission service about ownership using its own
         * CharacterAspect.
         */
        private AIRelationship findRelationship(final UPObject topLevelObject, final UPObject target) {
                if (target.hasParent()) {
                        return inReturningReadOnlyContext(target.getTopParentReference(), targetTopParent
                                        -> findRelationship(topLevelObject, targetTopParent));
                }
                if (target.hasAspect(AIControllerAspect.class)) {
                        if (isProjectile(target)) return AIRelationship.NONE;
                } else {
                        // Check if player controlled or AI controlled
                        ControllableAspect controllableAspect = target.getAspect(ControllableAspect.class);
                        if (controllableAspect == null) {
                                return AIRelationship.NONE;
                        }
                        UPObjectReference controllerRef = controllableAspect.LINK_Controller.getTargetObjectRef();
                        if (!isSimulating(controllerRef)) {
                                return AIRelationship.NONE;
                        }
                        try (UPObject controller = enterReadOnlyContext(controllerRef)) {
                                final CharacterAspect characterAspect = controller.getAspect(CharacterAspect.class);
                                if (characterAspect == null || characterAspect.isDeadOrUnconscious()) {
                                        return AIRelationship.NONE;
                                }
                        }
                }

                final boolean infected = SERVICE_Permission.get().isInfected(topLevelObject);
                final boolean targetInfected = SERVICE_Permission.get().isInfected(target);

                if (infected) {
                        if (targetInfected) {
                                return AIRelationship.FRIENDLY;
                        }

                        return AIRelationship.ENEMY;
                }
                if (targetInfected) {
                        return AIRelationship.ENEMY;
                }

                final CharacterAspect charAspect = getObject().getAspect(CharacterAspect.class);
                if (charAspect == null) return AIRelationship.NONE;

                return SERVICE_Permission.get().findOwnerRelationship(charAspect, target);
        }

        /**
         * A target counts as a projectile when it carries a DamageCollisionEffectAspect whose
         * owner is set and is another object.
         */
        private boolean isProjectile(final UPObject target) {
                final DamageCollisionEffectAspect<?> damageCollisionEffect = target.getAspectForSuperclass(DamageCollisionEffectAspect.class);
                if (damageCollisionEffect != null) {
                        final UPObjectReference targetOwner = damageCollisionEffect.FIELD_Owner.get();
                        if (targetOwner == null || targetOwner.equals(target.getReference())) {
                                return false;
                        }
                } else {
                        return false;
                }
                return true;
        }

        /**
         * When attacked, the AI may strike back at enemies and neutrals. Otherwise enemies are
         * always targets, objects with no relationship only for an infected unit, and neutrals
         * only under AS_ENEMY.
         */
        boolean canTarget(final AIRelationship relationship, final TargetScenario scenario) {
                if (scenario == TargetScenario.ATTACKED) {
                        return relationship == AIRelationship.ENEMY || relationship == AIRelationship.NEUTRAL;
                }

                return relationship == AIRelationship.ENEMY ||
                       relationship == AIRelationship.NONE && SERVICE_Permission.get().isInfected(getObject()) ||
                       relationship == AIRelationship.NEUTRAL && FIELD_NeutralBehaviour.get() == AINeutralBehaviour.AS_ENEMY;
        }

        /**
         * A projectile's damage is attributed to its owner. Any other attacker stands for itself,
         * and one that is not simulated gives null.
         */
        private UPObjectReference determineActualAttacker(final UPObjectReference attacker) {
                if (!isSimulating(attacker)) {
                        return null;
                }

                final UPObjectReference actualAttacker =
                                inReturningReadOnlyContext(attacker, attackerObject -> {
                                        final DamageCollisionEffectAspect<?> damageCollisionEffect = attackerObject
                                                        .getAspectForSuperclass(DamageCollisionEffectAspect.class);
                                        if (damageCollisionEffect != null) {
                                                return damageCollisionEffect.getOwner();
                                        } else {
                                                return null;
                                        }
                                });
                return actualAttacker != null ? actualAttacker : attacker;
        }

        /**
         * Characters act with their own permission key set. Other AIs use a cached set holding one
         * key built from "AI" and this aspect's uid.
         */
        PermissionKeySet calculatePermissionKeys() {
                final PermissionKeySet permissionKeySet;
                final CharacterAspect charAspect = getObject().getAspect(CharacterAspect.class);
                if (charAspect != null) {
                        permissionKeySet = charAspect.calculatePermissionKeySet();
                } else {
                        permissionKeySet = CACHE_PermissionKeySet.get(() -> PermissionKeySet.create(new PermissionKey("AI", getUid())));
                }

                return permissionKeySet;
        }

        /**
         * Access denials are logged and swallowed, so a poll that fails a permission check just
         * ends early.
         */
        void withAIPermissionKeys(Callable0Args callable) {
                final PermissionKeySet permissionKeySet = calculatePermissionKeys();
                try {
                        withPermissions(permissionKeySet, callable);
                } catch (AccessDeniedException ex) {
                        logger().warn("AI Access denied: " + ex.getMessage());
                }
        }

        boolean hasGimbalOnly() {
                return FIELD_GimbalOnly.get();
        }

        public UPObjectReference getTarget() {
                return FIELD_AggroTarget.get();
        }

        /**
         * Records the change tick only on a real change, which starts the target lock in
         * updateAggroTarget. The check compares references by identity.
         */
        private void setTarget(UPObjectReference target) {
                if (target == FIELD_AggroTarget.get()) {
                        return;
                }
                FIELD_LastTargetChange.set(getUniverseTick());
                FIELD_AggroTarget.set(target);
        }

        /**
         * Event targets that are not simulated are skipped. Each remaining one gets the same
         * proportions and rotation.
         */
        private void applyToEngines(List<UPObjectReference> engines, float forwardsProportion,
                                    float rightProportion, boolean gimbal, float targetRotation, float rotationDifference) {
                final Set<UPObjectReference> engineTargets = findEngineEventTargets(engines);
                for (UPObjectReference engineSlotObjRef : engineTargets) {
                        if (!isSimulating(engineSlotObjRef)) {
                                continue;
                        }
                        applyToEngine(engineSlotObjRef, forwardsProportion, rightProportion, gimbal, rotationDifference, targetRotation);
                }
        }

        /**
         * Engines mounted in an engine slot are addressed through the slot object. The
         * LinkedHashSet keeps first-seen order and yields one target per slot, so three engines in
         * one slot get a single set of events.
         */
        private Set<UPObjectReference> findEngineEventTargets(List<UPObjectReference> engines) {
                Set<UPObjectReference> engineTargets = new LinkedHashSet<>();
                for (UPObjectReference engineRef : engines) {
                        if (!isSimulating(engineRef)) {
                                continue;
                        }
                        ChildLinkReference<?> engineParentLink = inReturningReadOnlyContext(engineRef,
                                        engine -> engine.getCoreAspect().getParentLink());

                        if (engineParentLink != null && engineParentLink.getAspectReference().getAspectClass() == EngineSlotAspect.class) {
                                engineTargets.add(engineParentLink.getObjectReference());
                        } else {
                                engineTargets.add(engineRef);
                        }
                }
                return engineTargets;
        }

        /**
         * Turns the proportions into running events, keeping at most one of the two events on each
         * axis running. Returns false when forward, lateral and rotation input all ended up
         * stopped.
         */
        private boolean applyToEngine(UPObjectReference engineRef, float forwardsProportion, float rightProportion, boolean gimbal
                        , float rotationDifference, float targetRotation) {
                boolean noForward = false;
                boolean noLateral = false;
                boolean noRotation = false;

                final float MIDDLE_AREA = 0.0f;

                if (forwardsProportion <= MIN_POWER && forwardsProportion >= -MIN_POWER) {
                        stopRunningEvent(engineRef, EngineAspect.EVENTTYPE_InputAccelerate, MIDDLE_AREA);
                        stopRunningEvent(engineRef, EngineAspect.EVENTTYPE_InputDecelerate, MIDDLE_AREA);
                        noForward = true;
                } else if (forwardsProportion > 0) {
                        // Speed up
                        stopRunningEvent(engineRef, EngineAspect.EVENTTYPE_InputDecelerate, MIDDLE_AREA);
                        startRunningEvent(engineRef, EngineAspect.EVENTTYPE_InputAccelerate, forwardsProportion);
                } else {
                        // Slow down
                        startRunningEvent(engineRef, EngineAspect.EVENTTYPE_InputDecelerate, forwardsProportion);
                        stopRunningEvent(engineRef, EngineAspect.EVENTTYPE_InputAccelerate, MIDDLE_AREA);
                }

                if (rightProportion <= MIN_POWER && rightProportion >= -MIN_POWER) {
                        stopRunningEvent(engineRef, EngineAspect.EVENTTYPE_InputStrafeRight, MIDDLE_AREA);
                        stopRunningEvent(engineRef, EngineAspect.EVENTTYPE_InputStrafeLeft, MIDDLE_AREA);
                        noLateral = true;
                } else if (rightProportion > 0) {
                        stopRunningEvent(engineRef, EngineAspect.EVENTTYPE_InputStrafeLeft, MIDDLE_AREA);
                        startRunningEvent(engineRef, EngineAspect.EVENTTYPE_InputStrafeRight, -rightProportion);
                } else {
                        startRunningEvent(engineRef, EngineAspect.EVENTTYPE_InputStrafeLeft, -rightProportion);
                        stopRunningEvent(engineRef, EngineAspect.EVENTTYPE_InputStrafeRight, MIDDLE_AREA);
                }

                // Gimbal-only engines get a wider rotation tolerance
                if (UPMath.abs(rotationDifference) > (gimbal ? 0.3f : 0) + 0.3f) {
                        // Rotation events run while the heading error exceeds 0.3°, or 0.6° for
                        // gimbal-only sets; inside that band the rotation event is stopped.
                        startRunningEvent(engineRef, EngineAspect.EVENTTYPE_InputTargetRotation, targetRotation);
                } else {
                        stopRunningEvent(engineRef, EngineAspect.EVENTTYPE_InputTargetRotation, MIDDLE_AREA);
                        noRotation = true;
                }

                return !(noForward && noLateral && noRotation);
        }

        /**
         * Stops all engine and weapon input, and forgets the avoidance path so the next moveTo
         * plans it again.
         */
        private void stop() {
                stopEngines();
                stopAllWeapons();

                //force update on next poll
                FIELD_LastAvoidanceTick.set(null);
                FIELD_LastAvoidanceTarget.set(null);
                FIELD_LastAvoidanceWaypoints.set(null);
                FIELD_LastAvoidanceCell.set(null);
        }

        /**
         * Uses the same grouping as applyToEngines. Slot-mounted engines are stopped one by one in
         * the first loop, and slots together with standalone engines in the second.
         */
        private void stopEngines() {
                final List<UPObjectReference> engineRefs = FIELD_Engines.get();
                final Set<UPObjectReference> engineTargets = findEngineEventTargets(engineRefs);

                // Stop actually attached engine objects
                for (UPObjectReference engineRef : engineRefs) {
                        if (!engineTargets.contains(engineRef) && isSimulating(engineRef)) {
                                stopAllRunningEvents(engineRef);
                        }
                }

                // Stop engine slots too
                for (UPObjectReference engineRef : engineTargets) {
                        stopAllRunningEvents(engineRef);
                }
        }

        /**
         * Sends a stop-firing event for each weapon's slot index. getWeaponList may build the
         * per-tick cache here.
         */
        private void stopAllWeapons() {
                final List<AIWeapon> weapons = getWeaponList();
                for (AIWeapon weapon : weapons) {
                        fireEvent(getControlledObject(), WeaponSlotAspect.EVENTTYPE_InputFireWeapon, false, weapon.index, null);
                }
        }

        /**
         * One weapon for one tick: its usage data, its slot index, and a fire flag that fireOn
         * clears for launchers without ammunition. New entries are built whenever the cache is
         * rebuilt, which resets the flag.
         */
        public static class AIWeapon {
                boolean fire = true;
                WeaponAspect.WeaponUsageData data;
                int index;

                AIWeapon(WeaponAspect.WeaponUsageData data, int index) {
                        this.data = data;
                        this.index = index;
                }
        }

        /**
         * Ray-cast callback that records the first blocked sector or obstacle on the ray. Under
         * the libGDX Box2D callback contract, returning 0 ends a cast and returning fraction clips
         * the ray at that point.
         */
        private class SimpleRaycastCheck implements RayCastCallback {
                public Vector2 blockedCellLocation;
                public boolean found = false;
                private final Set<UPObjectReference> checkedObjects = new HashSet<>();
                private final ColliderType colliderType;
                private final UPObjectReference selfRef;

                public SimpleRaycastCheck(ColliderType colliderType, UPObjectReference selfRef) {
                        this.colliderType = colliderType;
                        this.selfRef = selfRef;
                }

                /**
                 * Skips bodies without an object reference, the unit itself and objects already
                 * checked. A blocked sector keeps its first hit point, copied because the
                 * callback's point vector is reused. Other objects count only if they pass the
                 * collider filter, are simulated, and have a PermanencyAspect that marks them as
                 * an obstacle.
                 */
                @Override public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
                        final Body body = fixture.getBody();
                        if (body == null) {
                                return fraction;
                        }

                        final Object userData = body.getUserData();
                        if (!(userData instanceof UPObjectReference)) {
                                return fraction;
                        }

                        UPObjectReference ref = (UPObjectReference) userData;

                        if (selfRef.equals(ref) || !checkedObjects.add(ref)) {
                                return fraction;
                        }

                        if (Simulator.BLOCKED_SECTOR_OBJECT_REF.equals(ref)) {
                                if (blockedCellLocation == null) blockedCellLocation = point.cpy();
                                logger().debug("Raycast hit border at " + blockedCellLocation);
                                found = true;
                                return 0;
                        }

                        if (colliderType.check(fixture.getFilterData()) && isSimulating(ref) && hasAspect(ref, PermanencyAspect.class)) {
                                boolean obstacle = inReturningReadOnlyContext(ref, obj -> obj.getAspect(PermanencyAspect.class).isObstacle());
                                if (obstacle) {
                                        logger().debug("Raycast hit fixture " + userData);
                                        found = true;
                                        return 0;
                                }
                        }

                        return fraction;
                }
        }

        /**
         * VISIBLE applies when choosing targets and checking the line of fire; ATTACKED applies
         * when answering damage.
         */
        private enum TargetScenario {
                VISIBLE,
                ATTACKED
        }


}
