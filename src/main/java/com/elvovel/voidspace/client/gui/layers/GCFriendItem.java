/*
 * A two-row list entry for a player. The top row shows the name, coloured by online state and
 * relationship, and the bottom row shows the relationship status in small gray text. The handler's
 * selection callback does nothing here.
 */
package com.elvovel.voidspace.client.gui.layers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Align;
import com.elvovel.gamecomponents.client.elements.GCLabel;
import com.elvovel.gamecomponents.client.elements.GCListItem;
import com.elvovel.gamecomponents.client.elements.GCListItemActionHandler;
import com.elvovel.html5engine.client.framework.H5ELayer;

public class GCFriendItem extends GCListItem {
	
	private final String name;
	private Status status;
	
	private final GCLabel nameLabel, statusLabel;
	
	public GCFriendItem(final H5ELayer layer, final GCFriendListHandler handler, final String name, final String status, final Boolean online) {
		super(layer, handler);
		this.name = name;

		// The status string is matched against the enum names ignoring case. It must be one of
		// them, because the status label below reads this.status.name().
		if (status.equalsIgnoreCase(Status.FRIEND.name())) {
			this.status = Status.FRIEND;
		} else if (status.equalsIgnoreCase(Status.PENDING.name())) {
			this.status = Status.PENDING;
		} else if (status.equalsIgnoreCase(Status.BLOCKED.name())) {
			this.status = Status.BLOCKED;
		}

		nameLabel = this.add(new GCLabel(layer)).left().growX().padLeft(5).height(50).padTop(-5).getActor();
		nameLabel.setText(this.name);
		
		// An online friend shows green and an offline friend light gray. A null online value or a
		// PENDING status keeps the label's default colour.
		if (online != null && online && this.status == Status.FRIEND) {
			nameLabel.setColor(Color.GREEN);
		} else if (online != null && !online && this.status == Status.FRIEND) {
			nameLabel.setColor(Color.LIGHT_GRAY);
		}
		
		// BLOCKED turns the name red, independent of the online flag.
		if (this.status == Status.BLOCKED) {
			nameLabel.setColor(Color.RED);
		}
		
		nameLabel.setAlignment(Align.left);
		
		this.row();
		
		// The negative top padding pulls the status line up under the name.
		statusLabel = this.add(new GCLabel(this.status.name(),layer,"label-electrolize-small")).left().growX().padLeft(5).padRight(5).padBottom(10).padTop(-15).getActor();
		statusLabel.setText(this.status.name());
		statusLabel.setColor(Color.GRAY);
		statusLabel.setAlignment(Align.left);
		
	}

	public String getPlayerName() {
		return this.name;
	}
	
	public static class GCFriendListHandler extends GCListItemActionHandler<GCFriendItem> {
		
		/**
		 * This will be called when item is selected.
		 */
		@Override
		protected void onSelectionUpdate(GCFriendItem newItemSelection) {
		}

	}

	public static enum Status {
		FRIEND,
		PENDING,
		BLOCKED
	}
	
}
