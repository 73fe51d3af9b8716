/*
 * Carries an instruction for a sound: the object and sound it targets, a command string from the
 * constants below, a position, and a value used by update commands. The two shorter constructors
 * delegate to the full one, one defaulting the update value to 0 and one reading x and y from a
 * vector.
 */
package com.elvovel.voidspace.shared.services.effects;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.networking.framework.types.UPObjectReference;

public class SoundCommand extends AbstractEffect {
	// Default Constructor (for serialization)
	public SoundCommand() { }
	
	// Construction
	public SoundCommand(final UPObjectReference ref, final String soundName, final String command, final float x, final float y, final float updateValue) {
		objectReference = ref;
		this.soundName = soundName;
		soundCommand = command;
		this.x = x;
		this.y = y;
		this.updateValue = updateValue;
	}
	
	public SoundCommand(final UPObjectReference ref, final String soundName, final String command, final float x, final float y) {
		this(ref, soundName, command, x, y, 0f);
	}
	
	/**
	 * The vector's fields are read before delegating, so pos must not be null.
	 */
	public SoundCommand(final UPObjectReference ref, final String soundName, final String command, final UPVector pos, final float updateValue) {
		this(ref, soundName, command, pos.x, pos.y, updateValue);
	}
	
	// Commands
	public static final String COMMAND_UPDATEVOLUME = "update-volume";
	public static final String COMMAND_STOP = "stop";
	public static final String COMMAND_STOPALL = "stop-all";
	public static final String COMMAND_PAUSE = "pause";
	public static final String COMMAND_RESUME = "resume";
	
	// Properties
	public UPObjectReference objectReference;
	public String soundName;
	public String soundCommand;
	/**
	 * Boxed Float starting at 0, so commands built without a value still carry 0.
	 */
	public Float updateValue = 0f;
}
