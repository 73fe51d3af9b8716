/*
 * Builds one headless libGDX environment for the whole JVM and makes test engines on it. startGdx
 * does its work only once and installs GL objects and an 800x600 graphics mock whose frame delta
 * is always 1/60 s. engine() calls startGdx first, then builds a skin, a resource manager and the
 * engine, sets their sizes and hands the engine back. resourceManager() reads through Gdx.files,
 * so a caller that uses it directly has to run startGdx first. All tests share the static Gdx
 * fields, so whatever startGdx installs stays in place for every later test in the run.
 */
package com.elvovel.html5engine;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.elvovel.html5engine.client.framework.H5EEngine;
import com.elvovel.html5engine.client.framework.H5EResourceManager;
import com.elvovel.html5engine.client.framework.resourceloader.AtlasResourceLoader;
import com.elvovel.standin.StandInGL20;

/**
 * libGDX's headless backend with the stand-in GL and an 800x600 screen, and an engine on it with
 * a one-region atlas, the test library file and a minimal skin.
 */
final class EngineTestSupport {

    static final int WIDTH = 800, HEIGHT = 600;
    /**
     * Read and set only inside the synchronized startGdx, so only the first call sets anything up
     * and later calls return at once.
     */
    private static boolean started = false;

    static synchronized void startGdx() {
        if (started)
            return;
        started = true;
        Gdx.gl = Gdx.gl20 = StandInGL20.create();
        // The empty listener does nothing; the headless application is built only to fill Gdx.app,
        // Gdx.files and the other static services.
        new HeadlessApplication(new ApplicationAdapter() {
        }, new HeadlessApplicationConfiguration());
        // Assigned again after the application is built, so Gdx.gl and Gdx.gl20 point at a
        // StandInGL20 instance whatever the headless constructor set them to.
        Gdx.gl = Gdx.gl20 = StandInGL20.create();
        // Back-buffer size equals the logical size, so viewports map screen pixels to world units
        // one to one.
        Gdx.graphics = new MockGraphics() {
            @Override
            public int getWidth() {
                return WIDTH;
            }

            @Override
            public int getHeight() {
                return HEIGHT;
            }

            @Override
            public int getBackBufferWidth() {
                return WIDTH;
            }

            @Override
            public int getBackBufferHeight() {
                return HEIGHT;
            }

            @Override
            public float getDeltaTime() {
                return 1 / 60f;
            }
        };
    }

    /**
     * Both regions cut from one blank 64x64 texture: a 32x16 region at the origin and a 16x16
     * region at x 32. The tests look them up as images/ships/ship1.png and
     * images/icons/unknown-icon-2.png.
     */
    static TextureAtlas atlas() {
        TextureAtlas atlas = new TextureAtlas();
        Texture texture = new Texture(new Pixmap(64, 64, Pixmap.Format.RGBA8888));
        atlas.addRegion("ships/ship1", new TextureRegion(texture, 0, 0, 32, 16));
        atlas.addRegion("icons/unknown-icon-2", new TextureRegion(texture, 32, 0, 16, 16));
        return atlas;
    }

    static H5EResourceManager resourceManager() {
        AtlasResourceLoader loader = new AtlasResourceLoader(atlas());
        H5EResourceManager rm = new H5EResourceManager(loader);
        // The loader and the manager refer to each other, so the loader only learns of the manager
        // after the manager is built.
        loader.setResourceManager(rm);
        rm.readLibraryFile(Gdx.files.classpath("com/elvovel/html5engine/test.h5l").readString());
        rm.loadResources();
        return rm;
    }

    static H5EEngine engine() {
        startGdx();
        // One font is registered under "default" as a BitmapFont, a LabelStyle and an
        // ImageTextButtonStyle; Skin keeps entries apart by class, so the three do not clash.
        Skin skin = new Skin();
        BitmapFont font = new BitmapFont(Gdx.files.classpath("com/badlogic/gdx/utils/arial-15.fnt"), false);
        skin.add("default", font);
        skin.add("default", new Label.LabelStyle(font, null));
        ImageTextButton.ImageTextButtonStyle buttonStyle = new ImageTextButton.ImageTextButtonStyle();
        buttonStyle.font = font;
        skin.add("default", buttonStyle);
        H5EEngine engine = new H5EEngine();
        // The resource manager and skin are set before create.
        engine.setResourceManager(resourceManager());
        engine.setSkin(skin);
        engine.create(WIDTH, HEIGHT, 10);
        // Resized to the mocked screen, so touch coordinates in tests map onto stage coordinates
        // without scaling.
        engine.resize(WIDTH, HEIGHT);
        return engine;
    }
}
