/*
 * Creates a folder at the "path" parameter through the resource service, then asks the client to
 * reload the whole page so the new folder is listed.
 */
package com.elvovel.gef.commands;

import com.elvovel.gef.GEFCommand;
import com.elvovel.gef.UserErrorMessage;
import com.elvovel.gef.services.H5LResourceService;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GEFCommandIMCreateFolder extends GEFCommand {

    public GEFCommandIMCreateFolder(HttpServletRequest request, HttpServletResponse response) {
        super(request, response);
    }

    @Override
    public void run(Map<String, String> parameters) throws UserErrorMessage {
        String folderToCreate = parameters.get("path");

        H5LResourceService resourceService;

        try {
            resourceService = H5LResourceService.getInstance(request);
        } catch (IOException e) {
            // An IOException while getting the service becomes a UserErrorMessage carrying the
            // cause's message, so the failure reaches the user.
            throw new UserErrorMessage("Failed to initialize connection to GCP storage: " + e.getMessage());
        }

        resourceService.createFolder(folderToCreate);

        setJavascriptResponse(JavascriptResponse.FullPageRefresh);
    }
}
