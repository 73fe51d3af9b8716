/*
 * Presents a UPAspect as a read-only GameAspect. Property reads take values at the simulator's
 * current tick, turning list and map fields into serialized data lists and maps. Link fields are
 * resolved through the simulator into sub-objects, grouped by link kind: single, list or keyed
 * map. Every setter throws. Field lookups, property names and the link grouping are built lazily
 * on first use in synchronized methods and cached per delegate. The delegateMode is passed on to
 * every GameObject this delegate creates.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.types.UPList;
import com.elvovel.common.shared.types.UPListImpl;
import com.elvovel.common.shared.types.UPMap;
import com.elvovel.common.shared.types.UPMapImpl;
import com.elvovel.gefcommon.shared.elements.GameAspect;
import com.elvovel.gefcommon.shared.elements.GameObject;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.networking.framework.reflection.AspectMetaClass;
import com.elvovel.networking.framework.reflection.MetaClassField;
import com.elvovel.networking.framework.reflection.MetaClassLink;
import com.elvovel.networking.framework.reflection.MetaClassLinkField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class GameAspectDelegate<A extends UPAspect<A>> implements GameAspect<String> {

    /**
     * Caches field lookups by name, including names the meta-class lacks, which are stored as null
     * values; getField therefore tests containsKey rather than get to tell "never looked up" from
     * "absent".
     */
    private final Map<String, Field<?>> fieldMap = new LinkedHashMap<>();
    protected final A aspect;
    protected final AspectMetaClass<A> metaClass;
    protected final DelegateMode delegateMode;
    /**
     * Built on the first getPropertyNames call and then reused.
     */
    private List<String> fieldNames;
    /**
     * Link fields grouped by link class, built on the first getLinks call.
     */
    private Map<Class<? extends Link>, List<MetaClassLinkField<?, ?>>> links;

    /**
     * Throws NullPointerException if the aspect or its meta-class is null; delegateMode is not
     * checked.
     */
    public GameAspectDelegate(A aspect, DelegateMode delegateMode) {
        this.aspect = Objects.requireNonNull(aspect);
        this.metaClass = Objects.requireNonNull(aspect.getMetaClass());
        this.delegateMode = delegateMode;
    }

    /**
     * Read again on each call, so each method captures the tick once to read all its fields at the
     * same tick.
     */
    public int getTick() {
        return aspect.simulator.getCurrentTick();
    }

    /**
     * Retrieves a property by name.
     * If the property is of type UPList or UPMap, the conversion will be handled here, into and SerializedDataList or SerializedDataMap.
     */
    @Override
    public Object getProperty(String fieldName) {
        final int tick = getTick();
        // Check if the field exists
        Field<?> field = getField(fieldName);
        // An unknown field name and a field holding null both give null, so callers cannot tell
        // them apart.
        if (field == null)
            return null;

        Object rawValue = field.getRaw(tick);
        if (rawValue == null)
            return null;
        else {
            // Chooses the conversion by field kind: a SimpleField value is returned as is, a
            // ListField's UPListImpl is converted through toArray, and a MapField's UPMapImpl is
            // passed straight to createSerializedDataMap; any other Field subclass throws.
            if (field instanceof SimpleField) {
                return rawValue;
            } else if (field instanceof ListField) {
                UPListImpl upList = (UPListImpl) rawValue;
                return SerializerFactory.createSerializedDataList(upList.toArray());
            } else if (field instanceof MapField) {
                UPMapImpl upMap = (UPMapImpl) rawValue;
                return SerializerFactory.createSerializedDataMap(upMap);
            } else {
                throw new IllegalStateException("Unrecognized field-type " + field.getClass() + " for field " + fieldName);
            }
        }
    }

    /**
     * This will throw an IllegalStateException, properties can't be set on a UPAspect
     */
    @Override
    public void setProperty(String fieldName, Object value) {
        throw new IllegalStateException("Can't set property on UPAspect");
    }

    /**
     * Returns the class key of the aspect
     */
    @Override
    public String getName() {
        // Derived from the aspect's class through SerializerFactory, not from a stored field.
        return SerializerFactory.getSimpleClassName(aspect);
    }

    @Override
    public GameObject<String> getGameObject() {
        // The owning object is wrapped with this delegate's mode, so STATIC_ONLY carries over to
        // the parent.
        return aspect.object.asGameObject(delegateMode);
    }

    /**
     * Returns a list of the names of all fields of this aspect's meta-class
     */
    @Override
    public synchronized Collection<String> getPropertyNames() {
        // Built once from the meta-class fields in their order; later calls return the same list
        // instance, and synchronization keeps concurrent first calls from building it twice.
        if (this.fieldNames == null) {
            this.fieldNames = new ArrayList<>();
            for (MetaClassField<?, ?> field : metaClass.getFields()) {
                this.fieldNames.add(field.getName());
            }
        }
        return this.fieldNames;
    }

    @Override
    public void setSubObjectSingle(String name, GameObject<String> object) {
        throw new IllegalStateException("Can't set sub-object on UPAspect");
    }

    @Override
    public void setSubObjectList(String name, List<GameObject<String>> object) {
        throw new IllegalStateException("Can't set sub-object on UPAspect");
    }

    @Override
    public void setSubObjectMap(String name, Map<?, GameObject<String>> object) {
        throw new IllegalStateException("Can't set sub-object on UPAspect");
    }

    /**
     * Returns a Map with "link-field" names as the key along with the SubObjects associated, for all single-object links
     */
    @Override
    public Map<String, GameObject<String>> getSubObjectsSingle() {
        // Only SingleChildLink fields are considered; with none, an immutable empty map is
        // returned instead of a new LinkedHashMap.
        final int tick = getTick();
        Map<String, GameObject<String>> map = new LinkedHashMap<>();
        final List<MetaClassLinkField<?, ?>> links = getLinks().get(SingleChildLink.class);
        if (links == null)
            return Collections.emptyMap();
        for (MetaClassLinkField<?, ?> linkField : links) {
            Field<?> field = getField(linkField.getName());
            Object value = field.getRaw(tick);
            // A value that is not a ParentLinkReference, or whose object does not resolve in the
            // simulator, leaves no entry for that link name.
            if (value instanceof ParentLinkReference) {
                ParentLinkReference linkReference = (ParentLinkReference) value;
                UPObject object = linkReference.aspectReference.getObjectReference().getObject(aspect.simulator, false);
                if (object != null)
                    map.put(linkField.getName(), object.asGameObject(delegateMode));
            }
        }
        return map;
    }


    /**
     * Returns a Map with "link-field" names as the key along with a list of SubObject-List associated, for all multi-object links
     */
    @Override
    public Map<String, List<GameObject<String>>> getSubObjectsList() {
        final int tick = getTick();
        Map<String, List<GameObject<String>>> map = new LinkedHashMap<>();
        // Uses the MultiChildLink group; for example, a link holding three references, one
        // unresolved, maps to a list of two game objects.
        final List<MetaClassLinkField<?, ?>> links = getLinks().get(MultiChildLink.class);
        if (links == null)
            return Collections.emptyMap();
        for (MetaClassLinkField<?, ?> linkField : links) {
            Field<?> field = getField(linkField.getName());
            Object value = field.getRaw(tick);
            // Non-list values and empty lists are skipped entirely, leaving no key.
            if (value instanceof UPList) {
                UPList valueList = (UPList) value;
                if (!valueList.isEmpty()) {
                    List<GameObject<String>> gameObjectList = new ArrayList<>();
                    // The list is added before it is filled, so a non-empty link whose entries all
                    // fail to resolve still appears, with an empty list.
                    map.put(linkField.getName(), gameObjectList);

                    for (Object obj : valueList) {
                        if (obj instanceof ParentLinkReference) {
                            ParentLinkReference linkReference = (ParentLinkReference) obj;
                            UPObject object = linkReference.aspectReference.getObjectReference().getObject(aspect.simulator, false);
                            if (object != null)
                                gameObjectList.add(object.asGameObject(delegateMode));
                        }
                    }
                }
            }
        }
        return map;
    }


    /**
     * Returns a Map with "link-field" names as the key along with a map (linking a keyed SubObject to the key) of SubObjects associated, for all multi-object keyed links
     */
    @Override
    public Map<String, Map<?, GameObject<String>>> getSubObjectsMap() {
        final int tick = getTick();
        Map<String, Map<?, GameObject<String>>> map = new LinkedHashMap<>();
        // Uses the MapChildLink group; the original map keys are kept for each resolved
        // sub-object.
        final List<MetaClassLinkField<?, ?>> links = getLinks().get(MapChildLink.class);
        if (links == null)
            return Collections.emptyMap();
        for (MetaClassLinkField<?, ?> linkField : links) {
            Field<?> field = getField(linkField.getName());
            Object value = field.getRaw(tick);
            if (value instanceof UPMap) {
                UPMap<?, ?> valueMap = (UPMap) value;
                // Empty maps produce no entry, but a map whose values all fail to resolve still
                // adds an empty map under the link name.
                if (!valueMap.isEmpty()) {
                    Map<Object, GameObject<String>> gameObjectMap = new LinkedHashMap<>();
                    map.put(linkField.getName(), gameObjectMap);

                    for (Map.Entry<?, ?> entry : valueMap.entrySet()) {
                        // Entries whose value is not a ParentLinkReference or does not resolve are
                        // dropped, and the rest keep their key.
                        if (entry.getValue() instanceof ParentLinkReference) {
                            ParentLinkReference linkReference = (ParentLinkReference) entry.getValue();
                            UPObject object = linkReference.aspectReference.getObjectReference().getObject(aspect.simulator, false);
                            if (object != null)
                                gameObjectMap.put(entry.getKey(), object.asGameObject(delegateMode));
                        }
                    }
                }
            }
        }
        return map;
    }

    /**
     * Returns the version of the aspect
     */
    @Override
    public Integer getVersion() {
        return aspect.getVersion();
    }

    /**
     * Throws NullPointerException on a null name; a name the meta-class lacks is cached as null so
     * it is not looked up again, while a known name caches the Field object read from this aspect.
     */
    protected synchronized Field<?> getField(String fieldName) {
        Objects.requireNonNull(fieldName);
        if (!fieldMap.containsKey(fieldName)) {
            MetaClassField field = metaClass.getFieldByName(fieldName);
            if (field == null)
                fieldMap.put(fieldName, null);
            else
                fieldMap.put(fieldName, (Field<?>) field.get(aspect));
        }
        return fieldMap.get(fieldName);
    }

    /**
     * Groups each meta-class link's connected field by its linkClass, keeping meta-class order;
     * for example, links [single a, multi b, single c] give {SingleChildLink: [a, c],
     * MultiChildLink: [b]}.
     */
    protected synchronized Map<Class<? extends Link>, List<MetaClassLinkField<?, ?>>> getLinks() {
        if (links == null) {
            links = new LinkedHashMap<>();

            // Group the connected link fields by link class
            for (MetaClassLink<?> link : metaClass.getLinks()) {
                List<MetaClassLinkField<?, ?>> list = links.get(link.linkClass);
                if (list == null) {
                    list = new ArrayList<>();
                    links.put(link.linkClass, list);
                }
                list.add(link.getConnectedField());
            }
        }

        return links;
    }

}
