/*
 * Wraps another libGDX Viewport and forwards the calls it overrides to it, adding its own
 * SpriteBatch and a culling rectangle around the camera. onCameraZoomUpdate measures
 * viewportRadius, and onCameraPositionRotationUpdate builds the rectangle from that radius and
 * passes the camera's combined matrix to the batch. The radius has to be updated first; update
 * with centering and setCamera both call the two methods in that order.
 */
package com.elvovel.html5engine.client.framework;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.viewport.Viewport;

public class UPViewport<T extends Viewport> extends Viewport {

	/**
	 * World-unit margin added to the culling square: none on the sides, 200 below and 200 above.
	 */
	private static final float CULLING_COMPENSATION_HORIZONTAL = 0f;
	private static final float CULLING_COMPENSATION_VERTICAL = 200f;

	/**
	 * Scratch vector shared by every instance and reused by onCameraZoomUpdate.
	 */
	private static final Vector2 tmp = new Vector2();

	private final SpriteBatch spriteBatch = new SpriteBatch();
	private final Rectangle cullingArea = new Rectangle();
	/**
	 * Zero until onCameraZoomUpdate runs, so a culling update before that gives width 0 and height
	 * 400.
	 */
	private float viewportRadius = 0;
	private final T viewport;

	public UPViewport(T viewport) {
		this.viewport = viewport;
	}

	public T getViewport() {
		return viewport;
	}

	@Override
	public void apply() {
		viewport.apply();
	}

	@Override
	public void apply(boolean centerCamera) {
		viewport.apply(centerCamera);
	}

	@Override
	public void update(int screenWidth, int screenHeight, boolean centerCamera) {
		viewport.update(screenWidth, screenHeight, centerCamera);
		// Without centering, the radius and culling area keep their old values.
		if (centerCamera) {
            onCameraZoomUpdate();
            onCameraPositionRotationUpdate();
		}
	}

	@Override
	public Vector2 unproject(Vector2 screenCoords) {
		return viewport.unproject(screenCoords);
	}

	@Override
	public Vector2 project(Vector2 worldCoords) {
		return viewport.project(worldCoords);
	}

	@Override
	public Vector3 unproject(Vector3 screenCoords) {
		return viewport.unproject(screenCoords);
	}

	@Override
	public Vector3 project(Vector3 worldCoords) {
		return viewport.project(worldCoords);
	}

	@Override
	public Ray getPickRay(float screenX, float screenY) {
		return viewport.getPickRay(screenX, screenY);
	}

	@Override
	public void calculateScissors(Matrix4 batchTransform, Rectangle area, Rectangle scissor) {
		viewport.calculateScissors(batchTransform, area, scissor);
	}

	@Override
	public Vector2 toScreenCoordinates(Vector2 worldCoords, Matrix4 transformMatrix) {
		return viewport.toScreenCoordinates(worldCoords, transformMatrix);
	}

	@Override
	public Camera getCamera() {
		return viewport.getCamera();
	}

	@Override
	public void setCamera(Camera camera) {
		// The radius and culling area are recomputed for the new camera.
		viewport.setCamera(camera);

        onCameraZoomUpdate();
        onCameraPositionRotationUpdate();
	}

	@Override
	public float getWorldWidth() {
		return viewport.getWorldWidth();
	}

	@Override
	public void setWorldWidth(float worldWidth) {
		// Changing the world size here does not recompute viewportRadius or the culling area.
		viewport.setWorldWidth(worldWidth);
	}

	@Override
	public float getWorldHeight() {
		return viewport.getWorldHeight();
	}

	@Override
	public void setWorldHeight(float worldHeight) {
		viewport.setWorldHeight(worldHeight);

	}

	@Override
	public void setWorldSize(float worldWidth, float worldHeight) {
		viewport.setWorldSize(worldWidth, worldHeight);

	}

	@Override
	public int getScreenX() {
		return viewport.getScreenX();
	}

	@Override
	public void setScreenX(int screenX) {
		viewport.setScreenX(screenX);
	}

	@Override
	public int getScreenY() {
		return viewport.getScreenY();
	}

	@Override
	public void setScreenY(int screenY) {
		viewport.setScreenY(screenY);
	}

	@Override
	public int getScreenWidth() {
		return viewport.getScreenWidth();
	}

	@Override
	public void setScreenWidth(int screenWidth) {
		viewport.setScreenWidth(screenWidth);
	}

	@Override
	public int getScreenHeight() {
		return viewport.getScreenHeight();
	}

	@Override
	public void setScreenHeight(int screenHeight) {
		viewport.setScreenHeight(screenHeight);
	}

	@Override
	public void setScreenPosition(int screenX, int screenY) {
		viewport.setScreenPosition(screenX, screenY);
	}

	@Override
	public void setScreenSize(int screenWidth, int screenHeight) {
		viewport.setScreenSize(screenWidth, screenHeight);
	}

	@Override
	public void setScreenBounds(int screenX, int screenY, int screenWidth, int screenHeight) {
		viewport.setScreenBounds(screenX, screenY, screenWidth, screenHeight);
	}

	@Override
	public int getLeftGutterWidth() {
		return viewport.getLeftGutterWidth();
	}

	@Override
	public int getRightGutterX() {
		return viewport.getRightGutterX();
	}

	@Override
	public int getRightGutterWidth() {
		return viewport.getRightGutterWidth();
	}

	@Override
	public int getBottomGutterHeight() {
		return viewport.getBottomGutterHeight();
	}

	@Override
	public int getTopGutterY() {
		return viewport.getTopGutterY();
	}

	@Override
	public int getTopGutterHeight() {
		return viewport.getTopGutterHeight();
	}

	public SpriteBatch getSpriteBatch() {
		return spriteBatch;
	}

	public Rectangle getCullingArea() {
		return cullingArea;
	}

    /**
     * Unprojecting screen (0,0), a corner of the screen, gives a world corner; its distance from
     * the camera is half the view diagonal, so the circle covers the view at any rotation.
     * Example: an 800x600 world view gives 500.
     */
    public void onCameraZoomUpdate() {
		// Calculate the radius of the viewport
		tmp.set(0f, 0f);
		unproject(tmp);
		viewportRadius = tmp.dst(getCamera().position.x, getCamera().position.y);
    }

	/**
	 * Example: radius 500 and camera at (0,0) give x -500, y -700, width 1000, height 1400.
	 */
	public void onCameraPositionRotationUpdate() {
		// Get the camera position
		Vector3 cameraPosition = getCamera().position;
		// Set the culling area
		getCullingArea().set(
                cameraPosition.x - viewportRadius - CULLING_COMPENSATION_HORIZONTAL,
                cameraPosition.y - viewportRadius - CULLING_COMPENSATION_VERTICAL,
                viewportRadius * 2 + CULLING_COMPENSATION_HORIZONTAL,
                viewportRadius * 2 + CULLING_COMPENSATION_VERTICAL * 2);
		// Update the sprite batch with the new camera position
		Camera camera = viewport.getCamera();
		// Recomputes combined from the current position and rotation; without it the batch would
		// get the previous matrix.
		camera.update();
		spriteBatch.setProjectionMatrix(camera.combined);
	}

}
