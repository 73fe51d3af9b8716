/*
 * Direct link pointing at an ordered list of targets.
 */
package com.elvovel.networking.framework.constructs;

import java.util.List;

public interface MultiDirectLinkConstruct extends DirectLinkConstruct
{
    List<DirectLinkTarget> getTargets();
}
