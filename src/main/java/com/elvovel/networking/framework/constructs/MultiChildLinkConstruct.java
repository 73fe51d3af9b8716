/*
 * Child link holding an ordered list of children that more can be appended to.
 */
package com.elvovel.networking.framework.constructs;

import java.util.List;

public interface MultiChildLinkConstruct extends ChildLinkConstruct
{
    List<ChildConstruct> getChildConstructs();
    void addChildConstruct(ChildConstruct child);
}
