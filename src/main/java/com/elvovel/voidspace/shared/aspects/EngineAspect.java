/*
 * Turns held movement inputs into forces and torques on a physics body: the parent object's body
 * when the engine has a parent, otherwise its own. Handlers registered in
 * subscribeStaticEventHandlers run for each input. The continuous handlers first take a power
 * factor from fuel, heat and energy checks, then scale the configured power by strength, ramp-up
 * and gimbal factors and push along the rotated heading. Start and stop handlers keep a thrust map
 * per direction for graphics, sound, energy demand and animations, and record start and stop ticks
 * that drive the ramp-up. Gimbal engines also tilt their thrust while rotating and recentre
 * afterwards, and target rotation input is turned into clockwise or counterclockwise rotation
 * events.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.common.shared.math.UPMath;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.types.UPMap;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.common.shared.util.Log;
import com.elvovel.html5engine.client.framework.inputs.H5ECommand2Args;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.aspects.SlotAspect;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.Action;
import com.elvovel.networking.framework.types.ChildLinkReference;
import com.elvovel.networking.framework.types.FieldMonitor;
import com.elvovel.networking.framework.types.MapField;
import com.elvovel.networking.framework.types.NetworkEventType0Args;
import com.elvovel.networking.framework.types.NetworkEventType1Args;
import com.elvovel.networking.framework.types.RunningEventType1Args;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler1Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.StaticEventHandler0Args;
import com.elvovel.networking.framework.types.StaticEventHandler1Args;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPCoreAspect;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.client.inputs.ActionBuilder;
import com.elvovel.voidspace.shared.SoundConfiguration;
import com.elvovel.voidspace.shared.services.SoundEffectService;
import com.elvovel.voidspace.shared.services.VoidspacePermissionService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This aspect applies engine thrust, strafing, axial movement and rotation to the propelled physical body
 * in response to running input events.
 */
public class EngineAspect<T extends EngineAspect<T>> extends UPAspect<T> {
	//Multiplier that converts RCS power into rotation power.
	public static final int RCS_POWER_FACTOR = 500;

	//The torque force should be multiplied by a certain amount to get a physics force that resembles the same thrust as acceleration.
	public static final float TORQUE_FACTOR = 0.05f;

	/**
	 * Dead band for target rotation, in the same angle units as the rotation: once the predicted
	 * remaining turn is smaller than 0.3, both rotation events are stopped instead of restarted.
	 */
	static final float ALLOWABLE_ERROR = 0.3f;


	/**
	 * This enum defines the different types of ramp up that can be applied to engine thrust when acceleration begins (avoiding instant 100% thrust)
	 */
	public enum RampUpType {
		/**
		 * Example with a ramp-up time of 2 s and 0.5 s since start: LINEAR gives 0.25, QUADRATIC
		 * gives 0.0625 and INSTANT gives 0, and all three give 1 once more than 2 s have passed.
		 */
		LINEAR,     // Thrust power increases linearly over time, until rampUpTime is reached
		QUADRATIC,  // Thrust power increases quadratically over time, until rampUpTime is reached
		INSTANT     // No thrust until rampUpTime is reached, then full thrust
	}

	/**
	 * Fuel is drawn in batches: one consume call covers FUEL_PULL_TICKS ticks' worth of seconds,
	 * and calls in between reuse the stored result of the last pull.
	 */
	private static final int FUEL_PULL_TICKS = 10;


	/**
	 * Each started type below carries the input strength and pairs with its stopped type in a
	 * running event. The start handlers subscribed to these write the thrust map and fire
	 * animations.
	 */
	public static final NetworkEventType1Args<Float> EVENTTYPE_InputAccelerateStarted = new NetworkEventType1Args<Float>(Float.class);
	public static final NetworkEventType1Args<Float> EVENTTYPE_InputDecelerateStarted = new NetworkEventType1Args<Float>(Float.class);
	public static final NetworkEventType1Args<Float> EVENTTYPE_InputRotationClockwiseStarted = new NetworkEventType1Args<Float>(Float.class);
	public static final NetworkEventType1Args<Float> EVENTTYPE_InputRotationCounterClockwiseStarted = new NetworkEventType1Args<Float>(Float.class);
	public static final NetworkEventType1Args<Float> EVENTTYPE_InputStrafeRightStarted = new NetworkEventType1Args<Float>(Float.class);
	public static final NetworkEventType1Args<Float> EVENTTYPE_InputStrafeLeftStarted = new NetworkEventType1Args<Float>(Float.class);
	public static final NetworkEventType1Args<Float> EVENTTYPE_MoveUpAxialStarted = new NetworkEventType1Args<Float>(Float.class);
	public static final NetworkEventType1Args<Float> EVENTTYPE_MoveDownAxialStarted = new NetworkEventType1Args<Float>(Float.class);
	public static final NetworkEventType1Args<Float> EVENTTYPE_MoveLeftAxialStarted = new NetworkEventType1Args<Float>(Float.class);
	public static final NetworkEventType1Args<Float> EVENTTYPE_MoveRightAxialStarted = new NetworkEventType1Args<Float>(Float.class);
	public static final NetworkEventType1Args<Float> EVENTTYPE_InputTargetRotationStarted = new NetworkEventType1Args<Float>(Float.class);
	/**
	 * Start half of the gimbal reset running event, which is started on this engine's own object
	 * when rotation input stops.
	 */
	public static final NetworkEventType1Args<Float> EVENTTYPE_GimbalResetStart = new NetworkEventType1Args<Float>(Float.class);

	/**
	 * Stopped counterparts of the started types above; their handlers zero thrust entries, stop
	 * animations and record the engine stop tick.
	 */
	public static final NetworkEventType1Args<Float> EVENTTYPE_InputAccelerateStopped = new NetworkEventType1Args<Float>(Float.class);
	public static final NetworkEventType1Args<Float> EVENTTYPE_InputDecelerateStopped = new NetworkEventType1Args<Float>(Float.class);
	public static final NetworkEventType1Args<Float> EVENTTYPE_InputRotationClockwiseStopped = new NetworkEventType1Args<Float>(Float.class);
	public static final NetworkEventType1Args<Float> EVENTTYPE_InputRotationCounterClockwiseStopped = new NetworkEventType1Args<Float>(Float.class);
	public static final NetworkEventType1Args<Float> EVENTTYPE_InputStrafeRightStopped = new NetworkEventType1Args<Float>(Float.class);
	public static final NetworkEventType1Args<Float> EVENTTYPE_InputStrafeLeftStopped = new NetworkEventType1Args<Float>(Float.class);
	public static final NetworkEventType1Args<Float> EVENTTYPE_MoveUpAxialStopped = new NetworkEventType1Args<Float>(Float.class);
	public static final NetworkEventType1Args<Float> EVENTTYPE_MoveDownAxialStopped = new NetworkEventType1Args<Float>(Float.class);
	public static final NetworkEventType1Args<Float> EVENTTYPE_MoveLeftAxialStopped = new NetworkEventType1Args<Float>(Float.class);
	public static final NetworkEventType1Args<Float> EVENTTYPE_MoveRightAxialStopped = new NetworkEventType1Args<Float>(Float.class);
	public static final NetworkEventType1Args<Float> EVENTTYPE_InputTargetRotationStopped = new NetworkEventType1Args<Float>(Float.class);
	public static final NetworkEventType1Args<Float> EVENTTYPE_GimbalResetStop = new NetworkEventType1Args<Float>(Float.class);


	/**
	 * Running events combine a started and a stopped type. The handlers subscribed to the running
	 * type itself, such as HANDLER_AccelDecel, are the ones that apply force with the held
	 * strength.
	 */
	public static final RunningEventType1Args<Float> EVENTTYPE_InputAccelerate =
			new RunningEventType1Args<>(EVENTTYPE_InputAccelerateStarted, EVENTTYPE_InputAccelerateStopped, Float.class);
	public static final RunningEventType1Args<Float> EVENTTYPE_InputDecelerate =
			new RunningEventType1Args<>(EVENTTYPE_InputDecelerateStarted, EVENTTYPE_InputDecelerateStopped, Float.class);
	public static final RunningEventType1Args<Float> EVENTTYPE_InputStrafeLeft =
			new RunningEventType1Args<>(EVENTTYPE_InputStrafeLeftStarted, EVENTTYPE_InputStrafeLeftStopped, Float.class);
	public static final RunningEventType1Args<Float> EVENTTYPE_InputStrafeRight =
			new RunningEventType1Args<>(EVENTTYPE_InputStrafeRightStarted, EVENTTYPE_InputStrafeRightStopped, Float.class);
	public static final RunningEventType1Args<Float> EVENTTYPE_InputRotationClockwise =
			new RunningEventType1Args<>(EVENTTYPE_InputRotationClockwiseStarted, EVENTTYPE_InputRotationClockwiseStopped, Float.class);
	public static final RunningEventType1Args<Float> EVENTTYPE_InputRotationCounterClockwise =
			new RunningEventType1Args<>(EVENTTYPE_InputRotationCounterClockwiseStarted, EVENTTYPE_InputRotationCounterClockwiseStopped, Float.class);
	public static final RunningEventType1Args<Float> EVENTTYPE_MoveUpAxial =
			new RunningEventType1Args<>(EVENTTYPE_MoveUpAxialStarted, EVENTTYPE_MoveUpAxialStopped, Float.class);
	public static final RunningEventType1Args<Float> EVENTTYPE_MoveDownAxial =
			new RunningEventType1Args<>(EVENTTYPE_MoveDownAxialStarted, EVENTTYPE_MoveDownAxialStopped, Float.class);
	public static final RunningEventType1Args<Float> EVENTTYPE_MoveLeftAxial =
			new RunningEventType1Args<>(EVENTTYPE_MoveLeftAxialStarted, EVENTTYPE_MoveLeftAxialStopped, Float.class);
	public static final RunningEventType1Args<Float> EVENTTYPE_MoveRightAxial =
			new RunningEventType1Args<>(EVENTTYPE_MoveRightAxialStarted, EVENTTYPE_MoveRightAxialStopped, Float.class);
	public static final RunningEventType1Args<Float> EVENTTYPE_InputTargetRotation =
			new RunningEventType1Args<>(EVENTTYPE_InputTargetRotationStarted, EVENTTYPE_InputTargetRotationStopped, Float.class);
	/**
	 * Gimbal recentring: started by HANDLER_GimbalStop and stopped by HANDLER_GimbalReset once the
	 * angle reaches 0. HANDLER_GimbalResetStop also fires its stop type when rotation input
	 * begins.
	 */
	public static final RunningEventType1Args<Float> EVENTTYPE_GimbalReset =
			new RunningEventType1Args<>(EVENTTYPE_GimbalResetStart, EVENTTYPE_GimbalResetStop, Float.class);


	/**
	 * Running inputs that HANDLER_Stop stops one by one. The gimbal reset event is not added, so a
	 * stop input leaves a running recentring in place.
	 */
	public final static List<RunningEventType1Args<Float>> INPUT_EVENTS = new ArrayList<>();


	static {
		// Eleven entries are added here; adding a running input type to this list is enough for
		// the stop input to cover it.
		INPUT_EVENTS.add(EVENTTYPE_InputAccelerate);
		INPUT_EVENTS.add(EVENTTYPE_InputDecelerate);
		INPUT_EVENTS.add(EVENTTYPE_InputRotationClockwise);
		INPUT_EVENTS.add(EVENTTYPE_InputRotationCounterClockwise);
		INPUT_EVENTS.add(EVENTTYPE_InputStrafeRight);
		INPUT_EVENTS.add(EVENTTYPE_InputStrafeLeft);
		INPUT_EVENTS.add(EVENTTYPE_MoveUpAxial);
		INPUT_EVENTS.add(EVENTTYPE_MoveDownAxial);
		INPUT_EVENTS.add(EVENTTYPE_MoveLeftAxial);
		INPUT_EVENTS.add(EVENTTYPE_MoveRightAxial);
		INPUT_EVENTS.add(EVENTTYPE_InputTargetRotation);
	}


	// Actions

	public static final Action<H5ECommand2Args<Boolean,Float>> ACTION_Accelerate = ActionBuilder
			.<Boolean, Float>withDefaultTargetSet2Args(builder -> builder
					.targetingLocalControlObject()
					.withStaticIcon(null))
			.withNameAndDescription("Accelerate", "")
			.forSingleTargetDoOnOffStrengthEmitRunningEvent(EVENTTYPE_InputAccelerate)
			.build();

	/**
	 * Every action here targets the locally controlled object and turns an on/off command with a
	 * strength into the start or stop of one running input event. Icons are null and descriptions
	 * empty. Axial movement and target rotation have no action in this class.
	 */
	public static final Action<H5ECommand2Args<Boolean,Float>> ACTION_Decelerate = ActionBuilder
			.<Boolean, Float>withDefaultTargetSet2Args(builder -> builder
					.targetingLocalControlObject()
					.withStaticIcon(null))
			.withNameAndDescription("Decelerate", "")
			.forSingleTargetDoOnOffStrengthEmitRunningEvent(EVENTTYPE_InputDecelerate)
			.build();

	public static final Action<H5ECommand2Args<Boolean,Float>> ACTION_StrafeLeft = ActionBuilder
			.<Boolean, Float>withDefaultTargetSet2Args(builder -> builder
					.targetingLocalControlObject()
					.withStaticIcon(null))
			.withNameAndDescription("Strafe Left", "")
			.forSingleTargetDoOnOffStrengthEmitRunningEvent(EVENTTYPE_InputStrafeLeft)
			.build();

	public static final Action<H5ECommand2Args<Boolean,Float>> ACTION_StrafeRight = ActionBuilder
			.<Boolean, Float>withDefaultTargetSet2Args(builder -> builder
					.targetingLocalControlObject()
					.withStaticIcon(null))
			.withNameAndDescription("Strafe Right", "")
			.forSingleTargetDoOnOffStrengthEmitRunningEvent(EVENTTYPE_InputStrafeRight)
			.build();

	public static final Action<H5ECommand2Args<Boolean,Float>> ACTION_RotateClockwise = ActionBuilder
			.<Boolean, Float>withDefaultTargetSet2Args(builder -> builder
					.targetingLocalControlObject()
					.withStaticIcon(null))
			.withNameAndDescription("Rotate CW", "")
			.forSingleTargetDoOnOffStrengthEmitRunningEvent(EVENTTYPE_InputRotationClockwise)
			.build();

	public static final Action<H5ECommand2Args<Boolean,Float>> ACTION_RotateCounterClockwise = ActionBuilder
			.<Boolean, Float>withDefaultTargetSet2Args(builder -> builder
					.targetingLocalControlObject()
					.withStaticIcon(null))
			.withNameAndDescription("Rotate CCW", "")
			.forSingleTargetDoOnOffStrengthEmitRunningEvent(EVENTTYPE_InputRotationCounterClockwise)
			.build();

	// ***

	public static final NetworkEventType0Args EVENTTYPE_InputStop = new NetworkEventType0Args();

	// These are the various direction an engine can be triggered in, used for internal storage quick reference
	public static final int DIR_ACCELERATION = 0;
	public static final int DIR_DECELERATION = 1;
	public static final int DIR_ROT_RIGHT = 2;
	public static final int DIR_ROT_LEFT = 3;
	public static final int DIR_STRAFE_RIGHT = 4;
	public static final int DIR_STRAFE_LEFT = 5;

	/**
	 * Axial direction indices reuse the values 0 to 3 that the thrust directions above also use,
	 * so the two sets are not interchangeable and are not keys of the thrust map.
	 */
	public static final int DIR_AXIAL_UP = 0;
	public static final int DIR_AXIAL_DOWN = 1;
	public static final int DIR_AXIAL_LEFT = 2;
	public static final int DIR_AXIAL_RIGHT = 3;

	//Forward direction vector of a physical body, rotated by the body's rotation to get its heading
	private static final UPVector BASEDIR = UPPhysicalCoreAspect.BASE_DIRECTION_VECTOR;

	/**
	 * Plain Java flags, not synchronised fields. HANDLER_EngineStart sets this one and
	 * HANDLER_EngineStop clears it, and both also run for deceleration input, so it stays true
	 * while either linear input is held. handleGimbalRotation reads it.
	 */
	private boolean isAccelerating;
	/**
	 * Set and cleared only by the deceleration start and stop handlers, which are subscribed only
	 * when deceleration power is positive, so otherwise it stays false.
	 */
	private boolean isDecelerating;

	/**
	 * 1/√2 ≈ 0.7071. The axial handlers scale both the engine force and the strafe force by it, so
	 * two perpendicular pushes of magnitude p add up to a resultant of p rather than 1.414·p.
	 */
	private final static float AXIAL_REDUCTION_FACTOR = 1f / UPMath.sqrt(2f);

	/**
	 * The Y axial handler sets these when it writes a thrust entry. The X axial handler then keeps
	 * the larger of its own value and the one Y wrote instead of overwriting it.
	 * TargetRotationUpdateEventHandler clears all four on each call.
	 */
	private boolean didAxialUp;
	private boolean didAxialDown;
	private boolean didAxialLeft;
	private boolean didAxialRight;

	/**
	 * Used on client activation to start the idle sound of an installed engine.
	 */
	protected final ServiceProvider<SoundEffectService> SERVICE_Sound = ServiceProvider.forAspect(this,SoundEffectService.class);



	/** Simple field which defines how much propulsion force this engine applies (as in, directly in force applied to the body) when *accelerating* */
	private final SimpleField<Float> FIELD_AccelerationPower = new SimpleField<>(this, Float.class, 1.0f, FieldValidators.greaterOrEqualToZero());

	/** Simple field which defines the engine's RCS power, used for rotating and (by default) strafing the propelled body */
	private final SimpleField<Float> FIELD_RCSPower = new SimpleField<>(this, Float.class, 1.0f, FieldValidators.greaterOrEqualToZero());

	/** Property which defines the power of engines applying deceleration force TO the body, as opposed to its acceleration */
	private final SimpleField<Float> FIELD_DecelerationPower = new SimpleField<>(this, Float.class, null);

	/** Property which defines the power of moving sideways, left or right */
	private final SimpleField<Float> FIELD_StrafingPower = new SimpleField<>(this, Float.class, null);

	/** An optional field that sets the percentage of power left when the engine is under low power. Defaults to half power. */
	private final SimpleField<Float> FIELD_LowPowerFactor = new SimpleField<>(this, Float.class, 0.50f, FieldValidators.greaterOrEqualToZero());


	/**
	 * Ramp-up duration in seconds. The elapsed ramp time is ticks times secondsPerTick, the stop
	 * handler converts it to ticks with ticksPerSecond, and the client info shows it times 1000 as
	 * ms. The default 0 gives full output at once.
	 */
	private final SimpleField<Float> FIELD_RampUpTime = new SimpleField<>(this, Float.class, 0.0f, FieldValidators.greaterOrEqualToZero());
	/**
	 * The notNull validator means the switch in calculateRampUpFactor only reaches its throwing
	 * default for an enum constant it does not list.
	 */
	private final SimpleField<RampUpType> FIELD_RampUpType =
			new SimpleField<>(this, RampUpType.class, RampUpType.LINEAR, FieldValidators.notNull());

	/**
	 * Divides the angular velocity when predicting the heading, so a higher value looks less far
	 * ahead. Example: velocity 9 with the default 4.5 adds 2 to the current angle. The
	 * greater-than-zero validator keeps the division defined.
	 */
	private final SimpleField<Float> FIELD_RotationAggression = new SimpleField<>(this, Float.class, 4.5f, FieldValidators.greaterThanZero());


	/**
	 * This field defines the maximum gimbal angle of the engine when rotating. If it is not set, the engine is not a gimbal engine.
	 */
	private final SimpleField<Float> FIELD_MaxGimbalAngle = new SimpleField<>(this, Float.class, null);

	/**
	 * Null reads as 0 through getGimbalAngle. handleGimbalRotation steps it within ±max angle ×
	 * strength and HANDLER_GimbalReset steps it back to 0.
	 */
	private final SimpleField<Float> FIELD_CurrentGimbalAngle = new SimpleField<>(this, Float.class, null);

	/**
	 * getGimbalChangeRate divides this by 10 for each handler call, so 5 moves the gimbal 0.5 per
	 * call. Null gives a rate of 0 and the angle never changes.
	 */
	private final SimpleField<Float> FIELD_GimbalChangeRate = new SimpleField<>(this, Float.class, null);

	/**
	 * When false, the gimbal applies no torque while the engine is decelerating.
	 */
	private final SimpleField<Boolean> FIELD_CanReverseGimbal = new SimpleField<>(this, Boolean.class, false);


	/** The amount of heat produced by this engine's operation (if any). Not all engines or object types have or need to produce heat. */
	private final SimpleField<Float> FIELD_HeatOutput = new SimpleField<>(this, Float.class, 0.0f);

	/**
	 * Backward and strafe sounds fall back to the forward sound when they are null, through their
	 * getters. The idle sound is played on client activation of an installed engine.
	 */
	private final SimpleField<SoundConfiguration> FIELD_SoundEngineForward = new SimpleField<>(this, SoundConfiguration.class, null);
	private final SimpleField<SoundConfiguration> FIELD_SoundEngineBackward = new SimpleField<>(this, SoundConfiguration.class, null);
	private final SimpleField<SoundConfiguration> FIELD_SoundEngineRotation = new SimpleField<>(this, SoundConfiguration.class, null);
	private final SimpleField<SoundConfiguration> FIELD_SoundEngineStrafe = new SimpleField<>(this, SoundConfiguration.class, null);
	private final SimpleField<SoundConfiguration> FIELD_SoundEngineIdle = new SimpleField<>(this, SoundConfiguration.class, null);

	/**
	 * Toggled by the slot connect and disconnect handlers. The public monitor below lets other
	 * code react to changes.
	 */
	private final SimpleField<Boolean> FIELD_ConnectedInSlotToggle = new SimpleField<>(this, Boolean.class,false);
	public final FieldMonitor<Boolean> MONITOR_SlotToggle = FIELD_ConnectedInSlotToggle.getMonitor();

	/**
	 * Universe ticks of the last engine start and stop, plus the ramp progress in ticks reached at
	 * the last stop, capped at the ramp-up time in ticks. calculateCurrentRampUpTime combines them
	 * so a quick restart continues the ramp.
	 */
	private final SimpleField<Long> FIELD_LastEngineStartTick = new SimpleField<>(this, Long.class);
	private final SimpleField<Long> FIELD_LastEngineStopTick = new SimpleField<>(this, Long.class);
	private final SimpleField<Long> FIELD_LastEngineStopRampTicks = new SimpleField<>(this, Long.class);
	/**
	 * Tick of the last batch fuel pull. It is null until the first pull, which makes the next
	 * consuming check pull at once.
	 */
	private final SimpleField<Long> FIELD_LastFuelPull = new SimpleField<>(this, Long.class);
	/**
	 * Result of the last fuel pull, default false. A non-consuming fuel check before any pull
	 * therefore reports no fuel whenever a fluid consumption aspect is present.
	 */
	private final SimpleField<Boolean> FIELD_LastFuelPullSuccess = new SimpleField<>(this, Boolean.class, false, FieldValidators.notNull());

	/** The current thrust strength in ALL directions. <Integer, Float> is <DIR_ALL, Strength (negative or positive)> */
	private final MapField<Integer, Float> FIELD_CurrentThrust = new MapField<>(this, Integer.class, Float.class);
	/**
	 * Monitor on the thrust map, visible within this package only.
	 */
	final FieldMonitor<UPMap<Integer, Float>> MONITOR_CurrentThrust = FIELD_CurrentThrust.getMonitor();

	public EngineAspect(Simulator simulator) {
		super(simulator);
	}


	/**
	 * True only when acceleration power is exactly 0.
	 */
	public boolean isStationary() {
		return getAccelerationPower() == 0;
	}


	// ***************************************************************************************
	// * ASPECT
	// ***************************************************************************************
	@Override
	protected void subscribeStaticEventHandlers() {
		// Parent subscriptions go first, and the handlers below are added after them.
		super.subscribeStaticEventHandlers();

		// The running-event handlers apply the physical force. Accelerate and decelerate share one
		// handler, which picks its branch by the sign of the strength and not by which event
		// called it.
		subscribeStatic(EVENTTYPE_InputAccelerate, HANDLER_AccelDecel);
		subscribeStatic(EVENTTYPE_InputDecelerate, HANDLER_AccelDecel);
		subscribeStatic(EVENTTYPE_InputStrafeLeft, HANDLER_Strafe);
		subscribeStatic(EVENTTYPE_InputStrafeRight, HANDLER_Strafe);
		subscribeStatic(EVENTTYPE_MoveUpAxial, HANDLER_MoveAxialY);
		subscribeStatic(EVENTTYPE_MoveDownAxial, HANDLER_MoveAxialY);
		subscribeStatic(EVENTTYPE_MoveLeftAxial, HANDLER_MoveAxialX);
		subscribeStatic(EVENTTYPE_MoveRightAxial, HANDLER_MoveAxialX);
		subscribeStatic(EVENTTYPE_InputRotationClockwise, HANDLER_Rotate);
		subscribeStatic(EVENTTYPE_InputRotationCounterClockwise, HANDLER_Rotate);

		// Start handlers write the signed strength into the thrust map and start the direction's
		// animation.
		subscribeStatic(EVENTTYPE_InputAccelerateStarted, HANDLER_AccelStart);

		subscribeStatic(EVENTTYPE_InputStrafeLeftStarted, HANDLER_StrafeLeftStart);
		subscribeStatic(EVENTTYPE_InputStrafeRightStarted, HANDLER_StrafeRightStart);
		subscribeStatic(EVENTTYPE_MoveUpAxialStarted, HANDLER_MoveUpAxialStart);
		subscribeStatic(EVENTTYPE_MoveDownAxialStarted, HANDLER_MoveDownAxialStart);
		subscribeStatic(EVENTTYPE_MoveLeftAxialStarted, HANDLER_MoveLeftAxialStart);
		subscribeStatic(EVENTTYPE_MoveRightAxialStarted, HANDLER_MoveRightAxialStart);

		subscribeStatic(EVENTTYPE_InputAccelerateStopped, HANDLER_AccelStop);

		subscribeStatic(EVENTTYPE_InputStrafeLeftStopped, HANDLER_StrafeLeftStop);
		subscribeStatic(EVENTTYPE_InputStrafeRightStopped, HANDLER_StrafeRightStop);
		subscribeStatic(EVENTTYPE_MoveUpAxialStopped, HANDLER_MoveUpAxialStop);
		subscribeStatic(EVENTTYPE_MoveDownAxialStopped, HANDLER_MoveDownAxialStop);
		subscribeStatic(EVENTTYPE_MoveLeftAxialStopped, HANDLER_MoveLeftAxialStop);
		subscribeStatic(EVENTTYPE_MoveRightAxialStopped, HANDLER_MoveRightAxialStop);

		subscribeStatic(EVENTTYPE_InputTargetRotationStopped, HANDLER_TargetRotationStop);
		subscribeStatic(EVENTTYPE_InputStop, HANDLER_Stop);

		// Runs alongside HANDLER_AccelStart on the same started event, recording the start tick
		// used for ramp-up.
		subscribeStatic(EVENTTYPE_InputAccelerateStarted, HANDLER_EngineStart);
		subscribeStatic(EVENTTYPE_InputAccelerateStopped, HANDLER_EngineStop);
		// Subscribed to the running type, so the heading is re-evaluated each time the running
		// target rotation event calls it.
		subscribeStatic(EVENTTYPE_InputTargetRotation, HANDLER_TargetRotationUpdate);

		// Contributes fuel, heat and power problems whenever equipment status messages are
		// collected.
		subscribeStatic(EquipmentStatusAspect.EVENTTYPE_GetStatusMessages, HANDLER_GetStatusMessages);

		subscribeStatic(SlotAspect.EVENTTYPE_ConnectedInSlot, HANDLER_ConnectedInSlot);
		subscribeStatic(SlotAspect.EVENTTYPE_DisconnectedFromSlot, HANDLER_DisconnectedFromSlot);

		// Evaluated when this method runs. The deceleration handlers exist only if deceleration
		// power was positive at that moment.
		if (getDecelerationPower() > 0.0f) {
			subscribeStatic(EVENTTYPE_InputDecelerateStarted, HANDLER_EngineDecelStart);
			subscribeStatic(EVENTTYPE_InputDecelerateStopped, HANDLER_EngineDecelStop);

			subscribeStatic(EVENTTYPE_InputDecelerateStarted, HANDLER_DecelStart);
			subscribeStatic(EVENTTYPE_InputDecelerateStopped, HANDLER_DecelStop);

			// The engine start and stop ticks are shared with acceleration, so both linear
			// directions use one ramp-up history.
			subscribeStatic(EVENTTYPE_InputDecelerateStarted, HANDLER_EngineStart);
			subscribeStatic(EVENTTYPE_InputDecelerateStopped, HANDLER_EngineStop);
		}

		// Rotation start and stop thrust entries are kept only when RCS power is positive.
		// HANDLER_Rotate itself is subscribed regardless, since it also drives the gimbal.
		if (getRcsPower() > 0.0f) {
			subscribeStatic(EVENTTYPE_InputRotationClockwiseStarted, HANDLER_RotRightStart);
			subscribeStatic(EVENTTYPE_InputRotationCounterClockwiseStarted, HANDLER_RotLeftStart);

			subscribeStatic(EVENTTYPE_InputRotationClockwiseStopped, HANDLER_RotRightStop);
			subscribeStatic(EVENTTYPE_InputRotationCounterClockwiseStopped, HANDLER_RotLeftStop);
		}

		// Checks whether max gimbal angle is set at all (non-null). A max angle of 0 still counts
		// as a gimbal engine here.
		if (isGimbalEngine()) {
			//Start resetting the gimbal when rotation input stops.
			subscribeStatic(EVENTTYPE_InputRotationClockwiseStopped, HANDLER_GimbalStop);
			subscribeStatic(EVENTTYPE_InputRotationCounterClockwiseStopped, HANDLER_GimbalStop);

			//This one moves the gimbal back to center
			subscribeStatic(EVENTTYPE_GimbalReset, HANDLER_GimbalReset);

			//Rotation input also drives the forward thrust of a gimbal engine
			subscribeStatic(EVENTTYPE_InputRotationClockwiseStarted, HANDLER_AccelStart);
			subscribeStatic(EVENTTYPE_InputRotationCounterClockwiseStarted, HANDLER_AccelStart);

			// Releasing rotation input on a gimbal engine zeroes the acceleration thrust entry
			// and, through the handler above, starts the gimbal reset.
			subscribeStatic(EVENTTYPE_InputRotationClockwiseStopped, HANDLER_AccelStop);
			subscribeStatic(EVENTTYPE_InputRotationCounterClockwiseStopped, HANDLER_AccelStop);

			//Stop any running gimbal reset when rotation input starts
			subscribeStatic(EVENTTYPE_InputRotationClockwiseStarted, HANDLER_GimbalResetStop);
			subscribeStatic(EVENTTYPE_InputRotationCounterClockwiseStarted, HANDLER_GimbalResetStop);

		}
	}

	@Override
	public void onConstruction() {
		// Seeds all six direction keys with 0. The accelerate and decelerate branches unbox the
		// stored value for their direction, and a missing key would fail there.
		Map<Integer,Float> thrusts = FIELD_CurrentThrust.get();
		thrusts.put(DIR_ACCELERATION, 0.0f);
		thrusts.put(DIR_DECELERATION, 0.0f);
		thrusts.put(DIR_ROT_LEFT, 0.0f);
		thrusts.put(DIR_ROT_RIGHT, 0.0f);
		thrusts.put(DIR_STRAFE_LEFT, 0.0f);
		thrusts.put(DIR_STRAFE_RIGHT, 0.0f);
		// Writes the edited map back through the field. Edits to the thrust map in this class
		// follow the same get, put, set pattern.
		FIELD_CurrentThrust.set(thrusts);
	}

	/**
	 * @return Whether this engine is a variant that instead rotates a gimbal in order to apply rotational force
	 */
	public boolean isGimbalOnly() {
		// Unlike isGimbalEngine, which tests for a non-null max angle, this tests for a non-zero
		// one. The two differ when the max angle is set to 0.
		return getMaxGimbalAngle() != 0f;
	}


	/**
	 * This function determines if this engine can thrust in both directions or only one.
	 * @return true if this engine is a deceleration engine at all, as well as an acceleration engine always.
	 */
	public boolean canReverse() {
		// True only when a deceleration power above 0 is configured. An unset power reads as 0.
		return (getDecelerationPower() > 0);
	}

	private boolean isGimbalEngine() {
		// Only decides which gimbal handlers are subscribed. The gimbal math itself uses
		// getMaxGimbalAngle.
		return FIELD_MaxGimbalAngle.get() != null;
	}


	@Override
	protected void onActivationClient() {
		// Client info lines: each power is listed only when it differs from 1.0. An unset
		// deceleration power reads as 0, so that line is added for engines without deceleration
		// too.
		subscribeClient(UPCoreAspect.EVENTTYPE_CollectInfoMap, data -> {

			if (getAccelerationPower() != 1.0f) {
				data.addInfoFloatWithPrefix("Acceleration Power", FIELD_AccelerationPower, "N");
			}

			float rcsPower = getRcsPower();
			if (rcsPower != 1.0f) {
				data.addInfoFloatWithPrefix("RCS Power", FIELD_RCSPower, "N");
			}

			float decelerationPower = getDecelerationPower();
			if (decelerationPower != 1.0f) {
				data.addInfoFloatWithPrefix("Deceleration Power", FIELD_DecelerationPower, "N");
			}

			float strafingPower = getStrafingPower();
			if (strafingPower != 1.0f) {
				data.addInfoFloatWithPrefix("Strafing Power", FIELD_StrafingPower, "N");
			}

			// The ramp-up time defaults to 0 rather than null, so this line appears whenever the
			// field holds a value. Example: 0.25 s is shown as 250 ms.
			Float rampUpTime = FIELD_RampUpTime.get();
			if (rampUpTime != null) {
				data.addInfoFloat("Power Output Delay", FIELD_RampUpTime, 1000f, "ms");
			}
		});



		// The idle sound starts only when the engine sits directly in the top-level object's
		// engine slot.
		if(checkInstalled())
			SERVICE_Sound.get().playSoundEffect(getObjectReference(), FIELD_SoundEngineIdle, getCoreAspect().getLocation());

	}


	/**
	 * Publishes the thrust map and, when the object has integrated energy storage, asks for an
	 * energy percentage equal to the largest positive thrust. Example: {0: 0.6, 1: -1.0, 2: 0.3}
	 * requests 0.6. A map with only zero or negative entries requests 0.
	 */
	private void setCurrentThrustMap(Map<Integer,Float> thrustMap) {
		FIELD_CurrentThrust.set(thrustMap);

		if (getObject().hasAspect(IntegratedEnergyStorageAspect.class)) {
			IntegratedEnergyStorageAspect energyConsumer = getAspectDirect(IntegratedEnergyStorageAspect.class);

			float maxStrength = 0.0f;
			for (float strength : thrustMap.values()) {
				if (strength > maxStrength) {
					maxStrength = strength;
				}
			}
			energyConsumer.setDesiredEnergyPercentage(maxStrength);
		}
	}


	/**
	 * An explicit strafing power wins. Otherwise the RCS power is used, converted one-to-one.
	 */
	private float getStrafingPower() {
		Float strafingPower = FIELD_StrafingPower.get();
		if (strafingPower == null) {
			strafingPower = rcsPowerToStrafingPower(FIELD_RCSPower.get());
		}
		return strafingPower;
	}


	/**
	 * @return Returns the acceleration power.
	 */
	public float getAccelerationPower() {
		return FIELD_AccelerationPower.get();
	}

	/**
	 * @return Returns the deceleration power, or 0 if not configured to have deceleration thrusters.
	 */
	public float getDecelerationPower() {
		// A null field means no deceleration thrusters and reads as 0, which also gates the
		// deceleration subscriptions.
		Float decelerationPower = FIELD_DecelerationPower.get();
		if (decelerationPower == null)
			return 0.0f;
		else
			return decelerationPower;
	}

	/**
	 * Called by HANDLER_Rotate on each rotation tick. It steps the gimbal angle toward a limit set
	 * by strength, then uses the angle to push forward when no linear input is held and to apply
	 * torque. Both depend on the thrust direction being off-centre.
	 */
	private void handleGimbalRotation(float strength, float powerFactor) {
		float maxGimbalAngle = getMaxGimbalAngle();
		if (maxGimbalAngle == 0f)
			return; // Not a gimbal engine

		UPAspectReference<UPPhysicalCoreAspect> propelledPhysicalRef = getValidPropelledPhysicalAspect();
		if (propelledPhysicalRef == null)
			return;

		// This is the angle before this call's step. The force and torque below use it, so a new
		// angle only takes effect on the next call.
		float currentGimbal = getGimbalAngle();
		//Size of gimbal angle is limited by the rotation strength
		if (strength > 0f) {
			if (currentGimbal < maxGimbalAngle) {
				// The angle grows by the change rate, but not below its current value and not
				// beyond max × strength. Example: max 20, strength 0.5, rate 0.5, current 9.8
				// gives 10.3, capped to 10.
				FIELD_CurrentGimbalAngle.set(UPMath.cap(getGimbalChangeRate() + (currentGimbal), currentGimbal, maxGimbalAngle * strength));
			}
		} else {
			if (currentGimbal > -maxGimbalAngle) {
				// Mirror of the positive case. -max × -strength equals max × strength, which is
				// negative here. Example: max 20, strength -0.5, rate 0.5, current -9.8 gives
				// -10.3, capped to -10.
				FIELD_CurrentGimbalAngle.set(UPMath.cap(currentGimbal - getGimbalChangeRate(), -maxGimbalAngle * -strength, currentGimbal));
			}
		}

		// A centred gimbal contributes neither force nor torque.
		if (Math.abs(currentGimbal) > 0f) {
			// Share of thrust still pointing forward: 0° gives 1, 45° gives 0.5, 90° gives 0.
			// HANDLER_AccelDecel divides by 100 instead for its own reduction.
			float gimbalFactor = 1 - (Math.abs(currentGimbal / 90));
			float rampUpFactor = calculateRampUpFactor();
			Map<Integer,Float> thrustMap = FIELD_CurrentThrust.get();
			float enginePower;
			if (isDecelerating) {
				enginePower = this.getDecelerationPower() * rampUpFactor * gimbalFactor;
			} else {
				enginePower = this.getAccelerationPower() * rampUpFactor * gimbalFactor;
			}
			// No power in the active direction means there is nothing to push or turn with.
			if (enginePower == 0f)
				return;

			// The absolute strength is used, so the forward push has the same sign for clockwise
			// and counterclockwise rotation.
			float propulsion = getPropulsionAmount(Math.abs(strength), enginePower * powerFactor);

			try (UPPhysicalCoreAspect propelledPhysical = enterContext(propelledPhysicalRef)) {
				if (!isAccelerating && !isDecelerating) {//No acceleration currently, so we simply apply gimbal to linear force (at a lesser power, depending on the gimbal angle)
					UPVector momentumChange = BASEDIR.rotateDeg(propelledPhysical.getRotation()).multiply(propulsion);
					propelledPhysical.applyForceToCenter(momentumChange);

					// Records the rotation strength as acceleration thrust so graphics show the
					// engine firing while it only steers.
					thrustMap.put(DIR_ACCELERATION, Math.abs(strength));
					setCurrentThrustMap(thrustMap);

				}

				// True for any non-zero angle, so off-centre thrust also produces torque.
				if (gimbalFactor < 1f) {// Non-stable position (force direction is off-center from the body)
					// While decelerating, torque is applied only if the gimbal is allowed to
					// reverse.
					if (!isDecelerating || FIELD_CanReverseGimbal.get()) {
						// Dividing by gimbalFactor cancels the reduction in enginePower, and the
						// angle is capped to ±100 before use. Example: angle 10, acceleration
						// power 2, ramp 1 gives 0.1 × 200 × engineScaleFactor, and the torque is
						// 0.05 times that. The power factor is not applied to this torque.
						float torque = getPropulsionAmount(currentGimbal/100, (enginePower / gimbalFactor) * 100);
						propelledPhysical.applyTorque(TORQUE_FACTOR * torque);
					}
				}
			}
		}
	}


	/**
	 * One-to-one conversion, used where no explicit strafing power is set.
	 */
	private float rcsPowerToStrafingPower(float rcsPower) {
		return rcsPower;
	}

	/**
	 * Example: RCS power 1.0 gives a rotation power of 500.
	 */
	private float rcsPowerToRotationPower(float rcsPower) {
		return (rcsPower * RCS_POWER_FACTOR);
	}

	/**
	 * Null reads as 0, although the field's default is 1.0.
	 */
	public float getRcsPower() {
		Float rcsPower = FIELD_RCSPower.get();
		if (rcsPower == null)
			return 0.0f;
		else
			return rcsPower;
	}


	/**
	 * Checks fuel, then heat, then energy, and returns 0 if any of them fails. With consumeFuel
	 * true, fuel is drawn and heat is deposited. With false, both are only checked. Heat is
	 * released only after the fuel check passed.
	 */
	private float getPowerFactor(boolean consumeFuel) {

		if (hasFuel(consumeFuel)) {
			if (releaseHeat(consumeFuel)) {

				return getEnergyPowerFactor();

			} else {//Not enough heat available to function (would go overheat).
				return 0.0f;
			}
		} else {
			return 0.0f;
		}
	}

	private float getEnergyPowerFactor() {
		// Without integrated energy storage the engine runs at full power. Full power gives 1, low
		// power gives the low-power factor (0.5 by default), and any other state gives 0.
		IntegratedEnergyStorageAspect energyStorage = getAspectDirect(IntegratedEnergyStorageAspect.class);
		if (energyStorage == null)
			return 1.0f;

		switch (energyStorage.getEnergyState()) {
			case FULL_POWER: {
				return 1.0f;
			}
			case LOW_POWER: {
				return FIELD_LowPowerFactor.get();
			}
			default: {
				return 0.0f;
			}
		}
	}

	private float getGimbalChangeRate() {
		Float change = FIELD_GimbalChangeRate.get();
		// Null gives 0, so the gimbal neither moves nor recentres. Otherwise a tenth of the field
		// is the step per call.
		if (change == null)
			return 0;
		else
			return (change / (float) 10);
	}

	public float getMaxGimbalAngle() {
		// Null and 0 both read as 0 here, which handleGimbalRotation treats as not a gimbal
		// engine.
		Float maxAngle = FIELD_MaxGimbalAngle.get();
		if (maxAngle == null)
			return 0f;
		else
			return maxAngle;
	}

	public float getGimbalAngle() {
		Float currentGimbal = FIELD_CurrentGimbalAngle.get();
		if (currentGimbal == null)
			return 0f;
		else
			return currentGimbal;
	}

	public boolean getCanReverseGimbal() {
		// Unboxes the field, which defaults to false.
		return FIELD_CanReverseGimbal.get();
	}

	/**
	 * @return whether deceleration input is currently active
	 */
	public boolean getIsDecelerating() {
		return isDecelerating;
	}

	private boolean hasFuel(boolean consumeFuel) {
		// The aspect lookup runs with internal permissions. getAspectForSuperclass matches any
		// subclass of the fluid consumption base aspect, and an object with none needs no fuel.
		return VoidspacePermissionService.withInternalPermissions(this, () -> {
			FluidConsumptionBaseAspect<?> fluidConsumptionAspect = getObject()
					.getAspectForSuperclass(FluidConsumptionBaseAspect.class);

			if (fluidConsumptionAspect != null) {
				return checkFuel(consumeFuel, fluidConsumptionAspect);
			} else {
				return true;
			}
		});
	}

	private boolean checkFuel(boolean consumeFuel, FluidConsumptionBaseAspect<?> fluidConsumptionAspect) {
		// Fuel is drawn only when the caller asks for it and the simulator context is writable.
		// Non-consuming and read-only calls return the stored result of the last pull. Example:
		// after a pull at tick 100, calls at ticks 101 to 109 reuse that result and tick 110 pulls
		// again.
		if (consumeFuel && !getSimulator().getContext().isReadOnly()) {
			// Fuel is pulled in batches once every FUEL_PULL_TICKS ticks
			Long lastFuelPullTick = FIELD_LastFuelPull.get();
			long tick = getUniverseTick();
			// A null last pull tick triggers an immediate first pull.
			if (lastFuelPullTick == null || ((tick - lastFuelPullTick) >= FUEL_PULL_TICKS)) {
				// The amount requested is FUEL_PULL_TICKS ticks of seconds. Both the outcome and
				// the tick are stored for the calls in between.
				boolean success = fluidConsumptionAspect.consume(FrameworkSettings.secondsPerTick * FUEL_PULL_TICKS);
				FIELD_LastFuelPullSuccess.set(success);
				FIELD_LastFuelPull.set(tick);
				return success;
			}
		}
		return FIELD_LastFuelPullSuccess.get();
	}

	private boolean releaseHeat(boolean consumeFuel) {
		// No heat output means nothing to release. An object without a heat agent is not limited
		// by heat. A heat agent without a hub blocks the engine.
		Float output = FIELD_HeatOutput.get();
		if (output == 0)
			return true;
		DynamicHeatAgentAspect heatAgent = getAspectDirect(DynamicHeatAgentAspect.class);
		if (heatAgent == null)
			return true;
		UPAspectReference<HeatHubAspect> reference = heatAgent.getHubReference();
		if (reference == null)
			return false;

		// Consuming calls hand the heat to the hub. Checking calls only ask whether it could be
		// accepted.
		try (HeatHubAspect aspect = enterContext(reference)) {
			if (consumeFuel) {
				return aspect.acceptHeat(output);
			} else {
				return aspect.canAcceptHeat(output);
			}
		}
	}

	/**
	 * Runs the same checks as releaseHeat without depositing heat, and returns a message for the
	 * status list. Null means no heat problem.
	 */
	private String getHeatStatus() {
		float output = FIELD_HeatOutput.get();
		if (output == 0)
			return null;
		DynamicHeatAgentAspect heatAgent = getAspectDirect(DynamicHeatAgentAspect.class);
		if (heatAgent == null)
			return null;
		UPAspectReference<HeatHubAspect> reference = heatAgent.getHubReference();
		if (reference == null)
			return "Heat system is not connected";

		try (HeatHubAspect aspect = enterContext(reference)) {
			if (!aspect.canAcceptHeat(output)) {
				return "Overheated";
			}
		}
		return null;
	}


	/**
	 * Returns the body that receives the force: the direct parent's core aspect when there is a
	 * parent, so a mounted engine pushes its carrier, otherwise this engine's own core.
	 */
	private UPAspectReference<UPPhysicalCoreAspect> getPropelledPhysicalAspect() {
		UPPhysicalCoreAspect physical = getCoreAspect();
		UPObjectReference parentObjectRef = physical.getParentObject();
		if (parentObjectRef != null) {
			return getCoreAspect(parentObjectRef);
		} else {
			return physical.getReference();
		}
	}


	/**
	 * Returns null when the propelled aspect is not simulating or has no physics body. Every force
	 * handler returns early in that case.
	 */
	private UPAspectReference<UPPhysicalCoreAspect> getValidPropelledPhysicalAspect() {
		UPAspectReference<UPPhysicalCoreAspect>  aspectRef = getPropelledPhysicalAspect();
		if (!isSimulating(aspectRef)) {
			return null;
		}
		boolean valid = inReturningReadOnlyContext(aspectRef, UPPhysicalCoreAspect::hasBody);
		return valid ? aspectRef : null;
	}


	/**
	 * This function does a simple calculation to determine the amount of force to be applied to the body propelled by an engine (represented by its originating value for power).
	 *
	 * @param strength  Runtime provided intensity of toggle (-1 to 1)
	 * @param enginePower Base power owned by engine
	 * @return The amount of force to be applied to the owning body, as a scalar value (not as a vector)
	 */
	private static float getPropulsionAmount(float strength, float enginePower) {
		// Strength is clamped to [-1, 1], so a negative strength gives negative propulsion and
		// reverses the force vector. Example: strength 1.5 and power 2 give 2 × engineScaleFactor.
		return UPMath.cap(strength, -1f, 1f) * enginePower * FrameworkSettings.engineScaleFactor;
	}

	/**
	 * Start and stop handlers skip directions whose power is 0, leaving their thrust entry and
	 * animation untouched.
	 */
	private boolean hasThruster(Integer direction) {
		if (DIR_ACCELERATION == direction) return getAccelerationPower() != 0f;
		if (DIR_DECELERATION == direction) return getDecelerationPower() != 0f;
		if (DIR_ROT_LEFT == direction || DIR_ROT_RIGHT == direction) return getRcsPower() != 0f;
		if (DIR_STRAFE_LEFT == direction || DIR_STRAFE_RIGHT == direction) return getStrafingPower() != 0f;

		return false;
	}

	/**
	 * Using the direction of the thrust, find the matching animation name and return it.
	 *
	 * @param direction int, which will match a known thruster direction
	 */
	private String findAnimationName(int direction) {
		// Animation names fired at start and stop. A direction not listed gets null, and no
		// animation event is sent for it.
		if (direction == DIR_ACCELERATION)
			return "ThrustForward";

		if (direction == DIR_DECELERATION)
			return "ThrustBackward";

		if (direction == DIR_ROT_LEFT)
			return "TurnLeft";

		if (direction == DIR_ROT_RIGHT)
			return "TurnRight";

		if (direction == DIR_STRAFE_LEFT)
			return "StrafeLeft";

		if (direction == DIR_STRAFE_RIGHT)
			return "StrafeRight";

		return null;
	}


	public float getRampUpFactor() {
		// Public entry point for the ramp-up factor at the current tick.
		return calculateRampUpFactor();
	}


	private float calculateRampUpFactor() {
		// Without a rampUpTime the engine runs at full output right away

		Float rampUpTime = FIELD_RampUpTime.get();
		// A ramp-up time of 0 skips the tick bookkeeping and gives full output.
		if (rampUpTime == 0f) {
			return 1f;
		}

		float currentRampUpTime = calculateCurrentRampUpTime();
		return calculateRampUpFactor(currentRampUpTime, rampUpTime);
	}


	/**
	 * Returns seconds of ramp progress: ticks since the last start plus progress carried over from
	 * the previous run, less the ticks spent off. Example: a run stored 30 ramp ticks and the
	 * engine was off for 10, so 5 ticks after restart the result is 5 + (30 − 10) = 25 ticks.
	 */
	public float calculateCurrentRampUpTime() {
		Long lastStart = FIELD_LastEngineStartTick.get();
		Long lastStop = FIELD_LastEngineStopTick.get();
		Long lastStopRampTicks = FIELD_LastEngineStopRampTicks.get();

		// Before any start there is no progress, which calculateRampUpFactor turns into 0.
		if (lastStart == null) {
			return 0;
		}
		long currentTick = getUniverseTick();
		long ticks = currentTick - lastStart;

		if (lastStop != null && lastStopRampTicks != null) {
			// The carry-over is floored at 0. An engine that stayed off at least as long as its
			// stored ramp ticks restarts from zero.
			ticks += UPMath.capMin((lastStopRampTicks - (lastStart - lastStop)), 0f);
		}

		return ticks * FrameworkSettings.secondsPerTick;
	}


	/**
	 * A time exactly equal to the ramp-up time falls through: LINEAR and QUADRATIC give 1 and
	 * INSTANT still gives 0. A time of 0, including before any start, gives 0 for every type.
	 */
	private float calculateRampUpFactor(float time, float rampUpTime) {
		if (time > rampUpTime)
			return 1f;

		if (time == 0f)
			return 0f;

		RampUpType rampUpType = FIELD_RampUpType.get();

		switch (rampUpType) {
			case LINEAR:
				return time / rampUpTime;
			case QUADRATIC: {
				float factor = time / rampUpTime;
				return factor * factor;
			}
			case INSTANT:
				return 0f;
			default:
				throw new IllegalStateException("Unhandled RampUpType: " + rampUpType);
		}
	}


	//Not a typical handler; for GFX
	public Float getCurrentThrust(int thrusterIndex) {
		// Used for graphics. It checks power without consuming fuel or depositing heat, and shows
		// 0 thrust when the engine could not run. Keys outside the six seeded directions return
		// null.
		if (getPowerFactor(false) == 0.0f) {
			return 0.0f;
		}
		return FIELD_CurrentThrust.get().get(thrusterIndex);
	}


	// SOUND
	public boolean isActive() {
		// Any non-zero entry counts, negative reverse values included.
		UPMap<Integer,Float> thrustMap = FIELD_CurrentThrust.get();
		if (thrustMap.isEmpty()) {
			return false;
		}
		for (float thrust : thrustMap.values()) {
			if (thrust != 0) {
				return true;
			}
		}
		return false;
	}

	public Map<Integer,Float> getThrustMap() {
		return FIELD_CurrentThrust.get();
	}

	public float getEngineDirectionPower(int index) {
		// Rotation directions report the ×500 converted RCS power, while strafe directions report
		// the unconverted strafing power.
		if (index == DIR_ACCELERATION) {
			return getAccelerationPower();
		} else if (index == DIR_DECELERATION) {
			return getDecelerationPower();
		} else if (index == DIR_ROT_LEFT || index == DIR_ROT_RIGHT) {
			return rcsPowerToRotationPower(FIELD_RCSPower.get());
		} else if (index == DIR_STRAFE_LEFT || index == DIR_STRAFE_RIGHT) {
			return getStrafingPower();
		}

		return 0.0f;
	}


	/**
	 * Falls back to the forward sound field when no backward sound is configured.
	 */
	private SimpleField<SoundConfiguration> getSoundEngineBackward() {
		if (FIELD_SoundEngineBackward.get() == null) {
			return FIELD_SoundEngineForward;
		}
		return FIELD_SoundEngineBackward;
	}


	private SimpleField<SoundConfiguration> getSoundEngineStrafe() {
		if (FIELD_SoundEngineStrafe.get() == null) {
			return FIELD_SoundEngineForward;
		}
		return FIELD_SoundEngineStrafe;
	}

	public SimpleField<SoundConfiguration> getSoundEngineIdle() {
		return FIELD_SoundEngineIdle;
	}


	/**
	 * Positions match the direction indices 0 to 5: forward, backward, rotate right, rotate left,
	 * strafe right, strafe left. The rotation and strafe sounds are each added twice for that
	 * reason. Entries are null when no sound is configured.
	 */
	public List<SoundConfiguration> getSoundList() {
		List<SoundConfiguration> sounds = new ArrayList<>();
		sounds.add(FIELD_SoundEngineForward.get());
		sounds.add(getSoundEngineBackward().get());
		sounds.add(FIELD_SoundEngineRotation.get());
		sounds.add(FIELD_SoundEngineRotation.get());
		sounds.add(getSoundEngineStrafe().get());
		sounds.add(getSoundEngineStrafe().get());
		return sounds;
	}

	private void onDisconnectedFromSlot(ChildLinkReference childLinkReference) {
		FIELD_ConnectedInSlotToggle.set(false);
	}

	private void onConnectedInSlot(ChildLinkReference childLinkReference) {
		FIELD_ConnectedInSlotToggle.set(true);
	}


	/**
	 * Boxed value that defaults to false.
	 */
	public Boolean isConnectedInSlot() {
		return FIELD_ConnectedInSlotToggle.get();
	}


	/**
	 * Checks whether this engine is attached directly to the top-level object and is listed in that object's engine slot.
	 * @return true if the engine is installed.
	 */
	public boolean checkInstalled() {
		// Installed means the engine has a parent, that parent is the top-level object, and that
		// object's engine slot lists this engine's object.
		UPPhysicalCoreAspect coreAspect = getCoreAspect();
		if (!coreAspect.hasParent()) {
			return false;
		}

		UPObjectReference parentObject = coreAspect.getParentObject();
		UPObjectReference topParentObject = coreAspect.getTopParentObject();

		// Either reference missing counts as not installed.
		if ((parentObject == null) || (topParentObject == null)) {
			return false;
		}

		/* the parent must be the top-level object */
		if (!parentObject.equals(topParentObject)) {
			return false;
		}

		// A parent without an engine slot cannot hold the engine.
		UPAspectReference<EngineSlotAspect> parentEngineSlot = getAspect(parentObject, EngineSlotAspect.class);
		if (parentEngineSlot == null) {
			return false;
		}

		//iterate through equipped engine-type equipment and look for this engine's object
		try {
			// Matches by object reference, since the slot holds references to engine aspects, not
			// to this instance.
			List<UPAspectReference<EngineAspect>> items = inReturningReadOnlyContext(parentEngineSlot, EngineSlotAspect::getItemList);
			for (UPAspectReference<EngineAspect> aspect : items) {
				if (aspect.getObjectReference().equals(coreAspect.getObjectReference())) {
					return true;
				}
			}
		} catch (Throwable ex) {
			// Fail gracefully but also log the error
			Log.error("ENGINE ASPECT: ",ex);
		}

		// Also reached when the slot lookup threw and the error was logged.
		return false;
	}

	// ***************************************************************************************
	// * HANDLERS
	// ***************************************************************************************


	/**
	 * Handles INPUTS:
	 * - InputAccelerate / InputDecelerate, continuously firing the engine's thrusters at the intensity held
	 *
	 */
	private final StaticEventHandler1Args<Float> HANDLER_AccelDecel = new StaticEventHandler1Args<Float>(this) {
		// Continuous linear thrust. It takes the power factor (drawing fuel and heat), picks
		// acceleration or deceleration by the sign of the strength, records the ramped thrust for
		// graphics, and pushes the body along its heading.
		@Override
		public void call(Float strength) {
			Dev.checkNotNull(strength);

			// This is the consuming call. Fuel is actually drawn only once per FUEL_PULL_TICKS
			// ticks.
			float powerFactor = getPowerFactor(true);
			if (powerFactor == 0.0f)
				return; // Engine works at 0% efficiency or can't run (generally, not supposed to)

			UPAspectReference<UPPhysicalCoreAspect> propelledPhysicalRef = getValidPropelledPhysicalAspect();
			if (propelledPhysicalRef == null)
				return;

			// A tilted gimbal weakens straight thrust: an angle of 10 gives 0.9 and 50 gives 0.5.
			float gimbalFactor = 1 - (Math.abs((getGimbalAngle()/100)));


			float enginePower;

			// A strength of exactly 0 takes the deceleration branch, which returns early when
			// there is no deceleration power.
			if (strength > 0) {
				float accelerationPower = getAccelerationPower();
				if (accelerationPower == 0f)
					return;

				float rampUpFactor = calculateRampUpFactor();

				// Record current thrust for the GFX
				Map<Integer,Float> thrustMap = FIELD_CurrentThrust.get();

				// Example: strength 0.8 at ramp 0.5 records 0.4.
				float targetThrust = strength * rampUpFactor;

				Float currentThrust = thrustMap.get(DIR_ACCELERATION);
				float thrustDifference = UPMath.abs(currentThrust - targetThrust);

				// Writes only when the recorded thrust moves by more than 0.01, so small ramp
				// steps do not republish the map and energy demand every call.
				if (thrustDifference > 0.01f) {
					thrustMap.put(DIR_ACCELERATION, targetThrust);
					setCurrentThrustMap(thrustMap);
				}

				enginePower = accelerationPower * rampUpFactor * gimbalFactor;
			} else {
				float decelerationPower = getDecelerationPower();
				if (decelerationPower == 0f)
					return;

				float rampUpFactor = calculateRampUpFactor();

				// Record current thrust for the GFX
				Map<Integer,Float> thrustMap = FIELD_CurrentThrust.get();

				// The sign of the strength is kept, so a negative deceleration strength is stored
				// as negative and does not count toward energy demand in setCurrentThrustMap.
				float targetThrust = strength * rampUpFactor;

				Float currentThrust = thrustMap.get(DIR_DECELERATION);
				float thrustDifference = UPMath.abs(currentThrust - targetThrust);

				if (thrustDifference > 0.01f) {
					thrustMap.put(DIR_DECELERATION, targetThrust);
					setCurrentThrustMap(thrustMap);
				}

				enginePower = decelerationPower * rampUpFactor * gimbalFactor;
			}

			if (enginePower == 0f)
				return;


			// Example: strength -1, deceleration power 2, ramp 1, gimbal 1 and power factor 1 give
			// -2 × engineScaleFactor, a push backward along the heading.
			float propulsion = getPropulsionAmount(strength, enginePower * powerFactor);

			try (UPPhysicalCoreAspect propelledPhysical = enterContext(propelledPhysicalRef)) {
				// Apply the thrust along the body's heading
				UPVector momentumChange = BASEDIR.rotateDeg(propelledPhysical.getRotation()).multiply(propulsion);
				propelledPhysical.applyForceToCenter(momentumChange);
			}

		}
	};


	/**
	 * Continuous strafe. It pushes the body perpendicular to its heading with strafing power,
	 * without ramp-up or gimbal reduction. The thrust map for strafing is written by the start and
	 * stop handlers.
	 */
	private final StaticEventHandler1Args<Float> HANDLER_Strafe = new StaticEventHandler1Args<Float>(this) {
		@Override
		public void call(Float strength) {
			Dev.checkNotNull(strength);

			float powerFactor = getPowerFactor(true);
			if (powerFactor == 0.0f)
				return; // Engine works at 0% efficiency or can't run (generally, not supposed to)

			UPAspectReference<UPPhysicalCoreAspect> propelledPhysicalRef = getValidPropelledPhysicalAspect();
			if (propelledPhysicalRef == null)
				return;

			float enginePower;
			// Same fallback as getStrafingPower: RCS power when no explicit strafing power is set.
			Float strafingPower = FIELD_StrafingPower.get();
			if (strafingPower == null) {
				strafingPower = rcsPowerToStrafingPower(FIELD_RCSPower.get());
			}

			enginePower = strafingPower;
			if (enginePower == 0f)
				return;

			float propulsion = getPropulsionAmount(strength, enginePower * powerFactor);

			try (UPPhysicalCoreAspect propelledPhysical = enterContext(propelledPhysicalRef)) {
				// The body is checked again inside the context before force is applied.
				if (propelledPhysical == null) {
					return;
				}
				if (propelledPhysical.getBody() == null) {
					return;
				}
				// The sign of the strength picks the direction (left or right)
				UPVector momentumChange = BASEDIR.rotateDeg(propelledPhysical.getRotation() + 90f).multiply(propulsion);
				propelledPhysical.applyForceToCenter(momentumChange);
			}
		}
	};

	/**
	 * Moves along the screen's horizontal axis regardless of heading. The request is split into an
	 * along-heading engine part (sine of rotation) and a strafe part (cosine). The stronger part
	 * is then scaled down so both give the same perpendicular magnitude. Example: at 30°, engine 2
	 * and strafe 1 give perpendicular parts 1.732 and 0.5, so the engine is scaled by 0.2887 to
	 * 0.577.
	 */
	private final StaticEventHandler1Args<Float> HANDLER_MoveAxialX = new StaticEventHandler1Args<Float>(this) {
		@Override
		public void call(Float strength) {
			Dev.checkNotNull(strength);

			float powerFactor = getPowerFactor(true);
			if (powerFactor == 0.0f)
				return; // Engine works at 0% efficiency or can't run (generally, not supposed to)

			UPAspectReference<UPPhysicalCoreAspect> propelledPhysicalRef = getValidPropelledPhysicalAspect();
			if (propelledPhysicalRef == null)
				return;

			// The rotation is read in a read-only context before any force is applied.
			float rotation = inReturningReadOnlyContext(propelledPhysicalRef, UPPhysicalCoreAspect::getRotation);
			float accelDirection = Math.signum(strength) * UPMath.sinDeg(rotation);
			float strafeDirection = Math.signum(strength) * UPMath.cosDeg(rotation);
			float strafePower = getStrafingPower();

			float enginePower = 0f;
			// Forward uses acceleration power with ramp-up, and backward uses deceleration power
			// without it. An accelDirection of exactly 0 leaves enginePower at 0, so the method
			// returns below without applying any force.
			if (accelDirection > 0) {
				enginePower = getAccelerationPower() * calculateRampUpFactor();
			} else if (accelDirection < 0) {
				enginePower = getDecelerationPower();
			}

			// Both magnitudes are made positive. The direction comes only from the signs of
			// accelDirection and strafeDirection when the forces are built.
			float enginePropulsion = Math.abs(getPropulsionAmount(strength, enginePower * powerFactor));
			float strafePropulsion = Math.abs(getPropulsionAmount(strength, strafePower * powerFactor));
			// If either part has no power, the balance cannot be made and nothing is applied.
			if (enginePropulsion == 0f || strafePropulsion == 0f)
				return;

			float perpendicularEngineComponent = Math.abs(UPMath.cosDeg(rotation) * enginePropulsion);
			float perpendicularStrafeComponent = Math.abs(UPMath.sinDeg(rotation) * strafePropulsion);
			// When the two perpendicular parts are equal, nothing is scaled and the thrust map is
			// left as it is.
			if (perpendicularEngineComponent > perpendicularStrafeComponent) {
				// Too much engine power
				float scaleFactor = perpendicularStrafeComponent / perpendicularEngineComponent;
				enginePropulsion *= scaleFactor;
				Map<Integer,Float> thrusts = FIELD_CurrentThrust.get();
				if (accelDirection > 0) {
					// If the Y handler already wrote this entry since the last target rotation
					// update, the larger of the two values is kept.
					thrusts.put(DIR_ACCELERATION, didAxialUp ? Math.max(scaleFactor, thrusts.get(DIR_ACCELERATION)) : scaleFactor);
				} else if (accelDirection < 0) {
					thrusts.put(DIR_DECELERATION, didAxialDown ? Math.max(scaleFactor, thrusts.get(DIR_DECELERATION)) : scaleFactor);
				}
				if (strafeDirection > 0) {
					thrusts.put(DIR_STRAFE_LEFT, 1f);
				} else if (strafeDirection < 0) {
					thrusts.put(DIR_STRAFE_RIGHT, 1f);
				}
				setCurrentThrustMap(thrusts);
			} else if (perpendicularEngineComponent < perpendicularStrafeComponent) {
				// Too much strafe power
				float scaleFactor = perpendicularEngineComponent / perpendicularStrafeComponent;
				strafePropulsion *= scaleFactor;
				Map<Integer,Float> thrusts = FIELD_CurrentThrust.get();

				if (accelDirection > 0) {
					thrusts.put(DIR_ACCELERATION, 1f);
				} else if (accelDirection < 0) {
					thrusts.put(DIR_DECELERATION, 1f);
				}
				if (strafeDirection > 0) {
					thrusts.put(DIR_STRAFE_LEFT, didAxialLeft ? Math.max(scaleFactor, thrusts.get(DIR_STRAFE_LEFT)) : scaleFactor);
				} else if (strafeDirection < 0) {
					thrusts.put(DIR_STRAFE_RIGHT, didAxialRight ? Math.max(scaleFactor, thrusts.get(DIR_STRAFE_RIGHT)) : scaleFactor);
				}

				setCurrentThrustMap(thrusts);
			}

			// Both parts are applied with their signs and the 1/√2 reduction. The strafe side uses
			// heading +90°, while the Y handler uses −90°.
			try (UPPhysicalCoreAspect propelledPhysical = enterContext(propelledPhysicalRef)) {
				UPVector momentumChangeEngine = BASEDIR.rotateDeg(propelledPhysical.getRotation())
						.multiply(Math.signum(accelDirection) * enginePropulsion * AXIAL_REDUCTION_FACTOR);
				propelledPhysical.applyForceToCenter(momentumChangeEngine);
				UPVector momentumChangeStrafe = BASEDIR.rotateDeg(propelledPhysical.getRotation() + 90f)
						.multiply(Math.signum(strafeDirection) * strafePropulsion * AXIAL_REDUCTION_FACTOR);
				propelledPhysical.applyForceToCenter(momentumChangeStrafe);
			}
		}
	};

	/**
	 * Vertical counterpart of the X handler: cosine drives the engine part and sine the strafe
	 * part. It sets the didAxial flags the X handler reads, but it does not read them itself, so
	 * it overwrites the entries it touches.
	 */
	private final StaticEventHandler1Args<Float> HANDLER_MoveAxialY = new StaticEventHandler1Args<Float>(this) {
		@Override
		public void call(Float strength) {
			Dev.checkNotNull(strength);

			float powerFactor = getPowerFactor(true);
			if (powerFactor == 0.0f)
				return; // Engine works at 0% efficiency or can't run (generally, not supposed to)

			UPAspectReference<UPPhysicalCoreAspect> propelledPhysicalRef = getValidPropelledPhysicalAspect();
			if (propelledPhysicalRef == null)
				return;

			// Unlike the X handler, the rotation is read here with inReturningContext rather than
			// the read-only variant.
			float rotation = inReturningContext(propelledPhysicalRef, UPPhysicalCoreAspect::getRotation);
			float accelDirection = Math.signum(strength) * UPMath.cosDeg(rotation);
			float strafeDirection = Math.signum(strength) * UPMath.sinDeg(rotation);
			float strafePower = getStrafingPower();

			float enginePower = 0f;
			if (accelDirection > 0) {
				enginePower = getAccelerationPower() * calculateRampUpFactor();
			} else if (accelDirection < 0) {
				enginePower = getDecelerationPower();
			}

			float enginePropulsion = Math.abs(getPropulsionAmount(strength, enginePower * powerFactor));
			float strafePropulsion = Math.abs(getPropulsionAmount(strength, strafePower * powerFactor));
			if (enginePropulsion == 0f || strafePropulsion == 0f)
				return;

			float perpendicularEngineComponent = Math.abs(UPMath.sinDeg(rotation) * enginePropulsion);
			float perpendicularStrafeComponent = Math.abs(UPMath.cosDeg(rotation) * strafePropulsion);
			if (perpendicularEngineComponent > perpendicularStrafeComponent) {
				// Too much engine power
				float scaleFactor = perpendicularStrafeComponent / perpendicularEngineComponent;
				enginePropulsion *= scaleFactor;
				Map<Integer,Float> thrusts = FIELD_CurrentThrust.get();

				if (accelDirection > 0) {
					thrusts.put(DIR_ACCELERATION, scaleFactor);
					didAxialUp = true;
				} else if (accelDirection < 0) {
					thrusts.put(DIR_DECELERATION, scaleFactor);
					didAxialDown = true;
				}
				if (strafeDirection > 0) {
					thrusts.put(DIR_STRAFE_RIGHT, 1f);
					didAxialRight = true;
				} else if (strafeDirection < 0) {
					thrusts.put(DIR_STRAFE_LEFT, 1f);
					didAxialLeft = true;
				}
				setCurrentThrustMap(thrusts);
			} else if (perpendicularEngineComponent < perpendicularStrafeComponent) {
				// Too much strafe power
				float scaleFactor = perpendicularEngineComponent / perpendicularStrafeComponent;
				strafePropulsion *= scaleFactor;
				Map<Integer,Float> thrusts = FIELD_CurrentThrust.get();
				if (accelDirection > 0) {
					thrusts.put(DIR_ACCELERATION, 1f);
					didAxialUp = true;
				} else if (accelDirection < 0) {
					thrusts.put(DIR_DECELERATION, 1f);
					didAxialDown = true;
				}

				if (strafeDirection > 0) {
					thrusts.put(DIR_STRAFE_RIGHT, scaleFactor);
					didAxialRight = true;
				} else if (strafeDirection < 0) {
					thrusts.put(DIR_STRAFE_LEFT, scaleFactor);
					didAxialLeft = true;
				}

				setCurrentThrustMap(thrusts);
			}

			try (UPPhysicalCoreAspect propelledPhysical = enterContext(propelledPhysicalRef)) {
				UPVector momentumChangeEngine = BASEDIR.rotateDeg(propelledPhysical.getRotation())
						.multiply(Math.signum(accelDirection) * enginePropulsion * AXIAL_REDUCTION_FACTOR);
				propelledPhysical.applyForceToCenter(momentumChangeEngine);
				UPVector momentumChangeStrafe = BASEDIR.rotateDeg(propelledPhysical.getRotation() - 90f)
						.multiply(Math.signum(strafeDirection) * strafePropulsion * AXIAL_REDUCTION_FACTOR);
				propelledPhysical.applyForceToCenter(momentumChangeStrafe);
			}
		}
	};

	/**
	 * Handles INPUTS: InputRotationClockwise / InputRotationCounterClockwise
	 * Applies the gimbal rotation and the RCS torque to the propelled body
	 */
	private final StaticEventHandler1Args<Float> HANDLER_Rotate = new StaticEventHandler1Args<Float>(this) {
		// Continuous rotation. It takes the power factor, steps and applies the gimbal, then
		// applies RCS torque. The gimbal part runs even when RCS power is 0, because that check
		// comes after it.
		@Override
		public void call(Float strength) {
			Dev.checkNotNull(strength);

			float powerFactor = getPowerFactor(true);
			if (powerFactor == 0.0f)
				return; // Engine works at 0% efficiency or can't run (generally, not supposed to)

			UPAspectReference<UPPhysicalCoreAspect> propelledPhysicalRef = getValidPropelledPhysicalAspect();
			if (propelledPhysicalRef == null)
				return;

			handleGimbalRotation(strength, powerFactor);

			// Example: RCS 1 gives 500, so strength 0.5 at full power gives 250 ×
			// engineScaleFactor, times 0.05 as torque.
			float rotationPower = rcsPowerToRotationPower(FIELD_RCSPower.get());
			if (rotationPower == 0f)
				return;

			float propulsion = getPropulsionAmount(strength, rotationPower * powerFactor);

			try (UPPhysicalCoreAspect propelledPhysical = enterContext(propelledPhysicalRef)) {
				if (propelledPhysical == null) {
					return;
				}
				if (propelledPhysical.getBody() == null) {
					return;
				}
				propelledPhysical.applyTorque(TORQUE_FACTOR * propulsion);
			}
		}
	};

	/**
	 * These only flip the slot toggle field, whose monitor is public.
	 */
	private final StaticEventHandler1Args<ChildLinkReference> HANDLER_ConnectedInSlot = new SimpleStaticEventHandler1Args<>(this, this::onConnectedInSlot);
	private final StaticEventHandler1Args<ChildLinkReference> HANDLER_DisconnectedFromSlot = new SimpleStaticEventHandler1Args<>(this, this::onDisconnectedFromSlot);

	/**
	 * Reverse handlers store the power negated. Example: a deceleration start with 0.7 stores
	 * -0.7, while acceleration start stores 0.7. Rotate right and strafe left are stored negated
	 * as well.
	 */
	private final StaticEventHandler1Args<Float> HANDLER_AccelStart = new ThrustStartEventHandler(this, DIR_ACCELERATION, false);
	private final StaticEventHandler1Args<Float> HANDLER_DecelStart = new ThrustStartEventHandler(this, DIR_DECELERATION, true);
	private final StaticEventHandler1Args<Float> HANDLER_RotRightStart = new ThrustStartEventHandler(this, DIR_ROT_RIGHT, true);
	private final StaticEventHandler1Args<Float> HANDLER_RotLeftStart = new ThrustStartEventHandler(this, DIR_ROT_LEFT, false);
	private final StaticEventHandler1Args<Float> HANDLER_StrafeRightStart = new ThrustStartEventHandler(this, DIR_STRAFE_RIGHT, false);
	private final StaticEventHandler1Args<Float> HANDLER_StrafeLeftStart = new ThrustStartEventHandler(this, DIR_STRAFE_LEFT, true);

	/**
	 * These do nothing on start. The axial entries of the thrust map are written by the MoveAxial
	 * handlers each time they run.
	 */
	private final StaticEventHandler1Args<Float> HANDLER_MoveUpAxialStart = new AxialThrustStartEventHandler(this);
	private final StaticEventHandler1Args<Float> HANDLER_MoveDownAxialStart = new AxialThrustStartEventHandler(this);
	private final StaticEventHandler1Args<Float> HANDLER_MoveLeftAxialStart = new AxialThrustStartEventHandler(this);
	private final StaticEventHandler1Args<Float> HANDLER_MoveRightAxialStart = new AxialThrustStartEventHandler(this);
	/**
	 * Each stop zeroes its direction's entry and stops its animation, provided the direction has
	 * power.
	 */
	private final StaticEventHandler1Args<Float> HANDLER_AccelStop = new ThrustStopEventHandler(this, DIR_ACCELERATION);
	private final StaticEventHandler1Args<Float> HANDLER_DecelStop = new ThrustStopEventHandler(this, DIR_DECELERATION);
	private final StaticEventHandler1Args<Float> HANDLER_RotRightStop = new ThrustStopEventHandler(this, DIR_ROT_RIGHT);
	private final StaticEventHandler1Args<Float> HANDLER_RotLeftStop = new ThrustStopEventHandler(this, DIR_ROT_LEFT);
	private final StaticEventHandler1Args<Float> HANDLER_StrafeRightStop = new ThrustStopEventHandler(this, DIR_STRAFE_RIGHT);
	private final StaticEventHandler1Args<Float> HANDLER_StrafeLeftStop = new ThrustStopEventHandler(this, DIR_STRAFE_LEFT);

	/**
	 * One handler serves all four axial stops, since every axial input can touch the same four
	 * linear entries.
	 */
	private final StaticEventHandler1Args<Float> HANDLER_MoveUpAxialStop = new AxialThrustStopEventHandler(this);
	private final StaticEventHandler1Args<Float> HANDLER_MoveDownAxialStop = new AxialThrustStopEventHandler(this);
	private final StaticEventHandler1Args<Float> HANDLER_MoveLeftAxialStop = new AxialThrustStopEventHandler(this);
	private final StaticEventHandler1Args<Float> HANDLER_MoveRightAxialStop = new AxialThrustStopEventHandler(this);

	private final StaticEventHandler1Args<Float> HANDLER_TargetRotationUpdate = new TargetRotationUpdateEventHandler(this);
	private final StaticEventHandler1Args<Float> HANDLER_TargetRotationStop = new TargetRotationStopEventHandler(this);


	//Marks the engine as running and records when it started.
	private final StaticEventHandler1Args<Float> HANDLER_EngineStart = new StaticEventHandler1Args<Float>(this){
		// Sets the start tick only on the first start or when a stop came after the last start.
		// Example: a start at tick 100 followed by another start at 105 with no stop keeps 100, so
		// the ramp is not reset.
		@Override
		public void call(Float value) {
			long tick = getUniverseTick();
			Long currentStartTick = FIELD_LastEngineStartTick.get();
			Long currentStopTick = FIELD_LastEngineStopTick.get();
			isAccelerating = true;
			// Both conditions are needed: the first covers an engine that never started, and the
			// second avoids resetting the ramp during one continuous run.
			if (currentStartTick == null || ((currentStopTick != null && currentStopTick > currentStartTick))) {
				FIELD_LastEngineStartTick.set(tick);
			}
		}
	};
	//Is the engine off or on by this specific event.
	private final StaticEventHandler1Args<Float> HANDLER_EngineDecelStart = new SimpleStaticEventHandler1Args<>(this, aFloat -> isDecelerating = true);

	//Stops a running gimbal reset
	private final StaticEventHandler1Args<Float> HANDLER_GimbalResetStop = new SimpleStaticEventHandler1Args<>(this,
			aFloat -> fireEvent(EVENTTYPE_GimbalResetStop, 0f));

	private final StaticEventHandler1Args<Float> HANDLER_EngineStop = new StaticEventHandler1Args<Float>(this){
		@Override
		public void call(Float value) {
			long ticks = getUniverseTick();
			FIELD_LastEngineStopTick.set(ticks);
			Long currentStartTick = FIELD_LastEngineStartTick.get();

			isAccelerating = false;
			if (currentStartTick != null) {

				// Ramp-up time in whole ticks, truncated. If ticksPerSecond were 20, 2 s would
				// give 40. A 30-tick run would then store 30 and a 60-tick run would store 40.
				int rampUpTime = (int) (FIELD_RampUpTime.get() * FrameworkSettings.ticksPerSecond);
				FIELD_LastEngineStopRampTicks.set(UPMath.capMax(ticks - currentStartTick, rampUpTime));
			}
		}
	};
	//Is the engine off or on by this specific event.
	private final StaticEventHandler1Args<Float> HANDLER_EngineDecelStop = new SimpleStaticEventHandler1Args<>(this, aFloat -> isDecelerating = false);

	/**
	 * Begin the gimbal reset event.
	 */
	private final StaticEventHandler1Args<Float> HANDLER_GimbalStop = new StaticEventHandler1Args<Float>(this){
		// Starts the recentring on this engine's own object when rotation input stops.
		@Override
		public void call(Float value) {
			startRunningEvent(getObjectReference(), EVENTTYPE_GimbalReset, 0f);
		}
	};

	/**
	 * Moves the gimbal back toward zero by the change rate and stops the reset once it is centered.
	 */
	private final StaticEventHandler1Args<Float> HANDLER_GimbalReset = new StaticEventHandler1Args<Float>(this){
		// Moves the angle toward 0 by the change rate without crossing it. Example: angle 0.3 with
		// rate 0.5 gives cap(-0.2, 0, 0.3) = 0, and the reset event stops itself. With a rate of 0
		// the angle stays as it is and the event keeps running.
		@Override
		public void call(Float rotDir) {
			float angle = getGimbalAngle();
			if (angle > 0f) {
				angle = UPMath.cap(angle - getGimbalChangeRate(), 0.0f, angle);
			} else if (angle < 0f) {
				angle = UPMath.cap(angle + getGimbalChangeRate(), angle, 0.0f);
			}

			FIELD_CurrentGimbalAngle.set(angle);
			if (angle == 0)
				stopRunningEvent(getObjectReference(), EVENTTYPE_GimbalReset, 0f);
		}
	};

	/**
	 * Adds the engine's fuel, heat and power problems to the equipment status messages.
	 */
	private final StaticEventHandler1Args<List<EquipmentStatusAspect.EquipmentStatusMessage>> HANDLER_GetStatusMessages =
			new StaticEventHandler1Args<List<EquipmentStatusAspect.EquipmentStatusMessage>>(this) {
		// Uses only non-consuming checks, so collecting status draws no fuel and deposits no heat.
		// A power factor below 1 but above 0, such as 0.5 on low power, gives a warning rather
		// than an error.
		@Override
		public void call(List<EquipmentStatusAspect.EquipmentStatusMessage> list) {
			if (!hasFuel(false)) {
				list.add(new EquipmentStatusAspect.EquipmentStatusMessage("Not enough fuel",
						EquipmentStatusAspect.EquipmentStatusMessage.MessageType.ERROR));
			}

			String heatStatus = getHeatStatus();
			if (heatStatus != null) {
				list.add(new EquipmentStatusAspect.EquipmentStatusMessage(heatStatus,
						EquipmentStatusAspect.EquipmentStatusMessage.MessageType.ERROR));
			}

			float powerFactor = getEnergyPowerFactor();
			if (powerFactor == 0.0f) {
				list.add(new EquipmentStatusAspect.EquipmentStatusMessage("Not enough power",
						EquipmentStatusAspect.EquipmentStatusMessage.MessageType.ERROR));
			} else if (powerFactor < 1.0f) {
				list.add(new EquipmentStatusAspect.EquipmentStatusMessage("Low power",
						EquipmentStatusAspect.EquipmentStatusMessage.MessageType.WARNING));
			}
		}
	};

	/**
	 * Handles the "Stop" input.
	 * Stops all input running events on this object
	 */
	private final StaticEventHandler0Args HANDLER_Stop = new StaticEventHandler0Args(this) {
		// Ends every input listed in INPUT_EVENTS on this engine's object with strength 0.
		@Override
		public void call() {
			for (RunningEventType1Args<Float> event : INPUT_EVENTS) {
				stopRunningEvent(getObjectReference(), event, 0f);
			}
		}
	};

	/**
	 * Start handler for one direction. The animation name is looked up once at construction, and
	 * the reverse flag decides the sign stored in the thrust map.
	 */
	private class ThrustStartEventHandler extends StaticEventHandler1Args<Float> {
		private final Integer direction;
		private final boolean reverse;
		private final String animationName;

		public ThrustStartEventHandler(UPAspect aspect, int direction, boolean reverse) {
			super(aspect);
			this.direction = direction;
			this.reverse = reverse;
			this.animationName = findAnimationName(direction);
		}


		@Override
		public void call(Float power) {
			// Directions without power are ignored entirely.
			if (!hasThruster(direction))
				return;

			Map<Integer,Float> thrusts = FIELD_CurrentThrust.get();
			thrusts.put(direction, reverse ? -power : power);
			setCurrentThrustMap(thrusts);

			// The animation goes to the parent object when there is one, matching the body the
			// engine propels. The event carries this engine's reference and the animation name.
			UPObjectReference animationTarget;
			UPObjectReference parentObject = getCoreAspect().getParentObject();
			if (animationName != null) {

				if (parentObject != null) {
					animationTarget = parentObject;
				} else {
					animationTarget = getObjectReference();
				}

				fireEvent(animationTarget, AnimationManagerAspect.EVENTTYPE_StartAnimation, getObjectReference(), animationName);
			}
		}
	}


	/**
	 * Placeholder start handler whose call does nothing.
	 */
	private class AxialThrustStartEventHandler extends StaticEventHandler1Args<Float> {
		public AxialThrustStartEventHandler(UPAspect aspect) {
			super(aspect);
		}

		@Override
		public void call(Float power) {

		}
	}

	/**
	 * Zeroes one direction's entry and fires the stop animation event with the animation name
	 * only.
	 */
	private class ThrustStopEventHandler extends StaticEventHandler1Args<Float> {
		private final Integer direction;
		private final String animationName;

		public ThrustStopEventHandler(UPAspect aspect, int direction) {
			super(aspect);
			this.direction = direction;
			this.animationName = findAnimationName(direction);
		}

		@Override
		public void call(Float ignored) {
			if (!hasThruster(direction))
				return;

			Map<Integer,Float> thrusts = FIELD_CurrentThrust.get();
			thrusts.put(direction, 0.0f);
			setCurrentThrustMap(thrusts);

			UPObjectReference animationTarget;
			UPObjectReference parentObject = getCoreAspect().getParentObject();
			if (animationName != null) {

				if (parentObject != null) {
					animationTarget = parentObject;
				} else {
					animationTarget = getObjectReference();
				}

				fireEvent(animationTarget, AnimationManagerAspect.EVENTTYPE_StopAnimation, animationName);
			}
		}
	}

	/**
	 * Ends axial movement by zeroing the four linear entries and stopping the four linear running
	 * events, so their handlers stop applying force as well.
	 */
	private class AxialThrustStopEventHandler extends StaticEventHandler1Args<Float> {
		public AxialThrustStopEventHandler(UPAspect aspect) {
			super(aspect);
		}

		@Override
		public void call(Float ignored) {
			Map<Integer,Float> thrusts = FIELD_CurrentThrust.get();
			thrusts.put(DIR_ACCELERATION, 0f);
			thrusts.put(DIR_DECELERATION, 0f);
			thrusts.put(DIR_STRAFE_LEFT, 0f);
			thrusts.put(DIR_STRAFE_RIGHT, 0f);
			setCurrentThrustMap(thrusts);
			stopRunningEvent(getObjectReference(), EVENTTYPE_InputAccelerate, 0f);
			stopRunningEvent(getObjectReference(), EVENTTYPE_InputDecelerate, 0f);
			stopRunningEvent(getObjectReference(), EVENTTYPE_InputStrafeLeft, 0f);
			stopRunningEvent(getObjectReference(), EVENTTYPE_InputStrafeRight, 0f);
		}
	}


	/**
	 * Turns a target heading into rotation input. It predicts where the current angular velocity
	 * will take the heading, computes how far short that is, and starts clockwise or
	 * counterclockwise rotation at a power sized by total mass. Within ALLOWABLE_ERROR it stops
	 * both. It also clears the didAxial flags at the start of each call.
	 */
	private class TargetRotationUpdateEventHandler extends StaticEventHandler1Args<Float> {
		/**
		 * Added to the body's rotation before comparing it with the target heading.
		 */
		private static final float DEGREES_ROTATION_OFFSET = 90;

		public TargetRotationUpdateEventHandler(UPAspect aspect) {
			super(aspect);
		}

		@Override
		public void call(Float targetRotation) {
			didAxialUp = false;
			didAxialDown = false;
			didAxialLeft = false;
			didAxialRight = false;

			// Non-consuming power check: fuel and heat are drawn later by HANDLER_Rotate when
			// rotation actually runs. A power factor of 0 leaves any running rotation events as
			// they are.
			float powerFactor = getPowerFactor(false);
			if (powerFactor == 0.0f)
				return;

			//Object movement tracking
			float currentRotation = inReturningReadOnlyContext(getObject().getTopParentReference(),
					topParent -> {
					UPPhysicalCoreAspect physical = topParent.getAspect(UPPhysicalCoreAspect.class);
					return physical.getRotation();
					}) + DEGREES_ROTATION_OFFSET;
			// The heading passes through UPUtils.fixAngle, the same normalisation applied to the
			// remaining turn below.
			currentRotation = UPUtils.fixAngle(currentRotation);

			float velocity;
			float inertia;
			try (UPObject root = enterReadOnlyContext(getObject().getTopParentReference())) {
				UPPhysicalCoreAspect physical = root.getAspect(UPPhysicalCoreAspect.class);
				velocity = physical.getAngularVelocity();
				inertia = physical.getTotalMass();
			}

			//Engine data and calculations
			float fullPotentialTorque = rcsPowerToRotationPower(FIELD_RCSPower.get());

			// Predict where the current angular velocity will take the rotation; a bigger
			// RotationAggression looks less far ahead.
			float nextAngle = (velocity / FIELD_RotationAggression.get()) + currentRotation ;
			// Example: offset heading 80, velocity 9 and aggression 4.5 predict 82. A target of 90
			// then gives +8 and a target of 70 gives −12.
			float totalRotation = UPUtils.fixAngle(targetRotation - nextAngle);

			float desiredAngularVelocity = (FrameworkSettings.ticksPerSecond * totalRotation);//Desired turn rate velocity
			float desiredTorque = ((powerFactor * inertia) * desiredAngularVelocity) / FrameworkSettings.secondsPerTick;//Torque needed to instantly achieve that rate of turn
			float rotationPower = UPMath.cap((desiredTorque  / fullPotentialTorque), -1f, 1f);//Amount of engine power required to achieve that torque

			// Stops both directions inside the dead band so the body stops being driven once it is
			// close enough.
			if (UPMath.abs(totalRotation) < ALLOWABLE_ERROR){
				stopRunningEvent(getObjectReference(), EngineAspect.EVENTTYPE_InputRotationCounterClockwise, 0f);
				stopRunningEvent(getObjectReference(), EngineAspect.EVENTTYPE_InputRotationClockwise, 0f);
				return;
			}

			// A negative remaining turn drives clockwise. The opposite direction is stopped first
			// so only one rotation input runs.
			if (totalRotation < 0){
				stopRunningEvent(getObjectReference(), EngineAspect.EVENTTYPE_InputRotationCounterClockwise, 0f);
				startRunningEvent(getObjectReference(), EngineAspect.EVENTTYPE_InputRotationClockwise, rotationPower);
				return;
			}


			// A positive remaining turn drives counterclockwise, again stopping the other
			// direction first.
			stopRunningEvent(getObjectReference(), EngineAspect.EVENTTYPE_InputRotationClockwise, 0f);
			startRunningEvent(getObjectReference(), EngineAspect.EVENTTYPE_InputRotationCounterClockwise, rotationPower);
		}
	}


	/**
	 * This handler stops the running rotation events once the target rotation input ends.
	 */
	private class TargetRotationStopEventHandler extends StaticEventHandler1Args<Float> {
		/**
		 * Ends both rotation directions when target rotation input stops, whatever state the last
		 * update left them in.
		 */
		public TargetRotationStopEventHandler(UPAspect aspect) {
			super(aspect);
		}

		@Override
		public void call(Float ignored) {
			stopRunningEvent(getObjectReference(), EngineAspect.EVENTTYPE_InputRotationCounterClockwise, 0f);
			stopRunningEvent(getObjectReference(), EngineAspect.EVENTTYPE_InputRotationClockwise, 0f);
		}
	}
}
