package com.elvovel.gamecomponents.client;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.elvovel.gamecomponents.client.common.StyleFactory;
import com.elvovel.html5engine.client.framework.H5EEngine;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5EResourceManager;
import com.elvovel.html5engine.client.framework.UPViewport;
import com.elvovel.html5engine.client.framework.resourceloader.AtlasResourceLoader;
import com.elvovel.standin.StandInGL20;

/**
 * Headless libGDX with the stand-in GL for the UI kit's tests, and a UI layer using the kit's skin.
 */
public final class GCTestSupport {

    public static final String UI_ATLAS = "src/main/assets/images/ui.atlas";
    private static boolean started;

    private GCTestSupport() {
    }

    public static synchronized void start() {
        if (started) return;
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.updatesPerSecond = -1;
        Gdx.gl = Gdx.gl20 = StandInGL20.create();
        new HeadlessApplication(new ApplicationAdapter() { }, config);
        // the headless backend puts its own (null-answering) GL in place
        Gdx.gl = Gdx.gl20 = StandInGL20.create();
        started = true;
    }

    public static Skin skin() {
        start();
        StyleFactory.INSTANCE = new StyleFactory(null, new TextureAtlas(Gdx.files.local(UI_ATLAS)));
        return StyleFactory.INSTANCE.generateSkin();
    }

    /** A UI layer of an engine using the kit's skin, 800x600. */
    public static H5ELayer uiLayer() {
        Skin skin = skin();
        H5EEngine engine = new H5EEngine();
        engine.setSkin(skin);
        UPViewport<ScreenViewport> viewport = new UPViewport<>(new ScreenViewport());
        H5ELayer layer = new H5ELayer(engine, "ui", viewport);
        // the stage sizes its viewport to the (headless, 0x0) screen when made: size it afterwards
        viewport.update(800, 600, true);
        return layer;
    }

    /** {@link #uiLayer()}, whose engine's resource manager loads item icons from the atlas. */
    public static H5ELayer uiLayerWithAtlas() {
        H5ELayer layer = uiLayer();
        AtlasResourceLoader loader = new AtlasResourceLoader(new TextureAtlas(Gdx.files.local(UI_ATLAS)));
        H5EResourceManager resourceManager = new H5EResourceManager(loader);
        loader.setResourceManager(resourceManager);
        layer.getEngine().setResourceManager(resourceManager);
        return layer;
    }
}
