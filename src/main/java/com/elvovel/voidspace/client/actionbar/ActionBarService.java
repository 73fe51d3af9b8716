/*
 * Contract for filling the action bar with its bindings and reacting when the bar changes.
 */
package com.elvovel.voidspace.client.actionbar;

public interface ActionBarService {

	void load();

	void onBarChanged();
	
}
