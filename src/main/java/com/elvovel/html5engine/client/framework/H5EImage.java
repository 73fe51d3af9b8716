package com.elvovel.html5engine.client.framework;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.elvovel.html5engine.client.framework.resourceloader.DownloadingSprite;
import com.elvovel.html5engine.shared.abstractFramework.Image;

/**
 * An image on the libGDX side: a texture region, usually from the texture atlas. An image that is
 * fetched from the network holds its DownloadingSprite and shows a stand-in region until the
 * download is done.
 */
public class H5EImage extends Image {

    private final String id;
    private TextureRegion region;
    private DownloadingSprite downloadingSprite;

    public H5EImage(H5EResourceManager resourceManager, String id, String url) {
        this.resourceManager = resourceManager;
        this.id = id;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public TextureRegion getRegion() {
        return region;
    }

    public void setRegion(TextureRegion region) {
        this.region = region;
    }

    public boolean isLoaded() {
        return region != null;
    }

    public DownloadingSprite getDownloadingSprite() {
        return downloadingSprite;
    }

    public void setDownloadingSprite(DownloadingSprite downloadingSprite) {
        this.downloadingSprite = downloadingSprite;
    }

    @Override
    public int getHeight() {
        return region == null ? 0 : region.getRegionHeight();
    }

    @Override
    public int getWidth() {
        return region == null ? 0 : region.getRegionWidth();
    }
}
