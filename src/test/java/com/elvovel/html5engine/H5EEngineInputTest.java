/*
 * Checks the order in which MasterInputProcessor.INSTANCE hands a key to an added input processor
 * and to a UI layer's listener. The test runs twice: once with no focus, and once with a TextField
 * on the layer holding keyboard focus.
 */
package com.elvovel.html5engine;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.elvovel.html5engine.client.framework.H5EEngine;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.MasterInputProcessor;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class H5EEngineInputTest {

    /** Keys reach the input processors before a layer's own listeners, unless a text field is being typed into. */
    @Test
    public void processorsGetKeysBeforeLayersExceptWhileTyping() {
        H5EEngine engine = EngineTestSupport.engine();
        H5ELayer layer = engine.newUILayer("ui");
        List<String> seen = new ArrayList<>();
        layer.addListener(new InputListener() {
            @Override
            public boolean keyUp(InputEvent event, int keycode) {
                seen.add("layer");
                return true;
            }
        });
        // Returning false leaves the key unhandled, so the layer's listener can still record it
        // after the processor.
        engine.addInputProcessor(0, new InputAdapter() {
            @Override
            public boolean keyUp(int keycode) {
                seen.add("processor");
                return false;
            }
        });
        MasterInputProcessor.INSTANCE.keyUp(Input.Keys.ESCAPE);
        // Both saw ESCAPE, the processor first.
        assertEquals("[processor, layer]", seen.toString());

        seen.clear();
        TextField field = new TextField("", new TextField.TextFieldStyle(engine.getSkin().getFont("default"), null, null, null, null));
        layer.addActorToTop(field);
        // Focus on a text field puts the layer in typing mode.
        layer.setKeyboardFocus(field);
        MasterInputProcessor.INSTANCE.keyUp(Input.Keys.W);
        // While typing, the processor is skipped and only the layer records W.
        assertEquals("[layer]", seen.toString());
        // Disposing the engine ends the test.
        engine.dispose();
    }
}
