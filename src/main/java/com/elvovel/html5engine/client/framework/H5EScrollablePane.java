package com.elvovel.html5engine.client.framework;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

/**
 * A ScrollPane over a Table (its content) in a layer; the style is the skin's default or a named
 * one, whose background is the pane's backing.
 */
public class H5EScrollablePane extends ScrollPane {

    protected final H5ELayer layer;
    private final Table content;

    public H5EScrollablePane(H5ELayer layer) {
        this(layer, layer.getEngine().getSkin().get(ScrollPaneStyle.class));
    }

    public H5EScrollablePane(H5ELayer layer, String styleName) {
        this(layer, layer.getEngine().getSkin().get(styleName, ScrollPaneStyle.class));
    }

    public H5EScrollablePane(H5ELayer layer, ScrollPaneStyle style) {
        super(new Table(), style);
        this.layer = layer;
        this.content = (Table) getActor();
        content.top().left();
        setFadeScrollBars(false);
        setScrollingDisabled(true, false);
    }

    public H5ELayer getLayer() {
        return layer;
    }

    public Table getContent() {
        return content;
    }

    /**
     * Adds to the content table.
     */
    public <T extends Actor> Cell<T> add(T actor) {
        return content.add(actor);
    }

    /**
     * An empty cell in the content table.
     */
    public Cell<?> add() {
        return content.add();
    }

    @Override
    protected void scrollX(float pixelsX) {
        super.scrollX(pixelsX);
        layer.invalidateBuffer();
    }

    @Override
    protected void scrollY(float pixelsY) {
        super.scrollY(pixelsY);
        layer.invalidateBuffer();
    }
}
