/*
 * Child link whose children are held under keys and can be added after creation.
 */
package com.elvovel.networking.framework.constructs;

import java.util.Map;

public interface MapChildLinkConstruct extends ChildLinkConstruct
{
    Map<Object, ChildConstruct> getChildConstructs();
    void addChildConstruct(Object key, ChildConstruct child);
}
