/*
 * Builds live UPObject instances by asking the simulator to create each object with the aspect
 * classes its construct lists, then wraps each one in a ConstructedUPObject so that Constructor
 * can fill in its field defaults and links.
 */
package com.elvovel.networking.framework.constructors;

import com.elvovel.networking.framework.constructs.ObjectConstruct;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPObject;

import java.util.HashSet;
import java.util.Set;

public class UPObjectConstructor  extends Constructor<UPObject>{
	private final Simulator simulator;
	
	public UPObjectConstructor(Simulator simulator) {
		this.simulator = simulator;
	}
	
	@Override
	protected long getUniverseTick(int tick) {
		return simulator.getUniverseTick(tick);
	}

	/**
	 * Aspect classes are gathered into a set, so a class listed twice is requested from the
	 * simulator only once.
	 */
	@Override
	protected ConstructedObject<UPObject> createObject(String uid, ObjectConstruct construct, String creatorUid,
			int tick) {
		Set<Class<? extends UPAspect>> aspectClasses = new HashSet<>();
		for(var aspectConstruct : construct.getAspects()) {
			aspectClasses.add(aspectConstruct.getAspectClass());
		}
		UPObject object = simulator.createNewObject(uid, creatorUid, aspectClasses, tick);
		return new ConstructedUPObject(object);
	}

}
