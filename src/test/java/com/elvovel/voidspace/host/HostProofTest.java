package com.elvovel.voidspace.host;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.elvovel.voidspace.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Throwaway: the host's mechanics on a tiny AndroidApplication with a Stage, a window and a button. */
@RunWith(RobolectricTestRunner.class)
public class HostProofTest {

    public static class TinyApp extends AndroidApplication {
        static volatile int clicks;
        static volatile int frames;
        static volatile boolean disposed;
        static TextureAtlas atlas;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.main_layout);
            ((FrameLayout) findViewById(R.id.gdx_display_layout)).addView(initializeForView(new ApplicationAdapter() {
                Stage stage;

                @Override
                public void create() {
                    stage = new Stage(new ScreenViewport());
                    BitmapFont font = new BitmapFont();
                    Window window = new Window("Hello", new Window.WindowStyle(font, Color.WHITE, null));
                    window.add(new Label("Press it", new Label.LabelStyle(font, Color.WHITE))).row();
                    TextButton button = new TextButton("Go", new TextButton.TextButtonStyle(null, null, null, font));
                    button.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            clicks++;
                        }
                    });
                    window.add(button).row();
                    atlas = new TextureAtlas(Gdx.files.internal("images/voidspace.atlas"));
                    window.add(new ImageButton(new TextureRegionDrawable(new TextureRegion(atlas.findRegion("GUI/ui2/button-google-login-short"))))).row();
                    window.add(new Label("Name", new Label.LabelStyle(font, Color.WHITE)));
                    window.add(new TextField("", new TextField.TextFieldStyle(font, Color.WHITE, null, null, null)));
                    window.pack();
                    window.setPosition(100, 100);
                    stage.addActor(window);
                    Gdx.input.setInputProcessor(stage);
                }

                @Override
                public void resize(int width, int height) {
                    stage.getViewport().update(width, height, true);
                }

                @Override
                public void dispose() {
                    disposed = true;
                }

                @Override
                public void render() {
                    frames++;
                    stage.act();
                    stage.draw();
                }
            }, new AndroidApplicationConfiguration()));
        }
    }

    @Test
    public void hostRunsTheAppAndDeliversTouchesAndKeys() throws InterruptedException {
        AndroidHost<TinyApp> host = new AndroidHost<>(TinyApp.class, null);
        assertTrue(TinyApp.frames > 0);
        host.atlas = () -> TinyApp.atlas;
        String screen = host.screen();
        System.out.println(screen);
        assertTrue(screen, screen.contains("window \"Hello\"") && screen.contains("label: Press it") && screen.contains("button [Go]")
                && screen.contains("button [GUI/ui2/button-google-login-short]"));
        host.act("press:Go");
        assertEquals(1, TinyApp.clicks);
        host.press("Name");
        host.type("abc");
        host.key("DEL");
        System.out.println(host.screen());
        assertTrue(host.screen(), host.screen().contains("input [ab] (Name) <focus>"));
        host.close();
        assertTrue(TinyApp.disposed);
    }
}
