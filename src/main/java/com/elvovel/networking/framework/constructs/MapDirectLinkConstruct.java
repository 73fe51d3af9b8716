/*
 * Direct link whose targets are held under keys of any type.
 */
package com.elvovel.networking.framework.constructs;

import java.util.Map;

public interface MapDirectLinkConstruct extends DirectLinkConstruct
{
    Map<Object, DirectLinkTarget> getTargets();
}
