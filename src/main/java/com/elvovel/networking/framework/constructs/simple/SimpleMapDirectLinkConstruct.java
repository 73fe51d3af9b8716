/*
 * Direct link whose targets are found by key, backed by the map passed in.
 */
package com.elvovel.networking.framework.constructs.simple;

import com.elvovel.networking.framework.constructs.DirectLinkTarget;
import com.elvovel.networking.framework.constructs.MapDirectLinkConstruct;

import java.util.Map;

public class SimpleMapDirectLinkConstruct implements MapDirectLinkConstruct
{
    private final String linkName;
    private final Map<Object, DirectLinkTarget> targets;

    /**
     * The map is kept as given. The single-target mapDirectLink overloads in ConstructLinks pass
     * Collections.singletonMap, so such a link holds exactly one key and cannot grow.
     */
    public SimpleMapDirectLinkConstruct(String link, Map<Object, DirectLinkTarget> targets)
    {
        this.linkName = link;
        this.targets = targets;
    }

    @Override
    public String getLinkName() {
        return linkName;
    }

    @Override
    public Map<Object, DirectLinkTarget> getTargets() {
        return targets;
    }

}
