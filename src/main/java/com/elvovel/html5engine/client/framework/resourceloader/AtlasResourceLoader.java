/*
 * Resolves image urls to atlas regions by trying the url itself, then the packer-style name from
 * toRegionName. loadResources applies this to many images at once, with each image's id as a
 * further fallback, and loads the audio. loadSingleImage builds a new image for one key.
 */
package com.elvovel.html5engine.client.framework.resourceloader;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.elvovel.common.shared.log.Logger;
import com.elvovel.html5engine.client.framework.H5EAudio;
import com.elvovel.html5engine.client.framework.H5EImage;
import com.elvovel.html5engine.client.framework.H5EResourceManager;

import java.util.Collection;

/**
 * Gives images their regions from one texture atlas. An image url such as
 * "images/GUI/ui2/compass1.png" is looked up as is, then as the atlas packer names it: without the
 * "images/" folder and without the extension (and ".9" of nine-patches), "GUI/ui2/compass1".
 */
public class AtlasResourceLoader implements ResourceLoader {

    private static final Logger log = Logger.getLogger(AtlasResourceLoader.class);
    public static final String DEFAULT_SPRITE_KEY = "images/icons/unknown-icon-2.png";

    protected final TextureAtlas atlas;
    protected H5EResourceManager resourceManager;

    public AtlasResourceLoader(TextureAtlas atlas) {
        this.atlas = atlas;
    }

    public void setResourceManager(H5EResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    public H5EResourceManager getResourceManager() {
        return resourceManager;
    }

    @Override
    public String getDefaultSpriteKey() {
        return DEFAULT_SPRITE_KEY;
    }

    /**
     * Example: "images/GUI/btn.9.png" becomes "GUI/btn.9" and then "GUI/btn". Only a leading
     * "images/" is cut, and a dot counts as an extension only after the last slash, so "a.b/c"
     * stays as it is.
     */
    public static String toRegionName(String url) {
        String name = url;
        if (name.startsWith("images/"))
            name = name.substring("images/".length());
        int dot = name.lastIndexOf('.');
        if (dot > name.lastIndexOf('/'))
            name = name.substring(0, dot);
        if (name.endsWith(".9"))
            name = name.substring(0, name.length() - 2);
        return name;
    }

    public TextureRegion findRegion(String url) {
        // A null url answers null before the atlas is asked.
        if (url == null)
            return null;
        TextureRegion region = atlas.findRegion(url);
        if (region == null)
            region = atlas.findRegion(toRegionName(url));
        return region;
    }

    /**
     * Images the atlas lacks keep no region and are reported; audio files are loaded as sounds.
     */
    @Override
    public void loadResources(Collection<H5EImage> images, Collection<H5EAudio> audios) {
        for (H5EImage image : images) {
            TextureRegion region = findRegion(image.getOriginalUrl());
            // Falls back to the image's id when its url finds nothing under either name form.
            if (region == null)
                region = findRegion(image.getId());
            if (region == null)
                log.warn("Image not in atlas: " + image.getOriginalUrl());
            else
                image.setRegion(region);
        }
        for (H5EAudio audio : audios) {
            // A failing audio is only logged, so the rest still load.
            try {
                audio.load();
            } catch (RuntimeException e) {
                log.warn("Could not load audio " + audio.getURL() + ": " + e);
            }
        }
    }

    @Override
    public H5EImage loadSingleImage(String spriteKey) {
        TextureRegion region = findRegion(spriteKey);
        // A key not in the atlas yields null rather than a placeholder image.
        if (region == null)
            return null;
        // The key serves as both id and url. The resource manager passed is whatever was set, or
        // null if none was.
        H5EImage image = new H5EImage(resourceManager, spriteKey, spriteKey);
        image.setRegion(region);
        return image;
    }
}
