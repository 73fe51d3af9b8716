/*
 * List-shaped child link that uses the caller's list as its own storage.
 */
package com.elvovel.networking.framework.constructs.simple;

import com.elvovel.networking.framework.constructs.ChildConstruct;
import com.elvovel.networking.framework.constructs.MultiChildLinkConstruct;

import java.util.List;

public class SimpleMultiChildLinkConstruct implements MultiChildLinkConstruct
{
    private final String linkName;
    private final List<ChildConstruct> childConstructs;

    /**
     * The list is stored without copying. ConstructLinks passes a new ArrayList with one child per
     * object, in argument order.
     */
    public SimpleMultiChildLinkConstruct(String linkName, List<ChildConstruct> childConstructs) {
        this.linkName = linkName;
        this.childConstructs = childConstructs;
    }

    @Override
    public String getLinkName() {
        return linkName;
    }

    @Override
    public List<ChildConstruct> getChildConstructs() {
        return childConstructs;
    }

    @Override
    public void addChildConstruct(ChildConstruct child) {
        // Appends to the end of that same list, which must be modifiable; the same child can be
        // added more than once.
        childConstructs.add(child);
    }
}
