/*
 * Builds a tree of objects from an ObjectConstruct in one call, with each subclass deciding what a
 * constructed object is through createObject and how a tick maps to a universe tick.
 * constructObject runs three phases over one shared ConstructConfig. First, createAndSetupObject
 * recursively creates the root and every child, setting field defaults and parent/child links and
 * recording direct links. Next, connectDirectLinks wires both ends of each recorded direct link.
 * Last, finishConstructions finishes every object in reverse creation order. Per-call state lives
 * in the ConstructConfig, so separate calls share only the cached parent-link meta class and the
 * CRC used for child uids.
 */
package com.elvovel.networking.framework.constructors;

import com.elvovel.common.shared.math.PureJavaCrc32;
import com.elvovel.common.shared.types.UPListImpl;
import com.elvovel.common.shared.types.UPMapImpl;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.networking.framework.constructs.AspectConstruct;
import com.elvovel.networking.framework.constructs.ChildConstruct;
import com.elvovel.networking.framework.constructs.ChildLinkConstruct;
import com.elvovel.networking.framework.constructs.DirectLinkConstruct;
import com.elvovel.networking.framework.constructs.DirectLinkTarget;
import com.elvovel.networking.framework.constructs.FieldConstruct;
import com.elvovel.networking.framework.constructs.MapChildLinkConstruct;
import com.elvovel.networking.framework.constructs.MapDirectLinkConstruct;
import com.elvovel.networking.framework.constructs.MultiChildLinkConstruct;
import com.elvovel.networking.framework.constructs.MultiDirectLinkConstruct;
import com.elvovel.networking.framework.constructs.ObjectConstruct;
import com.elvovel.networking.framework.constructs.ObjectConstructReference;
import com.elvovel.networking.framework.constructs.SingleChildLinkConstruct;
import com.elvovel.networking.framework.constructs.SingleDirectLinkConstruct;
import com.elvovel.networking.framework.reflection.AspectMetaClass;
import com.elvovel.networking.framework.reflection.AspectReflectionManager;
import com.elvovel.networking.framework.reflection.MetaClassField;
import com.elvovel.networking.framework.reflection.MetaClassLink;
import com.elvovel.networking.framework.types.ChildLinkReference;
import com.elvovel.networking.framework.types.DirectLinkReference;
import com.elvovel.networking.framework.types.Link;
import com.elvovel.networking.framework.types.MapChildLink;
import com.elvovel.networking.framework.types.MultiChildLink;
import com.elvovel.networking.framework.types.MultiDirectLink;
import com.elvovel.networking.framework.types.ParentLink;
import com.elvovel.networking.framework.types.ParentLinkReference;
import com.elvovel.networking.framework.types.SingleChildLink;
import com.elvovel.networking.framework.types.SingleDirectLink;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class Constructor<T> {

	protected abstract ConstructedObject<T> createObject(String uid, ObjectConstruct construct, String creatorUid,
			int tick);
	protected abstract long getUniverseTick(int tick);

	
	public static final String PARENT_LINK_NAME = "LINK_Parent";
	/**
	 * Cached on the first call to getMetaClassPhysicalParentLink and shared by all constructors;
	 * it is the physical core aspect's parent link that every created child's back reference is
	 * written into.
	 */
	private static MetaClassLink<ParentLink<?,?>> metaClassPhysicalParentLink;

	/**
	 * Looks the link up by PARENT_LINK_NAME on the UPPhysicalCoreAspect meta class only while the
	 * cache is null; later calls return the stored link.
	 */
	public static MetaClassLink<ParentLink<?,?>> getMetaClassPhysicalParentLink() {
		if (metaClassPhysicalParentLink == null) {
			AspectMetaClass<UPPhysicalCoreAspect> metaClassPhysicalCoreAspect = AspectReflectionManager.INSTANCE
					.getMetaClass(UPPhysicalCoreAspect.class);
			metaClassPhysicalParentLink = metaClassPhysicalCoreAspect.<ParentLink<?,?>>getLinkByName(PARENT_LINK_NAME);
		}
		return metaClassPhysicalParentLink;
	}

	/**
	 * Reused for every generated child uid; createChildUid is synchronized because reset, update
	 * and getValue on this one instance must not interleave between threads.
	 */
	PureJavaCrc32 crc = new PureJavaCrc32();

	public Constructor() {
		super();
	}

	/**
	 * If allResults is not null, it receives every finished object of the tree, with the root
	 * last; the return value is only the root's finished result.
	 */
	public T constructObject(final String uid, 
			final String creatorUid, 
			final ObjectConstruct construct,
			final int tick, final List<? super T> allResults) {

		ConstructConfig config = new ConstructConfig(tick, creatorUid);

		ConstructedObject<T> constructedObject = createAndSetupObject(uid, construct, config);
		// Must run after the whole tree exists, because a prepared link holds construct references
		// that resolve through constructedObjects, and a target may be created later in the
		// recursion than the aspect that links to it.
		connectDirectLinks(config);

		return finishConstructions(config, constructedObject, allResults);
	}

	/**
	 * Registers the new object under its construct reference before setupObject recurses into
	 * children, so constructedObjects lists each parent ahead of its descendants, which is the
	 * order finishConstructions reverses. A construct reference that occurs twice keeps only the
	 * later object in the map.
	 */
	protected ConstructedObject<T> createAndSetupObject(final String uid, final ObjectConstruct construct,
			Constructor<T>.ConstructConfig config) {
		ConstructedObject<T> constructedObject = createObject(uid, construct, config);
		config.constructedObjects.put(construct.getReference(), constructedObject);
		setupObject(construct, constructedObject, config);
		return constructedObject;
	}

	/**
	 * Walks the construct's aspects in order, numbering them from 0; that aspectIndex becomes part
	 * of each generated child uid. For each aspect, field defaults are set first, then children
	 * are built depth first, and then direct links are only recorded, not yet connected.
	 */
	protected void setupObject(final ObjectConstruct construct, ConstructedObject<?> constructedObject, ConstructConfig config) {
		int aspectIndex = 0;
		for (AspectConstruct<?> aspectConstruct : construct.getAspects()) {
			var metaClass = AspectReflectionManager.INSTANCE.getMetaClass(aspectConstruct.getAspectClass());
			var constructedAspect = constructedObject.getAspect(aspectConstruct.getAspectClass());

			setupFields(aspectConstruct, constructedAspect);

			createAndSetupChildren(aspectConstruct, constructedAspect, metaClass, aspectIndex, config);
			prepareDirectLinks(construct, aspectConstruct, metaClass, config);
			aspectIndex++;
		}

	}

	/**
	 * Unpacks creatorUid and tick from the config for the subclass's createObject.
	 */
	protected ConstructedObject<T> createObject(final String uid, final ObjectConstruct construct,
			Constructor<T>.ConstructConfig config) {
		return createObject(uid, construct, config.creatorUid, config.tick);
	}

	/**
	 * Finishes objects in reverse creation order, so descendants finish before their ancestors.
	 * Example: a root R with children C1 and C2, where C1 has child G, is created as R, C1, G, C2
	 * and finished as C2, G, C1, R. The root is found by identity with constructed; result stays
	 * null if that object is not in the map.
	 */
	protected T finishConstructions(ConstructConfig config, ConstructedObject<T> constructed,
			final List<? super T> allResults) {

		T result = null;
		List<ConstructedObject> objects = new ArrayList<>(config.constructedObjects.values());
		Collections.reverse(objects);
		for (var object : objects) {
			T finished = (T) object.finishConstruction(config);
			if (allResults != null)
				allResults.add(finished);
			if (object == constructed) {
				result = finished;
			}
		}
		return result;
	}

	/**
	 * Each prepared link is written onto both sides: aspect A's link field receives a reference to
	 * B's link, and aspect B's field receives a reference to A's link. Both object references must
	 * belong to this construction, since they are resolved only through constructedObjects.
	 */
	private void connectDirectLinks(Constructor<T>.ConstructConfig config) {
		for (var preparedDirectLink : config.preparedDirectLinks) {
			var objectA = config.constructedObjects.get(preparedDirectLink.sideAObject);
			var objectB = config.constructedObjects.get(preparedDirectLink.sideBObject);
			var aspectA = objectA.getAspect(preparedDirectLink.sideAAspectClass);
			var aspectB = objectB.getAspect(preparedDirectLink.sideBAspectClass);
			var linkA = new DirectLinkReference(aspectA.getReference(), preparedDirectLink.sideALinkDefinition.getIndex(),
					preparedDirectLink.sideAKey);
			var linkB = new DirectLinkReference(aspectB.getReference(), preparedDirectLink.sideBLinkDefinition.getIndex(),
					preparedDirectLink.sideBKey);
			// Example: X's aspect with a multi link friends that targets Y's link friendOf with
			// back key k ends with X.friends holding (Y's aspect, friendOf index, k), and
			// Y.friendOf holding (X's aspect, friends index, null).
			connectDirectLink(aspectA, preparedDirectLink.sideALinkDefinition, preparedDirectLink.sideAKey, linkB);
			connectDirectLink(aspectB, preparedDirectLink.sideBLinkDefinition, preparedDirectLink.sideBKey, linkA);
		}
	}

	/**
	 * Chooses the storage by the link's class. A single link overwrites the connected field's
	 * default, a multi link appends to the existing list or to a new one, and any other class is
	 * treated as a map keyed by key. Several prepared links can target the same field, so list and
	 * map defaults are read back and extended rather than replaced.
	 */
	private void connectDirectLink(ConstructedAspect<?> aspect, MetaClassLink<?> metaClassLink, Object key,
			DirectLinkReference link) {
		if (metaClassLink.linkClass == SingleDirectLink.class) {
			aspect.setFieldDefaultValue(metaClassLink.getConnectedField(), link);
		} else if (metaClassLink.linkClass == MultiDirectLink.class) {
			UPListImpl<DirectLinkReference> list = (UPListImpl<DirectLinkReference>) aspect
					.getFieldDefaultValue(metaClassLink.getConnectedField());
			if (list == null) {
				list = new UPListImpl<>(DirectLinkReference.class);
			}
			list.add(link);
			aspect.setFieldDefaultValue(metaClassLink.getConnectedField(), list);
		} else { // map
			UPMapImpl<Object, DirectLinkReference> map = (UPMapImpl<Object, DirectLinkReference>) aspect
					.getFieldDefaultValue(metaClassLink.getConnectedField());
			if (map == null) {
				// The map's key type comes from the first key's runtime class, so a map-side key
				// must not be null here.
				map = new UPMapImpl<>(key.getClass(), DirectLinkReference.class);
			}
			map.put(key, link);
			aspect.setFieldDefaultValue(metaClassLink.getConnectedField(), map);
		}
	}

	/**
	 * Records one PreparedDirectLink per target, with the declaring aspect as side A and the
	 * target aspect as side B; nothing is written to aspects yet. Single and multi links pass a
	 * null side-A key, and map links pass the entry key unchanged. In all three branches, side B's
	 * key is the target's back key.
	 */
	private void prepareDirectLinks(final ObjectConstruct objectConstruct, AspectConstruct<?> aspectConstruct,
			AspectMetaClass<?> metaClass, ConstructConfig config) {
		for (DirectLinkConstruct directLinkConstruct : aspectConstruct.getDirectLinks()) {
			var link = metaClass.getLinkByName(directLinkConstruct.getLinkName());
			if (directLinkConstruct instanceof SingleDirectLinkConstruct) {
				var sldc = (SingleDirectLinkConstruct) directLinkConstruct;
				var target = sldc.getTarget();
				// The target link is looked up on the target aspect's own meta class, not on this
				// aspect's.
				var targetMetaClass = AspectReflectionManager.INSTANCE.getMetaClass(target.getTarget().getAspectClass());
				var targetLink = targetMetaClass.getLinkByName(target.getTargetLinkName());
				config.prepareDirectLink(objectConstruct.getReference(), aspectConstruct.getAspectClass(), link, null,
						target.getTarget().getObjectConstructReference(), target.getTarget().getAspectClass(), targetLink,
						target.getBackKey());

			} else if (directLinkConstruct instanceof MultiDirectLinkConstruct) {
				var mdlc = (MultiDirectLinkConstruct) directLinkConstruct;
				for (var target : mdlc.getTargets()) {
					var targetMetaClass = AspectReflectionManager.INSTANCE
							.getMetaClass(target.getTarget().getAspectClass());
					var targetLink = targetMetaClass.getLinkByName(target.getTargetLinkName());
					config.prepareDirectLink(objectConstruct.getReference(), aspectConstruct.getAspectClass(), link, null,
							target.getTarget().getObjectConstructReference(), target.getTarget().getAspectClass(),
							targetLink, target.getBackKey());
				}

			} else {
				var mdlc = (MapDirectLinkConstruct) directLinkConstruct;
				for (var targetWithKey : mdlc.getTargets().entrySet()) {
					var target = targetWithKey.getValue();
					var targetMetaClass = AspectReflectionManager.INSTANCE
							.getMetaClass(target.getTarget().getAspectClass());
					var targetLink = targetMetaClass.getLinkByName(target.getTargetLinkName());
					config.prepareDirectLink(objectConstruct.getReference(), aspectConstruct.getAspectClass(), link,
							targetWithKey.getKey(), target.getTarget().getObjectConstructReference(),
							target.getTarget().getAspectClass(), targetLink, target.getBackKey());
				}

			}
		}
	}

	/**
	 * creationIndex counts children across all child links of this aspect and is pre-incremented,
	 * so the first child gets 1 and the next 2, whichever link each belongs to. Together with
	 * aspectIndex, it keeps the generated uids of siblings under one parent distinct.
	 */
	private void createAndSetupChildren(AspectConstruct<?> aspectConstruct, ConstructedAspect<?> constructedAspect,
			AspectMetaClass<?> metaClass, int aspectIndex, ConstructConfig config) {
		int creationIndex = 0;
		for (var childLinkConstruct : aspectConstruct.getChildLinks()) {
			if (childLinkConstruct instanceof SingleChildLinkConstruct) {
				var sclc = (SingleChildLinkConstruct) childLinkConstruct;
				var childConstruct = sclc.getChildConstruct();
				var parentObject = constructedAspect.getObject();
				var constructedChild = createAndSetupChild(childConstruct, parentObject, aspectIndex, ++creationIndex,
						config);
				MetaClassLink<SingleChildLink<?, ?>> metaClassLink = metaClass.getLinkByName(sclc.getLinkName());
				// Each child link is two-way: the child's physical parent link points at this
				// aspect's link, and this aspect's link field points at the child's parent link.
				connectToParent(constructedChild, metaClassLink, null, constructedAspect);
				connectToChild(constructedAspect, metaClassLink, constructedChild);
			} else if (childLinkConstruct instanceof MultiChildLinkConstruct) {
				var mclc = (MultiChildLinkConstruct) childLinkConstruct;
				MetaClassLink<MultiChildLink<?,?>> metaClassLink = metaClass.getLinkByName(mclc.getLinkName());
				List<ConstructedObject> children = new ArrayList<>();
				for (var childConstruct : mclc.getChildConstructs()) {
					var parentObject = constructedAspect.getObject();
					var constructedChild = createAndSetupChild(childConstruct, parentObject, aspectIndex, ++creationIndex,
							config);
					connectToParent(constructedChild, metaClassLink, null, constructedAspect);
					children.add(constructedChild);
				}
				// The list is set even when the construct has no children, which leaves the field
				// holding an empty list.
				connectToChildren(constructedAspect, metaClassLink, children);
			} else if (childLinkConstruct instanceof MapChildLinkConstruct) {
				var mclc = (MapChildLinkConstruct) childLinkConstruct;
				MetaClassLink<MapChildLink<?,?,?>> metaClassLink = metaClass.getLinkByName(mclc.getLinkName());
				Map<Object, ConstructedObject> children = new LinkedHashMap<>();
				for (var childConstructWithKey : mclc.getChildConstructs().entrySet()) {
					var childConstruct = childConstructWithKey.getValue();
					var parentObject = constructedAspect.getObject();
					var constructedChild = createAndSetupChild(childConstruct, parentObject, aspectIndex, ++creationIndex,
							config);
					// The construct's map key is deserialized into the link's declared key type,
					// so the child's back reference and the parent's map share the same typed key.
					var parsedKey = SerializerFactory.deserialize(childConstructWithKey.getKey(), metaClassLink.mapKeyType);
					connectToParent(constructedChild, metaClassLink, parsedKey, constructedAspect);
					children.put(parsedKey, constructedChild);
				}
				connectToChildren(constructedAspect, metaClassLink, children);
			}
		}
	}

	/**
	 * Builds the multi child link's list in child order, with one reference to each child's parent
	 * link.
	 */
	private void connectToChildren(ConstructedAspect<?> constructedAspect, MetaClassLink<MultiChildLink<?,?>> metaClassLink,
			List<ConstructedObject> children) {
		UPListImpl<ParentLinkReference> linkList = new UPListImpl<>(ParentLinkReference.class);
		for (var child : children) {
			ParentLinkReference<?> link = createParentLinkReference(child);

			linkList.add(link);
		}
		constructedAspect.setFieldDefaultValue(metaClassLink.getConnectedField(), linkList);
	}
	
	private void connectToChildren(ConstructedAspect<?> constructedAspect, MetaClassLink<MapChildLink<?,?,?>> metaClassLink,
			Map<Object, ConstructedObject> children) {
		// Unlike the list overload, an empty map leaves the field untouched instead of setting an
		// empty map.
		if (children.isEmpty()) return;
		UPMapImpl<Object, ParentLinkReference> linkMap = new UPMapImpl<>(metaClassLink.mapKeyType, ParentLinkReference.class);
		for (var childWithKey : children.entrySet()) {
			ParentLinkReference<?> link = createParentLinkReference(childWithKey.getValue());
			linkMap.put(childWithKey.getKey(), link);
		}
		constructedAspect.setFieldDefaultValue(metaClassLink.getConnectedField(), linkMap);
	}

	private void connectToChild(ConstructedAspect<?> constructedAspect,
			MetaClassLink<SingleChildLink<?, ?>> metaClassLink, ConstructedObject<?> constructedChild) {
		var link = createParentLinkReference(constructedChild);
		constructedAspect.setFieldDefaultValue(metaClassLink.getConnectedField(), link);
	}

	/**
	 * Points at the child's physical core aspect and the index of its parent link, so a parent's
	 * child-link field names the child's parent link rather than the child object itself.
	 */
	private ParentLinkReference<?>  createParentLinkReference(ConstructedObject<?> constructedChild) {
		UPAspectReference<UPPhysicalCoreAspect> physical = new UPAspectReference<>(constructedChild.getReference(), UPPhysicalCoreAspect.class);
		return new ParentLinkReference<>(physical, getMetaClassPhysicalParentLink().getIndex());
	}

	/**
	 * Stores in the child's physical parent link a reference to this aspect, the link's index and
	 * the key; the key is null except for map child links.
	 */
	private void connectToParent(ConstructedObject<?> constructedChild,
			MetaClassLink<? extends Link<?, ?, ?, ?>> metaClassLink, Object key,
			ConstructedAspect<?> constructedAspect) {
		var link = new ChildLinkReference(constructedAspect.getReference(), metaClassLink.getIndex(), key);
		var physicalAspect = constructedChild.<UPPhysicalCoreAspect>getAspect(UPPhysicalCoreAspect.class);
		physicalAspect.setFieldDefaultValue(getMetaClassPhysicalParentLink().getConnectedField(), link);
	}

	/**
	 * A uid set on the child construct is used as is; otherwise one is derived from the parent's
	 * uid, the universe tick and the child's position.
	 */
	private ConstructedObject<?> createAndSetupChild(final ChildConstruct childConstruct,
			final ConstructedObject parentObject, final int aspectIndex, final int creationIndex, ConstructConfig config) {
		String uid = childConstruct.getObject().getUid();
		if (uid == null) {
			uid = createChildUid(config.universeTick, parentObject.getReference(), aspectIndex, creationIndex);
		}
		ConstructedObject<?> constructedObject = createAndSetupObject(uid, childConstruct.getObject(), config);

		return constructedObject;
	}

	/**
	 * Joins with dots the base-32 CRC32 of the parent uid's bytes (platform default charset), the
	 * universe tick, the aspect index and the creation index. Example: with a CRC value of 255,
	 * universe tick 1000, aspect 0 and the second child, the uid is 7v.1000.0.2. The same inputs
	 * always yield the same uid.
	 */
	private synchronized String createChildUid(final long universeTick, final UPObjectReference parentReference,
			final int aspectIndex, final int creationIndex) {
		crc.reset();
		crc.update(parentReference.getUid().getBytes());
		String uidCrc = Long.toString(crc.getValue(), 32);
		return uidCrc + "." + universeTick + "." + aspectIndex + "." + creationIndex;
	}

	/**
	 * Only fields that carry an initial value are applied, as defaults on the constructed aspect;
	 * a field name unknown to the aspect's meta class fails the whole construction with an
	 * IllegalArgumentException.
	 */
	private void setupFields(final AspectConstruct<?> aspectConstruct, final ConstructedAspect constructedAspects) {
		var metaClass = AspectReflectionManager.INSTANCE.getMetaClass(aspectConstruct.getAspectClass());
		for (FieldConstruct<?> field : aspectConstruct.getFields()) {
			if (field.hasInitialValue()) {
				MetaClassField<?, ?> metaClassField = metaClass.getFieldByName(field.getFieldName());
				if (metaClassField == null) {
					throw new IllegalArgumentException("Field for name " + field.getFieldName() + " not found in class "
							+ aspectConstruct.getAspectClass().getCanonicalName());
				}
				constructedAspects.<Object> setFieldDefaultValue(metaClassField, field.getInitialValue());
			}
		}

	}

	/**
	 * Holds the state of one constructObject call. It is an inner class so that its constructor
	 * can compute universeTick once through the subclass's getUniverseTick, for use in every
	 * generated child uid of that call.
	 */
	protected class ConstructConfig {
		/**
		 * Insertion order is creation order, which finishConstructions reverses; it is keyed by
		 * construct reference so that prepared direct links can resolve both of their sides.
		 */
		Map<ObjectConstructReference, ConstructedObject> constructedObjects = new LinkedHashMap<>();
		List<PreparedDirectLink> preparedDirectLinks = new ArrayList<>();
		int tick;
		long universeTick;
		String creatorUid;

		public ConstructConfig(int tick, String creatorUid) {
			super();
			this.tick = tick;
			this.universeTick = getUniverseTick(tick);
			this.creatorUid = creatorUid;
		}

		/**
		 * Only records the pair; connectDirectLinks applies it after all objects are created.
		 */
		public void prepareDirectLink(ObjectConstructReference objectA, Class<? extends UPAspect> aspectClassA,
				MetaClassLink<?> linkA, Object keyA, ObjectConstructReference objectB,
				Class<? extends UPAspect> aspectClassB, MetaClassLink<?> linkB, Object keyB) {
			preparedDirectLinks.add(new PreparedDirectLink().setup(objectA, aspectClassA, linkA, keyA, objectB, aspectClassB,
					linkB, keyB));
		}

	}

	/**
	 * One recorded direct link, with side A the aspect that declares it and side B its target;
	 * setup fills every field and returns the same instance so that it can be created and added in
	 * one expression.
	 */
	protected static class PreparedDirectLink {
		Class<? extends UPAspect> sideAAspectClass;
		Object sideAKey;
		MetaClassLink<?> sideALinkDefinition;
		ObjectConstructReference sideAObject;
		Class<? extends UPAspect> sideBAspectClass;
		Object sideBKey;
		MetaClassLink<?> sideBLinkDefinition;
		ObjectConstructReference sideBObject;

		public PreparedDirectLink setup(ObjectConstructReference sideAObject,
				Class<? extends UPAspect> sideAAspectClass, MetaClassLink<?> sideALinkDefinition, Object sideAKey,
				ObjectConstructReference sideBObject, Class<? extends UPAspect> sideBAspectClass,
				MetaClassLink<?> sideBLinkDefinition, Object sideBKey) {
			this.sideAObject = sideAObject;
			this.sideAAspectClass = sideAAspectClass;
			this.sideALinkDefinition = sideALinkDefinition;
			this.sideAKey = sideAKey;
			this.sideBObject = sideBObject;
			this.sideBAspectClass = sideBAspectClass;
			this.sideBLinkDefinition = sideBLinkDefinition;
			this.sideBKey = sideBKey;
			return this;
		}
	}
}
