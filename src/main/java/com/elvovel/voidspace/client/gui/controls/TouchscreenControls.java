/*
 * Abstract base for on-screen touch controls that holds the game client, the layer the controls
 * live in and an enabled flag that starts true, while subclasses handle touch start, move and stop
 * with screen position and pointer id.
 */
package com.elvovel.voidspace.client.gui.controls;

import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.voidspace.client.GameClient;

public abstract class TouchscreenControls {

	protected boolean enabled;
	protected GameClient client;
	protected H5ELayer layer;
	
	public TouchscreenControls(GameClient client, H5ELayer layer) {
		this.enabled = true;
		
		this.client = client;
		this.layer = layer;
	}
	
	public GameClient getClient() {
		return client;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public boolean getEnabled() {
		return this.enabled;
	}
	
	public abstract void onTouchMove(int screenX, int screenY, int pointer);
	public abstract void onTouchStart(int screenX, int screenY, int pointer);
	public abstract void onTouchStop(int screenX, int screenY, int pointer);
	
}
