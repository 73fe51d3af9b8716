package com.elvovel.html5engine.client.framework;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.html5engine.client.framework.resourceloader.DownloadingSprite;
import com.elvovel.html5engine.client.framework.resourceloader.DownloadingSprite.DownloadState;
import com.elvovel.html5engine.shared.abstractFramework.BaseSpriteType;

/**
 * A sprite type drawn from an H5EImage. With an area set, it shows that part of the image (area
 * coordinates from the image's top-left), otherwise the whole image.
 */
public class H5ESpriteType extends BaseSpriteType {

    protected final H5EResourceManager resourceManager;
    private TextureRegion region;
    private TextureRegion regionSource;

    public H5ESpriteType(H5EResourceManager resourceManager, String spriteTypeKey, String imageKey) {
        super(spriteTypeKey, imageKey);
        this.resourceManager = resourceManager;
    }

    @Override
    public H5EImage getImage() {
        return imageKey == null ? null : (H5EImage) resourceManager.getImage(imageKey);
    }

    @Override
    public void setImage(String key) {
        super.setImage(key);
        region = null;
    }

    @Override
    public void setAreaX(int areaX) {
        super.setAreaX(areaX);
        region = null;
    }

    @Override
    public void setAreaY(int areaY) {
        super.setAreaY(areaY);
        region = null;
    }

    @Override
    public void setAreaWidth(int areaWidth) {
        super.setAreaWidth(areaWidth);
        region = null;
    }

    @Override
    public void setAreaHeight(int areaHeight) {
        super.setAreaHeight(areaHeight);
        region = null;
    }

    /**
     * The region follows the image: when a download replaces the image's region, the next call
     * builds a new one.
     */
    public TextureRegion getTextureRegion() {
        H5EImage image = getImage();
        if (image == null || image.getRegion() == null)
            return null;
        TextureRegion source = image.getRegion();
        if (region == null || regionSource != source) {
            regionSource = source;
            if (areaWidth > 0 && areaHeight > 0)
                region = new TextureRegion(source, areaX, areaY, areaWidth, areaHeight);
            else
                region = new TextureRegion(source);
        }
        return region;
    }

    @Override
    public TextureRegion getGraphicData() {
        return getTextureRegion();
    }

    /**
     * Drops the cached region so the next draw rebuilds it from the image.
     */
    @Override
    public void stabilize() {
        region = null;
        regionSource = null;
    }

    public DownloadState getDownloadState() {
        H5EImage image = getImage();
        DownloadingSprite downloading = image == null ? null : image.getDownloadingSprite();
        if (downloading == null)
            return image != null && image.isLoaded() ? DownloadState.LOADED : DownloadState.FAILED;
        return downloading.getState();
    }

    public boolean isLoading() {
        return getDownloadState() == DownloadState.DOWNLOADING;
    }

    /**
     * Calls back on every load state change of the image's download; for an image that needs no
     * download the callback runs at once with the current state.
     */
    public void subscribeToLoadStateChange(Callable1Args<DownloadState> callback) {
        H5EImage image = getImage();
        DownloadingSprite downloading = image == null ? null : image.getDownloadingSprite();
        if (downloading == null)
            callback.call(getDownloadState());
        else
            downloading.subscribeToLoadStateChange(callback);
    }

    public H5EResourceManager getResourceManager() {
        return resourceManager;
    }
}
