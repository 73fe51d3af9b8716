package com.elvovel.voidspace.client.gui.map;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.elvovel.common.shared.math.UPMath;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.html5engine.client.framework.H5EContainer;
import com.elvovel.html5engine.client.framework.H5EEngine;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5ESprite;
import com.elvovel.html5engine.shared.abstractFramework.GraphicElement;
import com.elvovel.html5engine.shared.abstractFramework.SpriteTypeReference;
import com.elvovel.voidspace.client.VoidspaceGraphicsEngine;
import com.elvovel.voidspace.client.controls.BaseZoomHandler;

/**
 * The on-screen minimap that can be moved and resized.
 */
public class MiniMapActor extends H5EContainer implements GraphicElement {

    /**
     * The map content sits inside the unscaled frame texture by these pixel margins.
     */
    private static final String  MAP_FRAME_TEXTURE_NAME    = "images/GUI/ui2/minimap-frame1.png";
    private static final float   ZOOM_MIN                  = 1.0f;
    private static final float   ZOOM_DEFAULT              = 50.0f;
    private static final float   ZOOM_MAX                  = 300.0f;

    private static final int     MAP_CONTENT_OFFSET_LEFT   = 18;
    private static final int     MAP_CONTENT_OFFSET_RIGHT  = 18;
    private static final int     MAP_CONTENT_OFFSET_TOP    = 19;
    private static final int     MAP_CONTENT_OFFSET_BOTTOM = 26;

    protected static final  float COMPASS_FACTOR               = 0.6f;
    private static final  SpriteTypeReference COMPASS_ROSE_SPRITE_TYPE = new SpriteTypeReference("images/GUI/ui2/compass1.png");

    private int   mapScreenTopOffset = 40;
    private float actorScale         = 1.0f;
    private boolean autoScaling = true;
    private float autoScaleFactor = 1.0f;

    private final H5ESprite     mapFrameSprite;     //The frame that goes around the map.
    private final MapActor      mapActor;           //The minimap itself.
    private final BaseZoomHandler zoomHandler;      //Handles zooming in and out on minimap.
    private Table          buttonTable;             //The button row on the map frame.
    private final Image compassRose;
    private static final int BUTTON_TABLE_OFFSET_X        = 51;
    private static final int BUTTON_TABLE_OFFSET_Y        = 7;
    private static final int BUTTON_TABLE_WIDTH           = 139;
    private static final int BUTTON_TABLE_HEIGHT          = 36;

    private final float btnPrefWidth;
    private final float btnPrefHeight;

    public MiniMapActor(H5ELayer layer) {
        super(layer);

        //Create map frame sprite and size ourselves to match it.
        mapFrameSprite = new H5ESprite(layer, MAP_FRAME_TEXTURE_NAME);
        mapFrameSprite.setTouchable(Touchable.disabled);
        setSize(mapFrameSprite.getWidth(), mapFrameSprite.getHeight());
        layer.getEngine().onResize.registerHandler(this::onResize);

        //Create minimap. It should mostly span it's spot in the frame sprite.
        MapObjectContainer mapObjectContainer = ((VoidspaceGraphicsEngine) layer.getEngine()).getMapObjectContainer();
        this.mapActor = new MapActor(mapObjectContainer, null);
        // The map is the frame size minus 36 px in width and 45 px in height.
        mapActor.setSize(getWidth() - MAP_CONTENT_OFFSET_LEFT - MAP_CONTENT_OFFSET_RIGHT, getHeight() - MAP_CONTENT_OFFSET_BOTTOM - MAP_CONTENT_OFFSET_TOP);
        mapActor.setY(MAP_CONTENT_OFFSET_BOTTOM);
        mapActor.setX(MAP_CONTENT_OFFSET_LEFT);
        mapActor.setZoom(ZOOM_DEFAULT);
        mapActor.setZoomCompensationMultiplier(0.53f);
        mapActor.setUpdatePeriod(0.1f);

        //Setup minimap zoom helper.
        zoomHandler = new BaseZoomHandler() {
            @Override
            protected void applyZoom(float zoom) {
                // Zoom is a multiplier on the current zoom, clamped to 1..300; e.g. 50 at 1.1
                // becomes 55.
                float effectiveZoom = mapActor.getZoom() * zoom;
                effectiveZoom = UPMath.cap(ZOOM_MIN, effectiveZoom, ZOOM_MAX);
                mapActor.setZoom(effectiveZoom);
            }

            @Override
            protected float getZoom() {
                return mapActor.getZoom();
            }
        };

        //Create button table.
        buttonTable = new Table();
        // Negative padding lets neighbouring buttons overlap slightly.
        buttonTable.defaults().pad(-2.0f);
        buttonTable.setSize(BUTTON_TABLE_WIDTH, BUTTON_TABLE_HEIGHT);
        buttonTable.setX(mapFrameSprite.getX() + BUTTON_TABLE_OFFSET_X);
        buttonTable.setY(mapFrameSprite.getY() + BUTTON_TABLE_OFFSET_Y);

        //Create compass rose
        compassRose = new Image(COMPASS_ROSE_SPRITE_TYPE.getSpriteType(layer).getGraphicData());
        setupCompassRose();

        //Create buttons and add to table
        buttonTable.add(ButtonBuilder.inLayer(layer).withStyle("button-minimap-zoom-in").withButtonListener(s -> applyZoom(1.0f)).withTooltip("Zoom Minimap In").build());
        buttonTable.add(ButtonBuilder.inLayer(layer).withStyle("button-minimap-settings").withTooltip("Minimap Settings").build());
        buttonTable.add(ButtonBuilder.inLayer(layer).withStyle("button-minimap-map").withTooltip("Open Map").build());
        buttonTable.add(ButtonBuilder.inLayer(layer).withStyle("button-minimap-zoom-out").withButtonListener(s -> applyZoom(-1.0f)).withTooltip("Zoom Minimap Out").build());

        //Since the cells used internally have fixed sizes, we need to base our resize logic on some reference widths/heights.
        //TODO cells possess a ignoreSize member, try setting it to true?
        btnPrefWidth = buttonTable.getCells().get(0).getPrefWidth();
        btnPrefHeight = buttonTable.getCells().get(0).getPrefHeight();

        //Add actors
        addActor(mapActor);
        addActor(compassRose);
        addActor(mapFrameSprite); //Frame goes on top of the map.
        addActor(buttonTable);

        //Configure interactions.
        addListener(new ActorGestureListener() {
            @Override
            public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
                // A vertical drag zooms at 0.125 per pixel of deltaY.
                zoomHandler.zoom(0.125f * deltaY);
            }
        });

        addListener(new InputListener() {
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                // Pointer -1 is mouse hover, so the wheel reaches this actor only while the cursor
                // is over it.
                if(pointer == -1) layer.setScrollFocus(MiniMapActor.this);
            }

            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
                if(pointer == -1) layer.setScrollFocus(null);
            }

            @Override
            public boolean scrolled(InputEvent event, float x, float y, float amountX, float amountY) {
                // Returning true consumes the scroll so nothing underneath also handles it.
                zoomHandler.zoom(-amountY);
                return true;
            }
        });
    }

    private void onResize() {
        setupCompassRose();
    }

    private void setupCompassRose() {
        // The compass is 60% of the unscaled frame, scaled like the map and centred on the map's
        // scaled centre.
        float width = mapFrameSprite.getWidth() * COMPASS_FACTOR;
        float height = mapFrameSprite.getHeight() * COMPASS_FACTOR;
        compassRose.setSize(width, height);
        compassRose.setScale(mapActor.getScaleY());
        compassRose.setOrigin(Align.center);
        compassRose.setX(mapActor.getX() + ((mapActor.getWidth() * mapActor.getScaleX()) / 2f), Align.center);
        compassRose.setY(mapActor.getY() + ((mapActor.getHeight() * mapActor.getScaleY()) / 2f), Align.center);
    }


    /**
     * Apply zoom request to map. Gets dispatched from a button press.
     * @param factor - The zoom factor to apply. Positive for zoom in, negative for zoom out.
     */
    public void applyZoom(float factor) {
        //This might be a bit of a hack, but the gist is that we need to apply zoom 4 times!
        //TODO: investigate if there is a way to instead modify the desired zoom by a more suitable amount.
        int applications = 4;
        // One button press is four zoom steps of the given factor.
        for(int i = 0; i < applications; ++i) {
            zoomHandler.zoom(factor);
        }
    }

    @Override
    public void act(float delta) {
        // The zoom handler advances once per frame, before the children act.
        zoomHandler.onBeforeDraw();
        super.act(delta);
    }


    /**
     * Moves the minimap camera and rotates the compass rose to match.
     */
    public void setGamePosition(float x, float y, float rotation) {
        mapActor.setCameraPosition(x, y, rotation);
        // The compass turns by the same rotation as the camera.
        compassRose.setRotation(rotation);
    }

    public void updatePosition(int width, int height) {
        //Position the minimap a little below the top of the screen.
        setPosition(0, height - getHeight() - mapScreenTopOffset);

        //TODO The ideal scaling would be proportional to the UI scaling and the size of the window.

        //Recalculate scaling assuming no user-customisation to the scale happened, scaling minimap kinda proportionally to window size.
        if(autoScaling) {
            // The frame width becomes a quarter of the shorter screen side. A 1920x1080 screen
            // with a 300 px frame gives 1080 * 0.25 / 300 = 0.9, then the user scale is reapplied
            // on top.
            autoScaleFactor = UPMath.min(width, height) * 0.25f / mapFrameSprite.getWidth();
            setActorScale(actorScale);
        }
    }

    /**
     * Takes effect on the next updatePosition.
     */
    public void setMapScreenTopOffset(int mapScreenTopOffset) {
        this.mapScreenTopOffset = mapScreenTopOffset;
    }

    @Override
    public H5ELayer getLayer() {
        return (H5ELayer) getStage();
    }

    @Override
    public H5EEngine getEngine() {
        return getLayer().getEngine();
    }


    @SuppressWarnings("unchecked") //For button table cell cast.
    public void setActorScale(float scale) {
        //The scale is applied to the frame sprite, combined with the auto-scale factor.
        float frameScale = scale * autoScaleFactor;
        mapFrameSprite.setScale(frameScale);

        //Update transform size including our children to match frame scale.
        float oldHeight = getHeight();
        setSize(mapFrameSprite.getWidth() * frameScale, mapFrameSprite.getHeight() * frameScale);
        // New y = old y + old height - new height, so growing extends downwards.
        setPosition(0, getY() + oldHeight - getHeight()); //Keep the top edge in place when the size changes.

        //Apply scaling to map.
        mapActor.setScale(frameScale);
        mapActor.setY(MAP_CONTENT_OFFSET_BOTTOM*frameScale);
        mapActor.setX(MAP_CONTENT_OFFSET_LEFT*frameScale);
        // actorScale still holds the previous user scale here, so zoom is multiplied by old/new
        // user scale. At zoom 50 going from 1 to 2 it becomes 25, and a change in the auto factor
        // alone leaves the zoom unchanged.
        mapActor.setZoom(mapActor.getZoom() * actorScale / frameScale * autoScaleFactor); //Compensate for map scaling to maintain effectively equivalent zoom.

        //Resize Compass back
        setupCompassRose();

        //Apply scaling to buttons
        float btnScale = UPMath.max(frameScale,1.f); //Don't shrink the buttons below their natural size here.

        //Handle really small scales by resize the button width to match the sprite size.
        if(frameScale < 1.f && mapFrameSprite.getWidth() * frameScale < BUTTON_TABLE_WIDTH) {
            btnScale = mapFrameSprite.getWidth() * frameScale / BUTTON_TABLE_WIDTH;
        }

        //Build a new button table at the scaled size.
        Table newButtonTable = new Table();
        newButtonTable.defaults().pad(-2.0f * frameScale);
        newButtonTable.setSize(BUTTON_TABLE_WIDTH * btnScale, BUTTON_TABLE_HEIGHT * btnScale);

        // The row is centred on the scaled frame, never left of its edge.
        float buttonX = mapFrameSprite.getX() + UPMath.max(((mapFrameSprite.getWidth() * frameScale) - BUTTON_TABLE_WIDTH * btnScale) / 2f,0);
        // When buttons are larger than the frame scale, the row moves down by the extra height so
        // it overhangs below the frame.
        float buttonY = mapFrameSprite.getY() + BUTTON_TABLE_OFFSET_Y*frameScale - btnPrefHeight*UPMath.max(btnScale - frameScale,0);
        newButtonTable.setX(buttonX);
        newButtonTable.setY(buttonY);

        //Re-add cells with sizing matching the scaling.
        for (Cell cell : buttonTable.getCells()) {
            Actor btn = cell.getActor();
            newButtonTable.add(btn).size(btnPrefWidth*btnScale, btnPrefHeight*btnScale);
        }

        //Replace the button table and add it.
        buttonTable.clearChildren();
        buttonTable.remove();
        buttonTable = newButtonTable;
        addActor(buttonTable);

        //Save scale factor to scale things back up again relative to.
        actorScale = frameScale/autoScaleFactor; //Divide out the autoscale factor so that we can use this as a scale multiplier.
        // Rebuilt after the map has its new scale and position.
        setupCompassRose();
    }

    public float getActorScale() {
        return actorScale;
    }

    public boolean isAutoScaling() {
        return autoScaling;
    }

    public void setAutoScaling(boolean autoScaling) {
        // Turning this off freezes autoScaleFactor at its last value.
        this.autoScaling = autoScaling;
    }
}
