/*
 * A list row that shows a currency's icon, name and quantity in three cells of one row. Pressing
 * the row calls GCCurrencyListHandler.onSingleDown, which selects it through setSelection. The
 * name, image and quantity are fixed at construction and exposed through getters.
 */
package com.elvovel.voidspace.client.gui.layers;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.utils.Align;
import com.elvovel.gamecomponents.client.elements.GCLabel;
import com.elvovel.gamecomponents.client.elements.GCListItem;
import com.elvovel.gamecomponents.client.elements.GCListItemActionHandler;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5ESprite;

public class GCCurrencyItem extends GCListItem {
	
	private final String name;
	private final String image;
	/**
	 * Must not be null, because the constructor calls quantity.toString() for the quantity label.
	 */
	private final Integer quantity;
	
	private final GCCurrencyListHandler handler;
	
	private final Actor sprite;
	private final GCLabel nameLabel, qtyText;

	/**
	 * Holds this row so the anonymous listener can pass the row itself to the handler.
	 */
	private final GCCurrencyItem me;

	
	public GCCurrencyItem(final H5ELayer layer, final GCCurrencyListHandler actionHandlerIn, final String myName, final String myImage, final Integer myQuantity) {
		super(layer, actionHandlerIn);
		name = myName;
		image = myImage;
		quantity = myQuantity;
		
		handler = actionHandlerIn;
				
		sprite = this.add(new H5ESprite(layer, image)).left().padLeft(5).height(50).getActor();

		nameLabel = this.add(new GCLabel(layer)).left().growX().padLeft(5).height(50).getActor();
		nameLabel.setText(name);
		nameLabel.setAlignment(Align.left);
		
		// The quantity cell grows and aligns its text right, so quantities line up at the row's
		// right edge.
		qtyText = this.add(new GCLabel(layer)).left().center().growX().padLeft(10).padRight(5).getActor();
		qtyText.setText(quantity.toString());
		qtyText.setAlignment(Align.right);
		
		me = this;
		this.addListener(new InputListener() {
			@Override
			public boolean touchDown(final InputEvent event, final float x, final float y, final int pointer, final int button) {
				handler.onSingleDown(me);
				// Returning true claims the touch, so this listener keeps receiving the rest of
				// that pointer's events.
				return true;
			}
		});
		
	}

	@Override
	public String getName() {
		return this.name;
	}
	
	public String getImage() {
		return this.image;
	}
	
	public Integer getQuantity() {
		return this.quantity;
	}
	
	static class GCCurrencyListHandler extends GCListItemActionHandler<GCCurrencyItem> {

		/**
		 * This will be called when a single item is pressed. When this gets called, the item is not
		 * actually selected yet; this handler selects it by calling setSelection().
		 */
		public void onSingleDown(final GCCurrencyItem item) {
			setSelection(item);
		}

		/**
		 * Left empty, so a selection change causes nothing beyond the selection itself.
		 */
		@Override
		public void onSelectionUpdate(GCCurrencyItem lastSelectedItem) {			
		}

	}
	
}
