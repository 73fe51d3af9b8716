package com.elvovel.networking.framework.services;

import com.elvovel.networking.framework.types.DestructionCause;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPObjectReference;

/**
 * All hooks are empty here, so calling them has no effect unless a subclass overrides them.
 */
public class DeathService extends Service {

	public DeathService(Simulator simulator) {
		super(simulator);
	}

	/**
	 * Called when a character becomes unconscious.
	 */
	public void onCharacterUnconscious(UPObjectReference character, DestructionCause cause){

	}

	/**
	 * Called when a character dies.
	 */
	public void onCharacterDeath(UPObjectReference character, DestructionCause cause){
		
	}

	/**
	 * Called when a character becomes conscious again.
	 */
	public void onCharacterConscious(UPObjectReference character){

	}

}
