/*
 * Holds an aspect blueprint: the aspect class plus its field, child-link and direct-link sets,
 * exactly as the caller gives them. The shorter constructors fill in missing sets with
 * Collections.EMPTY_SET. The constructors that take ConstructFields or ConstructLinks store those
 * builders' read-only views, so anything added to the builders later shows up here too. Looking up
 * a link by name scans the matching set in iteration order and either returns the first hit or
 * throws.
 */
package com.elvovel.networking.framework.constructs.simple;

import com.elvovel.common.shared.util.Dev;
import com.elvovel.common.shared.util.DevException;
import com.elvovel.networking.framework.constructs.AspectConstruct;
import com.elvovel.networking.framework.constructs.ChildLinkConstruct;
import com.elvovel.networking.framework.constructs.DirectLinkConstruct;
import com.elvovel.networking.framework.constructs.FieldConstruct;
import com.elvovel.networking.framework.types.UPAspect;

import java.util.Collections;
import java.util.Set;

public class SimpleAspectConstruct<T extends UPAspect> implements AspectConstruct<T>
{
    private final Class<T> aspectClass;
    private final Set<FieldConstruct<?>> fieldConstructs;
    private final Set<ChildLinkConstruct> childLinkConstructs;
    private final Set<DirectLinkConstruct> directLinkConstructs;

    public SimpleAspectConstruct(Class<T> aspectClass) {
        // The raw EMPTY_SET picks the two-argument Set overload, which then passes EMPTY_SET
        // again, so fields, child links and direct links all start empty.
        this(
                aspectClass,
                Collections.EMPTY_SET
        );
    }

    public SimpleAspectConstruct(Class<T> aspectClass, Set<FieldConstruct<?>> fieldConstructs) {
        this(
                aspectClass,
                fieldConstructs,
                Collections.EMPTY_SET,
                Collections.EMPTY_SET
        );
    }

    /**
     * fieldConstructs must not be null, because asSet is called on it; what gets stored is its
     * live view.
     */
    public SimpleAspectConstruct(Class<T> aspectClass, ConstructFields fieldConstructs) {
        this(
                aspectClass,
                fieldConstructs.asSet(),
                Collections.EMPTY_SET,
                Collections.EMPTY_SET
        );
    }

    public SimpleAspectConstruct(Class<T> aspectClass, ConstructFields fieldConstructs, ConstructLinks linkConstructs) {
        this(
                aspectClass,
                fieldConstructs.asSet(),
                linkConstructs.childLinksAsSet(),
                linkConstructs.directLinksAsSet()
        );
    }

    /**
     * The sets are stored by reference, without copying, so any later change to them is seen here.
     * The link lookups treat a null set as one that has no links, but the getters return null as
     * it is.
     */
    public SimpleAspectConstruct(Class<T> aspectClass, Set<FieldConstruct<?>> fieldConstructs, Set<ChildLinkConstruct> childLinkConstructs, Set<DirectLinkConstruct> directLinkConstructs) {
        this.aspectClass = aspectClass;
        this.fieldConstructs = fieldConstructs;
        this.childLinkConstructs = childLinkConstructs;
        this.directLinkConstructs = directLinkConstructs;
    }

    @Override
    public Class<T> getAspectClass() {
        return aspectClass;
    }
    @Override
    public Set<FieldConstruct<?>> getFields() {
        return fieldConstructs;
    }
    @Override
    public Set<ChildLinkConstruct> getChildLinks() {
        return childLinkConstructs;
    }
    @Override
    public Set<DirectLinkConstruct> getDirectLinks() {
        return directLinkConstructs;
    }

    @Override
    public ChildLinkConstruct getChildLink(String name) {
        Dev.checkNotEmpty(name);
        if(childLinkConstructs != null) {
            for (ChildLinkConstruct link : childLinkConstructs) {
                // Names are matched with exact, case-sensitive String.equals. If two links share a
                // name, the first one met wins; with the LinkedHashSet view from ConstructLinks,
                // that is the first one added.
                if (link.getLinkName().equals(name)) {
                    return link;
                }
            }
        }
        // Reached when the set is null or empty, or has no link with that name. A missing link is
        // reported by throwing, never by returning null.
        throw new DevException("Child link construct not found for name: "+name);
    }

    @Override
    public DirectLinkConstruct getDirectLink(String name)
    {
        Dev.checkNotEmpty(name);
        if(directLinkConstructs != null) {
            for (DirectLinkConstruct link : directLinkConstructs) {
                if (link.getLinkName().equals(name)) {
                    return link;
                }
            }
        }
        // Behaves the same as getChildLink, but searches the direct-link set.
        throw new DevException("Direct link construct not found for name: "+name);
    }

}
