/*
 * Routes each editor request by its type parameter: a fixed set of form actions that edit data
 * entities, the stored schema and sharded counters, import and export CSV, then redirect to
 * dataeditor.jsp or schemaeditor.jsp with a message or error parameter; any other alphanumeric
 * type is loaded by reflection as a GEFCommand subclass whose result is written as JSON. Most form
 * actions build their return page first, resolve the editor's permissions inside a try block and
 * route user errors and runtime exceptions through redirectWithError. Import and export share one
 * cell format: lists, maps and 2D lists as nested CSV lines, embedded entities as JSON.
 */
package com.elvovel.gef;

import com.google.appengine.api.datastore.EmbeddedEntity;
import com.google.appengine.api.datastore.EntityNotFoundException;
import com.google.appengine.api.datastore.Key;
import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.gef.framework.FieldType;
import com.elvovel.gef.framework.FieldType2DCollectionBase;
import com.elvovel.gef.framework.FieldTypeCollectionBase;
import com.elvovel.gef.framework.FieldTypeEmbeddedEntity;
import com.elvovel.gef.framework.FieldTypeEmbeddedEntity2DCollection;
import com.elvovel.gef.framework.FieldTypeEmbeddedEntityCollection;
import com.elvovel.gef.framework.FieldTypeFieldFilter2DCollection;
import com.elvovel.gef.framework.FieldTypeMapBase;
import com.elvovel.gef.services.AspectDefinitionService;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.json.shared.parser.JSONParserFactory;
import com.elvovel.json.shared.parser.ParseException;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The "gef" endpoint the editor pages post to. The type parameter picks the action: the form
 * actions below (they redirect back to the editor page with a message, or with an error the page
 * shows), or a GEFCommand by its name, e.g. type=FieldNullify runs GEFCommandFieldNullify and
 * answers JSON: {"callbackData":{...},"javascriptResponse":"None"} or {"error":"..."}.
 */
public class GEFServlet extends HttpServlet {

	private static final long serialVersionUID = -6412269925121795523L;

	/**
	 * Prefix of the command class name; runCommand appends the type, so type=FieldNullify loads
	 * com.elvovel.gef.commands.GEFCommandFieldNullify.
	 */
	private static final String COMMAND_PACKAGE = "com.elvovel.gef.commands.GEFCommand";

	/**
	 * GET requests take the same path as POST, so every action, including the writing ones, also
	 * answers to a plain link.
	 */
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		doPost(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Must run before the first getParameter call; once parameters are parsed the request's
		// encoding is fixed.
		request.setCharacterEncoding("UTF-8");
		String type = request.getParameter("type");
		// Nothing else is read without a type; the container answers 400 with this text.
		if (type == null || type.isEmpty()) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Missing 'type' parameter.");
			return;
		}
		// Resolved once and handed to each form action; commands build their own through
		// GEFCommand's constructor.
		DBSchema db = DBSchema.getInstance(request);
		switch (type) {
		case "saveEntity":
			saveEntity(db, request, response);
			return;
		case "newEntity":
			newEntity(db, request, response);
			return;
		case "applyModifier":
			applyModifier(db, request, response);
			return;
		case "saveSchemaEntity":
			saveSchemaEntity(db, request, response);
			return;
		case "newSchemaEntity":
		case "newSchemaAspect":
			newSchemaEntity(db, request, response, type.equals("newSchemaAspect"));
			return;
		case "deleteSchemaEntity":
		case "deleteSchemaAspect":
		case "deleteSchemaField":
		case "deleteSchemaAspectField":
			deleteSchema(db, type, request, response);
			return;
		case "deleteDataEntity":
		case "cloneDataEntity":
		case "cloneAllDataEntity":
			deleteOrCloneEntity(db, type, request, response);
			return;
		case "shardedCounterIncrement":
		case "shardedCounterZero":
		case "shardedCounterNullify":
			shardedCounter(db, type, request, response);
			return;
		case "importCSV":
			importCSV(db, request, response);
			return;
		case "exportCSV":
			exportCSV(db, request, response);
			return;
		case "selectAspectDefinition":
			// getSession() creates a session when none exists, unlike the getSession(false) lookup
			// DBSchemaService uses to read the choice back.
			AspectDefinitionService.INSTANCE.setSelectedAspectDefinitionHash(request.getSession(), request.getParameter("aspectDefinition"));
			response.sendRedirect("schemaeditor.jsp?message=" + WebUtils.encode("The aspect definition was selected."));
			return;
		case "reloadCache":
			// Drops every cached schema; the next request rebuilds them from the datastore.
			DBSchemaService.getInstance().notifySchemaChanged();
			response.sendRedirect("schemaeditor.jsp?message=" + WebUtils.encode("The schema cache was reloaded."));
			return;
		default:
			// Unmatched types are treated as command names and validated by runCommand.
			runCommand(type, request, response);
		}
	}

	// ***** Data entities *****

	private void saveEntity(DBSchema db, HttpServletRequest request, HttpServletResponse response) throws IOException {
		String entityKey = request.getParameter("entityKey");
		// The return page is the edited entity when entityKey is posted, else the list of the
		// posted kind.
		String page = entityKey != null ? "dataeditor.jsp?entityKey=" + WebUtils.encode(entityKey)
				: "dataeditor.jsp?entitiesSearchType=" + WebUtils.encode(request.getParameter("entityKind"));
		try {
			// The permission lookup runs inside the try, so a non-editor is redirected with the
			// error instead of getting a servlet error.
			CachedEntity permissions = requirePermissions(db);
			// Fields are posted as f|<url-encoded entity key>|<field name>, possibly for several entities.
			Map<String, PropertyContainerEntityBase> entities = new LinkedHashMap<>();
			Map<String, List<String>> changes = new LinkedHashMap<>();
			Map<Key, CachedEntity> owners = new HashMap<>(); // one copy of each owning entity takes all its fields' edits
			for (Enumeration<String> names = request.getParameterNames(); names.hasMoreElements();) {
				String name = names.nextElement();
				if (!name.startsWith("f|"))
					continue;
				// Limit 3 keeps any further pipes inside the field name; e.g. f|Item%2812%29|name
				// gives the key Item(12) after decoding and the field name.
				String[] parts = name.split("\\|", 3);
				if (parts.length != 3)
					throw new UserErrorMessage("Malformed field id: " + name);
				String keyString = URLDecoder.decode(parts[1], "UTF-8");
				String fieldName = parts[2];
				// Entities are keyed by their key string so all fields posted for one entity
				// update one container and one change list.
				PropertyContainerEntityBase entity = entities.get(keyString);
				if (entity == null) {
					GEFKey key = GEFKey.newFromString(db, keyString);
					// Embedded entities of the same owner share this one owner copy, so edits to
					// two of them both end up in the owner that is put; computeIfAbsent stores
					// nothing for a null lookup result.
					CachedEntity owner = owners.computeIfAbsent(key.getOwningEntityKey(), db::getDataEntityBy);
					entity = owner == null ? null : key.getEntity(db, owner);
					// An unresolvable owner and a null placeholder entity both count as missing.
					if (entity == null || entity.isNull())
						throw new UserErrorMessage("The entity " + keyString + " doesn't exist.");
					// Permission is checked per entity, against the kind of its owning entity,
					// before any of its fields are set.
					db.checkPermissionSaveEntity(permissions, entity.getOwningEntityKey().getKind());
					entities.put(keyString, entity);
					changes.put(keyString, new ArrayList<>());
				}
				// All values of the parameter go to setField, which uses the single-value parser
				// for one value and the array parser for several.
				setField(db, entity, fieldName, request.getParameterValues(name));
				changes.get(keyString).add(fieldName);
			}
			// A post without any f| parameter is an error rather than a silent no-op.
			if (entities.isEmpty())
				throw new UserErrorMessage("No fields were sent to save.");
			// Writing starts only after every field parsed, so one bad field saves nothing for any
			// entity.
			PropertyContainerEntityBase.putEntities(db.getDB(request), entities.values());
			// One Update log per entity, with the changed field names both as the list and as its
			// string form.
			for (Map.Entry<String, PropertyContainerEntityBase> e : entities.entrySet())
				db.generateEditorLog(permissions, e.getValue(), changes.get(e.getKey()), DBSchema.EditorLogType.Update, String.valueOf(changes.get(e.getKey())));
			response.sendRedirect(page + "&message=" + WebUtils.encode("Saved."));
		} catch (UserErrorMessage | RuntimeException e) {
			// Runtime failures, e.g. an unparsable key string, are logged and shown on the same
			// page.
			redirectWithError(response, page, e);
		}
	}

	private static void setField(DBSchema db, PropertyContainerEntityBase entity, String fieldName, String[] values) throws UserErrorMessage {
		// The schema entity of the entity's own kind, which for an embedded entity differs from
		// its owner's, decides how values are parsed.
		SchemaEntity sEntity = db.getSchemaEntityByName(entity.getKind());
		if (sEntity == null)
			throw new UserErrorMessage("The kind '" + entity.getKind() + "' is not defined in the schema.");
		FieldType fieldType = db.getFieldType(entity.getKind(), fieldName);
		if (fieldType == null)
			throw new UserErrorMessage("The field " + fieldName + " has a type the editor cannot save.");
		// On modifier-type kinds values go through the _ModifierType parse and set methods instead
		// of the plain ones.
		if (sEntity.isModifyType()) {
			fieldType.setValueOnEntity_ModifierType(entity, fieldName, values.length == 1 ? fieldType.parseValue_ModifierType(sEntity, values[0]) : fieldType.parseValue_ModifierType(sEntity, values));
			return;
		}
		Object value = values.length == 1 ? fieldType.parseValue(sEntity, values[0]) : fieldType.parseValue(sEntity, values);
		fieldType.setValueOnEntity(entity, fieldName, value);
	}

	private void newEntity(DBSchema db, HttpServletRequest request, HttpServletResponse response) throws IOException {
		String kind = request.getParameter("entityKind");
		String page = "dataeditor.jsp?entitiesSearchType=" + WebUtils.encode(kind);
		try {
			CachedEntity permissions = requirePermissions(db);
			if (kind == null)
				throw new UserErrorMessage("Missing 'entityKind' parameter.");
			db.checkPermissionSaveEntity(permissions, kind);
			CachedEntity entity = db.newDataEntity(db, kind, request, new com.elvovel.gef.entitywrappers.EditorPermissions(db, db.getAdminUserEmail()));
			// Create is logged with an empty change list and no detail text.
			db.generateEditorLog(permissions, new PropertyContainerCachedEntity(entity), new ArrayList<>(), DBSchema.EditorLogType.Create, "");
			response.sendRedirect("dataeditor.jsp?entityKey=" + WebUtils.encode(entity.getKey().toString()) + "&message=" + WebUtils.encode("Created."));
		} catch (UserErrorMessage | RuntimeException e) {
			redirectWithError(response, page, e);
		}
	}

	/**
	 * Deletes the entities "entityKey" (one or more), or clones the entity "entityKey" (under the
	 * key name "keyName" for a kind in Name mode); cloneAllDataEntity also clones the entities its
	 * "drillinto" fields refer to.
	 */
	private void deleteOrCloneEntity(DBSchema db, String type, HttpServletRequest request, HttpServletResponse response) throws IOException {
		// cloneDataEntity and cloneAllDataEntity both clone; only deleteDataEntity deletes.
		boolean clone = !type.equals("deleteDataEntity");
		String[] keys = request.getParameterValues("entityKey");
		// The error page uses the first key, also for delete requests with several keys.
		String page = "dataeditor.jsp?entityKey=" + WebUtils.encode(keys == null ? null : keys[0]);
		try {
			CachedEntity permissions = requirePermissions(db);
			if (keys == null)
				throw new UserErrorMessage("Missing 'entityKey' parameter.");
			// Clones use only the first key; further entityKey values are ignored.
			Key key = GEFUtils.convertStringToKey(keys[0]);
			if (clone) {
				db.checkPermissionSaveEntity(permissions, key.getKind());
				String keyName = emptyToNull(request.getParameter("keyName"));
				// A non-blank keyName picks the overload that takes a key name, else the
				// one-argument form.
				CachedEntity entity = keyName != null ? db.cloneDataEntity(key, keyName) : db.cloneDataEntity(key);
				if (type.equals("cloneAllDataEntity"))
					db.cloneSubDataEntity(request, new PropertyContainerCachedEntity(entity), db.getSchemaEntityByName(key.getKind()), null, null);
				// The Clone log carries the source key string as its detail.
				db.generateEditorLog(permissions, new PropertyContainerCachedEntity(entity), new ArrayList<>(), DBSchema.EditorLogType.Clone, keys[0]);
				response.sendRedirect("dataeditor.jsp?entityKey=" + WebUtils.encode(entity.getKey().toString()) + "&message=" + WebUtils.encode("Cloned."));
				return;
			}
			// Keys are deleted one by one, each after its own permission check; a failure part way
			// leaves the earlier deletions done.
			for (String keyString : keys) {
				key = GEFUtils.convertStringToKey(keyString);
				db.checkPermissionSaveEntity(permissions, key.getKind());
				db.deleteDataEntity(key);
			}
			// Redirects to the list of the last deleted key's kind.
			response.sendRedirect("dataeditor.jsp?entitiesSearchType=" + WebUtils.encode(key.getKind()) + "&message=" + WebUtils.encode("Deleted."));
		} catch (UserErrorMessage | EntityNotFoundException | RuntimeException e) {
			redirectWithError(response, page, e);
		}
	}

	/**
	 * Changes the sharded counter named by "ref" ("entityKey|fieldName", as its buttons carry it):
	 * adds one, sets it to zero or to null.
	 */
	private void shardedCounter(DBSchema db, String type, HttpServletRequest request, HttpServletResponse response) throws IOException {
		// String.valueOf turns a missing ref into the text null, which has no pipe and so fails
		// the length check below instead of throwing here.
		String ref = String.valueOf(request.getParameter("ref"));
		// Limit 2 splits at the first pipe only: Item(12)|hits gives the key Item(12) and the
		// field hits.
		String[] parts = ref.split("\\|", 2);
		String page = "dataeditor.jsp?entityKey=" + WebUtils.encode(parts[0]);
		try {
			CachedEntity permissions = requirePermissions(db);
			if (parts.length != 2)
				throw new UserErrorMessage("Malformed counter reference: " + ref);
			Key key = GEFUtils.convertStringToKey(parts[0]);
			db.checkPermissionSaveEntity(permissions, key.getKind());
			// The increment adds exactly one; nullify is the fallback for any type that is neither
			// increment nor zero.
			if (type.equals("shardedCounterIncrement"))
				db.incrementShardedCounterValue(db, key, parts[1], 1);
			else if (type.equals("shardedCounterZero"))
				db.resetShardedCounter(key, parts[1]);
			else
				db.nullifyShardedCounter(key, parts[1]);
			response.sendRedirect(page + "&message=" + WebUtils.encode("Saved."));
		} catch (UserErrorMessage | RuntimeException e) {
			redirectWithError(response, page, e);
		}
	}

	/**
	 * Applies every field of the modifier entity whose type supports modifying to the entity.
	 */
	private void applyModifier(DBSchema db, HttpServletRequest request, HttpServletResponse response) throws IOException {
		String entityKey = request.getParameter("entityKey");
		String modifierKey = request.getParameter("modifier");
		String page = "dataeditor.jsp?entityKey=" + WebUtils.encode(entityKey);
		try {
			CachedEntity permissions = requirePermissions(db);
			if (entityKey == null || modifierKey == null)
				throw new UserErrorMessage("Both 'entityKey' and 'modifier' are needed.");
			// Either key may name an embedded entity; GEFKey resolves each to a container.
			PropertyContainerEntityBase entity = GEFKey.newFromString(db, entityKey).getEntity(db);
			PropertyContainerEntityBase modifier = GEFKey.newFromString(db, modifierKey).getEntity(db);
			if (entity == null || entity.isNull() || modifier == null || modifier.isNull())
				throw new UserErrorMessage("The entity or the modifier doesn't exist.");
			db.checkPermissionSaveEntity(permissions, entity.getOwningEntityKey().getKind());
			SchemaEntity sEntity = db.getSchemaEntityByName(entity.getKind());
			SchemaEntity sModifier = db.getSchemaEntityByName(modifier.getKind());
			// The modifier's kind must be marked modifyType; the target's kind may be any schema
			// entity.
			if (sEntity == null || sModifier == null || !sModifier.isModifyType())
				throw new UserErrorMessage(modifier.getKind() + " is not a modifying entity type.");
			List<String> changed = new ArrayList<>();
			for (SchemaField field : sEntity.getFields()) {
				FieldType fieldType = field.getFieldType(db);
				// Only fields that both kinds declare and whose type supports modifier operations
				// are applied; the rest are skipped without error.
				if (fieldType == null || !fieldType.supportsModifierType() || sModifier.getFieldByName(field.getName()) == null)
					continue;
				fieldType.performModifierTypeOperation(modifier, entity, field.getName());
				changed.add(field.getName());
			}
			// Only the target is written; the modifier entity is read, not changed.
			PropertyContainerEntityBase.putEntities(db.getDB(request), entity);
			db.generateEditorLog(permissions, entity, changed, DBSchema.EditorLogType.Update, "Modifier " + modifierKey);
			response.sendRedirect(page + "&modifier=" + WebUtils.encode(modifierKey) + "&message=" + WebUtils.encode("Modifier applied."));
		} catch (UserErrorMessage | RuntimeException e) {
			redirectWithError(response, page, e);
		}
	}

	// ***** Schema *****

	private void saveSchemaEntity(DBSchema db, HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Only the exact value true selects an aspect; anything else, including absence, means an
		// entity.
		boolean aspect = "true".equals(request.getParameter("aspect"));
		String idStr = request.getParameter("schemaEntityId");
		String page = "schemaeditor.jsp?" + (aspect ? "aspectId=" : "entityId=") + WebUtils.encode(idStr);
		try {
			// Requires schema save permission rather than entity permission.
			db.checkPermissionSaveSchema(requirePermissions(db), null);
			if (idStr == null)
				throw new UserErrorMessage("Missing 'schemaEntityId' parameter.");
			// A non-numeric id throws NumberFormatException, a RuntimeException, so it ends as an
			// error redirect.
			Long id = Long.parseLong(idStr);
			SchemaEntityBase sEntity = aspect ? db.getSchemaAspectById(id) : db.getSchemaEntityById(id);
			if (sEntity == null)
				throw new UserErrorMessage("No schema " + (aspect ? "aspect" : "entity") + " has the id " + id + ".");
			String description = request.getParameter("description");
			String labelField = request.getParameter("labelField");
			// Existing fields come as f_<fieldId>_<part>; renaming is not done here.
			for (SchemaField field : new ArrayList<>(sEntity.getFields())) {
				// For field id 42 the parameters are f_42_name, f_42_type, f_42_defaultValue,
				// f_42_description, f_42_required and f_42_unindexed.
				String prefix = "f_" + field.getId() + "_";
				String name = request.getParameter(prefix + "name");
				// Fields without a name parameter were not on the form and stay as they are.
				if (name == null)
					continue;
				if (!name.equals(field.getName()))
					throw new UserErrorMessage("Renaming the field " + field.getName() + " is not supported; add a new field instead.");
				// Each update writes its row and clears the schema caches; sEntity stays the
				// object loaded before the loop and still holds the field ids used to address
				// later rows.
				DBSchemaService.getInstance().updateSchemaField(sEntity, field.getName(), fieldType(request.getParameter(prefix + "type")),
						emptyToNull(request.getParameter(prefix + "defaultValue")), request.getParameter(prefix + "description"),
						"true".equals(request.getParameter(prefix + "required")), "true".equals(request.getParameter(prefix + "unindexed")));
			}
			// New fields come as parallel lists newField_name, newField_type, ...
			String[] newNames = request.getParameterValues("newField_name");
			if (newNames != null) {
				// The other newField_ lists are read at the same index; a shorter list yields
				// null, and a null type becomes a user error in fieldType.
				for (int i = 0; i < newNames.length; i++) {
					// Blank names mark unused rows of the form and are skipped.
					if (newNames[i].trim().isEmpty())
						continue;
					DBSchemaService.getInstance().newSchemaField(sEntity.getEntityKey(), newNames[i].trim(), fieldType(nth(request, "newField_type", i)),
							emptyToNull(nth(request, "newField_defaultValue", i)), nth(request, "newField_description", i),
							"true".equals(nth(request, "newField_required", i)), "true".equals(nth(request, "newField_unindexed", i)));
				}
			}
			// The owner row is written after its fields; if a field fails first, earlier field
			// writes stay stored and the owner row is unchanged.
			if (aspect)
				DBSchemaService.getInstance().updateSchemaAspect(id, description, labelField);
			else
				DBSchemaService.getInstance().updateSchemaEntity(id, description, labelField, request.getParameter("keyMode"),
						emptyToNull(request.getParameter("keyNameRegex")), "true".equals(request.getParameter("definitionType")),
						"true".equals(request.getParameter("modifyType")));
			response.sendRedirect(page + "&message=" + WebUtils.encode("Saved."));
		} catch (UserErrorMessage | RuntimeException e) {
			redirectWithError(response, page, e);
		}
	}

	private void newSchemaEntity(DBSchema db, HttpServletRequest request, HttpServletResponse response, boolean aspect) throws IOException {
		try {
			db.checkPermissionSaveSchema(requirePermissions(db), null);
			String name = request.getParameter("name");
			if (name == null)
				throw new UserErrorMessage("Missing 'name' parameter.");
			// A blank labelField is stored as null; the description is stored as sent.
			String description = request.getParameter("description"), labelField = emptyToNull(request.getParameter("labelField"));
			CachedEntity entity = aspect ? db.newSchemaAspect(name, description, labelField) : db.newSchemaEntity(name, description, labelField);
			// Redirects to the new row by its key's id.
			response.sendRedirect("schemaeditor.jsp?" + (aspect ? "aspectId=" : "entityId=") + entity.getKey().getId() + "&message=" + WebUtils.encode("Created."));
		} catch (UserErrorMessage | RuntimeException e) {
			// Errors go back to the schema editor's start page.
			redirectWithError(response, "schemaeditor.jsp?", e);
		}
	}

	/**
	 * Deletes the schema entity or aspect "schemaEntityId", or its field "fieldId"; the data
	 * entities stay.
	 */
	private void deleteSchema(DBSchema db, String type, HttpServletRequest request, HttpServletResponse response) throws IOException {
		// E.g. deleteSchemaAspectField sets both flags, deleteSchemaEntity neither.
		boolean field = type.endsWith("Field"), aspect = type.startsWith("deleteSchemaAspect");
		String idStr = request.getParameter("schemaEntityId");
		// Field deletions return to the owning entity or aspect; whole deletions return to the
		// start page, whose URL then ends in a question mark.
		String page = "schemaeditor.jsp?" + (field ? (aspect ? "aspectId=" : "entityId=") + WebUtils.encode(idStr) : "");
		try {
			db.checkPermissionSaveSchema(requirePermissions(db), null);
			// A missing or non-numeric id throws NumberFormatException and ends as an error
			// redirect; the same holds for fieldId.
			Long id = Long.parseLong(idStr);
			if (type.equals("deleteSchemaEntity"))
				db.deleteSchemaEntity(id);
			else if (type.equals("deleteSchemaAspect"))
				db.deleteSchemaAspect(id);
			else if (aspect)
				db.deleteSchemaAspectField(id, Long.parseLong(request.getParameter("fieldId")));
			else
				db.deleteSchemaField(id, Long.parseLong(request.getParameter("fieldId")));
			// The ampersand is only needed when the page already carries a parameter.
			response.sendRedirect(page + (field ? "&" : "") + "message=" + WebUtils.encode("Deleted."));
		} catch (UserErrorMessage | RuntimeException e) {
			redirectWithError(response, page, e);
		}
	}

	private static SchemaFieldType fieldType(String name) throws UserErrorMessage {
		try {
			// Null becomes the empty string, which valueOf rejects, so a missing type gives the
			// same user error as an unknown one; surrounding spaces are ignored.
			return SchemaFieldType.valueOf(name == null ? "" : name.trim());
		} catch (IllegalArgumentException e) {
			throw new UserErrorMessage("'" + name + "' is not a field type.");
		}
	}

	private static String nth(HttpServletRequest request, String name, int i) {
		String[] values = request.getParameterValues(name);
		// Null when the list is missing or has no i-th entry.
		return values != null && i < values.length ? values[i] : null;
	}

	private static String emptyToNull(String value) {
		// Blank values become null; others are returned untrimmed.
		return value == null || value.trim().isEmpty() ? null : value;
	}

	// ***** CSV *****

	/**
	 * The first row names the fields. A column named "key" holding a key such as Item(12) updates
	 * that entity; rows without one create new entities. Values are read as exportCSV writes them.
	 */
	private void importCSV(DBSchema db, HttpServletRequest request, HttpServletResponse response) throws IOException {
		String kind = request.getParameter("schemaEntityName");
		// Success and errors both return to the schema editor's start page.
		String page = "schemaeditor.jsp?";
		try {
			CachedEntity permissions = requirePermissions(db);
			SchemaEntity sEntity = kind == null ? null : db.getSchemaEntityByName(kind);
			if (sEntity == null)
				throw new UserErrorMessage("The kind '" + kind + "' is not defined in the schema.");
			db.checkPermissionSaveEntity(permissions, kind);
			String csvData = request.getParameter("csvData");
			// A missing csvData parameter is parsed as empty text, which gives no rows.
			List<List<String>> rows = parseCSV(csvData == null ? "" : csvData);
			if (rows.isEmpty())
				throw new UserErrorMessage("The CSV data is empty.");
			List<String> header = rows.get(0);
			List<CachedEntity> toPut = new ArrayList<>();
			for (List<String> row : rows.subList(1, rows.size())) {
				CachedEntity entity = null;
				// The first pass only looks for the key column; columns past the shorter of header
				// and row are ignored, and with several key columns the last non-empty one wins.
				for (int c = 0; c < header.size() && c < row.size(); c++) {
					if (header.get(c).equals("key") && !row.get(c).isEmpty()) {
						Key key = GEFUtils.convertStringToKey(row.get(c));
						// A key of another kind is rejected rather than written to that kind.
						if (!kind.equals(key.getKind()))
							throw new UserErrorMessage("The key " + row.get(c) + " is not a " + kind + " key.");
						entity = db.getDB(request).getIfExists(key);
						// A key not yet stored creates an entity with exactly that key.
						if (entity == null)
							entity = new CachedEntity(key);
					}
				}
				// Without a key cell the row creates a new entity of the kind with an incomplete
				// key.
				if (entity == null)
					entity = new CachedEntity(kind);
				PropertyContainerCachedEntity container = new PropertyContainerCachedEntity(entity);
				for (int c = 0; c < header.size() && c < row.size(); c++) {
					if (header.get(c).equals("key"))
						continue;
					// An unknown column aborts the import; since everything is put at the end, no
					// row is stored.
					SchemaField sField = sEntity.getFieldByName(header.get(c));
					if (sField == null)
						throw new UserErrorMessage("The field '" + header.get(c) + "' is not on " + kind + ".");
					FieldType fieldType = sField.getFieldType(db);
					// Embedded types read the JSON written by toCSVValue; lists and maps parse the
					// cell again as one CSV line, e.g. the cell a,"b,c" gives the values a and
					// b,c, and an empty cell passes a null array; other types are converted from
					// the cell's text.
					Object value = isEmbedded(fieldType) ? fromJSONValue(row.get(c)) : isListOrMap(fieldType)
							? fieldType.parseValue(sEntity, row.get(c).isEmpty() ? null : parseCSV(row.get(c)).get(0).toArray(new String[0]))
							: DBSchema.stringValueToObject(db, sEntity, sField, row.get(c));
					// 2D embedded values use their own setter on the raw entity, other typed
					// fields are set through the container, and embedded, untyped or null 2D
					// values are set directly as the property.
					if (fieldType instanceof FieldTypeEmbeddedEntity2DCollection && value != null)
						((FieldTypeEmbeddedEntity2DCollection) fieldType).setValueOnEntity_2DCollection(entity, sField.getName(), (List) value);
					else if (fieldType != null && !isEmbedded(fieldType))
						fieldType.setValueOnEntity(container, sField.getName(), value);
					else
						entity.setProperty(sField.getName(), value);
				}
				toPut.add(entity);
			}
			// One batched put for all rows, after every row parsed.
			db.getDB(request).put(toPut);
			// The count covers updated and new entities alike.
			response.sendRedirect(page + "message=" + WebUtils.encode("Imported " + toPut.size() + " " + kind + " entities."));
		} catch (UserErrorMessage | RuntimeException e) {
			redirectWithError(response, page, e);
		}
	}

	private void exportCSV(DBSchema db, HttpServletRequest request, HttpServletResponse response) throws IOException {
		String kind = request.getParameter("schemaEntityName");
		try {
			// Called only so a non-editor is stopped; the returned entity is not needed for
			// reading.
			requirePermissions(db);
			SchemaEntity sEntity = kind == null ? null : db.getSchemaEntityByName(kind);
			if (sEntity == null)
				throw new UserErrorMessage("The kind '" + kind + "' is not defined in the schema.");
			// Exporting needs view permission on the kind, not save permission.
			if (!db.hasEditorEntityPermissionsFor(kind))
				throw new UserErrorMessage("You do not have permission to view the '" + kind + "' type of entity.");
			String max = request.getParameter("maxResults");
			// Defaults to 1000 rows when blank; a non-numeric value throws and is reported as an
			// error.
			int maxResults = max == null || max.trim().isEmpty() ? 1000 : Integer.parseInt(max.trim());
			List<CachedEntity> entities = db.getDataEntitiesBySearchCriteria(db, kind, request.getParameter("filter"), false, maxResults);

			response.setContentType("text/csv; charset=UTF-8");
			// The attachment disposition makes the browser save the response as a file named after
			// the kind.
			response.setHeader("Content-Disposition", "attachment; filename=\"" + kind + ".csv\"");
			PrintWriter out = response.getWriter();
			List<String> header = new ArrayList<>();
			// The key column comes first so importCSV can match rows back to their entities.
			header.add("key");
			for (SchemaField field : sEntity.getFields())
				header.add(field.getName());
			out.print(toCSVLine(header));
			for (CachedEntity entity : entities) {
				List<String> row = new ArrayList<>();
				row.add(entity.getKey().toString());
				// Cells follow the schema's field order, the same order as the header.
				for (SchemaField field : sEntity.getFields())
					row.add(toCSVValue(db, entity, field));
				out.print(toCSVLine(row));
			}
			out.flush();
		} catch (UserErrorMessage | RuntimeException e) {
			redirectWithError(response, "schemaeditor.jsp?", e);
		}
	}

	/**
	 * A field's value in the form the import reads back: the items of a list, the {{key}}value
	 * entries of a map or the rows of a 2D list, each row's items and its end marker (as the data
	 * editor's form posts them) as one CSV line, embedded entities (a 2D list's rows of them) as
	 * the JSON export writes them.
	 */
	private static String toCSVValue(DBSchema db, CachedEntity entity, SchemaField field) {
		Object value = entity.getProperty(field.getName());
		FieldType fieldType = field.getFieldType(db);
		List<String> values = new ArrayList<>();
		// A null property exports as an empty cell.
		if (value == null)
			return "";
		else if (isEmbedded(fieldType))
			return RawEntityJSONSerializer.INSTANCE.serializeProperty(entity.getEntity(), field.getName(), fieldType instanceof FieldTypeEmbeddedEntity2DCollection
					? FieldType2DCollectionBase.getFieldValueAs2DObjectList(entity, field.getName()) : value).toJSONString();
		else if (fieldType instanceof FieldTypeMapBase)
			values = ((FieldTypeMapBase<?>) fieldType).getCompositeMapValues((EmbeddedEntity) value);
		else if (fieldType instanceof FieldType2DCollectionBase)
			for (List<Object> row : FieldType2DCollectionBase.getFieldValueAs2DObjectList(entity.getEntity(), field.getName(),
					fieldType instanceof FieldTypeFieldFilter2DCollection ? "expression" : null)) {
				for (Object item : row)
					values.add(String.valueOf(item));
				values.add("####### Newline");
			}
		else if (fieldType instanceof FieldTypeCollectionBase)
			for (Object item : (Collection<?>) value)
				values.add(String.valueOf(item));
		else
			return value instanceof java.util.Date ? EditorCommon.sdf.format((java.util.Date) value) : value.toString();
		// The items become one CSV line whose trailing CRLF is cut, and the outer toCSVLine quotes
		// it again: items a and b,c give a,"b,c", exported as "a,""b,c""".
		String line = toCSVLine(values);
		return line.substring(0, line.length() - 2);
	}

	private static Object fromJSONValue(String value) throws UserErrorMessage {
		try {
			// An empty cell is treated as an empty object, so its missing value yields null.
			JSONObject json = value.isEmpty() ? new JSONObject() : (JSONObject) JSONParserFactory.getServerParser().parse(value);
			// The class entry picks how value is deserialized; a null value is returned as null
			// without reading it.
			return json.get("value") == null ? null : RawEntityJSONSerializer.INSTANCE.deserializeValue((String) json.get("class"), json.get("value"));
		} catch (ParseException e) {
			throw new UserErrorMessage("The embedded value is not the JSON an export writes: " + value);
		}
	}

	private static boolean isEmbedded(FieldType fieldType) {
		// A null field type is none of these, so the result is false.
		return fieldType instanceof FieldTypeEmbeddedEntity || fieldType instanceof FieldTypeEmbeddedEntityCollection || fieldType instanceof FieldTypeEmbeddedEntity2DCollection;
	}

	private static boolean isListOrMap(FieldType fieldType) {
		return fieldType instanceof FieldTypeCollectionBase || fieldType instanceof FieldTypeMapBase;
	}

	/**
	 * RFC 4180: fields separated by commas, quoted when they hold a comma, quote or line break,
	 * with inner quotes doubled.
	 */
	static List<List<String>> parseCSV(String text) {
		List<List<String>> rows = new ArrayList<>();
		List<String> row = new ArrayList<>();
		StringBuilder field = new StringBuilder();
		// True between an opening and a closing quote, where commas and line breaks are data.
		boolean quoted = false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (quoted) {
				// A doubled quote inside quotes is one literal quote; the second is skipped.
				if (c == '"' && i + 1 < text.length() && text.charAt(i + 1) == '"') {
					field.append('"');
					i++;
				} else if (c == '"') {
					// A closing quote only leaves quoted mode; text after it joins the same field,
					// e.g. "ab"c reads as abc.
					quoted = false;
				} else {
					field.append(c);
				}
			} else if (c == '"') {
				// A quote opens quoted mode even in the middle of an unquoted field.
				quoted = true;
			} else if (c == ',') {
				row.add(field.toString());
				field.setLength(0);
			} else if (c == '\n' || c == '\r') {
				// CRLF counts as one line break; a lone CR or LF also ends the row.
				if (c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n')
					i++;
				row.add(field.toString());
				field.setLength(0);
				// A line with a single empty field is dropped, so blank lines and toCSVLine's
				// final CRLF add no rows; a line holding only "" is dropped as well.
				if (!(row.size() == 1 && row.get(0).isEmpty()))
					rows.add(row);
				row = new ArrayList<>();
			} else {
				field.append(c);
			}
		}
		// The last field is flushed after the loop; empty text therefore gives one empty field,
		// which is dropped, and an empty list.
		row.add(field.toString());
		if (!(row.size() == 1 && row.get(0).isEmpty()))
			rows.add(row);
		return rows;
	}

	static String toCSVLine(List<String> values) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.size(); i++) {
			String v = values.get(i);
			if (i > 0)
				sb.append(',');
			// Quoted only when needed, with quotes doubled: a"b becomes "a""b".
			if (v.contains(",") || v.contains("\"") || v.contains("\n") || v.contains("\r"))
				sb.append('"').append(v.replace("\"", "\"\"")).append('"');
			else
				sb.append(v);
		}
		// Every line, even for an empty list, ends in CRLF; toCSVValue cuts these two characters
		// for nested lines.
		return sb.append("\r\n").toString();
	}

	// ***** Commands *****

	private void runCommand(String type, HttpServletRequest request, HttpServletResponse response) throws IOException {
		JSONObject json = new JSONObject();
		// Only letters and digits pass, so a type cannot add dots or other characters to the class
		// name built below.
		if (!type.matches("[A-Za-z0-9]+")) {
			writeJson(response, HttpServletResponse.SC_BAD_REQUEST, error(json, "Unknown request type: " + type));
			return;
		}
		Class<?> commandClass;
		try {
			// Class.forName also initializes the class on its first load.
			commandClass = Class.forName(COMMAND_PACKAGE + type);
		} catch (ClassNotFoundException e) {
			writeJson(response, HttpServletResponse.SC_BAD_REQUEST, error(json, "Unknown request type: " + type));
			return;
		}
		// A found class that is not a GEFCommand gets the same unknown-type answer.
		if (!GEFCommand.class.isAssignableFrom(commandClass)) {
			writeJson(response, HttpServletResponse.SC_BAD_REQUEST, error(json, "Unknown request type: " + type));
			return;
		}
		Map<String, String> parameters = new LinkedHashMap<>();
		// Commands see only the first value of each parameter; a parameter with no values maps to
		// null.
		for (Map.Entry<String, String[]> e : request.getParameterMap().entrySet())
			parameters.put(e.getKey(), e.getValue().length > 0 ? e.getValue()[0] : null);
		try {
			Constructor<?> constructor = commandClass.getConstructor(HttpServletRequest.class, HttpServletResponse.class);
			// Exceptions thrown by the constructor arrive wrapped in InvocationTargetException;
			// those thrown by run arrive unwrapped and reach the UserErrorMessage or
			// RuntimeException catch.
			GEFCommand command = (GEFCommand) constructor.newInstance(request, response);
			command.run(parameters);
			// Success answers 200 with the command's callback data and the name of its JavaScript
			// response.
			json.put("callbackData", new JSONObject(command.getCallbackData()));
			json.put("javascriptResponse", command.getJavascriptResponse().toString());
			writeJson(response, HttpServletResponse.SC_OK, json);
		} catch (UserErrorMessage e) {
			writeJson(response, HttpServletResponse.SC_BAD_REQUEST, error(json, e.getMessage()));
		} catch (InvocationTargetException e) {
			log("Command " + type + " failed", e.getCause());
			// Constructor failures answer 500 with the cause's toString as the error.
			writeJson(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, error(json, String.valueOf(e.getCause())));
		} catch (NoSuchMethodException | InstantiationException | IllegalAccessException e) {
			// A command class without the public two-argument constructor is rethrown to the
			// container instead of being answered as JSON.
			throw new IllegalStateException("GEFCommand" + type + " needs a public (HttpServletRequest, HttpServletResponse) constructor.", e);
		} catch (RuntimeException e) {
			log("Command " + type + " failed", e);
			// Runtime failures in run are logged and answered with 500.
			writeJson(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, error(json, String.valueOf(e)));
		}
	}

	private static JSONObject error(JSONObject json, String message) {
		json.put("error", message);
		return json;
	}

	private static void writeJson(HttpServletResponse response, int status, JSONObject json) throws IOException {
		// Status and content type are set before getWriter so the writer uses UTF-8.
		response.setStatus(status);
		response.setContentType("application/json; charset=UTF-8");
		json.writeJSONString(response.getWriter(), null);
	}

	// ***** Common *****

	private static CachedEntity requirePermissions(DBSchema db) throws UserErrorMessage {
		// Editors are identified by the admin user email DBSchema reports; no permissions entity
		// means not an editor.
		CachedEntity permissions = EditorPermissionService.getInstance().getEditorPermissionsFor(db.getAdminUserEmail());
		if (permissions == null)
			throw new UserErrorMessage("You are not an editor ('" + db.getAdminUserEmail() + "').");
		return permissions;
	}

	private void redirectWithError(HttpServletResponse response, String page, Exception e) throws IOException {
		// User errors are not logged; everything else is logged with its stack trace.
		if (!(e instanceof UserErrorMessage))
			log("Editor request failed", e);
		// User errors show their message; others show their message or, when it is null, the
		// exception's toString.
		String message = e instanceof UserErrorMessage ? e.getMessage() : String.valueOf(e.getMessage() != null ? e.getMessage() : e);
		// Adds an ampersand unless the page ends with a question mark: schemaeditor.jsp? gets
		// error=... directly, dataeditor.jsp?entityKey=X gets &error=....
		response.sendRedirect(page + (page.endsWith("?") ? "" : "&") + "error=" + WebUtils.encode(message));
	}
}
