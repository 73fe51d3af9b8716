/*
 * Describes one aspect to build on an object: its aspect class, its initial field values, its
 * child and direct links, and lookup of a link by name.
 */
package com.elvovel.networking.framework.constructs;

import com.elvovel.networking.framework.types.UPAspect;

import java.util.Set;

public interface AspectConstruct<T extends UPAspect>
{
    Class<T> getAspectClass();
    Set<FieldConstruct<?>> getFields();
    Set<ChildLinkConstruct> getChildLinks();
    Set<DirectLinkConstruct> getDirectLinks();

    ChildLinkConstruct getChildLink(String name);
    DirectLinkConstruct getDirectLink(String name);
}
