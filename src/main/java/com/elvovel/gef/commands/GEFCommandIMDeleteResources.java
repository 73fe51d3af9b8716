/*
 * Deletes every resource named in the comma-separated "resourcesToDelete" parameter with a single
 * service call, then asks the client for a full page reload.
 */
package com.elvovel.gef.commands;

import com.elvovel.gef.GEFCommand;
import com.elvovel.gef.UserErrorMessage;
import com.elvovel.gef.services.H5LResourceService;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GEFCommandIMDeleteResources extends GEFCommand {
    public GEFCommandIMDeleteResources(HttpServletRequest request, HttpServletResponse response) {
        super(request, response);
    }

    @Override
    public void run(Map<String, String> parameters) throws UserErrorMessage {
        // The split does not trim, so "a, b" yields "a" and " b". A missing parameter throws
        // NullPointerException here, before the service is requested.
        String[] rawList = parameters.get("resourcesToDelete").split(",");
        List<String> resourcesToDelete = Arrays.asList(rawList);

        H5LResourceService resourceService;

        try {
            resourceService = H5LResourceService.getInstance(request);
        } catch (IOException e) {
            throw new UserErrorMessage("Failed to initialize connection to GCP storage: " + e.getMessage());
        }

        resourceService.deleteResources(resourcesToDelete);

        setJavascriptResponse(JavascriptResponse.FullPageRefresh);
    }
}
