package com.elvovel.networking.framework.constructs;

/**
 * A named link from an aspect to aspects on other objects. The Single, Multi and Map subtypes
 * decide how many targets it holds.
 */
public interface DirectLinkConstruct
{
    // The name of the link on the aspect referencing another object
    String getLinkName();
}
