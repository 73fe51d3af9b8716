/*
 * Answers "which physics objects lie near a point" queries against the simulator's Box2D world,
 * filtered by collision category and mask bits. Each overload turns its location, collider type or
 * type name, and callback shape into the coordinate form at the bottom. That form runs a square
 * AABB query and filters each hit fixture by mask, owning object, simulation state, parent and,
 * optionally, circular distance. Void callbacks are wrapped so they always continue, while
 * returning callbacks can stop the query by returning false. Subclasses fill in the named collider
 * types once, through setup during construction.
 */
package com.elvovel.networking.framework.services;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.callable.ReturningCallable1Args;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.networking.framework.ColliderType;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public abstract class ColliderTypeService extends Service {
	/**
	 * A zero bit set matches nothing, so the core query returns at once when either the category
	 * or the mask equals this.
	 */
	public static final short CATEGORY_NONE = 0;
	/**
	 * 32767 is Short.MAX_VALUE: every bit of a short is set except the sign bit.
	 */
	public static final short CATEGORY_ALL = 32767;

	public static final String TYPE_DEFAULT = "DEFAULT";
	public static final String TYPE_SENSOR = "SENSOR";

	/**
	 * Keyed by name; the TreeMap keeps the names sorted, so allColliderTypeNames lists them
	 * alphabetically.
	 */
	private final Map<String, ColliderType> colliderTypes = new TreeMap<>();

	public ColliderTypeService(Simulator simulator) {
		super(simulator);
		// setup runs inside this constructor, before any subclass field initializers or
		// constructor body, so a subclass's setup must not rely on its own instance fields.
		setup(this.colliderTypes);
	}

	/**
	 * Returns null for a name that setup never registered.
	 */
	public ColliderType getColliderType(String name){
		return this.colliderTypes.get(name);
	}

	// TODO make this unmodifiable
	private List<String> allColliderTypeNames() {
		// A fresh copy, so a caller that edits the list does not change the registered types.
		return new ArrayList<>(this.colliderTypes.keySet());
	}

	/**
	 * Implementations put each collider type under its name; nothing in this class writes to the
	 * map after construction.
	 */
	protected abstract void setup(Map<String, ColliderType> colliderTypes);

	/* UPObjectReference based query methods */

		/* Methods with a ColliderType object */

	public void iterateObjectsInRadius(UPVector location, float radius, ColliderType colliderType, Callable1Args<UPObjectReference> callable) {
		iterateObjectsInRadius(location.x,location.y,radius,colliderType.categoryBits,colliderType.maskBits,callable);
	}

	public void iterateObjectsInRadiusAtAnyDistance(UPVector location, float radius, ColliderType colliderType, Callable1Args<UPObjectReference> callable) {
		iterateObjectsInRadiusAtAnyDistance(location.x,location.y,radius,colliderType.categoryBits,colliderType.maskBits,callable);
	}

	public void iterateObjectsInRadius(Vector2 location, float radius, ColliderType colliderType, Callable1Args<UPObjectReference> callable) {
		iterateObjectsInRadius(location.x,location.y,radius,colliderType.categoryBits,colliderType.maskBits,callable);
	}

	public void iterateObjectsInRadiusAtAnyDistance(Vector2 location, float radius, ColliderType colliderType, Callable1Args<UPObjectReference> callable) {
		iterateObjectsInRadiusAtAnyDistance(location.x,location.y,radius,colliderType.categoryBits,colliderType.maskBits,callable);
	}

	public void iterateObjectsInRadius(float x, float y,float radius, ColliderType colliderType, Callable1Args<UPObjectReference> callable) {
		iterateObjectsInRadius(x, y,radius,colliderType.categoryBits,colliderType.maskBits,callable);
	}

	public void iterateObjectsInRadiusAtAnyDistance(float x, float y,float radius, ColliderType colliderType, Callable1Args<UPObjectReference> callable) {
		iterateObjectsInRadiusAtAnyDistance(x, y,radius,colliderType.categoryBits,colliderType.maskBits,callable);
	}

		/* Methods with a ColliderTypeName object */

	public void iterateObjectsInRadius(UPVector location, float radius, String colliderTypeName, Callable1Args<UPObjectReference> callable) {
		// An unknown name gives a null type here, and reading its bits then throws
		// NullPointerException; the same holds for every name-based overload.
		ColliderType colliderType = getColliderType(colliderTypeName);
		iterateObjectsInRadius(location.x,location.y,radius,colliderType.categoryBits,colliderType.maskBits,callable);
	}

	public void iterateObjectsInRadiusAtAnyDistance(UPVector location, float radius, String colliderTypeName, Callable1Args<UPObjectReference> callable) {
		ColliderType colliderType = getColliderType(colliderTypeName);
		iterateObjectsInRadiusAtAnyDistance(location.x,location.y,radius,colliderType.categoryBits,colliderType.maskBits,callable);
	}

	public void iterateObjectsInRadius(Vector2 location, float radius, String colliderTypeName, Callable1Args<UPObjectReference> callable) {
		ColliderType colliderType = getColliderType(colliderTypeName);
		iterateObjectsInRadius(location.x,location.y,radius,colliderType.categoryBits,colliderType.maskBits,callable);
	}

	public void iterateObjectsInRadiusAtAnyDistance(Vector2 location, float radius, String colliderTypeName, Callable1Args<UPObjectReference> callable) {
		ColliderType colliderType = getColliderType(colliderTypeName);
		iterateObjectsInRadiusAtAnyDistance(location.x,location.y,radius,colliderType.categoryBits,colliderType.maskBits,callable);
	}

	public void iterateObjectsInRadius(float x, float y,float radius, String colliderTypeName, Callable1Args<UPObjectReference> callable) {
		ColliderType colliderType = getColliderType(colliderTypeName);
		iterateObjectsInRadius(x, y,radius,colliderType.categoryBits,colliderType.maskBits,callable);
	}

	public void iterateObjectsInRadiusAtAnyDistance(float x, float y,float radius, String colliderTypeName, Callable1Args<UPObjectReference> callable) {
		ColliderType colliderType = getColliderType(colliderTypeName);
		iterateObjectsInRadiusAtAnyDistance(x, y,radius,colliderType.categoryBits,colliderType.maskBits,callable);
	}

		/* Methods with categoryBits and maskBits */

	public void iterateObjectsInRadius(UPVector location, float radius, short categoryBits, short maskBits, Callable1Args<UPObjectReference> callable) {
		iterateObjectsInRadius(location.x,location.y,radius,categoryBits,maskBits,callable);
	}

	public void iterateObjectsInRadiusAtAnyDistance(UPVector location, float radius, short categoryBits, short maskBits, Callable1Args<UPObjectReference> callable) {
		iterateObjectsInRadiusAtAnyDistance(location.x,location.y,radius,categoryBits,maskBits,callable);
	}

	/**
	 * The int arguments are narrowed to short by dropping the high 16 bits: 0x10001 becomes 1, and
	 * 65535 becomes -1, with all bits set.
	 */
	public void iterateObjectsInRadius(Vector2 location, float radius, int categoryBits, int maskBits, Callable1Args<UPObjectReference> callable) {
		iterateObjectsInRadius(location.x,location.y,radius, (short) categoryBits, (short) maskBits,callable);
	}

	public void iterateObjectsInRadiusAtAnyDistance(Vector2 location, float radius, int categoryBits, int maskBits, Callable1Args<UPObjectReference> callable) {
		iterateObjectsInRadiusAtAnyDistance(location.x,location.y,radius, (short) categoryBits, (short) maskBits,callable);
	}

	public void iterateObjectsInRadius(float x, float y,float radius, int categoryBits, int maskBits, Callable1Args<UPObjectReference> callable) {
		iterateObjectsInRadius(x, y,radius, (short) categoryBits, (short) maskBits,callable);
	}

	public void iterateObjectsInRadiusAtAnyDistance(float x, float y,float radius, int categoryBits, int maskBits, Callable1Args<UPObjectReference> callable) {
		iterateObjectsInRadiusAtAnyDistance(x, y,radius, (short) categoryBits, (short) maskBits,callable);
	}

	public void iterateObjectsInRadius(UPVector location, float radius, int categoryBits, int maskBits, Callable1Args<UPObjectReference> callable) {
		iterateObjectsInRadius(location.x,location.y,radius, (short) categoryBits, (short) maskBits,callable);
	}

	public void iterateObjectsInRadiusAtAnyDistance(UPVector location, float radius, int categoryBits, int maskBits, Callable1Args<UPObjectReference> callable) {
		iterateObjectsInRadiusAtAnyDistance(location.x,location.y,radius, (short) categoryBits, (short) maskBits,callable);
	}

	public void iterateObjectsInRadius(Vector2 location, float radius, short categoryBits, short maskBits, Callable1Args<UPObjectReference> callable) {
		iterateObjectsInRadius(location.x,location.y,radius,categoryBits,maskBits,callable);
	}

	public void iterateObjectsInRadiusAtAnyDistance(Vector2 location, float radius, short categoryBits, short maskBits, Callable1Args<UPObjectReference> callable) {
		iterateObjectsInRadiusAtAnyDistance(location.x,location.y,radius,categoryBits,maskBits,callable);
	}

	public void iterateObjectsInRadius(float x, float y,float radius, short categoryBits, short maskBits, Callable1Args<UPObjectReference> callable) {
		// Adapts the void callback into one that always answers true, so every matching object is
		// visited and the query is never cut short; this path keeps the circular distance test.
		iterateObjectsInRadius(x, y,radius, categoryBits, maskBits,(ref)-> {
			callable.call(ref);
			return true;
		});
	}

	public void iterateObjectsInRadiusAtAnyDistance(float x, float y,float radius, short categoryBits, short maskBits, Callable1Args<UPObjectReference> callable) {
		// The same adaptation as above, but it ends in the path that passes useDistance false, so
		// every matching object in the square box is visited.
		iterateObjectsInRadiusAtAnyDistance(x, y,radius, categoryBits, maskBits,(ref)-> {
			callable.call(ref);
			return true;
		});
	}

	/* Returning functional support; if callable returns false, will stop iterating */

	public void iterateObjectsInRadius(UPVector location, float radius, ColliderType colliderType, ReturningCallable1Args<Boolean,UPObjectReference> callable) {
		iterateObjectsInRadius(location.x,location.y,radius,colliderType.categoryBits,colliderType.maskBits,callable);
	}

	public void iterateObjectsInRadiusAtAnyDistance(UPVector location, float radius, ColliderType colliderType, ReturningCallable1Args<Boolean,UPObjectReference> callable) {
		iterateObjectsInRadiusAtAnyDistance(location.x,location.y,radius,colliderType.categoryBits,colliderType.maskBits,callable);
	}

	public void iterateObjectsInRadius(Vector2 location, float radius, ColliderType colliderType, ReturningCallable1Args<Boolean,UPObjectReference> callable) {
		iterateObjectsInRadius(location.x,location.y,radius,colliderType.categoryBits,colliderType.maskBits,callable);
	}

	public void iterateObjectsInRadiusAtAnyDistance(Vector2 location, float radius, ColliderType colliderType, ReturningCallable1Args<Boolean,UPObjectReference> callable) {
		iterateObjectsInRadiusAtAnyDistance(location.x,location.y,radius,colliderType.categoryBits,colliderType.maskBits,callable);
	}

	public void iterateObjectsInRadius(UPVector location, float radius, String colliderTypeName, ReturningCallable1Args<Boolean,UPObjectReference> callable) {
		ColliderType colliderType = getColliderType(colliderTypeName);
		iterateObjectsInRadius(location.x,location.y,radius,colliderType.categoryBits,colliderType.maskBits,callable);
	}

	public void iterateObjectsInRadiusAtAnyDistance(UPVector location, float radius, String colliderTypeName, ReturningCallable1Args<Boolean,UPObjectReference> callable) {
		ColliderType colliderType = getColliderType(colliderTypeName);
		iterateObjectsInRadiusAtAnyDistance(location.x,location.y,radius,colliderType.categoryBits,colliderType.maskBits,callable);
	}

	public void iterateObjectsInRadius(Vector2 location, float radius, String colliderTypeName, ReturningCallable1Args<Boolean,UPObjectReference> callable) {
		ColliderType colliderType = getColliderType(colliderTypeName);
		iterateObjectsInRadius(location.x,location.y,radius,colliderType.categoryBits,colliderType.maskBits,callable);
	}

	public void iterateObjectsInRadiusAtAnyDistance(Vector2 location, float radius, String colliderTypeName, ReturningCallable1Args<Boolean,UPObjectReference> callable) {
		ColliderType colliderType = getColliderType(colliderTypeName);
		iterateObjectsInRadiusAtAnyDistance(location.x,location.y,radius,colliderType.categoryBits,colliderType.maskBits,callable);
	}

	public void iterateObjectsInRadius(UPVector location, float radius, short categoryBits, short maskBits, ReturningCallable1Args<Boolean,UPObjectReference> callable) {
		iterateObjectsInRadius(location.x,location.y,radius,categoryBits,maskBits,callable);
	}

	public void iterateObjectsInRadiusAtAnyDistance(UPVector location, float radius, short categoryBits, short maskBits, ReturningCallable1Args<Boolean,UPObjectReference> callable) {
		iterateObjectsInRadiusAtAnyDistance(location.x,location.y,radius,categoryBits,maskBits,callable);
	}

	public void iterateObjectsInRadius(Vector2 location, float radius, short categoryBits, short maskBits, ReturningCallable1Args<Boolean,UPObjectReference> callable) {
		iterateObjectsInRadius(location.x,location.y,radius,categoryBits,maskBits,callable);
	}

	public void iterateObjectsInRadiusAtAnyDistance(Vector2 location, float radius, short categoryBits, short maskBits, ReturningCallable1Args<Boolean,UPObjectReference> callable) {
		iterateObjectsInRadiusAtAnyDistance(location.x,location.y,radius,categoryBits,maskBits,callable);
	}

	public void iterateObjectsInRadius(float x, float y,float radius, int categoryBits, int maskBits, ReturningCallable1Args<Boolean,UPObjectReference> callable) {
		// The int-mask entry into the core query, with the circular distance test enabled.
		iterateObjectsInRadius(x, y,radius, (short) categoryBits, (short) maskBits,callable, true);
	}

	public void iterateObjectsInRadiusAtAnyDistance(float x, float y,float radius, int categoryBits, int maskBits, ReturningCallable1Args<Boolean,UPObjectReference> callable) {
		// Calls the core query with useDistance false, so the result is everything in the square
		// box around the point, corners included.
		iterateObjectsInRadius(x, y,radius, (short) categoryBits, (short) maskBits,callable, false);
	}

	/**
	 * The callback receives each unparented, simulating object whose fixture passes the filter,
	 * and at most once each; returning false from it stops the Box2D query.
	 */
	public void iterateObjectsInRadius(float x, float y, float radius, short categoryBits, short maskBits, ReturningCallable1Args<Boolean,UPObjectReference> callable, boolean useDistance) {
		// Nothing can match an empty category or mask, and a zero radius gives an empty box, so
		// the physics query is skipped.
		if(categoryBits == CATEGORY_NONE || maskBits == CATEGORY_NONE || radius==0)
			return;

		// A body can have several fixtures, and each is reported separately; this set makes sure
		// each object is examined only once per query.
		Set<UPObjectReference> called = new HashSet<>();
		QueryCallback queryCallback = (fixture) -> {
			// Box2D continues the query when its callback returns true, so every skip below
			// returns true rather than ending the search.
			if(!matchesMask(fixture, categoryBits, maskBits))
				return true;

			Object body = fixture.getBody().getUserData();
			// Bodies whose user data is not an object reference are ignored.
			if (!(body instanceof UPObjectReference))
				return true;

			UPObjectReference objectRef = (UPObjectReference) body;
			// The reference is marked before the simulating and parent checks, so a rejected
			// object is not checked again for its other fixtures.
			if(!called.add(objectRef))
				return true;

			if(!isSimulating(objectRef))
				return true;

			// The lambda's result means "accept this object", not "continue"; false skips the
			// object while the outer query still goes on.
			boolean continueQuery = inReturningReadOnlyContext(objectRef, (obj)->{
				UPPhysicalCoreAspect physical = obj.getCoreAspect();
				// Objects with a parent are left out, so only top-level objects are reported.
				if (physical.hasParent())
					return false;

				if (useDistance) {
					// Comparing squared distances avoids a square root. With the point at (0,0)
					// and radius 2, an object at (1,1) gives 2 < 4 and is kept. One at (2,1) gives
					// 5 and is dropped, even though it lies inside the query box. One exactly on
					// the circle is dropped too, since the test is strict.
					return physical.getLocation().distance2(x, y) < radius * radius;
				} else {
					return true;
				}
			});

			if(!continueQuery)
				return true;

			// The user's answer becomes Box2D's: false ends the whole query, and true moves on to
			// the next fixture.
			return callable.call(objectRef);
		};
		// The box spans radius on each side of the point, so it contains the circle; the distance
		// test above trims the corners.
		getPhysicsWorld().QueryAABBWithFactor(queryCallback, x-radius, y-radius, x+radius, y+radius);
	}

	/**
	 * Mirrors Box2D's two-way filter rule: the fixture's category must be in the query's mask, and
	 * the fixture's mask must accept the query's category.
	 */
	private boolean matchesMask(Fixture fixture, short category, short mask) {
		if(fixture == null)
			return false;

		Filter filterData = fixture.getFilterData();
		// For a fixture with category 0x0002 and mask 0x0001, a query with category 0x0001 and
		// mask 0x0002 passes both tests, since 0x0002 & 0x0002 and 0x0001 & 0x0001 are both
		// non-zero.
		boolean matchesCategory = (filterData.categoryBits & mask) != 0;
		boolean matchesMask = (filterData.maskBits & category) != 0;
		return matchesCategory && matchesMask;
	}

}
