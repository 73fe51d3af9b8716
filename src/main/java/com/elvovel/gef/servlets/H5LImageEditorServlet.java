/*
 * Handles GET by finding the image resource named by the resourceId parameter and forwarding it,
 * with its extra data if present, to the editor JSP.
 */
package com.elvovel.gef.servlets;

import com.elvovel.gef.data.MediaResource;
import com.elvovel.gef.services.H5LResourceService;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class H5LImageEditorServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		String imageToEdit = request.getParameter("resourceId");

        H5LResourceService h5lResourceService;
        try {
        	h5lResourceService = H5LResourceService.getInstance(request);
        } catch (IllegalStateException e) {
            // The service lookup's IllegalStateException is rethrown as the ServletException that
            // doGet declares.
            throw new ServletException(e);
        }

        MediaResource imageResource = h5lResourceService.getImageResource(imageToEdit);
		// An unknown id stops here instead of forwarding a page without an image.
		if(imageResource == null) {
			throw new ServletException("Image not found: " + imageToEdit);
		}

		request.setAttribute("image", imageResource);
		// Only images reporting isWithH5L load this data, through the service's cloud storage; the
		// others get null.
		request.setAttribute("h5lData", imageResource.isWithH5L() ? imageResource.getH5lData(h5lResourceService.getCloudStorageService()) : null);

		request.getRequestDispatcher("/WEB-INF/pages/gef/h5limageeditor.jsp").forward(request, response);
	}

}
