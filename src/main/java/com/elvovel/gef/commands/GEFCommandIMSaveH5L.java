/*
 * Hands the "h5lJsonData" string to the resource service to store under "resourceId". Unlike the
 * folder, delete and rename commands, it sets no page-reload response.
 */
package com.elvovel.gef.commands;

import com.elvovel.gef.GEFCommand;
import com.elvovel.gef.UserErrorMessage;
import com.elvovel.gef.services.H5LResourceService;
import com.elvovel.json.shared.parser.ParseException;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GEFCommandIMSaveH5L extends GEFCommand {

    public GEFCommandIMSaveH5L(HttpServletRequest request, HttpServletResponse response) {
        super(request, response);
    }

    @Override
    public void run(Map<String, String> parameters) throws UserErrorMessage {
        String resourceId = parameters.get("resourceId");
        String h5lJsonData = parameters.get("h5lJsonData");

        H5LResourceService resourceService;

        try {
            resourceService = H5LResourceService.getInstance(request);
        } catch (IOException e) {
            throw new UserErrorMessage("Failed to initialize connection to GCP storage: " + e.getMessage());
        }

        // A ParseException thrown by saveH5l is reported to the user with its message, so
        // malformed JSON ends as a user-facing error.
        try {
            resourceService.saveH5l(resourceId, h5lJsonData);
        } catch (ParseException e) {
            throw new UserErrorMessage("Failed to parse H5L JSON data: " + e.getMessage());
        }
    }
}
