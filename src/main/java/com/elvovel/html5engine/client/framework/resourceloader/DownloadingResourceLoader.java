package com.elvovel.html5engine.client.framework.resourceloader;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.elvovel.common.shared.hooks.Hooks;
import com.elvovel.common.shared.log.Logger;
import com.elvovel.common.shared.util.ResourcesConfig;
import com.elvovel.html5engine.client.framework.H5EImage;
import com.elvovel.html5engine.client.framework.H5ESpriteType;
import com.elvovel.html5engine.shared.abstractFramework.SpriteType;

/**
 * An atlas loader that fetches what the atlas lacks from the network: a full http(s) url as it is,
 * any other key through ResourcesConfig's image host. Until the download is done the image shows
 * the default sprite; the texture is made on the render thread, and the resource manager's
 * onDownloadableSpriteUpdated hook then fires with the url.
 */
public class DownloadingResourceLoader extends AtlasResourceLoader {

    private static final Logger log = Logger.getLogger(DownloadingResourceLoader.class);

    public DownloadingResourceLoader(TextureAtlas atlas) {
        super(atlas);
    }

    /**
     * The download behind a sprite type, or null when there is none in progress or it is done.
     */
    public static DownloadingSprite getDownloadingSprite(SpriteType spriteType) {
        if (!(spriteType instanceof H5ESpriteType))
            return null;
        H5EImage image = ((H5ESpriteType) spriteType).getImage();
        if (image == null || image.getDownloadingSprite() == null || image.getDownloadingSprite().isLoaded())
            return null;
        return image.getDownloadingSprite();
    }

    @Override
    public H5EImage loadSingleImage(String spriteKey) {
        H5EImage fromAtlas = super.loadSingleImage(spriteKey);
        if (fromAtlas != null || spriteKey == null || spriteKey.isEmpty())
            return fromAtlas;

        final String url = spriteKey.startsWith("http://") || spriteKey.startsWith("https://")
                ? spriteKey : ResourcesConfig.getImageUrl(spriteKey);
        final H5EImage image = new H5EImage(resourceManager, spriteKey, url);
        image.setRegion(findRegion(getDefaultSpriteKey()));
        final DownloadingSprite downloading = new DownloadingSprite(url);
        image.setDownloadingSprite(downloading);

        GdxNetAssetLoader loader = GdxNetAssetLoader.getInstance();
        if (loader == null) {
            downloading.setState(DownloadingSprite.DownloadState.FAILED);
            return image;
        }
        loader.fetch(url, bytes -> Gdx.app.postRunnable(() -> {
            try {
                Pixmap pixmap = new Pixmap(bytes, 0, bytes.length);
                Texture texture = new Texture(pixmap);
                pixmap.dispose();
                image.setRegion(new TextureRegion(texture));
                downloading.setState(DownloadingSprite.DownloadState.LOADED);
                if (resourceManager != null)
                    Hooks.call(resourceManager.onDownloadableSpriteUpdated, url);
            } catch (RuntimeException e) {
                log.warn("Downloaded image could not be decoded: " + url + ": " + e);
                downloading.setState(DownloadingSprite.DownloadState.FAILED);
            }
        }), error -> Gdx.app.postRunnable(() -> downloading.setState(DownloadingSprite.DownloadState.FAILED)));
        return image;
    }
}
