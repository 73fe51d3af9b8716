/*
 * Lets an object search for a nearby docking partner, pull itself into line with it and then weld
 * itself to it with an attachment object. startDocking sets FIELD_Docking and subscribes
 * processDocking to a periodic system event, and stopDocking reverses both. On each check, every
 * marker-derived DockingVector on this object is compared with every one on each accepting
 * candidate, and the closest pair within rotation tolerance is kept. If that pair is close and
 * aligned enough and the velocities match, executeDocking snaps into place; otherwise, within pull
 * range, executePulling applies force and torque. Undocking destroys each
 * BreakingWeldAttachmentAspect and notifies both sides, and each state change is pushed to the
 * anchoring service for client-side logic.
 */
package com.elvovel.voidspace.shared.aspects;

import com.badlogic.gdx.math.Vector2;
import com.elvovel.common.shared.math.UPMath;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.html5engine.client.framework.inputs.H5ECommand0Args;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.html5engine.shared.abstractFramework.Marker;
import com.elvovel.html5engine.shared.abstractFramework.MarkerVector;
import com.elvovel.html5engine.shared.abstractFramework.SpriteType;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.SelectionMenuBuilder;
import com.elvovel.networking.framework.aspects.AttachmentBaseAspect;
import com.elvovel.networking.framework.aspects.CollisionBaseAspect;
import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.services.ColliderTypeService;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.Action;
import com.elvovel.networking.framework.types.AspectRequirement;
import com.elvovel.networking.framework.types.Cache;
import com.elvovel.networking.framework.types.DynamicEventHandler0Args;
import com.elvovel.networking.framework.types.FrameworkDestructionCauses;
import com.elvovel.networking.framework.types.LinkReference;
import com.elvovel.networking.framework.types.NetworkEventType0Args;
import com.elvovel.networking.framework.types.SimpleDynamicEventHandler0Args;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler0Args;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler1Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.SingleTickCache;
import com.elvovel.networking.framework.types.StaticEventHandler0Args;
import com.elvovel.networking.framework.types.StaticEventHandler1Args;
import com.elvovel.networking.framework.types.SystemEventType;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.client.actionbar.ActionList;
import com.elvovel.voidspace.client.inputs.ActionBuilder;
import com.elvovel.voidspace.shared.SoundConfiguration;
import com.elvovel.voidspace.shared.communication.packets.MessagePacket;
import com.elvovel.voidspace.shared.constructs.AnchorAttachmentConstruct;
import com.elvovel.voidspace.shared.services.AnchoringService;
import com.elvovel.voidspace.shared.services.MessageService;
import com.elvovel.voidspace.shared.services.SoundEffectService;
import com.elvovel.voidspace.shared.services.StationService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DockingAspect<T extends DockingAspect<T>> extends UPAspect<T> implements AnchoringService.IsAnchoring {

	/**
	 * Used doubled, as a 400-unit radius, for the collider query in processDocking.
	 */
	public static final float MAX_DOCKING_DISTANCE = 200f;
	/**
	 * processDocking runs on the system event for this tick count, and the pull speed caps are
	 * scaled by it so each check covers the whole interval.
	 */
	public static final int CHECK_TICKS = 10;
	/**
	 * Stands in for the maximum collision radius of any object without a CollisionBaseAspect when
	 * bounding the candidate search.
	 */
	public static final float DEFAULT_COLLISION_RADIUS = 100f;
	/**
	 * Scales the target velocity copied on snap and the distance-based pull speed; at 1 both stay
	 * unscaled.
	 */
	public static final float MOMENTUM_FACTOR = 1f;
	/**
	 * Multiplies the angular correction computed in executeRotationPull.
	 */
	public static final float ANGULAR_MOMENTUM_FACTOR = 1.1f;

	/**
	 * Emitted by ACTION_Undock to the selected object and handled there by undock.
	 */
	public static NetworkEventType0Args EVENTTYPE_Undock = new NetworkEventType0Args();

	/**
	 * Undock action offered in the action list; it targets the provided object and emits
	 * EVENTTYPE_Undock to that single target.
	 */
	public static Action<H5ECommand0Args> ACTION_Undock = ActionBuilder.withDefaultTargetSet0Args(builder -> builder.targetingProvidedObject()
			.withStaticIcon("images/aspect-action-icons/exit-ship1.png"))
			.forSingleTargetEmit(EVENTTYPE_Undock)
			.withNameAndDescription("Undock", "Undock from base")
			.build();

	/**
	 * True while searching; isSearching and toggleDockingMode read it, and only startDocking and
	 * stopDocking change it.
	 */
	private final SimpleField<Boolean> FIELD_Docking = new SimpleField<>(this, Boolean.class, false, FieldValidators.notNull());
	/**
	 * When false, acceptsDocking returns false, so other objects' searches skip this one as a
	 * target.
	 */
	private final SimpleField<Boolean> FIELD_AcceptsDocking = new SimpleField<>(this, Boolean.class, true, FieldValidators.notNull());
	/**
	 * Marker label that getMarkers matches case-insensitively against the sprite's markers.
	 */
	private final SimpleField<String> FIELD_MarkerType = new SimpleField<>(this, String.class, "docking-port", FieldValidators.notNull());
	/**
	 * The larger value of the two sides gates pulling by squared distance between the closest
	 * docking vectors; it is also added to the collision radius to bound the candidate search.
	 */
	private final SimpleField<Float> FIELD_PullInDistance = new SimpleField<>(this, Float.class, 100f, FieldValidators.greaterThanZero());
	/**
	 * The larger value of the two sides is the squared-distance threshold for snapping in
	 * processDocking.
	 */
	private final SimpleField<Float> FIELD_DockingDistance = new SimpleField<>(this, Float.class, 10f, FieldValidators.greaterThanZero());
	/**
	 * In degrees, as calculateCounterRotation works on 360; a pair is only considered when its
	 * absolute counter-rotation is below the larger value of the two sides.
	 */
	private final SimpleField<Float> FIELD_PullInRotationDifference = new SimpleField<>(this, Float.class, 30f, FieldValidators.greaterOrEqualToZero());
	/**
	 * The larger value of the two sides must exceed the pair's counter-rotation before
	 * executeDocking is tried.
	 */
	private final SimpleField<Float> FIELD_DockingRotationDifference = new SimpleField<>(this, Float.class, 5f, FieldValidators.greaterOrEqualToZero());
	/**
	 * Speed cap for pulling, turned into a per-check limit in executePulling.
	 */
	private final SimpleField<Float> FIELD_PullTargetSpeed = new SimpleField<>(this, Float.class, 200f, FieldValidators.greaterOrEqualToZero());
	/**
	 * Rotation speed cap, turned into a per-check limit in executeRotationPull.
	 */
	private final SimpleField<Float> FIELD_PullRotationSpeed = new SimpleField<>(this, Float.class, 10f, FieldValidators.greaterOrEqualToZero());
	/**
	 * The velocity difference must be strictly below this, compared squared, for executeDocking to
	 * go on.
	 */
	private final SimpleField<Float> FIELD_DockingMaxVelocityDifference = new SimpleField<>(this, Float.class, 10f, FieldValidators.greaterOrEqualToZero());
	/**
	 * Limit on each side's angular velocity divided by its total mass in executeDocking.
	 */
	private final SimpleField<Float> FIELD_DockingMaxAngularVelocity = new SimpleField<>(this, Float.class, 5f, FieldValidators.greaterOrEqualToZero());
	/**
	 * The smaller value of the two sides is passed to the anchor attachment construct.
	 */
	private final SimpleField<Float> FIELD_DisconnectMomentumDifference = new SimpleField<>(this, Float.class, 10000f, FieldValidators.greaterOrEqualToZero());
	/**
	 * Sound played on a successful dock; defaults to null.
	 */
	private final SimpleField<SoundConfiguration> FIELD_SoundDock = new SimpleField<>(this, SoundConfiguration.class, null);
	/**
	 * Sound played in onDisconnect; defaults to null.
	 */
	private final SimpleField<SoundConfiguration> FIELD_SoundUndock = new SimpleField<>(this, SoundConfiguration.class, null);

	/**
	 * Docking markers come from this sprite aspect's sprite type and scale.
	 */
	private final AspectRequirement<SpriteAspect> REQ_Sprite = new AspectRequirement<>(this, SpriteAspect.class);

	/**
	 * Subscribed only between startDocking and stopDocking.
	 */
	private final DynamicEventHandler0Args HANDLER_Docking = new SimpleDynamicEventHandler0Args(this, this::processDocking);

	/**
	 * World position and world rotation of one docking marker at the current pose, plus the marker
	 * itself, which executeDocking uses again for its local x/y and to recompute the position at a
	 * new rotation.
	 */
	private static class DockingVector {
		UPVector vector;
		float rotation;
		MarkerVector marker;

		public DockingVector(UPVector vector, float rotation, MarkerVector marker) {
			this.vector = vector;
			this.rotation = rotation;
			this.marker = marker;
		}
	}

	/**
	 * Markers of the configured type, filtered once by getMarkers and then served from this cache.
	 */
	private final Cache<List<MarkerVector>> CACHE_DockingMarkers = new Cache<>(this);
	/**
	 * World-space docking vectors built by calculateDockingVectors and held in a SingleTickCache;
	 * other objects' searches read them through getDockingVectors too.
	 */
	private final Cache<List<DockingVector>> CACHE_DockingVectors = new SingleTickCache<>(this);

	/**
	 * Receives this aspect through updateAnchoringAspect on activation, on each start, stop and
	 * disconnect, and when fields arrive on the client.
	 */
	public final ServiceProvider<AnchoringService> SERVICE_Anchoring = ServiceProvider.forAspect(this, AnchoringService.class);

	public DockingAspect(Simulator simulator) {
		super(simulator);
	}

	/**
	 * These five handlers are bound to their events in subscribeStaticEventHandlers.
	 */
	private final StaticEventHandler0Args HANDLER_StartDocking = new SimpleStaticEventHandler0Args(this, this::startDocking);
	private final StaticEventHandler0Args HANDLER_StopDocking = new SimpleStaticEventHandler0Args(this, this::stopDocking);
	private final StaticEventHandler0Args HANDLER_ToggleDocking = new SimpleStaticEventHandler0Args(this, this::toggleDockingMode);
	private final StaticEventHandler0Args HANDLER_Undock = new SimpleStaticEventHandler0Args(this, this::undock);
	private final StaticEventHandler1Args<CollisionBaseAspect.CollisionTypeCollector> HANDLER_CollectCollisionTypes = new SimpleStaticEventHandler1Args<>(this, this::collectCollisionTypes);

	private final ServiceProvider<MessageService> SERVICE_Message = ServiceProvider.forAspect(this, MessageService.class);
	private final ServiceProvider<ColliderTypeService> SERVICE_ColliderType = ServiceProvider.forAspect(this, ColliderTypeService.class);
	protected final ServiceProvider<SoundEffectService> SERVICE_Sound = ServiceProvider.forAspect(this, SoundEffectService.class);
	protected final ServiceProvider<StationService> SERVICE_Station = ServiceProvider.forAspect(this, StationService.class);

	// Offers the undock action while docked with the player inside
	private final StaticEventHandler1Args<ActionList> HANDLER_RegisterItemAction = new SimpleStaticEventHandler1Args<>(this, list -> {
		// A null list means the event came without its argument, so this fails loudly rather than
		// silently offering nothing.
		if(list == null)
			throw new IllegalStateException("Event System didn't pass the proper ActionList instance in this event handler");
		// Undock is offered only while the attachments link is connected and the station service
		// reports the player inside.
		if(getCoreAspect().LINK_Attachments.isConnected() && SERVICE_Station.get().isPlayerInside(getObjectReference()))
			list.add(ACTION_Undock, getObjectReference());
	});

	/**
	 * processDocking reads this on both sides and passes the smaller value to the weld.
	 */
	public float getDisconnectMomentumDifference() {
		return FIELD_DisconnectMomentumDifference.get();
	}

	@Override
	protected void subscribeStaticEventHandlers() {
		super.subscribeStaticEventHandlers();
		subscribeStatic(AnchoringAspect.EVENTTYPE_InputStartAnchorMode, HANDLER_StartDocking);
		subscribeStatic(AnchoringAspect.EVENTTYPE_InputLeaveAnchorMode, HANDLER_StopDocking);
		subscribeStatic(AnchoringAspect.EVENTTYPE_InputToggleAnchorMode, HANDLER_ToggleDocking);
		subscribeStatic(EVENTTYPE_Undock, HANDLER_Undock);
		subscribeStatic(SelectableAspect.EVENTTYPE_ComposeActionList, HANDLER_RegisterItemAction);
		subscribeStatic(CollisionBaseAspect.EVENTTYPE_CollectCollisionTypes, HANDLER_CollectCollisionTypes);
	}

	@Override
	protected void onActivation() {
		super.onActivation();

		// Mark this aspect as an "anchoring aspect" for the client-side business logic
		SERVICE_Anchoring.get().updateAnchoringAspect(this);
	}

	@Override
	protected void onActivationClient() {
		super.onActivationClient();
		// Menu building is subscribed on the client only.
		subscribeClient(SelectableAspect.EVENTTYPE_BuildMenuSelected, this::buildMenu);
	}

	/**
	 * Does nothing while already searching. If any weld attachment was broken, this call only
	 * undocks; a search begins only when nothing was attached.
	 */
	public void startDocking() {
		if(isSearching())
			return;

		boolean foundAny = disconnectAttachments();

		if(!foundAny) { // No attachments, then we can start searching for a dock
			this.FIELD_Docking.set(true);
			// Hooks processDocking to the event for CHECK_TICKS, so the search runs periodically
			// rather than on every tick.
			subscribe(getSystemEventType(), this.HANDLER_Docking);
			SERVICE_Message.get().sendSystemMessage("Searching for docking port", MessagePacket.Importance.MEDIUM, getReference());
		}

		// Update this aspect in the client-side business logic
		SERVICE_Anchoring.get().updateAnchoringAspect(this);
	}

	/**
	 * Does nothing when not searching; otherwise it unsubscribes the periodic check before
	 * clearing the flag.
	 */
	public void stopDocking() {
		if(!isSearching())
			return;
		unsubscribe(getSystemEventType(), this.HANDLER_Docking);
		FIELD_Docking.set(false);

		// Update this aspect in the client-side business logic
		SERVICE_Anchoring.get().updateAnchoringAspect(this);
	}

	/**
	 * Breaks any welds, then ends a running search; stopDocking returns early if there is none.
	 */
	public void undock() {
		disconnectAttachments();
		stopDocking();
	}

	/**
	 * Called once for each weld broken in disconnectAttachments, with the object on side B; it
	 * messages both sides, rebuilds the other object's menu and plays the undock sound at this
	 * object's location.
	 */
	public void onDisconnect(UPObjectReference anchored) {
		SERVICE_Anchoring.get().updateAnchoringAspect(this);
		SERVICE_Message.get().sendGameMessage("Undocked", getObjectReference());
		SERVICE_Message.get().sendGameMessage("Undocked", anchored);
		fireEvent(anchored, SelectableAspect.EVENTTYPE_RebuildMenu);
		SERVICE_Sound.get().playSoundEffect(getObjectReference(), this.FIELD_SoundUndock, getAspectDirect(UPPhysicalCoreAspect.class).getLocation());
	}

	/**
	 * Branches on FIELD_Docking, so a call flips between searching and not searching.
	 */
	public void toggleDockingMode() {
		if(FIELD_Docking.get())
			stopDocking();
		else
			startDocking();
	}

	private void collectCollisionTypes(CollisionBaseAspect.CollisionTypeCollector collisionTypeCollector) {
		// Registers the same collider type pair (8, 8) that processDocking passes to
		// iterateObjectsInRadius, so this object appears in other docking searches.
		collisionTypeCollector.addColliderTypeData((short) 8, (short) 8);
	}

	private SystemEventType getSystemEventType() {
		// The event type for CHECK_TICKS, used for both subscribe and unsubscribe so the two
		// always match.
		return getSystemEventTypeForTicks(CHECK_TICKS);
	}

	@Override
	public boolean isSearching() {
		return FIELD_Docking.get();
	}

	/**
	 * Adds a station dashboard entry when docked with the player inside, but only if the object
	 * has no StructureAspect; the StationService binding is looked up when the item is clicked.
	 */
	protected void buildMenu(SelectionMenuBuilder menuBuilder) {
		UPObjectReference ref = getObjectReference();
		UPPhysicalCoreAspect core = getCoreAspect();
		if (core.LINK_Attachments.isConnected() && SERVICE_Station.get().isPlayerInside(ref)) {
			UPObject structureObj = getObject();
			if(!structureObj.hasAspect(StructureAspect.class))
				menuBuilder.addItem("/Station Dashboard", () ->
				{
					StationService stationService = getSimulator().getServiceConfiguration().getBinding(StationService.class);
					stationService.openStationDialog(getObjectReference());
				});
		}
	}

	/**
	 * One periodic check. It ends the search if this object already has a parent, picks the best
	 * marker pair over all candidates, then snaps if close and aligned enough, else pulls if
	 * within pull range.
	 */
	private void processDocking() {

		final UPPhysicalCoreAspect physical = getCoreAspect();

		if(physical.hasParent()) { // we're already docked
			stopDocking();
			return;
		}

		final List<DockingVector> myDockingVectors = getDockingVectors();
		// Without markers there is nothing to match, and the search carries on at the next check.
		if(myDockingVectors.isEmpty()) {
			return;
		}

		final UPVector location = physical.getLocation();
		final float myPullingDistance = getPullingDistance();
		final float myDockingDistance = getDockingDistance();
		final float myPullInRotationDifference = getPullInRotationDifference();
		final float myDockingRotationDifference = getDockingRotationDifference();

		final CollisionBaseAspect myCollisionAspect = getAspectForSuperclassDirect(CollisionBaseAspect.class);
		// Reach of this side, for example pull distance 100 plus a collision radius of 50 gives
		// 150.
		final float myCheckDistance = myPullingDistance + (myCollisionAspect != null ? myCollisionAspect.getMaximumCollisionRadius() : DEFAULT_COLLISION_RADIUS);

		DockingData dockingData = new DockingData();

		// dockingData collects the best pair across every candidate the query returns.
		SERVICE_ColliderType.get().iterateObjectsInRadius(location, MAX_DOCKING_DISTANCE * 2f, (short) 8, (short) 8, ref -> {
			// Skips this object, which the query can also return.
			if(getObjectReference().equals(ref))
				return;

			// try-with-resources leaves the candidate's context when the block ends, even on an
			// early return.
			try (UPObject candidateTarget = enterContext(ref)) {
				DockingAspect<?> candidateDockingAspect = candidateTarget.getAspect(DockingAspect.class);
				if(candidateDockingAspect == null)
					return;

				// Rejects candidates with docking disabled or with a parent of their own.
				if(!candidateDockingAspect.acceptsDocking())
					return;

				final float targetPullingDistance = candidateDockingAspect.getPullingDistance();
				final CollisionBaseAspect targetCollisionAspect = candidateTarget.getAspectForSuperclass(CollisionBaseAspect.class);
				final float targetCheckDistance = (targetCollisionAspect != null ? targetCollisionAspect.getMaximumCollisionRadius() : DEFAULT_COLLISION_RADIUS) + targetPullingDistance;
				final float totalCheckDistance = myCheckDistance + targetCheckDistance;
				final float distance2 = candidateTarget.getCoreAspect().getLocation().distance2(location);

				// Coarse check on center distance: with check distances of 150 and 200 the limit
				// is 350, so centers 360 apart (squared 129600 > 122500) are skipped.
				if(distance2 > totalCheckDistance * totalCheckDistance)
					return;

				List<DockingVector> targetDockingVectors = candidateDockingAspect.getDockingVectors();
				if(targetDockingVectors.isEmpty())
					return;

				// The more lenient of the two tolerances is used for pulling in.
				float effectivePullInRotationDifference = UPMath.max(myPullInRotationDifference, candidateDockingAspect.getPullInRotationDifference());

				// Every pair of markers is compared; the strict < keeps the first pair found when
				// distances tie.
				for (DockingVector myDockingVector : myDockingVectors) {
					for (DockingVector targetDockingVector : targetDockingVectors) {
						float dockingVectorDist2 = myDockingVector.vector.distance2(targetDockingVector.vector);
						float dockingVectorRotationDiff = UPMath.abs(calculateCounterRotation(myDockingVector.rotation, targetDockingVector.rotation));
						if(dockingVectorDist2 < dockingData.closestDist2 && dockingVectorRotationDiff < effectivePullInRotationDifference) {
							dockingData.myClosestVector = myDockingVector;
							dockingData.targetClosestVector = targetDockingVector;
							dockingData.closestDist2 = dockingVectorDist2;
							dockingData.closestRotationDifference = dockingVectorRotationDiff;
							dockingData.closestTarget = candidateTarget.getReference();
						}
					}
				}
			}
		});

		// No candidate had a pair within rotation tolerance, so this check does nothing.
		if(dockingData.closestTarget == null)
			return;

		// Enters the chosen target's context again to read its settings and to dock or pull.
		try (UPObject target = enterContext(dockingData.closestTarget)) {
			DockingAspect<?> targetDockingAspect = target.getAspect(DockingAspect.class);
			// Distances and rotation use the more lenient value of the two sides; the disconnect
			// threshold below uses the stricter one.
			final float effectiveDockingDistance = UPMath.max(myDockingDistance, targetDockingAspect.getDockingDistance());
			final float effectivePullDistance = UPMath.max(myPullingDistance, targetDockingAspect.getPullingDistance());
			final float effectiveDockingRotationDifference = UPMath.max(myDockingRotationDifference, targetDockingAspect.getDockingRotationDifference());
			final float effectiveDisconnectMomentumDifference = UPMath.min(getDisconnectMomentumDifference(), targetDockingAspect.getDisconnectMomentumDifference());

			// executeDocking runs only when both thresholds are met; if it refuses because of a
			// velocity mismatch, control falls through to pulling.
			if(dockingData.closestDist2 <= effectiveDockingDistance * effectiveDockingDistance && dockingData.closestRotationDifference < effectiveDockingRotationDifference
					&& executeDocking(target, dockingData.myClosestVector, dockingData.targetClosestVector, effectiveDisconnectMomentumDifference)) {
				SERVICE_Message.get().sendGameMessage("Docked successfully", getObjectReference());
				SERVICE_Sound.get().playSoundEffect(getObjectReference(), this.FIELD_SoundDock, getAspectDirect(UPPhysicalCoreAspect.class).getLocation());
				// The target's message is sent only on the server; this object's message and sound
				// come from any side that runs this.
				if (UPUtils.isServer())
					SERVICE_Message.get().sendGameMessage("Docked successfully", target.getReference());
				logger().info("Docked " + getObjectReference().getUid() + " to " + target.getReference().getUid());
				// The search ends once docked, so the check no longer runs.
				stopDocking();
				return;
			}
			// Outside pull range, nothing is applied at this check.
			if(dockingData.closestDist2 <= effectivePullDistance * effectivePullDistance) {
				executePulling(dockingData.myClosestVector, dockingData.targetClosestVector);
			}
		}
	}

	@Override
	protected void onFieldsSetOnClient() {
		// Update this aspect in the client-side business logic
		SERVICE_Anchoring.get().updateAnchoringAspect(this);
	}

	/**
	 * Mutable holder, since the query lambda cannot reassign locals. closestDist2 starts at
	 * Float.MAX_VALUE so the first qualifying pair always wins, and closestTarget stays null when
	 * none qualifies.
	 */
	private static class DockingData {
		DockingVector myClosestVector = null;
		DockingVector targetClosestVector = null;
		float closestRotationDifference = 0f;
		float closestDist2 = Float.MAX_VALUE;

		UPObjectReference closestTarget = null;
	}

	/**
	 * Offset from facing exactly opposite: 0 when rot2 = rot1 + 180, so rot1 0 and rot2 180 give
	 * 540 % 360 - 180 = 0, while rot1 10 and rot2 20 give -170. The result stays in [-180, 180)
	 * only when rot2 - rot1 > -360, since Java's % keeps the dividend's sign.
	 */
	private float calculateCounterRotation(float rot1, float rot2) {
		return (rot2 - rot1 + 360f) % 360f - 180f;
	}

	/**
	 * Returns false without changing anything if the velocity check or the spin check fails.
	 * Otherwise it rotates and moves this object so that its marker lands on the target's marker,
	 * copies the target's velocity, stops both spins and welds the two through a new attachment
	 * object.
	 */
	private boolean executeDocking(UPObject target, DockingVector myClosestVector, DockingVector targetClosestVector, float disconnectMomentumDifference) {
		UPPhysicalCoreAspect myPhysical = getCoreAspect();
		UPPhysicalCoreAspect targetPhysical = target.getCoreAspect();

		// Validate the velocity differences
		float maxVelocityDiff = FIELD_DockingMaxVelocityDifference.get();
		UPVector myVelocity = myPhysical.getVelocity();
		UPVector targetVelocity = targetPhysical.getVelocity();
		float velocityDiff2 = targetVelocity.distance2(myVelocity);
		// Squared comparison: with a limit of 10, a difference of (6, 8) gives 100 >= 100 and is
		// refused.
		if(velocityDiff2 >= maxVelocityDiff * maxVelocityDiff)
			return false;

		// Validate the angular velocity differences
		float myAngularVelocity = myPhysical.getAngularVelocity() / myPhysical.getTotalMass();
		// Each side's angular velocity divided by its total mass is checked against the limit on
		// its own; the two values are not subtracted.
		float targetAngularVelocity = targetPhysical.getAngularVelocity() / targetPhysical.getTotalMass();
		float maxAngularVelocity = FIELD_DockingMaxAngularVelocity.get();
		if(UPMath.abs(myAngularVelocity) > maxAngularVelocity || UPMath.abs(targetAngularVelocity) > maxAngularVelocity)
			return false;

		// snap myself at the given position/rotation

		UPVector startingLocation = myPhysical.getLocation();
		float startingRotation = myPhysical.getRotation();

		// Example: marker rotations 90 and 300 give (300 - 90 + 360) % 360 - 180 = 30, so the new
		// rotation is the starting one plus 30.
		float counterRotation = calculateCounterRotation(myClosestVector.rotation, targetClosestVector.rotation);
		float newRotation = startingRotation + counterRotation;

		// Marker position at the new rotation but the old location; its offset to the target
		// marker is the translation still needed.
		UPVector myRotatedMarkerPosition = myClosestVector.marker.calculatePosition(myPhysical.getLocation(), newRotation, myPhysical.getObject().getAspect(SpriteAspect.class).getSpriteType(), myPhysical.getObject().getAspect(SpriteAspect.class).getScale());

		// Shifts the object by exactly that offset, so the rotated marker ends up on the target
		// marker's world position.
		UPVector newLocation = startingLocation.add(
				targetClosestVector.vector.x - myRotatedMarkerPosition.x,
				targetClosestVector.vector.y - myRotatedMarkerPosition.y);

		// The new velocity is the target's velocity, so the pair is welded moving as one. For a
		// target velocity of (50, 0), this gives (50, 0).
		UPVector newMomentum = targetVelocity.multiply(MOMENTUM_FACTOR);

		myPhysical.setRotation(newRotation);
		myPhysical.setLocation(newLocation);
		myPhysical.setVelocity(newMomentum);
		myPhysical.setAngularVelocity(0);
		targetPhysical.setAngularVelocity(0f);

		// The construct gets the disconnect momentum threshold chosen in processDocking.
		final UPObjectReference attachmentObjectRef = createObject(new AnchorAttachmentConstruct(myPhysical.getLocation(), disconnectMomentumDifference, true));

		// The created object is expected to carry a BreakingWeldAttachmentAspect; its two sides
		// are set from the markers' local coordinates.
		UPAspectReference<BreakingWeldAttachmentAspect> aspect = getAspect(attachmentObjectRef, BreakingWeldAttachmentAspect.class);
		UPVector lambdaNewLocation = newLocation;
		inContext(aspect, attachment -> {
			attachment.FIELD_AttachmentLocationSideA.set(new UPVector(myClosestVector.marker.x, myClosestVector.marker.y));
			attachment.FIELD_AttachmentLocationSideB.set(new UPVector(targetClosestVector.marker.x, targetClosestVector.marker.y));
			SpriteAspect spriteAspect = getAspectDirect(SpriteAspect.class);
			// World point where the markers meet, computed from the new location and rotation.
			UPVector connectionPoint = myClosestVector.marker.calculatePosition(lambdaNewLocation, newRotation, spriteAspect.getSpriteType(), spriteAspect.getScale());
			attachment.connectAbsolute(getObjectReference(), target.getReference(), connectionPoint);
		});

		return true;
	}

	/**
	 * Rotation is corrected first, then a force along the line from this marker to the target
	 * marker. The force makes up the gap between the wanted momentum, min(distance, cap) times
	 * mass, and the current velocity projected on that line.
	 */
	private void executePulling(DockingVector myClosestVector, DockingVector targetClosestVector) {

		UPPhysicalCoreAspect physical = getCoreAspect();

		// Rotation first
		executeRotationPull(myClosestVector.rotation, targetClosestVector.rotation, physical);

		// Borrowed from the pool and returned in finally, so an exception cannot leak it.
		Vector2 changeVec = pools().obtain(Vector2.class);
		try {

			// Positional movement next

			UPUtils.setVector2(changeVec, targetClosestVector.vector);
			changeVec.sub(myClosestVector.vector.x, myClosestVector.vector.y);
			float lengthDiff = changeVec.len();

			// A zero vector stays zero in libGDX nor, so markers that already coincide get no
			// force.
			changeVec.nor();

			// Per-check cap; for example, if a tick were 0.02 s, 200 * 0.02 * 10 = 40.
			float maxSpeedChange = FIELD_PullTargetSpeed.get() * FrameworkSettings.secondsPerTick * CHECK_TICKS;
			// With a distance of 30, a cap of 40 and a mass of 5: min(30, 40) * 5 = 150.
			float targetMomentum = UPMath.min(MOMENTUM_FACTOR * lengthDiff, maxSpeedChange) * physical.getTotalMass();

			UPVector momentum = physical.getVelocity();
			float currentProjectedMomentum = changeVec.dot(momentum.x, momentum.y);

			float momentumChange = targetMomentum - currentProjectedMomentum;
			changeVec.scl(momentumChange);
			physical.applyForceToCenter(changeVec.x, changeVec.y);
		}
		finally {
			pools().free(changeVec);
		}
	}

	/**
	 * Example: delta -20, speed cap 2 and mass 5 give a target of -10; against an angular velocity
	 * of 3 the diff is -13, change = min(13, 10) * -1 * 1.1 = -11, and the applied torque is
	 * -0.55.
	 */
	private void executeRotationPull(float myClosestVectorRotation, float targetClosestVectorRotation, UPPhysicalCoreAspect physical) {
		float rotationDelta = calculateCounterRotation(myClosestVectorRotation, targetClosestVectorRotation);

		float maxRotationSpeed = FIELD_PullRotationSpeed.get() * FrameworkSettings.secondsPerTick * CHECK_TICKS;
		// The speed is capped but keeps the sign of the delta; a delta of 0 gives 0.
		float targetRotationSpeed = Math.min(maxRotationSpeed, UPMath.abs(rotationDelta)) * UPMath.signum(rotationDelta);
		float targetAngularMomentum = physical.getTotalMass() * targetRotationSpeed;

		float angularVelocity = physical.getAngularVelocity();
		float angularVelocityDiff = targetAngularMomentum - angularVelocity;
		float change = UPMath.min(
				UPMath.abs(angularVelocityDiff),
				UPMath.abs(targetAngularMomentum)) * UPMath.signum(angularVelocityDiff) * ANGULAR_MOMENTUM_FACTOR;

		physical.applyTorque(0.05f * change);
	}

	protected List<DockingVector> getDockingVectors() {
		// Other objects' searches call this too, and read the cached vectors.
		return CACHE_DockingVectors.get(this::calculateDockingVectors);
	}

	/**
	 * Returns an empty list when the sprite has no type or no matching markers. Otherwise it gives
	 * one DockingVector per marker, placed with the current location, rotation and sprite scale.
	 */
	protected List<DockingVector> calculateDockingVectors() {

		SpriteAspect spriteAspect = getAspect(REQ_Sprite);
		SpriteType spriteType = spriteAspect.getSpriteType();
		if(spriteType == null)
			return Collections.emptyList();

		List<MarkerVector> markers = getMarkers(spriteType);
		if(markers.isEmpty())
			return Collections.emptyList();

		UPPhysicalCoreAspect physical = getCoreAspect();

		UPVector location = physical.getLocation();
		float rotation = physical.getRotation();
		List<DockingVector> list = new ArrayList<>();

		// One pooled vector serves every marker and is freed in finally.
		Vector2 vec = pools().obtain(Vector2.class);
		try {
			for(MarkerVector marker : markers) {
				marker.calculatePosition(vec, location, rotation, spriteType, spriteAspect.getScale());
				float dockingRotation = marker.calculateRotation(rotation);
				list.add(new DockingVector(UPUtils.toUPVector(vec), dockingRotation, marker));
			}
		}
		finally {
			pools().free(vec);
		}

		return list;
	}

	private List<MarkerVector> getMarkers(SpriteType spriteType) {
		// Keeps only MarkerVector instances whose label matches FIELD_MarkerType, ignoring case;
		// the result goes into CACHE_DockingMarkers.
		return CACHE_DockingMarkers.get(() -> {
			String markerType = FIELD_MarkerType.get();
			List<MarkerVector> markers = new ArrayList<>();
			for(Marker marker : spriteType.getMarkers()) {
				if(marker instanceof MarkerVector && markerType.equalsIgnoreCase(marker.getTypeLabel()))
					markers.add((MarkerVector) marker);
			}
			return markers;
		});
	}

	public float getDockingDistance() {
		return FIELD_DockingDistance.get();
	}

	public float getPullingDistance() {
		return FIELD_PullInDistance.get();
	}

	public boolean acceptsDocking() {
		// False for objects that already have a parent, so nothing docks onto an object that is
		// itself attached.
		return FIELD_AcceptsDocking.get() && !getObject().getCoreAspect().hasParent();
	}

	public float getPullInRotationDifference() {
		return FIELD_PullInRotationDifference.get();
	}

	public float getDockingRotationDifference() {
		return FIELD_DockingRotationDifference.get();
	}

	/**
	 * Goes through the attachments link. For each BreakingWeldAttachmentAspect being simulated, it
	 * disconnects it, destroys it and calls onDisconnect; other attachment types are left alone.
	 * Returns whether any weld was broken.
	 */
	private boolean disconnectAttachments() {
		UPPhysicalCoreAspect physical = getCoreAspect();
		boolean foundAny = false;
		for(LinkReference<AttachmentBaseAspect> link : physical.LINK_Attachments.getTargets()) {

			// Links whose aspect is not simulated here are skipped.
			if(!isSimulating(link.aspectReference))
				continue;

			// The |= keeps an earlier true even when a later attachment is not a weld.
			foundAny |= inReturningContext(link.getAspectReference(), aspect -> {
				if(aspect instanceof BreakingWeldAttachmentAspect) {
					// Side B's reference is read before disconnecting and destroying, so
					// onDisconnect still has it.
					UPObjectReference sideBRef = aspect.getSideB().getObjectReference();
					((BreakingWeldAttachmentAspect) aspect).disconnect();
					aspect.destroySelf(FrameworkDestructionCauses.ATTACHMENT_BROKEN);
					onDisconnect(sideBRef);
					return true;
				}
				return false;
			});
		}
		return foundAny;
	}
}
