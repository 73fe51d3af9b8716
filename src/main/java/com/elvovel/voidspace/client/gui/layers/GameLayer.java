/*
 * Holds the main game scene as a stack of drawing levels, one for each Level constant, and uses
 * SHIPS whenever a level name is unknown or a level is null. The constructor makes five levels
 * ignore touch events and culls every level against the game viewport's culling area. draw is
 * skipped while a fullscreen window covers the layer, and it resets the batch blending afterwards.
 * Touch controls exist only after initTouchControl is called; before that getControlManager
 * returns null.
 */
package com.elvovel.voidspace.client.gui.layers;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.elvovel.common.shared.log.Logger;
import com.elvovel.html5engine.client.framework.BlendingMode;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.client.VoidspaceGraphicsEngine;
import com.elvovel.voidspace.client.gui.UILayer;
import com.elvovel.voidspace.client.gui.controls.StageTouchscreenControls;
import com.elvovel.voidspace.client.gui.controls.TouchscreenControls;

/**
 * This layer displays sprites representing space, ships, asteroids, rockets and other Items and visual effects
 *
 */
public class GameLayer extends H5ELayer {
    private static final Logger logger = Logger.getLogger(GameLayer.class);
    
    public static final Level DEFAULT_LEVEL = Level.SHIPS;
    
    private StageTouchscreenControls controlManager;
    
    private boolean coveredByFullscreenWindow = false;
    
    /**
     * Each constant's ordinal is the level index used by the superclass, so reordering or
     * inserting constants changes which index every name maps to.
     */
    public static enum Level {
        SELECTOR_BOTTOM,
        ASTEROID_LOW_DUST,
        ASTEROIDS,
        PROJECTILES, //GDX touch events are transparent to this layer
        BASES1,
        BASES2,
        SINGLE_ITEM,
        SHIPS,
        SPACE_SUIT,
        SHIELD, //GDX touch events are transparent to this layer
        ASTEROID_HIGH_DUST,
        GAS_CLOUD,
        EFFECTS,
        HP, //GDX touch events are transparent to this layer
        SELECTOR
    }
    
    public GameLayer(VoidspaceGraphicsEngine engine) {
        // The level count is the number of constants, and the default index is SHIPS's ordinal.
        super(engine, "Game", Level.values().length, DEFAULT_LEVEL.ordinal(), engine.getGameViewport());
        
        // Touches on these levels pass through to actors on other levels instead of being caught
        // here.
        this.setLevelEventTransparent(Level.PROJECTILES, true);
        this.setLevelEventTransparent(Level.SELECTOR_BOTTOM, true);
        this.setLevelEventTransparent(Level.SHIELD, true);
        this.setLevelEventTransparent(Level.SELECTOR, true);
        this.setLevelEventTransparent(Level.HP, true);
        
        //Tell all the levels what area to cull their actors against
        for (Group level : this.levels) {
            level.setCullingArea(engine.getGameViewport().getCullingArea());
        }
    }

    @Override
    public int translateLevelName(String strLevel) {
        try {
            // valueOf needs the exact constant name, so "SHIPS" gives 7, while "ships" throws and
            // falls back to the SHIPS index after a warning.
            return Level.valueOf(strLevel).ordinal();
        } catch(IllegalArgumentException e) {
            logger.warn("Bad level name: " + strLevel);
            return DEFAULT_LEVEL.ordinal(); 
        }
    }
    
    public void addActorToTop(Actor actor, Level level) {
        // A null level is placed on the SHIPS level.
        this.addActorToTop(actor, level != null ? level.ordinal() : DEFAULT_LEVEL.ordinal());
    }
    
    @Override
    public void draw() {
        if(this.coveredByFullscreenWindow)
            return;
        
        try {
            super.draw();
        } finally {
            // The finally block runs even when drawing throws, so a blending mode left by an actor
            // in this layer does not stay set on the batch.
            BlendingMode.DEFAULT.ifNotEqualsAssignTo(this.getBatch());
        }
    }
    
    public void setLevelEventTransparent(Level level, boolean transparent) {
        this.setLevelEventTransparent(level.ordinal(), transparent);
    }
    
    public void initTouchControl(GameClient client, UILayer uiLayer) {
        // The controls receive this layer along with the client and UI layer, and they replace any
        // controls created earlier.
        this.controlManager = new StageTouchscreenControls(client, uiLayer, this);
    }
    
    public TouchscreenControls getControlManager() {
        return this.controlManager;
    }
    
    public void setCoveredByFullscreenWindow(boolean coveredByFullscreenWindow) {
        this.coveredByFullscreenWindow = coveredByFullscreenWindow;
    }
}
