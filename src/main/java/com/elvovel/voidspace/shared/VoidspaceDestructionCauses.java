/*
 * Registers the game's destruction causes as static constants through the inherited register
 * method, each under a category string. Every registration happens during class initialization.
 * Calling initialize forces that initialization, so all causes are registered as soon as it has
 * been called.
 */
package com.elvovel.voidspace.shared;

import com.elvovel.networking.framework.types.DestructionCause;
import com.elvovel.networking.framework.types.DestructionCauses;

public class VoidspaceDestructionCauses extends DestructionCauses {
	/**
	 * Category strings shared by several causes; other categories such as "Damage" and "Character"
	 * are passed as literals below. As compile-time constants, they are usable in the static
	 * initializers below regardless of field order.
	 */
	public static final String TYPE_INVENTION = "Invention";
	public static final String TYPE_REPAIR = "Repair";
	public static final String TYPE_RESOURCE = "Resource";
	public static final String TYPE_USAGE = "Usage";

	/**
	 * Each register call runs once, in declaration order, during class initialization.
	 */
	public static final DestructionCause INVENTION_FAILED = register(TYPE_INVENTION, "Invention failed");
	public static final DestructionCause INVENTION_DONE = register(TYPE_INVENTION, "Invention done");
	public static final DestructionCause INVENTION_CANCELLED = register(TYPE_INVENTION, "Invention cancelled");
	public static final DestructionCause CONSUMED_BY_INVENTION = register(TYPE_INVENTION, "Consumed by invention");
	public static final DestructionCause REPLACED_BY_INVENTION = register(TYPE_INVENTION, "Replaced by invention");
	public static final DestructionCause RESOURCE_DEPLETED = register(TYPE_RESOURCE, "Resource depleted");
	public static final DestructionCause EXPLOSION = register("Damage", "Explosion");
	public static final DestructionCause MANUAL = register("Manual", "Manually Destroyed");
	public static final DestructionCause PROJECTILE_USED_UP = register(TYPE_USAGE, "Projectile used up");
	public static final DestructionCause TIMED_DESTRUCTION = register(TYPE_USAGE, "Timed Destruction");
	public static final DestructionCause PREVIOUS_CHARACTER = register("Character", "Previous character");
	public static final DestructionCause CONSUMED_BY_EQUIPMENT = register("Equipment", "Consumed by Equipment");
	public static final DestructionCause ADMIN = register("Admin", "Destroyed by admin");
	public static final DestructionCause SUFFOCATION = register("Character", "Suffocation");
	public static final DestructionCause OUT_OF_WORLD = register("System", "Outside the world border");
	public static final DestructionCause TRADE_TOKEN_START = register(TYPE_USAGE, "Trade Token generated");
	public static final DestructionCause TRADE_TOKEN_RESOLVED = register(TYPE_USAGE, "Trade Token resolved");
	public static final DestructionCause WEAR_AND_TEAR = register("Damage", "Wear and tear");

	/**
	 * Starts false and becomes true once initialize has been called.
	 */
	public static boolean initialized = false;

	/**
	 * The body only sets the flag, but invoking any static method triggers class initialization,
	 * and that is what runs the register calls above.
	 */
	public static void initialize() {
		initialized = true;
	}
}
