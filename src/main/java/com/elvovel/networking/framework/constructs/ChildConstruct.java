package com.elvovel.networking.framework.constructs;

import com.elvovel.networking.framework.types.UPAspect;

/**
 * One child object inside a child link, plus how that child refers back to its parent.
 */
public interface ChildConstruct
{
    // The actual child object that is linked
    ObjectConstruct getObject();

    // The aspect class on the child that is linked to the parent
    Class<? extends UPAspect> getLinkedAspectClass();

    // The name of the parent link on the child object
    String getParentLinkName();
}
