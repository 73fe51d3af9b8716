/*
 * Base aspect for collision shapes. It holds the collider type name, restitution limited to 0–1,
 * non-negative friction and a sensor flag. Subclasses create fixtures in setupBody and pass each
 * one to configureFixture, which applies these fields. configureFixture then builds the fixture's
 * filter from the collider type's bits plus any bits that other aspects add in response to
 * EVENTTYPE_CollectCollisionTypes. The collider type is resolved by name through
 * ColliderTypeService and cached. Every collider is placed in the DEFAULT sector-grid bucket.
 */
package com.elvovel.networking.framework.aspects;

import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.utils.Array;
import com.elvovel.networking.framework.ColliderType;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.services.ColliderTypeService;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.Cache;
import com.elvovel.networking.framework.types.CollisionData;
import com.elvovel.networking.framework.types.GraphicComponentDefinition;
import com.elvovel.networking.framework.types.InternalEventType1Args;
import com.elvovel.networking.framework.types.ReadonlyEventType1Args;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;

/**
 * CollisionBase is an abstract base for collision shapes.
 * It configures each fixture with restitution, friction, the sensor flag and the collider type's filter bits,
 * so that shapes don't need to worry about collision filtering themselves.
 */
public abstract class CollisionBaseAspect<T extends CollisionBaseAspect<T>> extends SectorGridAwareBaseAspect<T> implements BodySetupAspect {

	/**
	 * Identifies the two sides of a collision, so that A and B can be clearly told apart in collision logic.
	 */
	public static enum Collider {
		/**
		 * The partner of each side is filled in by the static block of the enclosing class:
		 * A.other() returns B and B.other() returns A.
		 */
		A, B;

		private Collider other;
		public Collider other() {
			return other;
		}
	}

	/**
	 * Names the collider type looked up through ColliderTypeService. It defaults to "DEFAULT" and
	 * cannot be null.
	 */
	private final SimpleField<String> FIELD_ColliderTypeName = new SimpleField<>(this, String.class, "DEFAULT", FieldValidators.notNull(String.class));
	
	private final SimpleField<Float> FIELD_Restitution = new SimpleField<>(this, Float.class, 0.4f, FieldValidators.limitValues(0f, 1f));

	private final SimpleField<Float> FIELD_Friction = new SimpleField<>(this, Float.class, 1f, FieldValidators.greaterOrEqualToZero());
	
	private final SimpleField<Boolean> FIELD_Sensor = new SimpleField<>(this, Boolean.class, false, FieldValidators.notNull());
	
	public final Cache<ColliderType> CACHE_ColliderType = new Cache<ColliderType>(this);
	public final ServiceProvider<ColliderTypeService> SERVICE_ColliderTypeService = ServiceProvider.forAspect(this, ColliderTypeService.class);

	public final GraphicComponentDefinition<ColliderGraphicComponent> GRAPHIC_Collider = new GraphicComponentDefinition<>(this, ColliderGraphicComponent.class);

    static {
        // Enum constants cannot refer to each other in their own constructors, so the pairing is
        // made here once both exist.
        Collider.A.other = Collider.B;
        Collider.B.other = Collider.A;
    }

    public static final InternalEventType1Args<Array<CollisionData>> EVENTTYPE_Collision = new InternalEventType1Args<>();
    public static final InternalEventType1Args<CollisionData> EVENTTYPE_SensorContactStart = new InternalEventType1Args<>();
    public static final InternalEventType1Args<CollisionData> EVENTTYPE_SensorContactEnd = new InternalEventType1Args<>();
    public static final ReadonlyEventType1Args<CollisionTypeCollector> EVENTTYPE_CollectCollisionTypes = new ReadonlyEventType1Args<>();


	public CollisionBaseAspect(Simulator simulator) {
		super(simulator);
	}
	
	public ColliderType getColliderType() {
		// The service lookup by name runs only when the cache has no value.
		return CACHE_ColliderType.get(() -> SERVICE_ColliderTypeService.get().getColliderType(FIELD_ColliderTypeName.get()));
	}

	@Override
	public String[] getSectorGridBuckets() {
		// Returns a new single-entry array on each call.
		return new String[]{"DEFAULT"};
	}
	
	protected void configureFixture(Fixture fixture) {
		fixture.setRestitution(FIELD_Restitution.get());
		fixture.setFriction(FIELD_Friction.get());
		fixture.setSensor(FIELD_Sensor.get());
		
		Filter filterData = fixture.getFilterData();
		
		ColliderType ct = getColliderType();
		// The collector starts from the collider type's own category and mask bits.
		CollisionTypeCollector collectorResults = new CollisionTypeCollector(SERVICE_ColliderTypeService.get(), ct.categoryBits, ct.maskBits);
		
		// Let other aspects add their collider type bits
		fireEvent(EVENTTYPE_CollectCollisionTypes, collectorResults);
		
		// Listeners can only OR bits in. Example: a type with category 0x0002 and mask 0x0001,
		// plus a listener adding 0x0004 and 0x0008, gives category 0x0006 and mask 0x0009.
		filterData.categoryBits = collectorResults.categoryBits;
		filterData.maskBits = collectorResults.maskBits;
		
		// Writing the filter back through setFilterData is what applies the merged bits to the
		// fixture.
		fixture.setFilterData(filterData);
	}

	public abstract float getMaximumCollisionRadius();

	/**
	 * Passed to the collect event so each listener can widen the filter. It accepts raw bits, a
	 * ColliderType or a collider type name.
	 */
	public static class CollisionTypeCollector {
		private final ColliderTypeService colliderTypeService;
		private short categoryBits;
		private short maskBits;
		
		public CollisionTypeCollector(ColliderTypeService service, short categoryBits, short maskBits) {
			this.colliderTypeService = service;
			this.categoryBits = categoryBits;
			this.maskBits = maskBits;
		}
		
		public void addColliderTypeData(short categoryBits, short maskBits) {
			this.categoryBits |= categoryBits;
			this.maskBits |= maskBits;
		}
		
		public void addColliderTypeData(ColliderType colliderTypeData) {
			// A null type is ignored and the bits are left as they are.
			if (colliderTypeData == null) return;
			addColliderTypeData(colliderTypeData.categoryBits, colliderTypeData.maskBits);
		}
		
		public void addColliderTypeData(String type) {
			if (type == null) return;
			// A name is resolved through the service. If the service returns null, the overload
			// above ignores it.
			ColliderType colliderTypeData = colliderTypeService.getColliderType(type);
			addColliderTypeData(colliderTypeData);
		}

	}
}
