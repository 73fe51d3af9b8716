package com.elvovel.voidspace.shared.aspects;

/**
 * Two combination modes, AND and OR, with no data or behaviour.
 */
public enum LockMode {
	AND, OR
}
