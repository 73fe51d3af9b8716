/*
 * Stops each registered particle emitter once the time accumulated from act deltas reaches that
 * emitter's threshold, then removes itself when none remain. Emitters and thresholds sit in two
 * index-aligned lists, and register always appends to both together.
 */
package com.elvovel.voidspace.client.behaviours;

import com.elvovel.html5engine.client.framework.H5EBehaviour;
import com.elvovel.html5engine.client.framework.H5EGraphicElement;
import com.elvovel.networking.client.framework.particles.H5EParticleEmitterParticleEmitterBehaviour;

import java.util.ArrayList;
import java.util.List;

public class H5EStopDelayEmitterBehaviour extends H5EBehaviour {

	List<H5EParticleEmitterParticleEmitterBehaviour> emitters = new ArrayList<>();
	List<Float> timesToStop = new ArrayList<>();
	float currentTime = 0;

	public <T extends H5EGraphicElement> H5EStopDelayEmitterBehaviour(T graphicElement) {
		super(graphicElement);
	}

	public void register(H5EParticleEmitterParticleEmitterBehaviour emitter, float timeToStop) {
		timesToStop.add(timeToStop);
		emitters.add(emitter);
	}

	@Override
	public void act(float delta) {
		currentTime += delta;
		int size = timesToStop.size() - 1;
		// Walks backwards so that removing index i does not shift the entries still to be checked.
		for (int i = size; i >= 0; i--) {
			if (currentTime >= timesToStop.get(i)) {
				emitters.get(i).stop();
				emitters.remove(i);
				timesToStop.remove(i);
			}

		}
		// This is also true on the first act if nothing was registered.
		if (timesToStop.isEmpty())
			getElement().removeBehaviour(this);
	}

	@Override
	public String getName() {
		return "delayedStopEmitter";
	}

}
