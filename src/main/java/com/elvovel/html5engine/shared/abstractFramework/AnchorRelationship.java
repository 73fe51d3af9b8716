/*
 * Four corner anchor positions plus an origin, as enum constants.
 */
package com.elvovel.html5engine.shared.abstractFramework;

public enum AnchorRelationship
{
	TOP_LEFT,
	TOP_RIGHT,
	BOTTOM_LEFT,
	BOTTOM_RIGHT,
	ORIGIN
};
