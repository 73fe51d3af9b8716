/*
 * Holds one end of a direct link: the target aspect reference, the name of the link on that aspect
 * that points back, and an optional back key.
 */
package com.elvovel.networking.framework.constructs.simple;

import com.elvovel.networking.framework.constructs.AspectConstructReference;
import com.elvovel.networking.framework.constructs.DirectLinkTarget;

public class SimpleDirectLinkTarget implements DirectLinkTarget
{
    final AspectConstructReference<?> target;
    final String targetLinkName;
    /**
     * Null when no key is given, as in every ConstructLinks overload that lacks a backKey
     * argument. The key picks out this entry when the back link is a map.
     */
    final Object backKey;

    public SimpleDirectLinkTarget(AspectConstructReference<?> target, String targetLinkName, Object backKey)
    {
        this.target = target;
        this.targetLinkName = targetLinkName;
        this.backKey = backKey;
    }

    @Override
    public AspectConstructReference<?> getTarget()
    {
        return target;
    }

    @Override
    public String getTargetLinkName()
    {
        return targetLinkName;
    }

    @Override
    public Object getBackKey() {
        return backKey;
    }
}
