/*
 * Gives the rest of the client one set of hooks for gauge data (ship and character health, shield,
 * energy, air, fuel, heat hub), for registering and updating gauges, and for sizing or toggling
 * the gauge sidebar; each method shown returns at once without changing any state.
 */
package com.elvovel.voidspace.shared.services;

import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.client.GaugeData;

public class GaugeService extends VoidspaceService {

	/**
	 * Passes the simulator unchanged to VoidspaceService.
	 */
	protected GaugeService(Simulator simulator) {
		super(simulator);
	}

	public void onLocalControlObjectChanged(UPObjectReference localControlObject) {
	}

	public void onShipHealthUpdate(UPObject upObject) {
	}

	public void onCharacterHealthUpdate(UPObject upObject) {
	}

	public void onShieldUpdate(UPObject upObject) {
	}

	public void onEnergyUpdate(UPObject upObject) {
	}

	public void onAirUpdate(UPObject upObject) {
	}

	public void onFuelUpdate(UPObject upObject) {
	}

	public void onHeatHubUpdate(UPObject upObject) {
	}

	public void openGaugeDialog() {
	}

	public void positionGaugeSidebar(int width, int height) {
	}

	public void setMaxHeightFromTop(int maxHeight) {
	}

	public void toggleGaugeSidebar() {
	}

	public void registerGauge(GaugeData gaugeData) {
	}

	public void unregisterGauge(GaugeData gaugeData) {
	}

	public void updateGauge(GaugeData gaugeData) {
	}

}
