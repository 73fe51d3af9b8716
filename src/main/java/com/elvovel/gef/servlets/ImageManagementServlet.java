/*
 * Lets users allowed in the schema editor list and upload images under a storage path. GET gathers
 * the image resources below the path, the distinct folders taken from them and from the storage
 * listing, and the image count, then forwards to a JSP; POST uploads into the path and redirects
 * back to its listing. Both check permission first, default the path to images/ and rethrow a
 * failed service lookup as a ServletException.
 */
package com.elvovel.gef.servlets;

import com.elvovel.gef.DBSchema;
import com.elvovel.gef.data.MediaResource;
import com.elvovel.gef.services.H5LResourceService;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ImageManagementServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

	@Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		// Schema Editor is only allowed for some users
        DBSchema db = DBSchema.getInstance(request);
        // The check comes before any service lookup, so a denied user causes no storage access.
        if(!db.isAllowedInSchemaEditor()) {
            throw new ServletException("You do not have permission to access the Schema Editor.");
        }

        H5LResourceService h5lResourceService;
        try {
            h5lResourceService = H5LResourceService.getInstance(request);
        } catch (IllegalStateException e) {
            throw new ServletException(e);
        }

        // populate the filter drop-down and results count
        String rootPath = request.getParameter("path");
        if(rootPath == null) {
        	rootPath = "images/";
        }
        List<MediaResource> imageResources = h5lResourceService.getImageResources(rootPath);

        // Extract paths from resources
        Set<String> paths = new LinkedHashSet<>();
        // The LinkedHashSet keeps one entry per directory in first-seen order, with image
        // directories first and then extra folders.
        for (MediaResource imageResource : imageResources) {
        	String path = imageResource.getDirectory();
        	paths.add(path);
        }
        // and the folders made by New folder, which may hold no image yet
        for (String name : h5lResourceService.getCloudStorageService().getFileList(rootPath).keySet()) {
        	// Keys ending in a slash count as folders and lose that slash, so images/cats/ is
        	// added as images/cats, while a file key such as images/a.png is skipped.
        	if (name.endsWith("/")) {
        		paths.add(name.substring(0, name.length() - 1));
        	}
        }

        request.setAttribute("images", imageResources);
        request.setAttribute("imageCount", imageResources.size());
        request.setAttribute("paths", paths);
        request.setAttribute("rootPath", rootPath);
        request.getRequestDispatcher("/WEB-INF/pages/gef/imagemanagement.jsp").forward(request, response);
    }

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Schema Editor is only allowed for some users
        DBSchema db = DBSchema.getInstance(request);
        if(!db.isAllowedInSchemaEditor()) {
            throw new ServletException("You do not have permission to access the Schema Editor.");
        }

        H5LResourceService h5lResourceService;
        try {
            h5lResourceService = H5LResourceService.getInstance(request);
        } catch (IllegalStateException e) {
            throw new ServletException(e);
        }
        
        String path = request.getParameter("path");
        if(path == null) {
        	path = "images/";
        }

		// The redirect is sent only after uploadImages returns, with the path URL-encoded so the
		// listing reopens at that folder.
		h5lResourceService.uploadImages(request, path);
		
		//redirect to page
		response.sendRedirect("imagemanagement?path=" + URLEncoder.encode(path, "UTF-8"));
	}
}
