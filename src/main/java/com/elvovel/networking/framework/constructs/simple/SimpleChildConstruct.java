/*
 * Immutable record of one child in a child link: the child object construct, which of the child's
 * aspects links back to the parent, and the name of that back link.
 */
package com.elvovel.networking.framework.constructs.simple;

import com.elvovel.networking.framework.constructs.ChildConstruct;
import com.elvovel.networking.framework.constructs.ObjectConstruct;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;

public class SimpleChildConstruct implements ChildConstruct
{
    private final ObjectConstruct objectConstruct;
    private final Class<? extends UPAspect> linkedAspectClass;
    private final String parentLinkName;

    /**
     * Default used by each child-link helper in ConstructLinks: the child's UPPhysicalCoreAspect
     * points back to the parent through its link named LINK_Parent.
     */
    public SimpleChildConstruct(ObjectConstruct objectConstruct) {
        this(objectConstruct, UPPhysicalCoreAspect.class, "LINK_Parent");
    }

    /**
     * Use this form when the child reaches its parent through a different aspect or link name.
     */
    public SimpleChildConstruct(ObjectConstruct objectConstruct, Class<? extends UPAspect> linkedAspectClass, String parentLinkName) {
        this.objectConstruct = objectConstruct;
        this.linkedAspectClass = linkedAspectClass;
        this.parentLinkName = parentLinkName;
    }

    @Override
    public ObjectConstruct getObject() {
        return objectConstruct;
    }

    @Override
    public Class<? extends UPAspect> getLinkedAspectClass() {
        return linkedAspectClass;
    }

    @Override
    public String getParentLinkName() {
        return parentLinkName;
    }
}
