package com.elvovel.voidspace.client.gui;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;

import java.util.List;

/**
 * Resizable table for menus etc... that can be displayed both as a landscape/portrait.
 */
public abstract class ResizableTable extends Table {

	protected H5ELayer layer; // never null
	private final int skinnyValue;

	// Child component members
	protected List<H5EButton> buttons;
	protected boolean isPortrait = false;
	protected boolean isSkinny = false;

	/**
	 * Registers for engine resizes and runs onResize once immediately. resize() is therefore
	 * called from this constructor, before subclass field initializers have run.
	 */
	public ResizableTable(final H5ELayer layer, final Skin skin, final int skinnyValue) {
		super(skin);
		this.layer = layer;
		this.skinnyValue = skinnyValue;
		layer.getEngine().onResize.registerHandler(this::onResize);
		onResize();
	}

	public ResizableTable(final H5ELayer layer) {
		this(layer, layer.getEngine().getSkin());
	}

	public ResizableTable(final H5ELayer layer, final Skin skin) {
		this(layer, skin, 600);
	}

	private void onResize() {
		float h = layer.getEngine().getHeight();
		float w = layer.getWidth();

		// Square counts as portrait. Height comes from the engine but width from the layer.
		isPortrait = !(h < w);
		// Skinny means an engine width below skinnyValue, which the shorter constructors set to
		// 600.
		isSkinny = (layer.getEngine().getWidth() < skinnyValue);
		resize();
		// Packs after resize() so the table takes the preferred size of its new layout.
		this.pack();

	}

	@Override
	protected void sizeChanged() {
		super.sizeChanged();
	}

	/**
	 * Abstract method that is meant to handle all resizing logic of the table
	 */
	public abstract void resize();

	public boolean getIsPortrait() {
		return isPortrait;
	}

	public boolean getIsSkinny() {
		return isSkinny;
	}

}
