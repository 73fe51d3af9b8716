/*
 * Wraps a Google Cloud Storage client bound to one bucket and offers listing, image upload, text
 * save and download, folder-marker creation, rename and delete on object names. The constructor
 * picks the client once, and every other method goes through that same storage field and bucket
 * name. Objects are addressed by slash-separated names, so folders exist only as name prefixes and
 * empty marker objects. When the local-storage system property is set, all instances share one
 * in-process store, so objects written through one instance are seen by the next.
 */
package com.elvovel.gef.services;

import com.google.api.gax.paging.Page;
import com.google.appengine.api.appidentity.AppIdentityServiceFactory;
import com.google.appengine.api.utils.SystemProperty;
import com.google.auth.oauth2.GoogleCredentials;
import com.google.cloud.storage.Blob;
import com.google.cloud.storage.BlobId;
import com.google.cloud.storage.BlobInfo;
import com.google.cloud.storage.Storage;
import com.google.cloud.storage.StorageException;
import com.google.cloud.storage.StorageOptions;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.Part;

public class CloudStorageService {
    private static final Logger logger = Logger.getLogger(CloudStorageService.class.getName());
    private final String bucketName;
    private final String hostDomain;


    private final Storage storage;

    /** When this system property is "true", storage is google-cloud-nio's in-process store (one per JVM). */
    public static final String LOCAL_STORAGE_PROPERTY = "gef.localStorage";
    /**
     * Shared by every instance built while the local-storage property is true. It is created
     * lazily under the class lock, so concurrent constructors all get the same store.
     */
    private static Storage localStorage;

    /**
     * Chooses the client in one of three ways: the shared in-process store when the property is
     * true, a service-account key file when App Engine reports the development environment, and
     * application default credentials otherwise. The key file path is read only in development
     * mode, so it may be null elsewhere. Any IOException, including a missing key file, is
     * rethrown with a message about client setup and the cause kept.
     */
    public CloudStorageService(String hostDomain, String bucketName, String developmentModeKeyFile) throws IOException {
        this.bucketName = bucketName;
        this.hostDomain = hostDomain;
        if (Boolean.getBoolean(LOCAL_STORAGE_PROPERTY)) {
            synchronized (CloudStorageService.class) {
                if (localStorage == null)
                    localStorage = com.google.cloud.storage.contrib.nio.testing.LocalStorageHelper.getOptions().getService();
                this.storage = localStorage;
            }
            // Returning here skips the App Engine calls below, so the local store needs none of
            // them.
            return;
        }
        try {
            AppIdentityServiceFactory.getAppIdentityService();
            logger.info("CloudStorageService initialized with bucket: " + this.bucketName);

            final boolean isDevMode = SystemProperty.environment.value() == SystemProperty.Environment.Value.Development;



            if (isDevMode) {
                File keyFile = new File(developmentModeKeyFile);
                GoogleCredentials credentials;
                try (InputStream keyStream = new FileInputStream(keyFile)) {
                    credentials = GoogleCredentials
                            .fromStream(keyStream)
                            .toBuilder()
                            .build();
                }
                this.storage = StorageOptions.newBuilder()
                        .setCredentials(credentials)
                        .build()
                        .getService();
            } else {
                GoogleCredentials credentials = GoogleCredentials.getApplicationDefault();
                StorageOptions options = StorageOptions.newBuilder()
                        .setCredentials(credentials)
                        .build();
                this.storage = options.getService();
            }
        } catch (IOException e) {
            throw new IOException("Unable to initialize Google Cloud Storage client: " + e.getMessage(), e);
        }
    }

    /**
     * Lists every object whose name starts with path, subfolders included since no delimiter is
     * given, and walks all result pages. The result is keyed by full object name in listing order.
     * Each value holds name, size, contentType and a public url built from the host domain. A
     * StorageException becomes an IOException carrying only its message.
     */
    public Map<String, Map<String, Object>> getFileList(String path) throws IOException {

        Map<String, Map<String, Object>> imageList = new LinkedHashMap<>();
        try {
            Page<Blob> blobs = this.storage.list(bucketName, Storage.BlobListOption.prefix(path));

            for (Blob blob : blobs.iterateAll()) {
                Map<String, Object> metadata = new HashMap<>();
                metadata.put("name", blob.getName());
                metadata.put("size", blob.getSize());
                metadata.put("contentType", blob.getContentType());
                // A host domain given with its scheme (a local host's http://...) is used as it is.
                metadata.put("url", (hostDomain.contains("://") ? "" : "https://") + hostDomain + "/" + blob.getName());
                imageList.put(blob.getName(), metadata);
            }

            return imageList;
        } catch (StorageException e) {
            throw new IOException("Unable to get image list: " + e.getMessage());
        }
    }

    /**
     * Fetches the image from imageUrl and detects its type from the leading bytes rather than any
     * header. It then stores the bytes under filePath with the extension replaced to match the
     * type. Only JPEG, PNG and GIF pass; anything else, and any network or storage failure, ends
     * in a ServletException.
     */
    public void uploadImage(String filePath, String imageUrl) throws ServletException {
        try {

            byte[] imageBytes;
            try (InputStream inputStream = new URL(imageUrl).openStream()) {
                imageBytes = org.apache.commons.io.IOUtils.toByteArray(inputStream);
            }

            // Detection returns null for bytes it cannot name; switching on null throws a
            // NullPointerException, which the outer catch turns into the same ServletException.
            String contentType = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(imageBytes));

            String fileExtension;
            switch (contentType) {
                case "image/jpeg" -> fileExtension = ".jpg";
                case "image/png" -> fileExtension = ".png";
                case "image/gif" -> fileExtension = ".gif";
                default -> throw new ServletException("Unsupported image content type: " + contentType);
            }

            // Replace the existing file extension with the correct one based on content type
            String replacedFilePath = filePath.replaceFirst("[.][^.]+$", fileExtension);

            // With PNG bytes, "pics/cat.jpeg" is stored as "pics/cat.png". No content type is set
            // on the stored object.
            BlobId blobId = BlobId.of(bucketName, replacedFilePath);
            BlobInfo blobInfo = BlobInfo.newBuilder(blobId).build();
            this.storage.create(blobInfo, imageBytes);
        } catch (Exception e) {
            throw new ServletException("Unable to upload image: " + e.getMessage());
        }
    }

    /**
     * Stores an uploaded multipart part as it is under filePath, keeping the given name and
     * extension. It trusts the part's declared content type instead of sniffing the bytes. The
     * whole part is read into memory before the type check. A null content type, other types and
     * storage failures all surface as ServletException.
     */
    public void uploadImage(String filePath, Part imagePart) throws ServletException {
        try {

            byte[] imageBytes;
            try (InputStream inputStream = imagePart.getInputStream()) {
                imageBytes = org.apache.commons.io.IOUtils.toByteArray(inputStream);
            }

            String contentType = imagePart.getContentType();

            switch (contentType) {
                case "image/jpeg", "image/png", "image/gif" -> {
                    BlobId blobId = BlobId.of(bucketName, filePath);
                    BlobInfo blobInfo = BlobInfo.newBuilder(blobId).build();
                    this.storage.create(blobInfo, imageBytes);
                }
                default -> throw new ServletException("Unsupported image content type: " + contentType);
            }
        } catch (Exception e) {
            throw new ServletException("Unable to upload image: " + e.getMessage());
        }
    }

    public void deleteFileFromBucket(String filePath) {
        this.storage.delete(this.bucketName, filePath);
    }

    public void deleteFilesFromBucket(List<String> filePaths) {
        // One call per file: the batch form is not served by the in-process store.
        for (String filePath : filePaths) {
            this.storage.delete(BlobId.of(this.bucketName, filePath));
        }
    }

    /**
     * Writes the text as UTF-8 with a text/plain type. An existing object of that name is
     * replaced, as no precondition is given.
     */
    public void saveTextFile(String filePath, String text) {
        this.storage.create(BlobInfo.newBuilder(BlobId.of(bucketName, filePath)).setContentType("text/plain").build(),
                text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** The stored file, or null when there is none. */
    public Blob getFile(String filePath) {
        return this.storage.get(bucketName, filePath);
    }

    public String getBucketName() {
        return bucketName;
    }

    /**
     * Reads the whole response at the given URL and decodes it with the platform default charset;
     * the bucket and storage client are not involved.
     */
    public String downloadTextFile(String h5lUrl) throws IOException {
        byte[] imageBytes;
        try (InputStream inputStream = new URL(h5lUrl).openStream()) {
            imageBytes = org.apache.commons.io.IOUtils.toByteArray(inputStream);
        }
        return new String(imageBytes);
    }

    /**
     * Creates one empty marker object ending in "/" for the folder and for each ancestor. The list
     * grows while it is walked, because each created folder appends its parent. Example: "a/b/c/"
     * is trimmed to "a/b/c", then "a/b/c/", "a/b/" and "a/" are created, stopping when no slash
     * remains.
     */
    public void createFolder(String folderToCreate) {
        if (folderToCreate.endsWith("/")) {
            // Remove the trailing slash
            folderToCreate = folderToCreate.substring(0, folderToCreate.length() - 1);
        }
        List<String> foldersToCreate = new ArrayList<>();
        foldersToCreate.add(folderToCreate);

        List<String> createdFolders = new ArrayList<>();

        for (int i = 0; i < foldersToCreate.size(); i++) {
            String folder = foldersToCreate.get(i);
            if (!createdFolders.contains(folder)) {
                BlobId blobId = BlobId.of(this.bucketName, folder + "/");
                BlobInfo blobInfo = BlobInfo.newBuilder(blobId)
                        .setContentType("application/x-www-form-urlencoded;charset=UTF-8").build();
                this.storage.create(blobInfo);
                createdFolders.add(folder);

                // Check if there are more levels
                if (folder.lastIndexOf("/") != -1) {
                    // Add the parent folder to the list
                    String parentFolder = folder.substring(0, folder.lastIndexOf("/"));
                    // A leading slash yields an empty parent, and no bare "/" marker is made for
                    // it.
                    if (!parentFolder.equals("")) {
                        foldersToCreate.add(parentFolder);
                    }
                }
            }
        }
    }

    /**
     * Renames by a server-side copy to the new name followed by deleting the source. The
     * precondition makes the copy fail if the target appears, or changes generation, between the
     * lookup and the copy, so a concurrent write is not silently overwritten. If the copy throws,
     * the source is left untouched.
     */
    public void renameFile(String resourceId, String newName) {
        BlobId blobId = BlobId.of(this.bucketName, resourceId);
        BlobId newBlobId = BlobId.of(this.bucketName, newName);

        final Storage.BlobTargetOption precondition;
        Blob existingTarget = this.storage.get(bucketName, newName);
        if (existingTarget == null) {
            // For a target object that does not yet exist, set the DoesNotExist option on
            // the target.
            precondition = Storage.BlobTargetOption.doesNotExist();
        } else {
            // If the destination already exists, set a generation-match precondition instead.
            precondition = Storage.BlobTargetOption.generationMatch(existingTarget.getGeneration());
        }
        this.storage.copy(Storage.CopyRequest.newBuilder()
                .setSource(blobId)
                .setTarget(newBlobId, precondition)
                .build());
        this.storage.get(newBlobId);
        Blob oldBlob = this.storage.get(blobId);
        // The delete runs only after the copy has returned, so a failure here leaves both objects
        // in place.
        oldBlob.delete();
    }

}
