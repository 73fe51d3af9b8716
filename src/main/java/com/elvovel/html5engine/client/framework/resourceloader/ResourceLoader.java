/*
 * Loads image and audio resources in bulk or one image by sprite key, and names the key of the
 * default image.
 */
package com.elvovel.html5engine.client.framework.resourceloader;

import com.elvovel.html5engine.client.framework.H5EAudio;
import com.elvovel.html5engine.client.framework.H5EImage;

import java.util.Collection;

public interface ResourceLoader {
    /* Key for default H5EImage */
    String getDefaultSpriteKey();

    void loadResources(Collection<H5EImage> images, Collection<H5EAudio> audios);

    H5EImage loadSingleImage(String spriteKey);

}
