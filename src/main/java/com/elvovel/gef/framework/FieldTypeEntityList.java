/*
 * Field type that lists the entities pointing back at the owning entity. It is configured as
 * "Kind|FieldName" and shows the entities of that kind whose named field refers to the owner. The
 * setting comes from the schema field's default value, unless the entity's own property holds text
 * containing a pipe, in which case that text overrides it (see getConfigData). The full render
 * fetches and links each match, while the collapsed render shows only a count; both add a New
 * button and a search link. getDrillableEntities runs a similar filtered query. Embedded entities
 * get an error message instead of a UI, and the stored value is only the checked configuration
 * text.
 */
package com.elvovel.gef.framework;

import com.google.appengine.api.datastore.Key;
import com.google.appengine.api.datastore.Query;
import com.elvovel.cacheddatastore.CachedDatastoreService;
import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.cacheddatastore.QueryHelper;
import com.elvovel.gef.DBSchema;
import com.elvovel.gef.PropertyContainerCachedEntity;
import com.elvovel.gef.PropertyContainerEmbeddedEntity;
import com.elvovel.gef.PropertyContainerEntityBase;
import com.elvovel.gef.SchemaEntity;
import com.elvovel.gef.SchemaField;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class FieldTypeEntityList extends FieldType implements Drillable {

	public FieldTypeEntityList(DBSchema schema, SchemaField field) {
		super(schema, field);
	}

	@Override
	public String renderDataFieldUI(HttpServletRequest request, PropertyContainerEntityBase dataEntity, String fullFieldName) {
		String result = "";

		if (dataEntity instanceof PropertyContainerEmbeddedEntity) {
			return field.getName() + ": ERROR - EntityList field types are invalid for use on embedded entities.";
		}

		// The embedded case has already returned; any other non-cached container would fail this
		// cast.
		PropertyContainerCachedEntity pcceDataEntity = (PropertyContainerCachedEntity) dataEntity;

		String strVal = null;
		if (dataEntity.getProperty(fullFieldName) != null) {
			strVal = dataEntity.getProperty(fullFieldName).toString();
		}
		result += "<span class='field-name'>" + renderHelpButton() + field.getName() + ": </span>";
		// A hidden input holds the override text, and its placeholder shows the schema's default
		// configuration.
		result += "<input type='hidden' name='" + getDataFieldId(dataEntity.getKey())
				+ "' class='textbox_string' value='"
				+ textToHtml(strVal)
				+ "' placeholder='" + field.getDefaultValue()
				+ "' title='This box allows you to override this field`s list settings. Only put a value in this box if you want to override the default setting for this field as is set on the schema field. If you do want to override, use the following pattern: SchemaEntityName|SchemaFieldName'/>";
		String[] values = getConfigData(dataEntity, fullFieldName);
		// A one-part configuration such as "Item" leaves kind null, so the problem message
		// replaces the New button and no query runs.
		String kind = values.length > 1 ? values[0] : null;
		String fieldName = values.length > 1 ? values[1] : null;
		if (kind != null) {
			result += "<input type='button' name='newSubEntity_"
					+ field.getName() + "' onclick='newSubEntity(\"" + kind
					+ "\", \"" + dataEntity.getKey().toString() + "\", \""
					+ fieldName
					+ "\")' value='New' title='This button will create a new entity and set the new entity`s reference field for you to ensure it will show up in this list.'/>";
		} else {
			result += "<p class='problem'>Please define a proper default value for this entity's Schema Entity, or specify a Kind|FieldName here in the field's value before creating a new entity.</p>";
		}
		List<CachedEntity> entities = kind == null ? new ArrayList<CachedEntity>() : db.getDataEntitiesForEntityList(pcceDataEntity.getOwningEntity(), this.field);
		result += "(" + entities.size() + " matches) ";
		result += " &#9679; <a href='" + generateSearchLinkShortcut(dataEntity.getOwningEntityKey(), kind, fieldName) + "'>&#8632;</a>";
		if (entities != null && entities.isEmpty() == false) {
			result += "<ul class='field-EntityList'>";
			for (CachedEntity e : entities) {
				result += "<li>";
				SchemaEntity se = db.getSchemaEntityByName(e.getKey().getKind());
				String label = se.getLabelField();
				// If the label field is missing, blank or the text "null", the key's text is used
				// as the label.
				if (label == null || label.trim().equals("") || label.equals("null")) {
					label = e.getKey().toString();
				} else {
					// The label property is cast to String, so a label stored with another type
					// throws ClassCastException.
					label = (String) e.getProperty(label);
				}
				// An absent label falls back to the key name when the key has one.
				if (label == null) {
					if (e.getKey().getName() != null) {
						label = e.getKey().getName();
					}
				}
				// Keys without a name are linked by their numeric id, and named keys by their
				// name.
				if (e.getKey().getName() == null) {
					result += "<a href='dataeditor.jsp?entityKind=" + textToHtml(e.getKey().getKind()) + "&entityId="
							+ e.getKey().getId() + "'>" + textToHtml(label) + "</a>";
				} else {
					result += "<a href='dataeditor.jsp?entityKind=" + textToHtml(e.getKey().getKind()) + "&entityName="
							+ textToHtml(e.getKey().getName()) + "'>" + textToHtml(label) + "</a>";
				}
				result += "</li>";
			}
			result += "</ul>";
		}

		return result;
	}
	
	@Override
	public String renderDataFieldUI_collapsed(HttpServletRequest request, PropertyContainerEntityBase entity, String fullFieldName) throws InvalidFieldValueException {
		if (entity instanceof PropertyContainerEmbeddedEntity) {
			return field.getName() + ": ERROR - EntityList field types are invalid for use on embedded entities.";
		}

		String html = super.renderDataFieldUI_collapsed(request, entity, fullFieldName);

		String[] values = getConfigData(entity, fullFieldName);
		// A one-part configuration is an error here, while the full render shows a message
		// instead; a null configuration still arrives as two nulls and reaches the problem branch.
		if (values.length == 1) {
			throw new RuntimeException("Invalid field configuration. The field name part of configuration for an EntityList field type must be specified. Currently only the kind is specified.");
		}
		String kind = values[0];
		String fieldName = values[1];
		if (kind != null) {
			html += " <input type='button' name='newSubEntity_" + field.getName() + "' onclick='newSubEntity(\""
					+ kind + "\", \"" + entity.getKey().toString() + "\", \""
					+ fieldName
					+ "\")' value='New' title='This button will create a new entity and set the new entity`s reference field for you to ensure it will show up in this list.'/>";
		} else {
			html += " <p class='problem'>Please define a proper default value for this entity's Schema Entity, or specify a Kind|FieldName here in the field's value before creating a new entity.</p>";
		}
		// This view asks only for a count, and skips the query with a count of 0 when kind is
		// null.
		long entities = kind == null ? 0 : db.getDataEntitiesCountForEntityList(entity.getOwningEntity(), this.field);
		html += " (" + entities + " matches)";

		html += " &#9679; <a href='" + generateSearchLinkShortcut(entity.getOwningEntityKey(), kind, fieldName)
				+ "'>&#8632;</a>";

		return html;
	}

	private String[] getConfigData(PropertyContainerEntityBase entity,
			String fullFieldName) {
		String identifier = (String)field.getDefaultValue();
		String overrideIdentifier = (String)entity.getProperty(fullFieldName);
		// The override is used only if it contains a pipe: with default "Item|owner", the property
		// "Weapon|holder" wins, but "Weapon" alone is ignored.
		if (overrideIdentifier != null && overrideIdentifier.contains("|")) {
			identifier = overrideIdentifier;
		}
		if (identifier == null) {
			// Two nulls let callers index [0] and [1] without a length check.
			return new String[] { null, null };
		}
		// "Item|owner" gives ["Item","owner"]; any further parts are kept but never read.
		return identifier.split("[|]");
	}

	private String generateSearchLinkShortcut(Key entityKey, String kind,
			String fieldName) {
		// Search for entities of the kind whose field equals the owner key, written as
		// "fieldName==key"; the parts are joined without URL encoding.
		return "dataeditor.jsp?entitiesSearchType=" + kind
				+ "&entitiesSearchContains=" + fieldName + "=="
				+ entityKey.toString();
	}

	@Override
	public boolean isCollapsable() {
		return true;
	}

	@Override
	String schemaFieldUI_DefaultTextboxPlaceholder() {
		return "EntityType|FieldName";
	}

	@Override
	String schemaFieldUI_DefaultTextboxHint() {
		return "When you put somthing here, only entities that match what you put will show up in the autocomplete dropdown.\nPattern: EntityType|FieldName";
	}

	@Override
	public Object parseValue(SchemaEntity se, String value) throws InvalidFieldValueException {
		Object endValue = null;
		// Blank text or the literal "null" stores null, which means no override.
		if (value != null && !value.trim().equals("") && !value.trim().equals("null")) {
			// Trailing empty parts are dropped by split, so "Item|" yields one part and is
			// rejected as malformed.
			if (!value.contains("|") || value.split("[|]").length < 2) {
				throw new RuntimeException("Entity list field is malformed.");
			}
			String[] parts = value.split("[|]");
			String kind = parts[0];
			String fieldName = parts[1];
			SchemaEntity sEntity = db.getSchemaEntityByName(kind);
			if (sEntity == null) {
				throw new RuntimeException("The entity list field references the '" + kind + "' kind, but that does not exist.");
			}
			// Both the kind and the field must exist in the schema; the text is then stored
			// unchanged.
			if (db.getSchemaEntityByName(kind).getFieldByName(fieldName) == null) {
				throw new RuntimeException("The entity list field '" + this.field.getName() + "' references the '" + fieldName + "' field on the '" + kind
						+ "' kind, but this field is not part of the schema.");
			}
			endValue = value;
		}
		return endValue;
	}

	@Override
	public List<PropertyContainerEntityBase> getDrillableEntities(HttpServletRequest request, PropertyContainerEntityBase parent, String fieldName)
			throws IllegalStateException {
		String[] data = getConfigData(parent, fieldName);
		String listKind = data[0];
		String listEntityFieldName = data[1];
		CachedDatastoreService ds = db.getDB(request);
		// Filters entities of the kind whose field equals the parent's owning entity key, then
		// wraps each one in PropertyContainerCachedEntity.
		List<CachedEntity> list = new QueryHelper(ds).getFilteredList(listKind, 20, null, listEntityFieldName, Query.FilterOperator.EQUAL, parent.getKey().getOwningEntityKey());
		List<PropertyContainerEntityBase> result = new ArrayList<PropertyContainerEntityBase>();
		for (CachedEntity e : list) {
			result.add(new PropertyContainerCachedEntity(e));
		}
		return result;
	}

	@Override
	public List<PropertyContainerEntityBase> cloneDrillableEntities(HttpServletRequest request, PropertyContainerEntityBase alreadyClonedParent, String fieldName)
			throws IllegalStateException {
		// Child entities of entity lists are not cloned
		return null;
	}
}
