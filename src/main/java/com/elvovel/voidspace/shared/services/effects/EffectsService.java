/*
 * Base service built on a simulator; subclasses decide how each effect passed to fireEffect is
 * handled.
 */
package com.elvovel.voidspace.shared.services.effects;

import com.elvovel.networking.framework.services.Service;
import com.elvovel.networking.framework.types.Simulator;

public abstract class EffectsService extends Service {

	protected EffectsService(final Simulator simulator) {
		super(simulator);
	}
	
	public abstract <T extends Effect> void fireEffect(T effect);
}
