/*
 * Immutable pairing of a link name with a direct-link target. The target is either passed in
 * ready-made or built from a referenced aspect, the link name on that aspect and a back key.
 */
package com.elvovel.networking.framework.constructs.simple;

import com.elvovel.networking.framework.constructs.AspectConstructReference;
import com.elvovel.networking.framework.constructs.DirectLinkTarget;
import com.elvovel.networking.framework.constructs.SingleDirectLinkConstruct;

public class SimpleSingleDirectLinkConstruct implements SingleDirectLinkConstruct {

	private final String linkName;
	private final DirectLinkTarget target;

	public SimpleSingleDirectLinkConstruct(String linkName, DirectLinkTarget target) {
		this.linkName = linkName;
		this.target = target;
	}

	public SimpleSingleDirectLinkConstruct(String linkName, AspectConstructReference target, String targetLinkName, Object backKey) {
		this.linkName = linkName;
		// Bundles the three target parts into a SimpleDirectLinkTarget, so getTarget returns the
		// same kind of object as with the other constructor.
		this.target = new SimpleDirectLinkTarget(target, targetLinkName, backKey);
	}

	@Override
	public String getLinkName() {
		return linkName;
	}

	@Override
	public DirectLinkTarget getTarget() {
		return target;
	}

}
