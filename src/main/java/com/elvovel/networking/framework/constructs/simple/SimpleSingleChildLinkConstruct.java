/*
 * Immutable pairing of a link name with the child construct it leads to. Neither constructor
 * argument is checked, so either getter can return null.
 */
package com.elvovel.networking.framework.constructs.simple;

import com.elvovel.networking.framework.constructs.ChildConstruct;
import com.elvovel.networking.framework.constructs.SingleChildLinkConstruct;

public class SimpleSingleChildLinkConstruct implements SingleChildLinkConstruct {
	private final String linkName;
	private final ChildConstruct childConstruct;

	public SimpleSingleChildLinkConstruct(String linkName, ChildConstruct childConstruct) {
		this.linkName = linkName;
		this.childConstruct = childConstruct;
	}

	@Override
	public String getLinkName() {
		return linkName;
	}

	@Override
	public ChildConstruct getChildConstruct() {
		return childConstruct;
	}

}
