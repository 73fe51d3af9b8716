/*
 * Manages image resources kept in a bucket through a CloudStorageService, where each image may
 * have a companion text file named after it with ".h5l" added. Listing pairs images with these
 * companions into MediaResource objects, uploads take multipart parts, and saving turns JSON
 * marker data into the line-based .h5l text. Folder, rename and delete requests pass straight to
 * the storage service. getInstance builds a new storage service, and so repeats the client setup,
 * on every call.
 */
package com.elvovel.gef.services;

import com.elvovel.gef.DBSchema;
import com.elvovel.gef.data.MediaResource;
import com.elvovel.json.shared.JSONArray;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.json.shared.parser.JSONParserFactory;
import com.elvovel.json.shared.parser.ParseException;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;

public class H5LResourceService {

    final CloudStorageService cloudStorageService;

    public H5LResourceService(CloudStorageService cloudStorageService) {
        this.cloudStorageService = cloudStorageService;
    }

    /**
     * Reads bucket name, host domain and key file path from servlet context init parameters; a
     * missing parameter arrives as null. The DBSchema lookup runs first, so its exceptions stop
     * construction before any storage client is made.
     */
    public static H5LResourceService getInstance(HttpServletRequest request) throws IllegalStateException, IOException {
        DBSchema db = DBSchema.getInstance(request);
        db.getDB(request);

        final String bucketName = request.getServletContext().getInitParameter("imageBucketName");
        final String hostDomain = request.getServletContext().getInitParameter("imageHostDomain");
        final String developmentModeKeyFile = request.getServletContext()
                .getInitParameter("imageDevelopmentModeKeyFile");
        return new H5LResourceService(new CloudStorageService(hostDomain, bucketName, developmentModeKeyFile));
    }

    public CloudStorageService getCloudStorageService() {
        return cloudStorageService;
    }

    /**
     * Because the listing is by prefix, rootPath "pics/" also yields images in nested folders.
     * Names without any dot are skipped. Every other entry, .h5l files included, becomes a
     * MediaResource and is kept only if its type is "image".
     */
    public List<MediaResource> getImageResources(String rootPath) throws IOException {
        Map<String, Map<String, Object>> fileList = cloudStorageService.getFileList(rootPath);
        // Create a media resource for each image file in the list, together with its
        // matching ".h5l" file if there is one
        List<MediaResource> mediaResources = new ArrayList<>();
        for (Map<String, Object> fileMetadata : fileList.values()) {
            String name = (String) fileMetadata.get("name");
            if (name.lastIndexOf(".") == -1) {
                continue;
            }
            // Example: "pics/ship.png" is paired with "pics/ship.png.h5l" when that object was
            // listed; otherwise the companion is null.
            String h5lFilename = name + ".h5l";
            Map<String, Object> h5lFile = null;
            if (fileList.containsKey(h5lFilename)) {
                h5lFile = fileList.get(h5lFilename);
            }
            MediaResource mediaResource = new MediaResource(fileMetadata, h5lFile);
            if (mediaResource.getType().equals("image")) {
                mediaResources.add(mediaResource);
            }
        }

        return mediaResources;
    }

    public void deleteResources(List<String> resourcesToDelete) {
        cloudStorageService.deleteFilesFromBucket(resourcesToDelete);
    }

    /**
     * Lists with the filename as prefix, so "ship.png" matches itself and "ship.png.h5l". A third
     * match such as "ship.png.bak" throws. Either map lookup yields null when that object is
     * absent.
     */
    public MediaResource getImageResource(String imageFilename) throws IOException {
        String h5lFilename = imageFilename + ".h5l";
        Map<String, Map<String, Object>> fileList = cloudStorageService.getFileList(imageFilename);
        if (fileList.size() > 2) {
            throw new IllegalStateException("More than 2 files found for image: " + imageFilename);
        }
        return new MediaResource(fileList.get(imageFilename), fileList.get(h5lFilename));
    }

    /**
     * Stores each JPEG, PNG or GIF part under path and silently skips plain form fields and other
     * types. The name comes from the part's submitted filename with any directory stripped, or is
     * a timestamp name when none is given. A trailing slash is added to path if needed.
     */
    public void uploadImages(HttpServletRequest request, String path) throws ServletException, IOException {
        Collection<Part> fileParts = request.getParts();
        for (Part filePart : fileParts) {
            String contentType = filePart.getContentType();

            if (contentType == null) {
                continue; // here parts for other than fileparts are skipped.
            }

            String fileExtension;
            switch (contentType) {
                case "image/jpeg" -> fileExtension = ".jpg";
                case "image/png" -> fileExtension = ".png";
                case "image/gif" -> fileExtension = ".gif";
                default -> {
                    continue; // Skip unsupported content types
                }
            }

            String contentDisposition = filePart.getHeader("Content-Disposition");

            // Extract the file name from the content disposition header if available
            String filename;
            if (contentDisposition.indexOf("filename=\"") > -1) {
                // The 10 skips the characters of filename=" so the substring runs from the first
                // name character to the last quote. "dir/ship.png" then becomes "ship.png".
                Path submittedPath = Paths
                        .get(contentDisposition.substring(contentDisposition.indexOf("filename=\"") + 10,
                                contentDisposition.lastIndexOf("\"")));
                filename = submittedPath.getFileName().toString();
            } else {
                // Use a generic name with the appropriate extension
                filename = "image-" + System.currentTimeMillis() + fileExtension;
            }
            String fullFilepath = (path.endsWith("/") ? path : path + "/") + filename;
            // The part's own name and extension are kept; fileExtension is used only for the
            // generated name.
            cloudStorageService.uploadImage(fullFilepath, filePart);
        }
    }

    public void createFolder(String folderToCreate) {
        cloudStorageService.createFolder(folderToCreate);
    }

    public void renameResource(String resourceId, String newName) {
        cloudStorageService.renameFile(resourceId, newName);
    }

    public void saveH5l(String resourceId, String h5lJsonData) throws ParseException {

        // Malformed input surfaces as ParseException, and JSON that is not an object fails the
        // cast.
        JSONObject h5lData = (JSONObject) JSONParserFactory.getParser().parse(h5lJsonData);

        // The .h5l file sits beside its image: "images/ship.png" is described by "images/ship.png.h5l".
        cloudStorageService.saveTextFile(resourceId + ".h5l", generateH5lFromJson(h5lData));
    }

    /**
     * Builds the .h5l text as one value per line joined by CRLF, with no line break after the last
     * value. The header is twelve lines: version 1, the image name twice under "image:" and twice
     * more under "H5ESpriteType:", two zeros, then width and height. Each marker adds five lines:
     * a "H5ESpriteTypeMarker:" line, label, type, sprite type id and shape. These are followed by
     * that shape's integers: five for a rectangle, four for a vector, three for a circle.
     */
    private String generateH5lFromJson(JSONObject h5lData) {
        List<String> file = new ArrayList<>();
        file.add("file version:");
        file.add("1");
        file.add("image:");
        file.add(h5lData.getString("imageName"));
        file.add(h5lData.getString("imageName"));
        file.add("H5ESpriteType:");
        file.add(h5lData.getString("imageName"));
        file.add(h5lData.getString("imageName"));
        file.add("0");
        file.add("0");
        file.add("" + h5lData.getInt("imageWidth"));
        file.add("" + h5lData.getInt("imageHeight"));
        JSONArray markers = h5lData.getJSONArray("markers");
        for (int i = 0; i < markers.size(); i++) {
            JSONObject marker = (JSONObject) markers.get(i);
            final String spriteTypeId = marker.getString("spriteTypeId");
            final String markerType = marker.getString("type");
            final String markerShape = marker.getString("shape");
            final String markerLabel = marker.getString("label");
            file.add("H5ESpriteTypeMarker:");
            file.add(markerLabel);
            file.add(markerType);
            file.add(spriteTypeId);
            file.add(markerShape);
            switch (markerShape) {
                case "MarkerRectangle" -> {
                    file.add("" + marker.getInt("x"));
                    file.add("" + marker.getInt("y"));
                    file.add("" + marker.getInt("width"));
                    file.add("" + marker.getInt("height"));
                    file.add("" + marker.getInt("rotation"));
                }
                case "MarkerVector" -> {
                    file.add("" + marker.getInt("x"));
                    file.add("" + marker.getInt("y"));
                    file.add("" + marker.getInt("deltaX"));
                    file.add("" + marker.getInt("deltaY"));
                }
                case "MarkerCircle" -> {
                    file.add("" + marker.getInt("x"));
                    file.add("" + marker.getInt("y"));
                    file.add("" + marker.getInt("size"));
                }
                // Any other shape aborts the whole conversion, so nothing is saved.
                default -> throw new IllegalStateException("Unknown marker type: " + markerType);
            }
        }
        return String.join("\r\n", file);
    }

}
