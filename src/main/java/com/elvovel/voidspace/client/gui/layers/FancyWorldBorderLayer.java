package com.elvovel.voidspace.client.gui.layers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.elvovel.html5engine.client.framework.BlendingMode;
import com.elvovel.html5engine.client.framework.H5EEngine;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5ESpriteType;
import com.elvovel.voidspace.shared.VoidspaceSimulator;

/**
 * Tiles a border texture around the game field in world coordinates, with corner pieces outside
 * the four corners.
 */
public class FancyWorldBorderLayer extends H5ELayer {

	private VoidspaceSimulator simulator;

	private final TextureRegion borderTexture;
	private final TextureRegion dynamicTexture;
	private final TextureRegion cornerTexture;

	private final int borderLength;
	private final int borderThickness;

	public FancyWorldBorderLayer(final H5EEngine engine) {
		super(engine, "World Border", engine.getGameViewport());
		borderTexture = ((H5ESpriteType) engine.getResourceManager().getSpriteType("images/GUI/game-border1.png")).getTextureRegion();
		dynamicTexture = new TextureRegion(borderTexture);
		cornerTexture = ((H5ESpriteType) engine.getResourceManager().getSpriteType("images/GUI/game-border1-corner.png")).getTextureRegion();

		borderLength = borderTexture.getRegionWidth();
		borderThickness = borderTexture.getRegionHeight();
	}

	public void setSimulator(final VoidspaceSimulator simulator) {
		this.simulator = simulator;
	}

	/**
	 * This layer has no per-frame actor updates.
	 */
	@Override
	public void act() {
	}

	@Override
	public void act(final float delta) {
	}

	@Override
	public void draw() {

		if(!isVisible()) return;
		
		if (simulator == null)
			return;

		// The field size can be unknown, and nothing is drawn until both dimensions exist.
		if (simulator.getEffectiveGamefieldWidth() == null || simulator.getEffectiveGamefieldHeight() == null)
			return;

		// The rectangle is centred on the origin and is 64 units smaller than the effective field
		// in each dimension.
		renderWorldBorder(0, 0, simulator.getEffectiveGamefieldWidth().intValue() - 64, simulator.getEffectiveGamefieldHeight().intValue() - 64);
	}

	protected void renderWorldBorder(int centerX, int centerY, int width, int height) {
		// We're going to draw on the a rectangle of size 'width' by 'height',
		// larger than a specific rectangle which is to be left blank

		Batch batch = getBatch();
		batch.setColor(Color.WHITE);
		BlendingMode.DEFAULT.applyToBatch(batch);

		// Half extents and edges of the boundary
		int halfWidth = (int) (width / 2f);
		int halfHeight = (int) (height / 2f);
		int up = centerY + halfHeight;
		int down = centerY - halfHeight;
		int left = centerX - halfWidth;
		int right = centerX + halfWidth;

		// We start with the horizontal border lines
		renderHorizontalBorders(batch, centerX, halfWidth, up, down);

		// Then the corner pieces
		renderCornerPieces(batch, up, down, left, right);

		// We follow with the vertical border lines
		renderVerticalBorders(centerY, batch, halfHeight, left, right);

	}

	private void renderVerticalBorders(int centerY, Batch batch, int halfHeight, int left, int right) {
		resetDynamicTexture();
		int offset = 0;
		// Tiling order is one centred piece, then pairs outward, then a trimmed remainder at each
		// end. With borderLength 100 and half extent 468, the centre piece covers -50..50. Pairs
		// run out to 450, and 18-unit end pieces fill the rest.
		if (borderLength < halfHeight * 2) {
			// This indicates that the border piece is less wide than the
			// rectangle we need
			// to draw vertically. So we will render one border piece and get
			// that
			// out of the way
			setDynamicFlip(false, false);
			// Pieces are rotated 90 degrees about their lower-left corner. The right side is
			// shifted by borderThickness and mirrored on both axes.
			batch.draw(dynamicTexture, left, centerY - borderLength / 2f, 0, 0, borderLength, borderThickness, 1.0f, 1.0f, 90f);

			setDynamicFlip(true, true);
			batch.draw(dynamicTexture, right + borderThickness, centerY - borderLength / 2f, 0, 0, borderLength, borderThickness, 1.0f, 1.0f, 90f);

			offset += borderLength / 2;
		}

		while (borderLength + offset < halfHeight) {
			setDynamicFlip(false, false);
			batch.draw(dynamicTexture, left, centerY + offset, 0, 0, borderLength, borderThickness, 1.0f, 1.0f, 90f);
			batch.draw(dynamicTexture, left, centerY - offset - borderLength, 0, 0, borderLength, borderThickness, 1.0f, 1.0f, 90f);

			setDynamicFlip(true, true);
			batch.draw(dynamicTexture, right + borderThickness, centerY + offset, 0, 0, borderLength, borderThickness, 1.0f, 1.0f, 90f);
			batch.draw(dynamicTexture, right + borderThickness, centerY - offset - borderLength, 0, 0, borderLength, borderThickness, 1.0f, 1.0f, 90f);

			offset += borderLength;
		}

		// A texture longer than the whole side is trimmed equally from both ends. With
		// borderLength 100 and side 60, 20 is cut from each end.
		if (borderLength > halfHeight * 2) {
			// If the width of the texture region is larger than our rectangle
			// that's to be drawn, we will have to trim off both sides
			int extraTrimLength = (borderLength - halfHeight * 2) / 2;
			dynamicTexture.setRegion(borderTexture.getRegionX() + extraTrimLength, borderTexture.getRegionY(), borderTexture.getRegionWidth() - extraTrimLength * 2, borderTexture.getRegionHeight());
			batch.draw(dynamicTexture, left, centerY - halfHeight, 0, 0, dynamicTexture.getRegionWidth(), borderThickness, 1.0f, 1.0f, 90f);

			setDynamicFlip(true, true);
			batch.draw(dynamicTexture, right + borderThickness, centerY - halfHeight, 0, 0, dynamicTexture.getRegionWidth(), borderThickness, 1.0f, 1.0f, 90f);

		} else {
			if (halfHeight - offset > 0) {
				// We can be less wide than the border piece in case we're left
				// with space that's smaller than the texture width
				// In that case, we have to fill out that remaining space
				// with pieces cut from the border texture
				int length = halfHeight - offset;
				// The start of the texture continues after the last tile outward from the centre.
				// On the opposite side, the end of the texture precedes the last tile, so the
				// pattern stays continuous.
				extractBorderPiece(true, length);
				batch.draw(dynamicTexture, left, centerY + offset, 0, 0, length, borderThickness, 1.0f, 1.0f, 90f);

				extractBorderPiece(false, length);
				batch.draw(dynamicTexture, left, centerY - offset - length, 0, 0, length, borderThickness, 1.0f, 1.0f, 90f);

				extractBorderPiece(false, length);
				setDynamicFlip(true, true);
				batch.draw(dynamicTexture, right + borderThickness, centerY + offset, 0, 0, length, borderThickness, 1.0f, 1.0f, 90f);

				extractBorderPiece(true, length);
				setDynamicFlip(true, true);
				batch.draw(dynamicTexture, right + borderThickness, centerY - offset - length, 0, 0, length, borderThickness, 1.0f, 1.0f, 90f);
			}
		}

	}

	private void renderCornerPieces(Batch batch, int up, int down, int left, int right) {
		// Corners sit outside the left and right edges. The bottom ones sit borderThickness below
		// the down line, matching the bottom border row.
		batch.draw(cornerTexture, left - cornerTexture.getRegionWidth(), up);
		batch.draw(cornerTexture, right, up);

		batch.draw(cornerTexture, left - cornerTexture.getRegionWidth(), down - borderThickness);
		batch.draw(cornerTexture, right, down - borderThickness);
	}

	private void renderHorizontalBorders(Batch batch, int centerX, int halfWidth, int up, int down) {
		resetDynamicTexture();
		
		int offset = 0;
		if (borderLength < halfWidth * 2) {
			// This indicates that the border piece is less wide than the
			// rectangle we need
			// to draw horizontally. So we will render one border piece and get
			// that
			// out of the way
			batch.draw(borderTexture, centerX - borderLength / 2f, up);

			setDynamicFlip(true, true);
			// The bottom row is the top texture mirrored on both axes and placed borderThickness
			// below the down line.
			batch.draw(dynamicTexture, centerX - borderLength / 2f, down - borderThickness);

			offset = borderLength / 2;
		}

		while (borderLength + offset < halfWidth) {
			batch.draw(borderTexture, centerX + offset, up);
			batch.draw(borderTexture, centerX - offset - borderLength, up);

			setDynamicFlip(true, true);
			batch.draw(dynamicTexture, centerX + offset, down - borderThickness);
			batch.draw(dynamicTexture, centerX - offset - borderLength, down - borderThickness);

			offset += borderLength;
		}

		if (borderLength > halfWidth * 2) {
			// If the width of the texture region is larger than our rectangle
			// that's to be drawn, we will have to trim off both sides
			int extraTrimLength = (borderLength - halfWidth * 2) / 2;
			dynamicTexture.setRegion(borderTexture.getRegionX() + extraTrimLength, borderTexture.getRegionY(), borderTexture.getRegionWidth() - extraTrimLength * 2, borderTexture.getRegionHeight());
			batch.draw(dynamicTexture, centerX - halfWidth, up);

			setDynamicFlip(true, true);
			batch.draw(dynamicTexture, centerX - halfWidth, down - borderThickness);

		} else {
			if (halfWidth - offset > 0) {
				// We can be less wide than the border piece in case we're left
				// with space that's smaller than the texture width
				// In that case, we have to fill out that remaining space
				// with pieces cut from the border texture

				int length = halfWidth - offset;
				extractBorderPiece(true, length);
				setDynamicFlip(false, false);
				batch.draw(dynamicTexture, centerX + offset, up);

				extractBorderPiece(false, length);
				setDynamicFlip(false, false);
				batch.draw(dynamicTexture, centerX - offset - length, up);

				extractBorderPiece(false, length);
				setDynamicFlip(true, true);
				batch.draw(dynamicTexture, centerX + offset, down - borderThickness);

				extractBorderPiece(true, length);
				setDynamicFlip(true, true);
				batch.draw(dynamicTexture, centerX - offset - length, down - borderThickness);
			}
		}
	}

	/**
	 * flip() toggles the current state, so comparing with it turns the call into setting an
	 * absolute orientation.
	 */
	protected void setDynamicFlip(boolean x, boolean y) {
		// We use a dynamic texture when we need to extract parts of the
		// original
		// borderTexture but sometimes assembling them requires flipping those
		// chunks
		dynamicTexture.flip(x != dynamicTexture.isFlipX(), y != dynamicTexture.isFlipY());
	}

	protected void resetDynamicTexture() {
		// We use a dynamic texture when we need to extract parts of the
		// original
		// borderTexture
		dynamicTexture.setRegion(borderTexture);
	}

	protected void extractBorderPiece(boolean beginning, int length) {
		// We use a dynamic texture when we need to extract parts of the
		// original
		// borderTexture
		if (beginning) {
			dynamicTexture.setRegion(borderTexture.getRegionX(), borderTexture.getRegionY(), length, borderTexture.getRegionHeight());
		} else {
			// Takes the last length pixels of the texture, for example pixels 82..99 when length
			// is 18 and borderLength is 100.
			dynamicTexture.setRegion(borderTexture.getRegionX() + borderLength - length, borderTexture.getRegionY(), length, borderTexture.getRegionHeight());
		}
	}

}
