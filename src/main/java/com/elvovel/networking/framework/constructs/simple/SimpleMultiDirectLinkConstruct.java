/*
 * Direct link pointing at an ordered list of targets, backed by the list passed in.
 */
package com.elvovel.networking.framework.constructs.simple;

import com.elvovel.networking.framework.constructs.DirectLinkTarget;
import com.elvovel.networking.framework.constructs.MultiDirectLinkConstruct;

import java.util.List;

public class SimpleMultiDirectLinkConstruct implements MultiDirectLinkConstruct
{
    private final String linkName;
    private final List<DirectLinkTarget> targets;

    /**
     * The list is kept as given. The single-target multiDirectLink overloads in ConstructLinks
     * pass Collections.singletonList, so such a link holds one target and cannot be added to.
     */
    public SimpleMultiDirectLinkConstruct(String link, List<DirectLinkTarget> targets)
    {
        this.linkName = link;
        this.targets = targets;
    }

    @Override
    public String getLinkName()
    {
        return linkName;
    }

    @Override
    public List<DirectLinkTarget> getTargets()
    {
        return targets;
    }
}
