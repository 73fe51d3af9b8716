/*
 * Reads resource records from line-based library text or from editor JSON into the inherited
 * image, audio and sprite-type maps, building the libGDX image, audio and sprite-type classes
 * through the create overrides. Textures and sounds are attached only when loadResources hands
 * every registered image and audio to the ResourceLoader, so library files should be read before
 * that call. getSpriteType turns to the loader for keys the maps lack, registering a new image and
 * a sprite type under that same key. Listeners interested in downloaded sprites subscribe to the
 * public hook.
 */
package com.elvovel.html5engine.client.framework;

import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.hooks.Hook;
import com.elvovel.common.shared.hooks.Hooks;
import com.elvovel.common.shared.log.Logger;
import com.elvovel.html5engine.client.framework.resourceloader.ResourceLoader;
import com.elvovel.html5engine.shared.abstractFramework.AbstractResourceManager;
import com.elvovel.html5engine.shared.abstractFramework.AnimatedSpriteType;
import com.elvovel.html5engine.shared.abstractFramework.Audio;
import com.elvovel.html5engine.shared.abstractFramework.BaseSpriteType;
import com.elvovel.html5engine.shared.abstractFramework.Image;
import com.elvovel.html5engine.shared.abstractFramework.Marker;
import com.elvovel.html5engine.shared.abstractFramework.MarkerCircle;
import com.elvovel.html5engine.shared.abstractFramework.MarkerRectangle;
import com.elvovel.html5engine.shared.abstractFramework.MarkerVector;
import com.elvovel.json.shared.JSONArray;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.json.shared.parser.JSONParserFactory;
import com.elvovel.json.shared.parser.ParseException;

import java.util.ArrayList;
import java.util.List;

/**
 * The libGDX resource manager. Its contents come from .h5l library files (the format
 * gef/services/H5LResourceService writes: one value a line, records opened by "image:",
 * "H5ESpriteType:", "H5ESpriteTypeMarker:", plus "audio:" and "H5EAnimatedSpriteType:"), and the
 * textures from its ResourceLoader. A sprite type key not in the library is handed to the loader,
 * which may fetch it (see DownloadingResourceLoader).
 */
public class H5EResourceManager extends AbstractResourceManager {

    private static final Logger log = Logger.getLogger(H5EResourceManager.class);

    /**
     * Called with the url once a downloaded sprite has arrived.
     */
    public final Hook<Callable1Args<String>> onDownloadableSpriteUpdated = Hooks.createHook1Args();

    /**
     * The constructor accepts null here; getSpriteType and getDefaultSpriteType then act as if
     * there were no loader and add nothing.
     */
    private final ResourceLoader resourceLoader;

    public H5EResourceManager(ResourceLoader resourceLoader) {
        this.resourceLoader = resourceLoader;
    }

    public ResourceLoader getResourceLoader() {
        return resourceLoader;
    }

    @Override
    protected Image createImage(String id, String url) {
        return new H5EImage(this, id, url);
    }

    @Override
    protected Audio createAudio(String id, String url) {
        return new H5EAudio(id, url);
    }

    @Override
    protected BaseSpriteType createSpriteType(String id, String imageId) {
        return new H5ESpriteType(this, id, imageId);
    }

    /**
     * The cast relies on the base class building sprite types through createSpriteType, which here
     * always returns an H5ESpriteType.
     */
    @Override
    public H5ESpriteType newSpriteType(String id, String imageId) {
        return (H5ESpriteType) super.newSpriteType(id, imageId);
    }

    @Override
    protected AnimatedSpriteType createAnimatedSpriteType(String id) {
        return new H5EAnimatedSpriteType(this, id);
    }

    /**
     * Has the loader give every image its texture and every audio file its sound.
     */
    @Override
    public void loadResources() {
        // The casts hold because images enter the map only through createImage or the loader's
        // loadSingleImage, and audio only through createAudio.
        List<H5EImage> imageList = new ArrayList<>();
        for (Image image : images.values())
            imageList.add((H5EImage) image);
        List<H5EAudio> audioList = new ArrayList<>();
        for (Audio audio : audios.values())
            audioList.add((H5EAudio) audio);
        resourceLoader.loadResources(imageList, audioList);
    }

    /**
     * A key the library does not hold is given to the loader; if it can produce an image, a sprite
     * type showing the whole image is registered under the key.
     */
    @Override
    public BaseSpriteType getSpriteType(String id) {
        // The unlocked lookup is the fast path for known keys; the second lookup inside the lock
        // keeps two threads asking for the same unknown key from both calling the loader and
        // registering twice.
        BaseSpriteType spriteType = super.getSpriteType(id);
        if (spriteType != null || id == null || resourceLoader == null)
            return spriteType;
        synchronized (this) {
            spriteType = super.getSpriteType(id);
            if (spriteType != null)
                return spriteType;
            // An image may already exist under this key, for example from an "image:" record with
            // no sprite type; then only the sprite type is created, and the key serves as both
            // sprite type id and image id.
            H5EImage image = (H5EImage) getImage(id);
            if (image == null) {
                image = resourceLoader.loadSingleImage(id);
                if (image == null)
                    return null;
                // The image is stored before newSpriteType so that the sprite type's lookup of
                // image id finds it.
                images.put(id, image);
            }
            return newSpriteType(id, id);
        }
    }

    public H5ESpriteType getDefaultSpriteType() {
        // Null when there is no loader or when the default key resolves to neither a library entry
        // nor a loadable image.
        return resourceLoader == null ? null : (H5ESpriteType) getSpriteType(resourceLoader.getDefaultSpriteKey());
    }

    /**
     * Reads the records of one .h5l file into this manager. Markers name their sprite type, so
     * they may come anywhere after it.
     */
    public void readLibraryFile(String text) {
        // The pattern splits both LF and CRLF text; each line is trimmed when read, so stray
        // spaces do not reach ids or numbers.
        String[] lines = text.split("\r?\n");
        int i = 0;
        // i always indexes the next unread line, and each record case consumes exactly its own
        // field lines, so one miscounted case would shift every later record.
        while (i < lines.length) {
            String record = lines[i++].trim();
            if (record.isEmpty())
                continue;
            try {
                switch (record) {
                    case "file version:":
                        // The version value is skipped unread and never checked.
                        i++;
                        break;
                    case "image:": {
                        String id = lines[i++].trim();
                        String url = lines[i++].trim();
                        addImage(id, url);
                        break;
                    }
                    case "audio:": {
                        String id = lines[i++].trim();
                        String url = lines[i++].trim();
                        addAudio(id, url);
                        break;
                    }
                    case "H5ESpriteType:": {
                        String id = lines[i++].trim();
                        String imageId = lines[i++].trim();
                        BaseSpriteType spriteType = newSpriteType(id, imageId);
                        // Area fields come in the order x, y, width, height; a non-numeric line
                        // throws NumberFormatException, which is not caught here and ends the
                        // whole read.
                        spriteType.setAreaX(Integer.parseInt(lines[i++].trim()));
                        spriteType.setAreaY(Integer.parseInt(lines[i++].trim()));
                        spriteType.setAreaWidth(Integer.parseInt(lines[i++].trim()));
                        spriteType.setAreaHeight(Integer.parseInt(lines[i++].trim()));
                        break;
                    }
                    case "H5EAnimatedSpriteType:": {
                        String id = lines[i++].trim();
                        // The count sets how many key/integer pairs follow: a count of 2 consumes
                        // four more lines before the next record.
                        int frameCount = Integer.parseInt(lines[i++].trim());
                        AnimatedSpriteType animated = newAnimatedSpriteType(id);
                        for (int f = 0; f < frameCount; f++) {
                            String frameKey = lines[i++].trim();
                            animated.newFrame(frameKey, Integer.parseInt(lines[i++].trim()));
                        }
                        break;
                    }
                    case "H5ESpriteTypeMarker:": {
                        String label = lines[i++].trim();
                        i++; // the editor's marker type, which repeats the shape
                        String spriteTypeId = lines[i++].trim();
                        String shape = lines[i++].trim();
                        float[] values;
                        switch (shape) {
                            // The counts match insertSpriteType's fields: rectangle x, y, width,
                            // height, rotation; vector x, y, deltaX, deltaY; circle x, y, size. An
                            // unknown shape throws before its values are consumed and aborts the
                            // rest of the file.
                            case "MarkerRectangle": values = new float[5]; break;
                            case "MarkerVector": values = new float[4]; break;
                            case "MarkerCircle": values = new float[3]; break;
                            default: throw new IllegalArgumentException("Unknown marker shape: " + shape);
                        }
                        for (int v = 0; v < values.length; v++)
                            values[v] = Float.parseFloat(lines[i++].trim());
                        // The base lookup keeps a missing owner from triggering a loader fetch;
                        // the values are already consumed, so skipping the marker keeps later
                        // records aligned.
                        BaseSpriteType owner = super.getSpriteType(spriteTypeId);
                        if (owner == null) {
                            log.warn("Marker " + label + " names unknown sprite type " + spriteTypeId);
                            break;
                        }
                        owner.addMarker(createMarker(label, shape, values));
                        break;
                    }
                    default:
                        log.warn("Unknown .h5l record at line " + i + ": " + record);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                // Records read before the truncated one stay registered.
                throw new IllegalArgumentException("Truncated .h5l record " + record + " before line " + i, e);
            }
        }
    }

    private static Marker createMarker(String label, String shape, float[] v) {
        switch (shape) {
            case "MarkerRectangle": return new MarkerRectangle(label, v[0], v[1], v[2], v[3], v[4]);
            case "MarkerVector": return new MarkerVector(label, v[0], v[1], v[2], v[3]);
            // Only circles reach this branch, because both callers reject other shapes before
            // calling.
            default: return new MarkerCircle(label, v[0], v[1], v[2]);
        }
    }

    /**
     * Builds a sprite type from the data editor's JSON (imageName, imageWidth, imageHeight and
     * markers with label, shape and the shape's numbers) and stores it under id.
     */
    @Override
    public void insertSpriteType(String id, String json) {
        JSONObject data;
        try {
            data = (JSONObject) JSONParserFactory.getParser().parse(json);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Bad sprite type JSON for " + id, e);
        }
        String imageName = data.getString("imageName");
        // An unknown image name is registered with the name as both id and url.
        if (getImage(imageName) == null)
            addImage(imageName, imageName);
        BaseSpriteType spriteType = newSpriteType(id, imageName);
        // Only width and height come from JSON, each 0 when absent; the area's x and y are not set
        // here.
        spriteType.setAreaWidth(data.getInt("imageWidth", 0));
        spriteType.setAreaHeight(data.getInt("imageHeight", 0));
        JSONArray markers = data.getJSONArray("markers");
        // Without a markers array the sprite type is still registered, just with no markers.
        if (markers == null)
            return;
        for (int m = 0; m < markers.size(); m++) {
            JSONObject marker = (JSONObject) markers.get(m);
            String shape = marker.getString("shape");
            float[] values;
            switch (shape) {
                case "MarkerRectangle":
                    values = new float[]{marker.getFloat("x"), marker.getFloat("y"), marker.getFloat("width"),
                            marker.getFloat("height"), marker.getFloat("rotation", 0)};
                    break;
                case "MarkerVector":
                    values = new float[]{marker.getFloat("x"), marker.getFloat("y"), marker.getFloat("deltaX"), marker.getFloat("deltaY")};
                    break;
                case "MarkerCircle":
                    values = new float[]{marker.getFloat("x"), marker.getFloat("y"), marker.getFloat("size")};
                    break;
                default:
                    // Markers added before the bad one stay, and the sprite type remains
                    // registered with them.
                    throw new IllegalArgumentException("Unknown marker shape: " + shape);
            }
            spriteType.addMarker(createMarker(marker.getString("label"), shape, values));
        }
    }

    @Override
    public void removeAllAudio() {
        // Each sound is disposed before the base class clears the map, while the entries are still
        // reachable.
        for (Audio audio : audios.values())
            ((H5EAudio) audio).dispose();
        super.removeAllAudio();
    }
}
