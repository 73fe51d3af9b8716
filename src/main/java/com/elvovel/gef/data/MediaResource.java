/*
 * Holds metadata for one stored media file. It is built from a map with "name", "size" and "url"
 * entries and an optional second map for an H5L companion file. Path helpers split the stored name
 * at its last slash, and getType maps the extension to a media category. getH5lData downloads the
 * companion text through the given storage service and keeps it for later calls.
 */
package com.elvovel.gef.data;

import com.elvovel.gef.services.CloudStorageService;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MediaResource {

    private final String filename;
    private final Long sizeInBytes;
    private final String url;

    private final String h5lFilename;
    private final String h5lUrl;

    private String h5lData;

    /**
     * Map values are cast directly, so a "size" that is not a Long raises ClassCastException. A
     * null h5lMetadata leaves both H5L fields null, and isWithH5L then reports false.
     */
    public MediaResource(final Map<String, Object> fileMetadata, final Map<String, Object> h5lMetadata) {
        this.filename = (String) fileMetadata.get("name");
        this.sizeInBytes = (Long) fileMetadata.get("size");
        this.url = (String) fileMetadata.get("url");

        if (h5lMetadata != null) {
            this.h5lFilename = (String) h5lMetadata.get("name");
            this.h5lUrl = (String) h5lMetadata.get("url");
        } else {
            this.h5lFilename = null;
            this.h5lUrl = null;
        }
    }

    /**
     * Needs a slash in the name: "a/b/c.png" gives "a/b", but with no slash lastIndexOf returns -1
     * and substring throws.
     */
    public String getDirectory() {
        final String path = filename.substring(0, filename.lastIndexOf("/"));
        return path;
    }

    public List<String> getPathComponents() {
        return Arrays.asList(getDirectory().split("/"));
    }

    public String getFullFilename() {
        return filename;
    }


    public String getResourceId() {
        return filename;
    }

    public String getFilename() {
        // "a/b/c.png" gives "c.png"; with no slash the index becomes 0 and the whole name is
        // returned.
        return filename.substring(filename.lastIndexOf("/") + 1);
    }

    public String getResourceUrl() {
        return url;
    }

    public Long getSizeInBytes() {
        return sizeInBytes;
    }

    public boolean isWithH5L() {
        return h5lFilename != null;
    }

    public String getH5lFilename() {
        return h5lFilename;
    }

    public String getH5lUrl() {
        return h5lUrl;
    }

    public String getH5lData(final CloudStorageService cloudStorageService) throws IOException {
        // A null download result is not cached, so the next call downloads again.
        if (h5lData == null) {
            h5lData = cloudStorageService.downloadTextFile(h5lUrl);
        }
        return h5lData;
    }

    public String getType() {
        // Takes the text after the last dot and matches it case-sensitively, so "clip.MP4" is
        // "unknown".
        switch (filename.split("\\.")[filename.split("\\.").length - 1]) {
            case "jpg":
            case "jpeg":
            case "gif":
            case "png":
                return "image";
            case "mp3":
            case "ogg":
                return "audio";
            case "mp4":
                return "video";
        }

        return "unknown";
    }
}
