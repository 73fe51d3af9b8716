package com.elvovel.gamecomponents.client.windows;

import com.elvovel.gamecomponents.client.GCTestSupport;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.common.UINavigation;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import org.junit.Test;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class GCSimpleWindowTest {

    @Test
    public void buttonRunsItsActionAndClosesTheWindow() {
        H5ELayer layer = GCTestSupport.uiLayer();
        GCSimpleWindow window = new GCSimpleWindow(layer, "test-window", "Test");
        window.addLabel("Hello").getActor();
        window.row();
        AtomicBoolean ran = new AtomicBoolean();
        H5EButton ok = ButtonBuilder.inLayer(layer).withDefaultStyle().withText("OK").withButtonListener(() -> {
            ran.set(true);
            window.close();
        }).build();
        window.add(ok);

        window.positionProportionally(0.5f, 0.5f);
        window.open();
        layer.act(0.016f);
        assertTrue(window.isOpen());
        assertSame(layer, window.getStage());
        assertTrue(WindowManager.getInstance(layer.getEngine()).isActive(window));
        assertEquals((800 - window.getWidth()) / 2f, window.getX(), 0.5f);

        UINavigation.click(ok);

        assertTrue(ran.get());
        assertFalse(window.isOpen());
        assertNull(window.getStage());
    }
}
