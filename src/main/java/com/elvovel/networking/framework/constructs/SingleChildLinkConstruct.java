/*
 * Child link that holds exactly one child.
 */
package com.elvovel.networking.framework.constructs;

public interface SingleChildLinkConstruct extends ChildLinkConstruct
{
    @Override
    String getLinkName();
    ChildConstruct getChildConstruct();
}
