/*
 * Renames one resource to the "newName" parameter after checking that name, then asks the client
 * for a full page reload.
 */
package com.elvovel.gef.commands;

import com.elvovel.gef.GEFCommand;
import com.elvovel.gef.UserErrorMessage;
import com.elvovel.gef.services.H5LResourceService;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GEFCommandIMRenameResource extends GEFCommand {

    public GEFCommandIMRenameResource(HttpServletRequest request, HttpServletResponse response) {
        super(request, response);
    }

    @Override
    public void run(Map<String, String> parameters) throws UserErrorMessage {
        String resourceId = parameters.get("resourceToRename");
        String newName = parameters.get("newName");

        // Both name checks run before the service is requested, so a rejected name never opens a
        // storage connection.
        if (newName == null || newName.isEmpty()) {
            throw new UserErrorMessage("New name cannot be empty.");
        }
        // Only the presence of a dot and the last character are checked. "map.json" and ".json"
        // pass, while "map" and "map." are rejected.
        if (!newName.contains(".") || newName.endsWith(".")) {
            throw new UserErrorMessage("New name must have a file extension.");
        }

        H5LResourceService resourceService;

        try {
            resourceService = H5LResourceService.getInstance(request);
        } catch (IOException e) {
            throw new UserErrorMessage("Failed to initialize connection to GCP storage: " + e.getMessage());
        }

        resourceService.renameResource(resourceId, newName);

        setJavascriptResponse(JavascriptResponse.FullPageRefresh);
    }
}
