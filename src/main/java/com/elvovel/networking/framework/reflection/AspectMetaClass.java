/*
 * Describes one aspect class: its own fields, links, caches, event types and actions, plus a link
 * to its superclass's metadata. setSuperClass builds the combined field and link lists and numbers
 * the own entries so they continue after the superclass's. It must be called on ancestors first,
 * since their combined lists are copied. The chain ends at the metadata whose aspect class is
 * UPAspect itself. Lookups by name or index check this class and then walk up the chain.
 */
package com.elvovel.networking.framework.reflection;

import com.elvovel.common.shared.util.Dev;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AspectMetaClass<A extends UPAspect> {
    public final Class<A> aspectClass;

    private final String code;
    private final List<String> additionalCodes;
    private final String description;
    private final Map<String,String> editorConfig;
    private final boolean isAbstract;
    private final List<MetaClassField> ownFields;
    private final List<MetaClassLink> ownLinks;
    private final List<MetaClassCache> ownCaches;
    private final List<EventTypeMetaData> ownEventTypes;
    private final List<String> aspectRequirementNames;

    private final Map<String,MetaClassField> ownFieldMap;
    private final Map<String,MetaClassLink> ownLinkMap;
    private final Map<String,EventTypeMetaData> ownEventTypeMap;
    private final Map<String,ActionMetaData> actions;

    protected AspectMetaClass(
            Class<A> aspectClass,
            List<String> additionalCodes,
            String description,
            Map<String, String> editorConfig,
            boolean isAbstract,
            List<MetaClassField> fields,
            List<MetaClassLink> links,
            List<MetaClassCache> caches,
            List<EventTypeMetaData> eventTypes,
            List<String> aspectRequirementNames,
            List<ActionMetaData> actions
            ) {
        this.aspectClass = aspectClass;
        // The code is the class's simple name.
        code = aspectClass.getSimpleName();
        this.additionalCodes = additionalCodes;
        this.description = description;
        this.editorConfig = editorConfig;
        this.isAbstract = isAbstract;
        // Read-only views over the caller's lists, not copies.
        this.ownFields = Collections.unmodifiableList(fields);
        this.ownLinks = Collections.unmodifiableList(links);
        this.ownCaches = Collections.unmodifiableList(caches);
        this.ownEventTypes = Collections.unmodifiableList(eventTypes);
        this.aspectRequirementNames = aspectRequirementNames;

        // Keyed by each entry's name; if a name repeats, the later entry wins in the map while
        // both stay in the list.
        ownFieldMap = Collections.unmodifiableMap(populateMap(this.ownFields, new LinkedHashMap<>()));
        ownLinkMap = Collections.unmodifiableMap(populateMap(this.ownLinks, new LinkedHashMap<>()));
        ownEventTypeMap = Collections.unmodifiableMap(populateMap(this.ownEventTypes, new LinkedHashMap<>()));
        this.actions = Collections.unmodifiableMap(populateMap(actions, new LinkedHashMap<>()));
    }

    public String getCode() {
        return code;
    }

    /*package*/ int index;
    public abstract A newInstance(Simulator simulator);

    private AspectMetaClass superClass;
    private List<MetaClassField> combinedFields;
    private List<MetaClassLink> combinedLinks;
    private List<Class<? extends UPAspect>> aspectClasses;

    public List<Class<? extends UPAspect>> getAspectClasses() {
        // Double-checked locking on the aspect class object, the same lock setSuperClass uses. The
        // list is built only once.
        if (aspectClasses == null) {
            synchronized (aspectClass) {
                if (aspectClasses == null) {
                    List<Class<? extends UPAspect>> list = new ArrayList<>();
                    AspectMetaClass<?> current = this;
                    // Collects classes from this one upward, excluding UPAspect: for C extends B
                    // extends UPAspect it gives [C, B]. For the UPAspect metadata the list is
                    // empty. Each ancestor needs its superClass set.
                    while (!current.isUPAspectMetaClass()) {
                        list.add(current.aspectClass);
                        current = current.superClass;
                    }

                    aspectClasses = Collections.unmodifiableList(list);
                }
            }
        }
        return aspectClasses;
    }

    /*package*/ void setSuperClass(AspectMetaClass<?> superClass) {
        synchronized (aspectClass) {
            this.superClass = superClass;

            // The root starts numbering at 0, and its combined lists are just its own lists.
            if (isUPAspectMetaClass()) {
                combinedFields = ownFields;
                combinedLinks = ownLinks;
                setupIndices(0, ownFields);
                setupIndices(0, ownLinks);
            } else {
                // Dev.check receives whether none of this class's own names already appear among
                // any ancestor's own names.
                Dev.check(superClass.checkFieldNameCollisions(ownFieldMap.keySet()));
                Dev.check(superClass.checkLinkNameCollisions(ownLinkMap.keySet()));

                List<MetaClassField> combinedFields = new ArrayList<>();
                // Superclass fields come first so that list position equals index: with 3
                // inherited fields and 2 own fields, the own fields get indices 3 and 4.
                combinedFields.addAll(superClass.getFields());
                combinedFields.addAll(getOwnFields());
                this.combinedFields = Collections.unmodifiableList(combinedFields);

                List<MetaClassLink> combinedLinks = new ArrayList<>();
                combinedLinks.addAll(superClass.getLinks());
                combinedLinks.addAll(getOwnLinks());
                this.combinedLinks = Collections.unmodifiableList(combinedLinks);

                setupIndices();
            }
        }
    }

    private void setupIndices() {
        // The superclass's max index is the total count through the superclass, so own numbering
        // continues from it.
        setupIndices(superClass.getFieldIndexMax(), ownFields);
        setupIndices(superClass.getLinkIndexMax(), ownLinks);
    }

    private void setupIndices(int superClassMaxIndex, List<? extends MetaClassData> list) {
        for (int i = 0; i < list.size(); i++) {
            MetaClassData data = list.get(i);
            // The index is the base plus the entry's position in the own list.
            data.index = superClassMaxIndex + i;
        }
    }

    private boolean checkFieldNameCollisions(Set<String> fieldNames) {
        // Checks this level, then recurses upward only while no collision has been found, stopping
        // at the root.
        boolean okay = Collections.disjoint(fieldNames, ownFieldMap.keySet());
        if (okay && !isUPAspectMetaClass())
            okay = superClass.checkFieldNameCollisions(fieldNames);

        return okay;
    }

    private boolean checkLinkNameCollisions(Set<String> linkNames) {
        boolean okay = Collections.disjoint(linkNames, ownLinkMap.keySet());
        if (okay && !isUPAspectMetaClass())
            okay = superClass.checkLinkNameCollisions(linkNames);

        return okay;
    }

    private <T extends MetaClassData> Map<String,T> populateMap(List<T> list, Map<String,T> map) {
        for (T t : list) {
            map.put(t.name, t);
        }
        return map;
    }

    private int getFieldIndexMax() {
        // Sums own-list sizes up the chain: a root with 2 fields, B with 3 and C with 1 gives C an
        // offset of 5 and a max of 6.
        return ownFields.size() + getFieldIndexOffset();
    }

    private int getFieldIndexOffset() {
        if (isUPAspectMetaClass()) return 0;
        else return superClass.getFieldIndexMax();
    }

    private int getLinkIndexMax() {
        return ownLinks.size() + getLinkIndexOffset();
    }

    private int getLinkIndexOffset() {
        if (isUPAspectMetaClass()) return 0;
        else return superClass.getLinkIndexMax();
    }

    public MetaClassField getFieldByIndex(int index) {
        // With offset 5, index 3 is sent to the superclass, index 5 returns ownFields[0], and
        // index 6 returns null.
        int ownIndex = index - getFieldIndexOffset();
        if (ownIndex < 0) return superClass.getFieldByIndex(index);
        else if (ownIndex >= ownFields.size()) return null;
        else return ownFields.get(ownIndex);
    }

    public MetaClassField getFieldByName(String name) {
        // Checks own names first and then ancestors. The collision checks keep names from
        // appearing at two levels.
        MetaClassField field = ownFieldMap.get(name);
        if (field == null && !isUPAspectMetaClass()) field = superClass.getFieldByName(name);
        return field;
    }

    public MetaClassLink getLinkByIndex(int index) {
        int ownIndex = index - getLinkIndexOffset();
        if (ownIndex < 0) return superClass.getLinkByIndex(index);
        else if (ownIndex >= ownLinks.size()) return null;
        else return ownLinks.get(ownIndex);
    }

    public MetaClassLink getLinkByName(String name) {
        MetaClassLink link = ownLinkMap.get(name);
        if (link == null && !isUPAspectMetaClass()) link = superClass.getLinkByName(name);
        return link;
    }

    public EventTypeMetaData getEventTypeByName(String name) {
        EventTypeMetaData metaData = ownEventTypeMap.get(name);
        if (metaData == null && !isUPAspectMetaClass()) metaData = superClass.getEventTypeByName(name);
        return metaData;
    }

    public AspectMetaClass<?> getSuperClass() {
        return superClass;
    }

    @SuppressWarnings("unchecked")
    public List<MetaClassField<?,?>> getOwnFields() {
        // The cast through Object only changes the generic type; the same list is returned.
        return (List<MetaClassField<?, ?>>) (Object) ownFields;
    }

    @SuppressWarnings("unchecked")
    public List<MetaClassField<?,?>> getFields() {
        return (List<MetaClassField<?, ?>>) (Object) combinedFields;
    }

    @SuppressWarnings("unchecked")
    public List<MetaClassLink<?>> getLinks() {
        return (List<MetaClassLink<?>>) (Object) combinedLinks;
    }

    @SuppressWarnings("unchecked")
    public List<MetaClassLink<?>> getOwnLinks() {
        return (List<MetaClassLink<?>>) (Object) ownLinks;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getAspectRequirementNames() {
        return aspectRequirementNames;
    }

    public List<MetaClassCache> getOwnCaches() {
        return ownCaches;
    }

    public List<EventTypeMetaData> getOwnEventTypes() {
        return ownEventTypes;
    }

    /**
     * Compares class identity; this is the only test that stops the upward walks.
     */
    public boolean isUPAspectMetaClass() { return aspectClass == UPAspect.class; }

    public boolean isAbstract() {
        return isAbstract;
    }

    public final int getIndex() {
        return index;
    }

    public Map<String, String> getEditorConfig() {
        return editorConfig;
    }

    public Map<String, ActionMetaData> getActions() {
        return actions;
    }

    public List<String> getAdditionalCodes() {
        return additionalCodes;
    }
}
