package com.elvovel.gef.commands;

import com.elvovel.cacheddatastore.CachedDatastoreService;
import com.elvovel.gef.GEFCommand;
import com.elvovel.gef.GEFKey;
import com.elvovel.gef.PropertyContainerEntityBase;
import com.elvovel.gef.UserErrorMessage;
import com.elvovel.gef.framework.FieldType;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sets the field value to NULL
 */
public class GEFCommandFieldNullify extends GEFCommand {

    public GEFCommandFieldNullify(HttpServletRequest request, HttpServletResponse response) {
        super(request, response);
    }

    @Override
    public void run(Map<String, String> parameters) throws UserErrorMessage {
        String fieldId = parameters.get("fieldId");
        // For "container-f-..." ids without a pipe, substring(10) drops "container-" and keeps
        // "f-...". The split on '-' or '|' then puts the URL-encoded key at index 1 and the field
        // name at index 2, so neither may contain '-' or '|'.
        if (!fieldId.contains("|") && fieldId.startsWith("container-f-"))
            fieldId = fieldId.substring(10);
        String[] parts = fieldId.split("[-|]");
        GEFKey dataEntityKey = GEFKey.newFromString(db, URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
        String fieldName = parts[2];
        if (fieldName == null)
            throw new IllegalArgumentException("Invalid fieldName specified.");

        PropertyContainerEntityBase dataEntity = dataEntityKey.getEntity(db);
        if (dataEntity == null || dataEntity.isNull())
            throw new UserErrorMessage("Entity doesn't exist.");

        CachedDatastoreService ds = getDS();

        // The property is set to null, not removed.
        dataEntity.setProperty(fieldName, null);
        PropertyContainerEntityBase.putEntities(ds, dataEntity);

        // Building html of new object
        FieldType fieldType = db.getFieldType(dataEntityKey.getKind(), fieldName);
        addCallbackData("fieldHtml", fieldType.renderDataFieldUI(request, dataEntity, fieldName));
    }
}
