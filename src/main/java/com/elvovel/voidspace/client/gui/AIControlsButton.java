/*
 * Shows an image button on top of a layer that opens and closes the GCAIControls panel next to it.
 * Each click toggles the controls and then picks the button's style from the new visibility: the
 * left arrow while the controls are shown, the AI icon otherwise. updatePosition must be called
 * whenever the controls move, because the button is not laid out with them.
 */
package com.elvovel.voidspace.client.gui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.elvovel.html5engine.client.framework.H5ELayer;

public class AIControlsButton {
	public static final float DEFAULT_WIDTH = 45f;
	
	private final H5ELayer layer;
	private final GCAIControls controls;
	private final ImageButton button;
	
	
	
	public AIControlsButton(H5ELayer layer, GCAIControls controls) {
		this.layer = layer;
		this.controls = controls;
		button = new ImageButton(layer.getEngine().getSkin(), "btn-arrow-left");
		button.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
                toggle();
                event.handle();
			}
			
		});
		// The button is built with the arrow style and then switched to the AI style, so it starts
		// out looking as if the controls are closed.
		button.setStyle(layer.getEngine().getSkin().get("btn-ai", ImageButton.ImageButtonStyle.class));
		layer.addActorToTop(button);
	}
	
	public void toggle() {
		controls.toggle();
		// The style is chosen after controls.toggle(), so it reflects the state the controls just
		// entered.
		button.setStyle(layer.getEngine().getSkin().get(controls.isVisibleInToolbar() ? "btn-arrow-left" : "btn-ai", ImageButton.ImageButtonStyle.class));
	}
	
	public void updatePosition() {
		// The button sits 16 units left of the controls' left edge and 22 units below their top
		// edge.
		button.setPosition(controls.getX() - 16, controls.getY() + controls.getHeight() - 22);
	}
	
    public void disableBar(boolean disable) {
        controls.disableBar(disable);
        // The button is hidden while the bar is disabled, so it cannot reopen the controls.
        button.setVisible(!disable);
    }
}
