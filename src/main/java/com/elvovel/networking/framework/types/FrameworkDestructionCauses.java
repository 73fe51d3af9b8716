/*
 * Defines the framework's preset destruction causes as static constants, each registered with a
 * type and a description when the class initializes. isUnload classifies a cause as an unload when
 * its type is Sync. initialize is a static call, so its first use also forces that class
 * initialization.
 */
package com.elvovel.networking.framework.types;

/**
 * Preset destruction causes supported by the framework.
 */
public class FrameworkDestructionCauses extends DestructionCauses {
	public static final String TYPE_DAMAGE = "Damage";
	public static final String TYPE_STACK = "Stack";
	public static final String TYPE_SYNC = "Sync";
	public static final String TYPE_SYSTEM = "System";

	public static final DestructionCause CONSTRUCTION_FAILED = register(TYPE_SYSTEM, "Object Construction failed");
	public static final DestructionCause REPROCESSING = register(TYPE_SYSTEM, "Reprocessing");
	/**
	 * The type here is the literal Attachments, not one of the type constants above.
	 */
	public static final DestructionCause ATTACHMENT_BROKEN = register("Attachments", "Attachment broken");

	public static final DestructionCause EMPTY_STACK = register(TYPE_STACK, "Empty Stack");
	public static final DestructionCause MERGED_STACK = register(TYPE_STACK, "Stack merged");
	public static final DestructionCause STACK_DISCARDED = register(TYPE_STACK, "Stack discarded");

	public static final DestructionCause DAMAGE = register(TYPE_DAMAGE, "Damage from an unknown source");
	public static final DestructionCause SUICIDE = register(TYPE_DAMAGE, "Suicide");

	public static final DestructionCause UNKNOWN = register(TYPE_SYSTEM, "Unknown Reason");

	// Client/Server Sync Deletions
	public static final DestructionCause SYNC_CLEANUP = register(TYPE_SYNC, "Sync Cleanup");
	public static final DestructionCause BUBBLE_MOVEMENT = register(TYPE_SYNC, "Client bubble movement");
	public static final DestructionCause CELL_UNLOAD = register(TYPE_SYNC, "Cell Unload");

	public static final DestructionCause SNAPSHOT_CLEANUP = register(TYPE_SYNC, "Snapshot Cleanup");

	public static final DestructionCause INVENTION = register(TYPE_DAMAGE, "Invention/crafting skill use");

	public static boolean initialized = false;

	/**
	 * Null gives false; otherwise the result is true exactly when the cause's type string equals
	 * Sync.
	 */
	public static boolean isUnload(DestructionCause cause) {
		if (cause == null){
			return false;
		}

		return TYPE_SYNC.equals(cause.getType());
	}

	public static void initialize() {
		initialized = true;
	}
}
