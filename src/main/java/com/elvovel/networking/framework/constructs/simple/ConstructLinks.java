package com.elvovel.networking.framework.constructs.simple;

import com.elvovel.networking.framework.constructs.AspectConstructReference;
import com.elvovel.networking.framework.constructs.ChildConstruct;
import com.elvovel.networking.framework.constructs.ChildLinkConstruct;
import com.elvovel.networking.framework.constructs.DirectLinkConstruct;
import com.elvovel.networking.framework.constructs.DirectLinkTarget;
import com.elvovel.networking.framework.constructs.MapDirectLinkConstruct;
import com.elvovel.networking.framework.constructs.MultiDirectLinkConstruct;
import com.elvovel.networking.framework.constructs.ObjectConstruct;
import com.elvovel.networking.framework.constructs.ObjectConstructReference;
import com.elvovel.networking.framework.constructs.SingleDirectLinkConstruct;
import com.elvovel.networking.framework.types.UPAspect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Fluent builder for the child and direct links of one aspect. Every call adds a new link, even
 * when its name is already in use.
 */
public class ConstructLinks
{
    private final Set<ChildLinkConstruct> childLinks;
    private final Set<ChildLinkConstruct> childLinks_view;
    private final Set<DirectLinkConstruct> directLinks;
    private final Set<DirectLinkConstruct> directLinks_view;

    public ConstructLinks()
    {
        // Insertion order is kept, so SimpleAspectConstruct.getChildLink and getDirectLink return
        // the first link added under a name.
        childLinks = new LinkedHashSet<>();
        // Live read-only views. An aspect built from this builder also sees links added after it
        // was constructed.
        childLinks_view = Collections.unmodifiableSet(childLinks);
        directLinks = new LinkedHashSet<>();
        directLinks_view = Collections.unmodifiableSet(directLinks);
    }

    /**
     * The child is linked through UPPhysicalCoreAspect and "LINK_Parent", the defaults of
     * SimpleChildConstruct. The same holds for every child helper here.
     */
    public ConstructLinks singleChildLink(String linkName, ObjectConstruct objectConstruct) {
        ChildConstruct childConstruct = new SimpleChildConstruct(objectConstruct);
        childLinks.add(new SimpleSingleChildLinkConstruct(linkName, childConstruct));
        return this;
    }
    /**
     * Adds a child link holding all of the given objects as children.
     *
     * @param linkName The link on the parent
     * */
    public ConstructLinks multiChildLink(String linkName, ObjectConstruct... objectConstructs) {
        // Built as a mutable ArrayList so that addChildConstruct can append to it later. With no
        // objects given, the link starts empty.
        List<ChildConstruct> childConstructs = new ArrayList<>();
        for (ObjectConstruct objConstruct : objectConstructs) {
            childConstructs.add(new SimpleChildConstruct(objConstruct));
        }
        childLinks.add(new SimpleMultiChildLinkConstruct(linkName, childConstructs));
        return this;
    }
    /**
     * Adds a child link holding all of the given objects as children under their keys.
     *
     * @param linkName The link on the parent
     * */
    public ConstructLinks mapChildLink(String linkName, Map<Object, ObjectConstruct> objectConstructs) {
        // Copied into a mutable LinkedHashMap, which keeps the caller's key order. Later additions
        // therefore never touch the caller's map, and a singleton map can be passed in.
        Map<Object, ChildConstruct> childConstructs = new LinkedHashMap<>();
        for(Map.Entry<Object, ObjectConstruct> entry : objectConstructs.entrySet()) {
            childConstructs.put(entry.getKey(), new SimpleChildConstruct(entry.getValue()));
        }
        childLinks.add(new SimpleMapChildLinkConstruct(linkName, childConstructs));
        return this;
    }
    /**
     * Convenience overload for a map child link with a single key.
     */
    public ConstructLinks mapChildLink(String linkName, Object key, ObjectConstruct objectConstruct) {
        return mapChildLink(linkName, Collections.singletonMap(key, objectConstruct));
    }

	/**
	 * Creates a new single direct link to another object using a specific
	 * targetLink name.
	 * 
	 * @param linkName
	 *            ex: LINK_TowerArea
	 * @param targetObject
	 *            the target object to link to by uid
	 * @param aspectClass
	 *            the target aspect to link to
	 * @param targetLink
	 *            ex: LINK_Questing
	 */
    public ConstructLinks singleDirectLink(String linkName, ObjectConstructReference targetObject, Class<? extends UPAspect> aspectClass, String targetLink) {
		// A null back key means the target's back link is not a map.
		return singleDirectLink(linkName, targetObject, aspectClass, targetLink, null);
	}

	/**
	 * Creates a new single direct link to another object using a specific
	 * targetLink name.
	 * 
	 * @param linkName
	 *            ex: LINK_TowerArea
	 * @param targetObject
	 *            the target object to link to by uid
	 * @param aspectClass
	 *            the target aspect to link to
	 * @param targetLink
	 *            ex: LINK_Questing
	 * @param backKey
	 *            an object to identify the target in case the back link is a map
	 */
	public ConstructLinks singleDirectLink(String linkName, ObjectConstructReference targetObject,
			Class<? extends UPAspect> aspectClass, String targetLink, Object backKey) {
		// The plain object reference is wrapped together with aspectClass, which gives the
		// aspect-level target a direct link needs.
		SingleDirectLinkConstruct construct = new SimpleSingleDirectLinkConstruct(linkName,
				new SimpleAspectConstructReference<>(targetObject, aspectClass), targetLink, backKey);
		directLinks.add(construct);
        return this;
    }
    public ConstructLinks singleDirectLink(String linkName, AspectConstructReference<?> target, String targetLink) {
		return singleDirectLink(linkName, target, targetLink, null);
	}

	public ConstructLinks singleDirectLink(String linkName, AspectConstructReference<?> target, String targetLink,
			Object backKey) {
		SingleDirectLinkConstruct construct = new SimpleSingleDirectLinkConstruct(linkName, target, targetLink, backKey);
        directLinks.add(construct);
        return this;
    }

    public ConstructLinks multiDirectLink(String linkName, AspectConstructReference<?> target, String targetLink) {
		return multiDirectLink(linkName, target, targetLink, null);
	}

	public ConstructLinks multiDirectLink(String linkName, AspectConstructReference<?> target, String targetLink,
			Object backKey) {
		// The singleton list is stored as it is. This is fine because a multi direct link offers
		// no way to add targets.
		return multiDirectLink(linkName,
				Collections.singletonList(new SimpleDirectLinkTarget(target, targetLink, backKey)));
    }
    /**
     * The list is stored by reference, not copied, so later changes the caller makes to it show
     * through.
     */
    public ConstructLinks multiDirectLink(String linkName, List<DirectLinkTarget> targets) {
        MultiDirectLinkConstruct construct = new SimpleMultiDirectLinkConstruct(linkName, targets);
        directLinks.add(construct);
        return this;
    }

    public ConstructLinks mapDirectLink(String linkName, Object key, AspectConstructReference<?> target, String targetLink) {
		return mapDirectLink(linkName, key, target, targetLink, null);
	}

	public ConstructLinks mapDirectLink(String linkName, Object key, AspectConstructReference<?> target,
			String targetLink, Object backKey) {
		// The singleton map is stored as it is. This works because a map direct link has no add
		// method.
		return mapDirectLink(linkName, Collections.singletonMap(key, new SimpleDirectLinkTarget(target, targetLink, backKey)));
    }
    /**
     * The map is stored by reference, not copied.
     */
    public ConstructLinks mapDirectLink(String linkName, Map<Object, DirectLinkTarget> targets) {
        MapDirectLinkConstruct construct = new SimpleMapDirectLinkConstruct(linkName, targets);
        directLinks.add(construct);
        return this;
    }

    public Set<ChildLinkConstruct> childLinksAsSet() { return childLinks_view; }
    public Set<DirectLinkConstruct> directLinksAsSet() { return directLinks_view; }
}
