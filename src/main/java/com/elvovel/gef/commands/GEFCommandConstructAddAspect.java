/*
 * Takes an aspect id, an entity key string and a field name from the request parameters. It loads
 * that entity, adds the aspect to the named field through ConstructFieldValue, saves the entity,
 * and returns the re-rendered field inputs as "fieldHtml" callback data. The steps depend on their
 * order. The aspect is added to the loaded entity before putEntities writes it, and the render
 * reads that same in-memory entity, so the returned HTML shows the change.
 */
package com.elvovel.gef.commands;

import com.elvovel.cacheddatastore.CachedDatastoreService;
import com.elvovel.gef.GEFCommand;
import com.elvovel.gef.GEFKey;
import com.elvovel.gef.PropertyContainerEntityBase;
import com.elvovel.gef.UserErrorMessage;
import com.elvovel.gef.framework.FieldType;
import com.elvovel.gef.newConstruct.ConstructFieldValue;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GEFCommandConstructAddAspect extends GEFCommand {

    public GEFCommandConstructAddAspect(HttpServletRequest request, HttpServletResponse response) {
        super(request, response);
    }

    @Override
    public void run(Map<String, String> parameters) throws UserErrorMessage {
        // This call adds an aspect to a field and re-renders the constructField inputs
        String aspectId = parameters.get("aspectId");
        GEFKey dataEntityKey = GEFKey.newFromString(db, parameters.get("dataEntityKey"));
        String fieldName = parameters.get("fieldName");
        if (fieldName == null)
            throw new IllegalArgumentException("Invalid fieldName specified.");

        CachedDatastoreService ds = getDS();

        // Add the aspect to the field value
        PropertyContainerEntityBase entity = dataEntityKey.getEntity(db);
        // A key with no stored entity, or one whose entity is marked null, is reported to the user
        // as an error and nothing is written.
        if (entity == null || entity.isNull())
            throw new UserErrorMessage("Entity doesn't exist.");

        ConstructFieldValue cfv = new ConstructFieldValue(db, entity, fieldName);
        cfv.addAspect(aspectId);

        // Save it
        PropertyContainerEntityBase.putEntities(ds, entity);

        // Return the new updated field HTML
        FieldType fieldType = db.getFieldType(dataEntityKey.getKind(), fieldName);
        addCallbackData("fieldHtml", fieldType.renderDataFieldUI(request, entity, fieldName));
    }
}
