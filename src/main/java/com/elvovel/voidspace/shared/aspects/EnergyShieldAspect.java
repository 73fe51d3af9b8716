/*
 * Implements a damage-absorbing energy shield. When the shield sits in an EnergyShieldSlotAspect,
 * it builds a sensor Box2D body with one circle fixture per shield marker on the slot's sprite and
 * welds that body to the slot object's body. Slot connect, slot disconnect, sprite change and
 * clear all go through cleanupShieldJointAndBody and setupOnParentBody. Between them these keep at
 * most one shield body and remember the parent body it is welded to. Damage is absorbed by drawing
 * energy from the required IndependentEnergyStorageAspect at a conversion factor, and the absorbed
 * amount is reported to the parent object. On the client the hit direction goes into a monitored
 * field that EnergyShieldGraphics watches.
 */
package com.elvovel.voidspace.shared.aspects;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.MassData;
import com.badlogic.gdx.physics.box2d.joints.WeldJoint;
import com.badlogic.gdx.physics.box2d.joints.WeldJointDef;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.html5engine.shared.abstractFramework.MarkerCircle;
import com.elvovel.html5engine.shared.abstractFramework.SpriteType;
import com.elvovel.networking.framework.ColliderType;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.aspects.SlotAspect;
import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.services.ColliderTypeService;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.AspectRequirement;
import com.elvovel.networking.framework.types.ChildLinkReference;
import com.elvovel.networking.framework.types.DestructionCause;
import com.elvovel.networking.framework.types.FieldMonitor;
import com.elvovel.networking.framework.types.GraphicComponentDefinition;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler0Args;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler1Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.StaticEventHandler0Args;
import com.elvovel.networking.framework.types.StaticEventHandler1Args;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.SoundConfiguration;
import com.elvovel.voidspace.shared.services.SoundEffectService;

import java.util.List;

public final class EnergyShieldAspect extends DamageableBaseAspect<EnergyShieldAspect> {

	// ========================================================================
	// Final Static Fields
	private final static BodyDef bodyDef = new BodyDef();
	/**
	 * Shared by every shield: a dynamic body definition, and unit mass and inertia that are forced
	 * onto each shield body after its fixtures exist, replacing the mass Box2D derives from
	 * fixture density.
	 */
	private final static MassData massData;
	
	static {
		bodyDef.type = BodyDef.BodyType.DynamicBody;
		massData = new MassData();
		massData.I = 1;
		massData.mass = 1;
	}

	// ========================================================================
	// Fields
	private Body parentBody;
	/**
	 * shieldBody, shieldJoint and parentBody are set together in setupOnParentBody and cleared
	 * together in cleanupShieldJointAndBody.
	 */
	private Body shieldBody;	
	private WeldJoint shieldJoint;
	
	// ========================================================================
	// Simple Fields
	private final SimpleField<Float> FIELD_DamageConversionFactor = new SimpleField<>(this, Float.class, 2.0f);
	/**
	 * With the defaults, each point of damage costs 2 energy (the conversion factor above), and
	 * nothing is absorbed while the storage's current load is below 10.
	 */
	private final SimpleField<Float> FIELD_MinimumRequiredLoad = new SimpleField<>(this, Float.class, 10f);
	/**
	 * When false, absorbDamage returns 0 before playing any sound or drawing energy.
	 */
	private final SimpleField<Boolean> FIELD_Enabled = new SimpleField<>(this, Boolean.class, true);
	private final SimpleField<SoundConfiguration> FIELD_SoundShieldActivate = new SimpleField<>(this, SoundConfiguration.class, null);
	private final SimpleField<SoundConfiguration> FIELD_SoundShieldDamage = new SimpleField<>(this, SoundConfiguration.class, null);

	// ========================================================================
	// Requirements
	private final AspectRequirement<IndependentEnergyStorageAspect> REQ_EnergyStorage = new AspectRequirement<>(this, IndependentEnergyStorageAspect.class);

	// ========================================================================
	// Services
	private final ServiceProvider<ColliderTypeService> SERVICE_ColliderType = ServiceProvider.forAspect(this, ColliderTypeService.class);
	private final ServiceProvider<SoundEffectService> SERVICE_Sound = ServiceProvider.forAspect(this, SoundEffectService.class);

	// ========================================================================
	// Handlers
	private final StaticEventHandler1Args<ChildLinkReference> HANDLER_ConnectedInSlot = new SimpleStaticEventHandler1Args<>(this, this::onSlotConnected);
	private final StaticEventHandler1Args<ChildLinkReference> HANDLER_DisconnectedFromSlot = new SimpleStaticEventHandler1Args<>(this, this::onSlotDisconnect);
	private final StaticEventHandler0Args HANDLER_SpriteChanged = new SimpleStaticEventHandler0Args(this, this::onSpriteChanged);

	// ========================================================================
	// Graphics
	private final GraphicComponentDefinition<EnergyShieldGraphics> GRAPHICS = new GraphicComponentDefinition<>(this, EnergyShieldGraphics.class);
	
	// ========================================================================
	// Monitors
	private final SimpleField<UPVector> FIELD_LastHit = new SimpleField<>(this, UPVector.class);
	/**
	 * Package-visible so EnergyShieldGraphics can subscribe to changes of the last hit vector.
	 */
	final FieldMonitor<UPVector> MONITOR_LastHit = FIELD_LastHit.getMonitor();
 
	// ========================================================================
	// Constructor
	public EnergyShieldAspect(Simulator simulator) {
		super(simulator);
	}

	public float getMinimumRequiredLoad() {
		return FIELD_MinimumRequiredLoad.get();
	}
	
	// ========================================================================
	// Initialization
	@Override
	protected void subscribeStaticEventHandlers() {
		super.subscribeStaticEventHandlers();
		
		subscribeStatic(SlotAspect.EVENTTYPE_ConnectedInSlot, HANDLER_ConnectedInSlot);
		subscribeStatic(SlotAspect.EVENTTYPE_DisconnectedFromSlot, HANDLER_DisconnectedFromSlot);
		subscribeStatic(SpriteAspect.EVENTTYPE_TopLevelSpriteChanged, HANDLER_SpriteChanged);
		// Both sprite-change event types share one handler, so either one rebuilds the shield
		// body.
		subscribeStatic(SpriteAspect.EVENTTYPE_TopLevelSpriteChangedOnClient, HANDLER_SpriteChanged);
	}
	
	private void onSpriteChanged() {
		// The sprite can change while the shield stays in its slot, so rebuild the shield body
		// as if it had just been connected
		ChildLinkReference<?> parentLink = getCoreAspect().getParentLink();
		// Rebuilds only when the parent link points at an EnergyShieldSlotAspect; in any other
		// parent a shield body is not wanted.
		if (parentLink == null || parentLink.aspectReference.getAspectClass() != EnergyShieldSlotAspect.class)
			return;
		onSlotConnected(parentLink);
	}
	
	private void onSlotConnected(ChildLinkReference childLinkReference) {
		// Clearing first also resets parentBody, so on this path the unchanged-body shortcut in
		// setupOnParentBody never applies and the body is always rebuilt.
		cleanupShieldJointAndBody();

		// If this attached to an EnergyShieldSlotAspect, see if we can set it up
		UPAspectReference<EnergyShieldSlotAspect> aspectReference = childLinkReference.aspectReference;
		inReadOnlyContext(aspectReference, this::setupOnParentBody);
	}

	private void onSlotDisconnect(ChildLinkReference childLinkReference) {
		cleanupShieldJointAndBody();
	}

	private void cleanupShieldJointAndBody() {
		if (shieldBody != null) {
			getPhysicsWorld().destroyBody(shieldBody);
			shieldBody = null;
		}
		// Box2D destroys the joints attached to a destroyed body, so the joint reference only
		// needs to be dropped here.
		this.shieldJoint = null;
		this.parentBody = null;
	}

	public void setupOnParentBody(EnergyShieldSlotAspect shieldSlot) {
		// A slot whose object is itself attached to another object gets no shield body of its own.
		if (shieldSlot.getObject().getCoreAspect().hasParent()) {
			// The slot's object is itself attached to something; don't keep a shield body
			if (this.shieldBody != null) {
				cleanupShieldJointAndBody();
			}
			return;
		}

		// Grab the parent body
		Body parentBody = shieldSlot.getObject().getCoreAspect().getBody();
		if (parentBody == null) {
			// No physical body; clean up the shield
			if (this.shieldBody != null) {
				cleanupShieldJointAndBody();
			}
			return;
		}
		// Same parent body as before, so the existing weld still holds and nothing is rebuilt.
		if (parentBody == this.parentBody) {
			// The body hasn't changed, the body and joint are still good
			return;
		}
		
		// Clean up old body/joint
		cleanupShieldJointAndBody();
			
		// Do we have a sprite for this shield slot?
		SpriteType spriteType = shieldSlot.getSpriteType();
		if (spriteType == null) {
			return;
		}
		
		// Do we have shield markers?
		List<MarkerCircle> shieldMarkers = shieldSlot.findShieldMarkers();
		if (shieldMarkers == null || shieldMarkers.isEmpty()) {
			return;
		}
		
		// Create a sensor shield body with one circle fixture per marker and weld it to the parent body
		if (this.shieldBody == null) {
			this.shieldBody = getPhysicsWorld().createBody(bodyDef);
			// Starts the shield at the parent's world center and angle so the weld joins the two
			// bodies in their current relative pose.
			shieldBody.setTransform(parentBody.getWorldCenter(), parentBody.getAngle());
			FixtureDef fixtureDef = new FixtureDef();
			CircleShape shape = new CircleShape();
			fixtureDef.shape = shape;
			// The "SHIELD" collider type supplies the category and mask bits; as a sensor, the
			// body reports overlaps but produces no collision response.
			ColliderType colliderType = SERVICE_ColliderType.get().getColliderType("SHIELD");
			fixtureDef.filter.categoryBits = colliderType.categoryBits;
			fixtureDef.filter.maskBits = colliderType.maskBits;
			fixtureDef.density = 1;
			fixtureDef.isSensor = true;
			for (MarkerCircle marker : shieldMarkers) {
				// Reuses the shape's position vector as the output buffer. The marker position is
				// computed from the sprite's half width, half height and height, then scaled into
				// Box2D units. Box2D copies the shape on each createFixture, so the same
				// CircleShape can be reset for the next marker.
				Vector2 position = shape.getPosition();
				marker.getPosition(position, spriteType.getWidth() / 2f, spriteType.getHeight() / 2f, spriteType.getHeight());
				position.scl(FrameworkSettings.box2dFactor);
				shape.setPosition(position);
				shape.setRadius(marker.radius * FrameworkSettings.box2dFactor);
				shieldBody.createFixture(fixtureDef);
			}
			// Safe to dispose only after the loop, since every fixture already holds its own copy
			// of the shape.
			shape.dispose();
			// Stores the object reference on the body so that physics contacts with it can be
			// traced back to this shield object.
			shieldBody.setUserData(getObjectReference());
			shieldBody.setMassData(massData);
			WeldJointDef jointDef = new WeldJointDef();
			jointDef.bodyA = parentBody;
			jointDef.bodyB = shieldBody;
			MassData parentMass = parentBody.getMassData();
			// Anchor A is the parent's local center of mass and anchor B stays at the shield
			// body's origin, which was placed at the parent's world center, so the two anchors
			// coincide when the joint is created.
			jointDef.localAnchorA.set(parentMass.center);
			this.shieldJoint = (WeldJoint) getPhysicsWorld().createJoint(jointDef);
			
			// Store the parent body so we can see if it has changed
			this.parentBody = parentBody;
		}
	}
	
	@Override
	public float absorbDamage(UPObjectReference attacker, Float damage, DestructionCause cause) {
		if (!FIELD_Enabled.get()) {
			return 0;
		}
		
		// Plays before the enabled storage checks, so even a hit the shield cannot absorb for lack
		// of load still plays the damage sound.
		SERVICE_Sound.get().playSoundEffect(getObjectReference(), FIELD_SoundShieldDamage, getAspectDirect(UPPhysicalCoreAspect.class).getLocation());
		
		float minLoad = FIELD_MinimumRequiredLoad.get();
		float absorbedDamage;
		float damageEnergyFactor = FIELD_DamageConversionFactor.get();
		// Try-with-resources leaves the storage context on every exit, including the early return
		// below.
		try (IndependentEnergyStorageAspect energyStorage = REQ_EnergyStorage.enterTargetContext()) {
			if (energyStorage.getCurrentLoad() < minLoad) {
				return 0;
			}
			// Example: 15 damage at factor 2 requests 30 energy; if storage yields only 12, the
			// absorbed damage is 12 / 2 = 6.
			float requestedEnergy = damage * damageEnergyFactor;
			float drawnEnergy = energyStorage.drawEnergy(requestedEnergy, true);
			absorbedDamage = drawnEnergy / damageEnergyFactor;
		}
		
		// Notify the parent object of the absorbed damage
		UPPhysicalCoreAspect thisPhysical = getCoreAspect();
		UPObjectReference parentObj = thisPhysical.getParentObject();
		if (parentObj != null) {
			// The parent is told the absorbed amount, not the raw damage.
			fireEvent(parentObj, EVENTTYPE_DamageTaken, attacker, absorbedDamage);
		}
		
		if (UPUtils.isClient()) {

			// Record the direction of the last hit
			UPVector thisLocation = thisPhysical.getLocation();
			UPVector otherLocation;
			try (UPPhysicalCoreAspect otherPhysical = enterContext(getAspect(attacker, UPPhysicalCoreAspect.class))) {
				otherLocation = otherPhysical.getLocation();
			}
			// Points from the attacker toward the shield; EnergyShieldGraphics turns it by 180
			// degrees to face the attacker.
			UPVector deltaVector = thisLocation.subtract(otherLocation);
			FIELD_LastHit.set(deltaVector);
		}

		return absorbedDamage;
	}
	
	public UPVector getLastHitVector() {
		return FIELD_LastHit.get();
	}
	
	public void setEnabled(boolean enabled) {
		// Writes unconditionally and plays the activation sound on every call, whether enabling,
		// disabling or leaving the value unchanged.
		FIELD_Enabled.set(enabled);
		SERVICE_Sound.get().playSoundEffect(getObjectReference(), FIELD_SoundShieldActivate, getAspectDirect(UPPhysicalCoreAspect.class).getLocation());
	}

	// ========================================================================
	// Clean up
	@Override
	protected void onClear() {
		// Releases the shield's physics body when the aspect is cleared.
		cleanupShieldJointAndBody();
	}

}
