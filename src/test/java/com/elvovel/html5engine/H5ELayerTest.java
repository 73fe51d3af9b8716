/*
 * Exercises UI and game layers on a fresh engine per test, sending touches through
 * MasterInputProcessor in screen coordinates with y running down. The tests cover hits on an
 * H5EButton and on the link part of an H5EClickableLabel, and a transparent layer that lets
 * touches pass. They check that a sprite added to a level is drawn, counting SpriteBatch draws.
 * They also check that reachability events come once on joining and once on leaving the stage.
 * Each test disposes its engine at the end.
 */
package com.elvovel.html5engine;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.HierarchyReachableEvent;
import com.badlogic.gdx.scenes.scene2d.HierarchyReachableListener;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.elvovel.html5engine.client.framework.H5EEngine;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5ESprite;
import com.elvovel.html5engine.client.framework.MasterInputProcessor;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.client.framework.uicomponents.H5EClickableLabel;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class H5ELayerTest {

    @Test
    public void buttonListenerFiresOnTouch() {
        H5EEngine engine = EngineTestSupport.engine();
        H5ELayer layer = engine.newUILayer("ui");
        H5EButton button = new H5EButton("Go", layer);
        button.setBounds(100, 100, 80, 40);
        layer.addActorToTop(button);
        int[] clicks = {0};
        button.addButtonListener(() -> clicks[0]++);

        // Screen y runs down: stage y 120 is screen y 600 - 120.
        MasterInputProcessor.INSTANCE.touchDown(140, 480, 0, 0);
        // x 140 lies inside the button's 100..180 span and y 120 inside 100..140, so the down-up
        // pair counts as one click.
        MasterInputProcessor.INSTANCE.touchUp(140, 480, 0, 0);
        assertEquals(1, clicks[0]);

        // A touch elsewhere, or on an event-transparent layer, does not click.
        MasterInputProcessor.INSTANCE.touchDown(10, 10, 0, 0);
        // Screen (10, 10) is stage (10, 590), far from the button.
        MasterInputProcessor.INSTANCE.touchUp(10, 10, 0, 0);
        // The same touch that clicked before now leaves the count at 1.
        layer.setEventTransparent(true);
        MasterInputProcessor.INSTANCE.touchDown(140, 480, 0, 0);
        MasterInputProcessor.INSTANCE.touchUp(140, 480, 0, 0);
        assertEquals(1, clicks[0]);
        engine.dispose();
    }

    @Test
    public void clickableLabelLinkFiresOnItsText() {
        H5EEngine engine = EngineTestSupport.engine();
        H5ELayer layer = engine.newUILayer("ui");
        H5EClickableLabel label = new H5EClickableLabel(layer);
        int[] clicks = {0};
        label.append("see ");
        label.append("here", () -> clicks[0]++);
        // Sized to its preferred size, so the bounds hug the text and the right edge ends on the
        // last letter of "here".
        label.setBounds(100, 100, label.getPrefWidth(), label.getPrefHeight());
        layer.addActorToTop(label);

        // The last letter, halfway up the line.
        int x = (int) (100 + label.getPrefWidth() - 3);
        // Flipped like the button test: stage y is 100 plus half the label's height, and screen y
        // is 600 minus that.
        int y = EngineTestSupport.HEIGHT - (int) (100 + label.getPrefHeight() / 2);
        MasterInputProcessor.INSTANCE.touchDown(x, y, 0, 0);
        MasterInputProcessor.INSTANCE.touchUp(x, y, 0, 0);
        assertEquals(1, clicks[0]);
        engine.dispose();
    }

    @Test
    public void spriteAddedAtLevelIsDrawn() {
        H5EEngine engine = EngineTestSupport.engine();
        // A game layer on the game viewport, created directly and not through newUILayer.
        H5ELayer layer = engine.addLayer(new H5ELayer(engine, "game", 3, 1, engine.getGameViewport()));
        H5ESprite sprite = new H5ESprite(layer, "images/ships/ship1.png");
        sprite.addTo(layer, 2);
        // addTo puts the sprite into the layer's level-2 group, and the sprite reports that level.
        assertSame(layer.getLevel(2), sprite.getParent());
        assertEquals(2, sprite.getLevel());
        // The width comes from the 32x16 ship region in the test atlas.
        assertEquals(32f, sprite.getWidth(), 0f);

        SpriteBatch batch = (SpriteBatch) layer.getBatch();
        // totalRenderCalls keeps counting across frames, so each check looks at the change over
        // one render.
        int before = batch.totalRenderCalls;
        engine.render();
        // One sprite gives one draw call.
        assertEquals(1, batch.totalRenderCalls - before);

        // A hidden layer draws nothing.
        layer.hide();
        before = batch.totalRenderCalls;
        engine.render();
        assertEquals(0, batch.totalRenderCalls - before);
        engine.dispose();
    }

    @Test
    public void reachableListenerToldWhenActorLeavesStage() {
        H5EEngine engine = EngineTestSupport.engine();
        H5ELayer layer = engine.newUILayer("ui");
        Table table = new Table();
        layer.addActorToTop(table);
        Actor actor = new Actor();
        List<Boolean> events = new ArrayList<>();
        actor.addListener(new HierarchyReachableListener() {
            @Override
            public void handle(HierarchyReachableEvent event) {
                events.add(event.becameReachable());
            }
        });
        table.add(actor);
        engine.render();
        table.remove();
        engine.render();
        // A second render after removal checks that the leave event is not sent twice.
        engine.render();

        // Exactly two events: reachable after joining, then not reachable after leaving.
        assertEquals(2, events.size());
        assertTrue(events.get(0));
        assertTrue(!events.get(1));
        engine.dispose();
    }
}
