package com.elvovel.gef.commands;

import com.google.appengine.api.datastore.EmbeddedEntity;
import com.google.appengine.api.datastore.KeyFactory;
import com.elvovel.cacheddatastore.CachedDatastoreService;
import com.elvovel.gef.GEFCommand;
import com.elvovel.gef.GEFKey;
import com.elvovel.gef.GEFUtils;
import com.elvovel.gef.PropertyContainerEmbeddedEntity;
import com.elvovel.gef.PropertyContainerEntityBase;
import com.elvovel.gef.UserErrorMessage;
import com.elvovel.gef.framework.FieldType;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Appends a new, empty embedded entity to a list field of an existing entity, saves the owning
 * entity and returns the re-rendered field and the new entry's key.
 */
public class GEFCommandEmbeddedEntityCollectionAdd extends GEFCommand {

    public GEFCommandEmbeddedEntityCollectionAdd(HttpServletRequest request, HttpServletResponse response) {
        super(request, response);
    }

    @Override
    public void run(Map<String, String> parameters) throws UserErrorMessage {
        //load entity key from string key
        String s = parameters.get("fieldId");
        String fieldId;
        try {
            // The id arrives URL-encoded; UTF-8 is always supported by the JVM, so the catch only
            // satisfies the checked exception.
            fieldId = URLDecoder.decode(s, "UTF-8");
        } catch(UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }

        // The id is pipe-separated, as "prefix|entityKey|fieldName"; fewer than three parts throws
        // ArrayIndexOutOfBoundsException.
        String[] parts = fieldId.split("[|]");
        GEFKey dataEntityKey = GEFKey.newFromString(db, parts[1]);
        String fieldName = parts[2];
        if (fieldName == null)
            throw new IllegalArgumentException("Invalid fieldName specified.");

        CachedDatastoreService ds = getDS();

        //find the parent entity from DB
        PropertyContainerEntityBase dataEntity = dataEntityKey.getEntity(db);
        if (dataEntity == null || dataEntity.isNull())
            throw new UserErrorMessage("Entity we are trying to add to doesn't exist.");

        // Parsing entity type: important to validate that the entity schema is setup correctly
        String embeddedEntityKind = GEFUtils.getKindFor(db, dataEntity, fieldName);
        // The kind must exist in the schema before an entity of that kind is created and rendered.
        if (db.getSchemaEntityByName(embeddedEntityKind) == null)
            throw new UserErrorMessage("Entity's schema configuration is invalid for " + dataEntityKey.getKind() + "@" + fieldName + ". The '"+embeddedEntityKind+"' kind does not exist.");

        //create new embedded entity with a random key of the embedded kind
        EmbeddedEntity newEntity = new EmbeddedEntity();
        // The embedded key has the embedded kind and a random long id.
        newEntity.setKey(KeyFactory.createKey(embeddedEntityKind, new Random().nextLong()));

        // A missing property starts a new empty list; the cast assumes the stored value is a list
        // of EmbeddedEntity.
        List<EmbeddedEntity> list = (List<EmbeddedEntity>) dataEntity.getProperty(fieldName);
        if (list == null)
            list = new ArrayList<>();

        // Creating wrapper for that type; the embedded entity itself is stored as part of the list on the parent entity
        String existingPath = dataEntityKey.embeddedEntityDataPath;
        if (existingPath == null)
            existingPath = "";
        // The index is list.size() before the add, which is the position the new entity takes:
        // with two existing entries and no existing path the path is "@fieldName[2]". This must
        // run before list.add.
        PropertyContainerEmbeddedEntity eeContainer = new PropertyContainerEmbeddedEntity(dataEntity.getOwningEntity(), newEntity, embeddedEntityKind, existingPath + "@" + fieldName + "[" + list.size() + "]");

        list.add(newEntity);
        // Setting the list back is needed when it was newly created above.
        dataEntity.setProperty(fieldName, list);

        //saving new embedded entity to datastore
        PropertyContainerEntityBase.putEntities(ds, dataEntity);

        // Building html of new object
        FieldType fieldType = db.getFieldType(dataEntityKey.getKind(), fieldName);
        addCallbackData("fieldHtml", fieldType.renderDataFieldUI(request, dataEntity, fieldName));
        // The returned key comes from the wrapper built from the owning entity and the path above.
        addCallbackData("entityKey", eeContainer.getKey().toString());
    }

}
