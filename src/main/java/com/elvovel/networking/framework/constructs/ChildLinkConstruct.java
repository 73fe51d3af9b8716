package com.elvovel.networking.framework.constructs;

/**
 * A named link on a parent aspect that owns child objects. The Single, Multi and Map subtypes
 * decide how many children it holds and how they are addressed.
 */
public interface ChildLinkConstruct
{
    // The name of the link on the parent aspect containing the child object(s)
    String getLinkName();

}
