/*
 * Field type for a two-dimensional list of datastore keys, built on FieldType2DCollectionBase.
 * Before rendering, renderDataFieldUI loads the keys in the current value into this instance's
 * EntityPool. getStringOfValue then reads each key's label from that pool as the rows and columns
 * are drawn. The schema field's default value has the form "kind|filter". getDefaultKind and
 * getDefaultFilter split it apart and pass both parts to the client-side add-row and add-column
 * JavaScript calls. Text typed into the field is turned back into keys by
 * GEFUtils.convertStringToKey.
 */
package com.elvovel.gef.framework;

import com.google.appengine.api.datastore.Key;
import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.cacheddatastore.EntityPool;
import com.elvovel.gef.DBSchema;
import com.elvovel.gef.GEFKey;
import com.elvovel.gef.GEFUtils;
import com.elvovel.gef.PropertyContainerEntityBase;
import com.elvovel.gef.SchemaEntity;
import com.elvovel.gef.SchemaField;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * The 2D collection. It is similar to the 1D collection, but it handles a collection of collections.
 */
public class FieldTypeEntity2DCollection extends FieldType2DCollectionBase<Key> {

	/**
	 * Shared between renderDataFieldUI, which fills it, and getStringOfValue, which reads it, so
	 * rendering must load the keys before labels can be looked up here.
	 */
	EntityPool pool;

	public FieldTypeEntity2DCollection(DBSchema schema, SchemaField field) {
		super(schema, field);
		pool = new EntityPool(db.getDB());
	}

	public static List<List<Key>> getFieldValueAs2DKeyList(CachedEntity entity, String fieldName) {
		// Reinterprets the generic list through List<?> without checking elements, so a non-Key
		// element only fails with ClassCastException when a caller reads it as a Key.
		return (List<List<Key>>)(List<?>) getFieldValueAs2DObjectList(entity, fieldName);
	}

	@Override
	public String renderDataFieldUI(HttpServletRequest request, PropertyContainerEntityBase entity, String fullFieldName) throws InvalidFieldValueException {
		// Fetch the DB objects needed by this item
		try {
			// If the stored value is not a ValueStruct, the cast throws and the catch below skips
			// preloading, but rendering still goes on to the base class.
			ValueStruct vs = (ValueStruct) getValueFromEntity(entity, field.getName());
			if (vs != null && vs.collection != null) {
				// Loads the whole collection in one call before the base class renders the
				// individual entries, which then look each key up in the pool.
				pool.loadEntities(vs.collection);
			}
		} catch (ClassCastException e) {
			// Value is not a ValueStruct; nothing to preload
		}
		return super.renderDataFieldUI(request, entity, fullFieldName);
	}

	private String getDefaultKind() {
		String defaultValue = (String) field.getDefaultValue();
		if (defaultValue != null) {
			// The pipe is bracketed because a bare "|" means alternation in a regex; "Item|x"
			// gives "Item", and text with no pipe is used whole as the kind.
			return defaultValue.split("[|]")[0];
		}
		return null;
	}

	private String getDefaultFilter() {
		String defaultValue = (String) field.getDefaultValue();
		if (defaultValue != null) {
			String[] parts = defaultValue.split("[|]");
			if (parts.length > 1) {
				// "Item|x" gives "x"; a default value with no pipe has no filter, so null is
				// returned.
				return parts[1];
			}
		}
		return null;
	}


	@Override
	protected String getStringOfValue(Key value) {
		if (value == null) {
			return "null";
		}
		if (value.equals("null")) {
			return "null";
		}
		boolean hadName = false;
		String fullValue = value.toString();

		// A label is found only when the pool holds the entity and the schema defines its kind.
		CachedEntity entity = pool.get(value);
		if (entity != null) {
			SchemaEntity sEntity = db.getSchemaEntityByName(value.getKind());
			if (sEntity != null) {
				Object nameVal = entity.getProperty(sEntity.getLabelField());
				if (nameVal != null) {
					// Result has the form "keyText:label".
					fullValue += ":" + nameVal;
					hadName = true;
				}
			}
		}
		if (!hadName) {
			// Without a label, the key text is appended after the colon instead, so the result
			// keeps the same two-part shape.
			fullValue += ":" + value;
		}
		return fullValue;
	}

	@Override
	protected String getAddRowJavascript(GEFKey entityKey, Key value) {
		String fieldIdQuoted = "\"" + getDataFieldId(entityKey) + "\"";
		if (value == null) {
			// With no starting value the call gets four arguments; the other branch adds the
			// value's display text as a fifth argument.
			return "addRow_Entity2DCollection(event, " + fieldIdQuoted + ", \"" + textToJavascript(getDefaultKind()) + "\", \"" + textToJavascript(getDefaultFilter()) + "\");";
		} else
			return "addRow_Entity2DCollection(event, " + fieldIdQuoted + ", \"" + textToJavascript(getDefaultKind()) + "\", \"" + textToJavascript(getDefaultFilter()) + "\", \""
			+ textToJavascript(getStringOfValue(value)) + "\");";
	}

	@Override
	protected String getAddColumnJavascript(GEFKey entityKey, int row, Key value) {
		String fieldIdQuoted = "\"" + getDataFieldId(entityKey) + "\"";
		if (value == null) {
			return "addColumn_Entity2DCollection(event, " + fieldIdQuoted + ", " + row + ", \"" + textToJavascript(getDefaultKind()) + "\", \"" + textToJavascript(getDefaultFilter())
			+ "\");";
		} else
			return "addColumn_Entity2DCollection(event, " + fieldIdQuoted + ", " + row + ", \"" + textToJavascript(getDefaultKind()) + "\", \"" + textToJavascript(getDefaultFilter())
			+ "\", \"" + textToJavascript(getStringOfValue(value)) + "\");";
	}

	@Override
	String schemaFieldUI_DefaultTextboxPlaceholder() {
		return "EntityKind[|filter]";
	}

	@Override
	String schemaFieldUI_DefaultTextboxHint() {
		return super.schemaFieldUI_DefaultTextboxHint();
	}

	@Override
	protected Key getValueFromString(String value) {
		return GEFUtils.convertStringToKey(db, value);
	}

}
