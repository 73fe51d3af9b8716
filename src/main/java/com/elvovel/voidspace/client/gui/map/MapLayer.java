/*
 * Holds just the buffered MapActor and a non-touchable compass rose sprite, and rejects any other
 * actor through addActorToTop. Zoom, opacity, scale and camera calls are forwarded to the
 * MapActor, and the camera rotation is also applied to the rose so it turns with the map. resize()
 * stretches the MapActor over the given size at the origin and recenters the rose. The click mode
 * is only stored here, for other code to read.
 */
package com.elvovel.voidspace.client.gui.map;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.html5engine.client.framework.H5EEngine;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5ESprite;
import com.elvovel.html5engine.client.framework.UPViewport;
import com.elvovel.html5engine.shared.abstractFramework.SpriteTypeReference;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.client.gui.UILayer;
import com.elvovel.voidspace.client.gui.controls.MapTouchScreenControls;
import com.elvovel.voidspace.client.gui.controls.TouchscreenControls;

/**
 * This layer shows the buffered map and its compass rose
 */
public class MapLayer extends H5ELayer
{
    private static final SpriteTypeReference COMPASS_ROSE_SPRITE_TYPE = new SpriteTypeReference("images/GUI/ui2/compass1.png");

    private MapTouchScreenControls controlManager;
    private MapClickMode mapClickMode = MapClickMode.DEFAULT;

    private final MapActor mapActor;
    private final H5ESprite compassRose;

    public MapLayer(H5EEngine engine, UPViewport<?> viewport, final MapObjectContainer mapObjectContainer, final Callable1Args<Vector2> onDoubleClick) {
        super(engine, "Map Composite", viewport);

        mapActor = new MapActor(mapObjectContainer, onDoubleClick);
        super.addActor(mapActor);

        compassRose = new H5ESprite(this, COMPASS_ROSE_SPRITE_TYPE);
        compassRose.setTouchable(Touchable.disabled);
        super.addActor(compassRose);

        // This runs last because resize uses both actors created above.
        resize(viewport.getScreenWidth(), viewport.getScreenHeight());
    }

    @Override
    public void addActorToTop(Actor el) {
        // Both addActorToTop overloads throw, so the layer's content stays fixed at the map actor
        // and the rose.
        throw new RuntimeException("This layer doesn't support adding actors");
    }

    @Override
    public void addActorToTop(Actor el, Integer levelIndex) {
        throw new RuntimeException("This layer doesn't support adding actors");
    }

    public MapClickMode getMapClickMode() {
        return mapClickMode;
    }

    public void setMapClickMode(MapClickMode mapClickMode) {
        this.mapClickMode = mapClickMode;
    }

    public void setZoom(float zoom) {
        // Divides by the engine's UI scale; for example, a zoom of 2 at UI scale 2 gives a camera
        // zoom of 1.
        mapActor.setZoom(zoom / engine.getUiScale());
    }

    public void setOpacity(float opacity) {
        mapActor.setOpacity(opacity);
    }

    public void resize(int width, int height) {
        mapActor.setSize(width, height);
        mapActor.setPosition(0, 0);

        // Centering the origin makes the rotation in setCameraPosition spin the rose around its
        // middle.
        compassRose.setOrigin(Align.center);
        compassRose.setX(width / 2f, Align.center);
        compassRose.setY(height / 2f, Align.center);
    }

    public void setCameraPosition(float x, float y, float rotation) {
        mapActor.setCameraPosition(x, y, rotation);
        compassRose.setRotation(rotation);
    }

    @Override
    public void dispose() {
        super.dispose();

        mapActor.dispose(); // We must pass this notice to the compositing actor to dispose of the render buffer
    }

    public void setScale(float scale) {
        mapActor.setScale(scale);
    }

    public void initTouchControl(GameClient gameClient, UILayer uiLayer) {
        // controlManager stays null until this runs, so getControlManager returns null before
        // then.
        controlManager = new MapTouchScreenControls(gameClient, uiLayer, this);
    }

    public TouchscreenControls getControlManager() {
        return controlManager;
    }
}
