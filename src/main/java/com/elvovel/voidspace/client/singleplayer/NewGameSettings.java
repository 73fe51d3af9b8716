/*
 * Carries the two loaded configs, the final enemy count after any developer override and the
 * attack-wave flag from NewGameScreen's onAccept to its handlers.
 */
package com.elvovel.voidspace.client.singleplayer;

import com.elvovel.voidspace.shared.GameConfig;
import com.elvovel.voidspace.shared.InstanceConfig;

public class NewGameSettings {

	public final GameConfig gameConfig;

	public final InstanceConfig instanceConfig;

	public final int enemies;

	public final boolean towerDefence;

	public NewGameSettings(GameConfig gameConfig, InstanceConfig instanceConfig, int enemies, boolean towerDefence) {
		this.gameConfig = gameConfig;
		this.instanceConfig = instanceConfig;
		this.enemies = enemies;
		this.towerDefence = towerDefence;
	}
}
