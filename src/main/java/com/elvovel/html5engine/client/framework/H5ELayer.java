package com.elvovel.html5engine.client.framework;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SnapshotArray;
import com.elvovel.common.shared.log.Logger;
import com.elvovel.html5engine.client.framework.proxy.UILayerProxy;

import java.util.Comparator;

/**
 * A scene2d Stage drawn by an H5EEngine. Its root holds a fixed number of levels (Groups, drawn
 * bottom to top); actors go to the top of a level, the default level unless told otherwise.
 * Within a level, H5EGraphicElements with a z value are kept sorted by it. A layer can be hidden,
 * made transparent to input as a whole or per level, and drawn through a buffering proxy.
 */
public class H5ELayer extends Stage {

    private static final Logger log = Logger.getLogger(H5ELayer.class);

    private static final Comparator<Actor> Z_ORDER = (a, b) -> Float.compare(zOf(a), zOf(b));

    protected final H5EEngine engine;
    protected final Group[] levels;
    private final String name;
    private final int defaultLevel;
    private final boolean acceptsInput;
    private final boolean[] levelZDirty;
    private boolean eventTransparent = false;
    private ShaderProgram layerShader;
    private UILayerProxy proxy;

    public H5ELayer(H5EEngine engine, String name, UPViewport<?> viewport) {
        this(engine, name, 1, 0, viewport);
    }

    public H5ELayer(H5EEngine engine, String name, int numLevels, int defaultLevel, UPViewport<?> viewport) {
        this(engine, name, numLevels, defaultLevel, viewport, true);
    }

    /**
     * @param viewport     null takes the engine's UI viewport
     * @param acceptsInput false for layers that are drawn by hand and never get input
     */
    public H5ELayer(H5EEngine engine, String name, int numLevels, int defaultLevel, UPViewport<?> viewport, boolean acceptsInput) {
        super(viewport != null ? viewport : engine.getUiViewport(),
                (viewport != null ? viewport : engine.getUiViewport()).getSpriteBatch());
        if (numLevels < 1 || defaultLevel < 0 || defaultLevel >= numLevels)
            throw new IllegalArgumentException("Bad levels for layer " + name + ": " + numLevels + "/" + defaultLevel);
        this.engine = engine;
        this.name = name;
        this.defaultLevel = defaultLevel;
        this.acceptsInput = acceptsInput;
        this.levels = new Group[numLevels];
        this.levelZDirty = new boolean[numLevels];
        for (int i = 0; i < numLevels; i++) {
            final int index = i;
            Group level = new Group() {
                @Override
                protected void childrenChanged() {
                    levelZDirty[index] = true;
                }

                // A level is as large as the stage, so a table filling its parent fills the layer.
                @Override
                public float getWidth() {
                    return H5ELayer.this.getWidth();
                }

                @Override
                public float getHeight() {
                    return H5ELayer.this.getHeight();
                }
            };
            level.setName(name + " level " + i);
            level.setTouchable(Touchable.childrenOnly);
            levels[i] = level;
            super.addActor(level);
        }
        getRoot().setName(name);
    }

    public H5EEngine getEngine() {
        return engine;
    }

    public String getName() {
        return name;
    }

    public int getDefaultLevel() {
        return defaultLevel;
    }

    public int getNumLevels() {
        return levels.length;
    }

    public Group getLevel(int index) {
        return levels[index];
    }

    public boolean acceptsInput() {
        return acceptsInput;
    }

    /**
     * Level names are numbers here; subclasses with named levels translate their names.
     */
    public int translateLevelName(String strLevel) {
        if (strLevel == null)
            return defaultLevel;
        try {
            return Integer.parseInt(strLevel.trim());
        } catch (NumberFormatException e) {
            log.warn("Bad level name for layer " + name + ": " + strLevel);
            return defaultLevel;
        }
    }

    /**
     * Adds to the default level. Unlike addActorToTop this is not meant to be overridden, so
     * layers that refuse addActorToTop can still place their own actors.
     */
    @Override
    public void addActor(Actor actor) {
        addToLevel(actor, defaultLevel);
    }

    public void addActorToTop(Actor actor) {
        addActorToTop(actor, defaultLevel);
    }

    /**
     * A null level means the default level; levels out of range are clamped.
     */
    public void addActorToTop(Actor actor, Integer levelIndex) {
        addToLevel(actor, levelIndex == null ? defaultLevel : Math.max(0, Math.min(levels.length - 1, levelIndex)));
    }

    private void addToLevel(Actor actor, int level) {
        levels[level].addActor(actor);
        if (actor instanceof H5EGraphicElement)
            ((H5EGraphicElement) actor).onAddedToLevel(this, level);
        invalidateBuffer();
    }

    /**
     * The level an actor sits in directly, or -1.
     */
    public int getLevelOf(Actor actor) {
        Group parent = actor.getParent();
        for (int i = 0; i < levels.length; i++)
            if (levels[i] == parent)
                return i;
        return -1;
    }

    public void setLevelEventTransparent(int level, boolean transparent) {
        levels[level].setTouchable(transparent ? Touchable.disabled : Touchable.childrenOnly);
    }

    public boolean isLevelEventTransparent(int level) {
        return levels[level].getTouchable() == Touchable.disabled;
    }

    /**
     * An event-transparent layer lets every touch and mouse event through to the layers below.
     */
    public void setEventTransparent(boolean eventTransparent) {
        this.eventTransparent = eventTransparent;
    }

    public boolean isEventTransparent() {
        return eventTransparent;
    }

    @Override
    public Actor hit(float stageX, float stageY, boolean touchable) {
        if (eventTransparent || !isVisible())
            return null;
        return super.hit(stageX, stageY, touchable);
    }

    public boolean isVisible() {
        return getRoot().isVisible();
    }

    public void setVisible(boolean visible) {
        if (visible != getRoot().isVisible()) {
            getRoot().setVisible(visible);
            invalidateBuffer();
        }
    }

    /**
     * Flips the visibility and answers the new state.
     */
    public boolean toggleVisibility() {
        setVisible(!isVisible());
        return isVisible();
    }

    public void show() {
        setVisible(true);
    }

    public void hide() {
        setVisible(false);
    }

    public ShaderProgram getLayerShader() {
        return layerShader;
    }

    public void setLayerShader(ShaderProgram layerShader) {
        this.layerShader = layerShader;
    }

    /**
     * Removes every actor but keeps the levels.
     */
    public void removeAllElements() {
        for (Group level : levels)
            level.clearChildren();
        invalidateBuffer();
    }

    @Override
    public void clear() {
        unfocusAll();
        for (Group level : levels) {
            level.clearActions();
            level.clearListeners();
        }
        removeAllElements();
    }

    void markZOrderDirty(int level) {
        if (level >= 0 && level < levels.length)
            levelZDirty[level] = true;
    }

    /**
     * Re-sorts the levels whose z order changed. Elements without z count as z 0; equal z keeps
     * insertion order.
     */
    protected void sortLevels() {
        for (int i = 0; i < levels.length; i++) {
            if (!levelZDirty[i])
                continue;
            levelZDirty[i] = false;
            SnapshotArray<Actor> children = levels[i].getChildren();
            if (!needsSort(children))
                continue;
            Actor[] sorted = children.toArray(Actor.class);
            java.util.Arrays.sort(sorted, Z_ORDER);
            for (int j = 0; j < sorted.length; j++)
                sorted[j].setZIndex(j);
        }
    }

    private static boolean needsSort(Array<Actor> children) {
        for (int j = 1; j < children.size; j++)
            if (zOf(children.get(j - 1)) > zOf(children.get(j)))
                return true;
        return false;
    }

    private static float zOf(Actor actor) {
        return actor instanceof H5EGraphicElement ? ((H5EGraphicElement) actor).getZ() : 0f;
    }

    /**
     * Draws the levels into the batch, which the engine has begun with this layer's camera.
     */
    @Override
    public void draw() {
        if (!isVisible())
            return;
        sortLevels();
        Batch batch = getBatch();
        batch.setShader(layerShader);
        try {
            if (isDebugAll()) {
                // Stage.draw begins the batch itself and adds the debug outlines.
                batch.end();
                super.draw();
                batch.begin();
            } else {
                getRoot().draw(batch, 1);
            }
        } finally {
            batch.setShader(null);
        }
    }

    /**
     * Marks what this layer drew as stale: a buffering proxy redraws it on the next frame.
     */
    public void invalidateBuffer() {
        if (proxy != null)
            proxy.invalidate();
    }

    public UILayerProxy getProxy() {
        return proxy;
    }

    public void setProxy(UILayerProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public String toString() {
        return "H5ELayer[" + name + "]";
    }
}
