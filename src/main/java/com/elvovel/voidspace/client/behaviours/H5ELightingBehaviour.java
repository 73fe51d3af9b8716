/*
 * Attaches a point light to a graphic element through the simulator's LightingService. When a
 * lifetime is given, it fades the light linearly to zero and then removes both the light and the
 * element. Without a lifetime, the light stays at peak strength until the behaviour is destroyed.
 */
package com.elvovel.voidspace.client.behaviours;

import com.elvovel.html5engine.client.framework.H5EBehaviour;
import com.elvovel.html5engine.client.framework.H5EEngine;
import com.elvovel.html5engine.client.framework.H5EGraphicElement;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.voidspace.shared.LightConfiguration;
import com.elvovel.voidspace.shared.lighting.LightWrapper;
import com.elvovel.voidspace.shared.services.LightingService;

public class H5ELightingBehaviour extends H5EBehaviour {

	private static final int LIGHT_FACTOR = 5;
	
	private final ServiceProvider<LightingService> SERVICE_Lighting;

	private final H5EEngine engine;

	private final int createdTick;
	private Integer destroyTick = null;
	private LightWrapper light = null;

	private final float peakStrength;

	public <T extends H5EGraphicElement> H5ELightingBehaviour(Simulator simulator, T element, float x, float y, Integer lifeTicks, Float peakStrength) {
		super(element);
		SERVICE_Lighting = ServiceProvider.forSimulator(simulator, LightingService.class);
		engine = getElement().getEngine();
		createdTick = engine.getTickCount();
		if (lifeTicks != null)
			destroyTick = createdTick + lifeTicks;
		// Peak strength is scaled by LIGHT_FACTOR, so 2 becomes 10; this scaled value is both the
		// light's configured strength and the value the fade starts from.
		this.peakStrength = peakStrength * LIGHT_FACTOR;

        LightConfiguration config = new LightConfiguration("Point-Light", this.peakStrength);
    	light = SERVICE_Lighting.get().createLight(
    			config,
        		x,
        		y
        	);
		toggleLight(true);
	}

	@Override
	public void act(float delta) {
		if (destroyTick == null)
			return;

		int currentTick = engine.getTickCount();

		if (currentTick >= destroyTick) {
			removeLight();
			getElement().remove();
		} else {
			if(light == null) {
				return;
			}
			float currentFadeFrame = currentTick - createdTick;
			float fadeOutLength = destroyTick - createdTick;
			// Linear fade from peakStrength to 0: with a peak of 10 and a 20-tick life, 5 ticks in
			// gives 10 - 0.5 * 5 = 7.5.
			light.setDistance(peakStrength - (peakStrength / fadeOutLength) * currentFadeFrame);
		}
	}

	public void toggleLight(boolean active) {
		if (light == null) {
			// Activating a disposed light is an error, while deactivating one is a no-op.
			if (active)
				throw new IllegalStateException("Unable to activate light on disposed light object");
			
			return;
		}
		
		light.setActive(active);
	}

	@Override
	public String getName() {
		return "lighting";
	}
	
	private void removeLight() {
		if (light == null)
			return;
		
		toggleLight(false);
		
		light.remove();
		SERVICE_Lighting.get().destroyLight(light);	
		// Clearing the reference makes later calls return early, such as onDestroy after the timed
		// removal.
		light = null;
	}
	
	@Override
	public void onDestroy() {
		removeLight();
	}
}
