/*
 * Turns aspect definitions stored as JSON in "aspect_definition" datastore entities into an
 * AspectDBSchema for the editor. loadAspectDefinitions fetches the entity keyed by a hash, reads
 * its "data" property as String or Text, parses it and hands each element of the "aspects" array
 * to parseAspect. That registers the aspect, once more for each additional code, and maps each
 * visible field through parseField and each child link through parseLink to a SchemaFieldType with
 * an editor default string. The hash chosen by the user is kept in the HTTP session under
 * "aspectDefinition".
 */
package com.elvovel.gef.services;

import com.google.appengine.api.datastore.EntityNotFoundException;
import com.google.appengine.api.datastore.KeyFactory;
import com.google.appengine.api.datastore.Query;
import com.google.appengine.api.datastore.Text;
import com.elvovel.cacheddatastore.CachedDatastoreService;
import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.cacheddatastore.DatastoreHolder;
import com.elvovel.common.shared.util.Strings;
import com.elvovel.gef.AspectDBSchema;
import com.elvovel.gef.DBSchema;
import com.elvovel.gef.SchemaFieldType;
import com.elvovel.json.shared.JSONArray;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.json.shared.parser.JSONParserFactory;
import com.elvovel.json.shared.parser.ParseException;

import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

import javax.servlet.http.HttpSession;

public class AspectDefinitionService {

	/**
	 * Shared instance; the class holds no state besides its logger.
	 */
	public static final AspectDefinitionService INSTANCE = new AspectDefinitionService();

	protected final Logger log = Logger.getLogger(getClass().toString());

	public List<CachedEntity> fetchAllAspectDefinitions(DBSchema schema) {
		return fetchAllAspectDefinitions();
	}

	public List<CachedEntity> fetchAllAspectDefinitions() {
		final Query q = new Query("aspect_definition");
		// Newest definitions come first; 30 is the count handed to fetchAsList.
		q.addSort("creationDate", Query.SortDirection.DESCENDING);
		return DatastoreHolder.getDatastore().fetchAsList(q, 30);
	}

	public void setSelectedAspectDefinitionHash(HttpSession session, String aspectDefinition) {
		// Without a session nothing is stored, and the getter below returns null.
		if (session == null) {
			return;
		}
		session.setAttribute("aspectDefinition", aspectDefinition);
	}

	public String getSelectedAspectDefinitionHash(HttpSession session) {
		if (session == null) {
			return null;
		}
		return (String) session.getAttribute("aspectDefinition");
	}

	/**
	 * A null hash returns null after logging. A missing entity gives IllegalArgumentException,
	 * unusable data gives IllegalStateException, and malformed JSON gives ParseException.
	 */
	public AspectDBSchema loadAspectDefinitions(CachedDatastoreService datastore, String aspectDefinitionHash) throws EntityNotFoundException, ParseException, IllegalStateException {
		log.info("Loading aspectDefinition " + aspectDefinitionHash);
		if (aspectDefinitionHash == null) {
			return null;
		}

		final CachedEntity definitions = datastore.get(KeyFactory.createKey("aspect_definition", aspectDefinitionHash));
		if (definitions == null) {
			throw new IllegalArgumentException("The aspect definition '" + aspectDefinitionHash + "' is not in the database.");
		}
		final AspectDBSchema aspectDBSchema = new AspectDBSchema();

		final Object dataRaw = definitions.getProperty("data");
		String data;
		// Both types are accepted because long strings are stored as Text.
		if (dataRaw instanceof String) {
			data = (String) dataRaw;
		} else if (dataRaw instanceof Text) {
			data = ((Text) dataRaw).getValue();
		} else {
			if (dataRaw == null) {
				throw new IllegalStateException("Null data field on aspect_definition " + aspectDefinitionHash);
			} else {
				throw new IllegalStateException("Bad data field " + dataRaw + " of type " + dataRaw.getClass() + " on aspect_definition " + aspectDefinitionHash);
			}
		}
		final Object parsedRaw = JSONParserFactory.getServerParser().parse(data);
		if (!(parsedRaw instanceof JSONObject)) {
			throw new IllegalStateException("Bad type of parsed data " + parsedRaw + " of type " + parsedRaw.getClass() + " on aspect_definition " + aspectDefinitionHash);
		}
		final Object aspectsRaw = ((JSONObject) parsedRaw).get("aspects");
		// aspects must be a JSON array; a missing key fails here and is reported with type null.
		if (!(aspectsRaw instanceof JSONArray)) {
			throw new IllegalStateException("Bad aspects field" + aspectsRaw + " of type " + (aspectsRaw == null ? null : aspectsRaw.getClass()) + " on aspect_definition " + aspectDefinitionHash);
		}
		final JSONArray aspects = (JSONArray) aspectsRaw;

		for (final Object aspectRaw : aspects) {
			// The try also covers parseAspect, so a wrong-typed value anywhere inside an aspect,
			// such as a numeric name, is rethrown as IllegalStateException naming that aspect.
			try {
				final JSONObject aspect = (JSONObject) aspectRaw;
				parseAspect(aspectDBSchema, aspect);
			} catch (final ClassCastException ex) {
				throw new IllegalStateException("Bad type on aspect " + aspectRaw + " on aspect_definition " + aspectDefinitionHash, ex);
			}
		}
		return aspectDBSchema;
	}

	/**
	 * An aspect named "Weapon" with additionalCodes ["Blade"] is registered as both Weapon and
	 * Blade; Blade reuses the same fields and links, with its description prefixed by a note
	 * naming Weapon.
	 */
	private void parseAspect(AspectDBSchema aspectDBSchema, JSONObject aspect) {
		final String name = (String) aspect.get("name");
		final String description = (String) aspect.get("description");

		parseAspect(aspectDBSchema, name, description, aspect);

		JSONArray additionalCodes = (JSONArray) aspect.get("additionalCodes");
		if (additionalCodes != null) {
			String additionalDescription = "AdditionalCode of " + name + ". Do not use for inventions!\n" + description;

			for (Object codeRaw : additionalCodes) {
				String code = (String) codeRaw;
				parseAspect(aspectDBSchema, code, additionalDescription, aspect);
			}
		}
	}

	private void parseAspect(AspectDBSchema aspectDBSchema, String name, String description, JSONObject aspect) {
		// The "abstract" key must be present, since unboxing a missing value throws
		// NullPointerException; abstract aspects and names starting with an underscore are skipped
		// along with their fields.
		final boolean isAbstract = (Boolean) aspect.get("abstract");
		if (isAbstract || name.startsWith("_")) {
			return;
		}
		// Aspect ids are at most -1000: a name hashing to 42 gets -1042. For a hash of
		// Integer.MIN_VALUE, Math.abs stays negative and the int result is 2147482648.
		aspectDBSchema.addSchemaAspect(-1000 - Math.abs(name.hashCode()), false, name, null, description);
		// addSchemaField takes no aspect argument, so fields and links are added directly after
		// their own addSchemaAspect call.
		final JSONArray fields = (JSONArray) aspect.get("fields");
		if (fields != null) {
			for (final Object fieldRaw : fields) {
				final JSONObject field = (JSONObject) fieldRaw;
				final String type = (String) field.get("type");
				if (!showInEditor(field)) {
					continue;
				}
				// Fields of type link are left to the links array below.
				if ("link".equals(type)) {
					continue;
				}
				parseField(aspectDBSchema, field);
			}
		}
		final JSONArray links = (JSONArray) aspect.get("links");
		if (links != null) {
			for (final Object linkRaw : links) {
				final JSONObject link = (JSONObject) linkRaw;
				if (!showInEditor(link)) {
					continue;
				}
				parseLink(aspectDBSchema, link);
			}
		}
	}

	/**
	 * Hides an entry only when editorConfig is an object whose showInEditor is the string "false"
	 * in any letter case; any non-string value leaves it shown.
	 */
	private boolean showInEditor(final JSONObject field) {
		final Object editorConfigRaw = field.get("editorConfig");
		if (editorConfigRaw instanceof JSONObject) {
			final Object showInEditorRaw = ((JSONObject) editorConfigRaw).get("showInEditor");
			if ((showInEditorRaw instanceof String)) {
				if ("false".equalsIgnoreCase((String) showInEditorRaw)) {
					return false;
				}
			}
		}
		return true;
	}

	private void parseLink(AspectDBSchema aspectDBSchema, JSONObject link) {
		final String name = (String) link.get("name");
		final String description = (String) link.get("description");
		final String type = (String) link.get("type");
		final String linkClass = (String) link.get("linkClass");
		final String keyType = (String) link.get("keyType");
		// Only child links become fields, each with the editor default "Construct|ConstructDef".
		if (!"child".equals(type)) {
			return;
		}
		final SchemaFieldType fieldType;
		// Order matters: SingleChildLink wins even with an Integer key, and an Integer key turns a
		// MultiChildLink into MapLongConstruct; any other link becomes RawData.
		if ("SingleChildLink".equals(linkClass)) {
			fieldType = SchemaFieldType.Construct;
		} else if ("Integer".equals(keyType)) {
			fieldType = SchemaFieldType.MapLongConstruct;
		} else if ("MultiChildLink".equals(linkClass)) {
			fieldType = SchemaFieldType.ConstructCollection;
		} else {
			fieldType = SchemaFieldType.RawData;
		}
		aspectDBSchema.addSchemaField(name, fieldType, "Construct|ConstructDef", description);
	}

	private void parseField(AspectDBSchema aspectDBSchema, JSONObject field) {
		final String name = (String) field.get("name");
		final String description = (String) field.get("description");
		final String type = (String) field.get("type");

		final String defaultValue = null;
		// RawData is the result whenever no rule below applies.
		SchemaFieldType fieldType = SchemaFieldType.RawData;
		String editorFieldDefault;

		// editorConfig is optional; without it no custom type or default is read.
		final JSONObject editorConfig = (JSONObject) field.get("editorConfig");
		final String customEditorFieldType = editorConfig == null ? null : (String) editorConfig.get("editorFieldType");
		editorFieldDefault = editorConfig == null ? null : (String) editorConfig.get("editorFieldDefault");
		// A custom editorFieldType must name a SchemaFieldType constant exactly, or valueOf throws
		// IllegalArgumentException. Only in this case is editorConfig's editorFieldDefault kept;
		// every branch below overwrites it.
		if (Strings.isNotEmpty(customEditorFieldType)) {
			fieldType = SchemaFieldType.valueOf(customEditorFieldType);
		} else {
			if ("simple".equals(type)) {
				final String elementClass = (String) field.get("elementClass");
				final Boolean isEnum = (Boolean) field.get("enum");
				if (isEnum == Boolean.TRUE) {
					fieldType = SchemaFieldType.Enum;
					// Enum values become a comma list, ["Red","Green"] giving "Red,Green"; a
					// missing enumValues array makes join throw IllegalArgumentException.
					final JSONArray enumValues = (JSONArray) field.get("enumValues");
					editorFieldDefault = join(enumValues, ",");
				} else if ("FieldMatcher".equals(elementClass)) {
					fieldType = SchemaFieldType.FieldFilterCollection;
					editorFieldDefault = "GameObject";
				} else if ("SlotConfiguration" .equals(elementClass)) {
					fieldType = SchemaFieldType.EmbeddedEntity;
					editorFieldDefault = "SlotConfiguration";
				} else if ("SpriteConfiguration" .equals(elementClass)) {
					fieldType = SchemaFieldType.EmbeddedEntity;
					editorFieldDefault = "SpriteConfiguration";
				} else if (elementClass != null && elementClass.startsWith("EquipmentConfig")) {
					fieldType = SchemaFieldType.EmbeddedEntity;
					editorFieldDefault = elementClass;
				} else if ("LightConfiguration" .equals(elementClass)) {
					fieldType = SchemaFieldType.EmbeddedEntity;
					editorFieldDefault = "LightConfiguration";
				} else if ("SoundConfiguration" .equals(elementClass)) {
					fieldType = SchemaFieldType.EmbeddedEntity;
					editorFieldDefault = "SoundConfiguration";
				} else if ("DestructionCause" .equals(elementClass)) {
					// DestructionCause is edited as a plain string with an empty default.
					fieldType = SchemaFieldType.String;
					editorFieldDefault = "";
				} else {
					// Remaining simple classes are translated by name, with a null default.
					fieldType = translateFieldType(elementClass);
					editorFieldDefault = defaultValue;
				}
			} else if ("map".equals(type)) {
				final String mapKeyClass = (String) field.get("mapKeyClass");
				final String mapValueClass = (String) field.get("mapValueClass");
				// Embedded-entity collections are chosen only for Integer keys; other maps fall to
				// the pattern rule.
				final boolean intKey = "Integer".equals(mapKeyClass);
				if (intKey && "SlotConfiguration".equals(mapValueClass)) {
					fieldType = SchemaFieldType.EmbeddedEntityCollection;
					editorFieldDefault = "SlotConfiguration";
				} else if (intKey && "SpriteConfiguration".equals(mapValueClass)) {
					fieldType = SchemaFieldType.EmbeddedEntityCollection;
					editorFieldDefault = "SpriteConfiguration";
				} else if (intKey && mapValueClass != null && mapValueClass.startsWith("EquipmentConfig")) {
					fieldType = SchemaFieldType.EmbeddedEntityCollection;
					editorFieldDefault = mapValueClass;
				} else if (intKey && "LightConfiguration".equals(mapValueClass)) {
					fieldType = SchemaFieldType.EmbeddedEntityCollection;
					editorFieldDefault = "LightConfiguration";
				} else if (intKey && "SoundConfiguration".equals(mapValueClass)) {
					fieldType = SchemaFieldType.EmbeddedEntityCollection;
					editorFieldDefault = "SoundConfiguration";
				} else {
					String keyPattern = getPattern(mapKeyClass);
					String valuePattern = getPattern(mapValueClass);

					// Both classes need a pattern: a String to Integer map becomes StringStringMap
					// with default ".*||[0-9]+"; otherwise the field stays RawData with a null
					// default.
					if (keyPattern != null && valuePattern != null) {
						fieldType = SchemaFieldType.StringStringMap;
						editorFieldDefault = keyPattern + "||" + valuePattern;
					} else {
						editorFieldDefault = defaultValue;
					}
				}
			} else if ("list".equals(type)) {
				final String elementClass = (String) field.get("listElementClass");
				String pattern = getPattern(elementClass);
				// A list of Long, for example, becomes StringCollection with default "[0-9]+".
				if (pattern != null) {
					fieldType = SchemaFieldType.StringCollection;
					editorFieldDefault = pattern;
				} else {
					editorFieldDefault = defaultValue;
				}
			} else {
				// Any other type stays RawData with a null default.
				editorFieldDefault = defaultValue;
			}
		}

		aspectDBSchema.addSchemaField(name, fieldType, editorFieldDefault, description);
	}

	/**
	 * Gives a regex matching text of a boxed type name, or null for anything else. Integer and
	 * Long accept digits only, so "-5" fails; Float and Double accept an optional sign and
	 * optional fraction, so "+2." passes.
	 */
	private String getPattern(String clazz) {
		if (clazz == null) {
			return null;
		}
		switch (clazz) {
			case "String":
				return ".*";
			case "Integer":
			case "Long":
				return "[0-9]+";
			case "Float":
			case "Double":
				return "^[-+]?[0-9]+(?:\\.[0-9]*)?$";
			case "Boolean":
				return "[tT]rue|[fF]alse|TRUE|FALSE";
		}
		return null;
	}

	/**
	 * Matches simple class names: Float maps to Double, Integer to Long, RelativeReferenceUrl to
	 * String and SpriteTypeReference to ImageUrl; null or unknown names give RawData.
	 */
	private SchemaFieldType translateFieldType(String elementClass) {
		if (Boolean.class.getSimpleName().equals(elementClass)) {
			return SchemaFieldType.Boolean;
		}
		if (Double.class.getSimpleName().equals(elementClass) || Float.class.getSimpleName().equals(elementClass)) {
			return SchemaFieldType.Double;
		}
		if (Long.class.getSimpleName().equals(elementClass) || Integer.class.getSimpleName().equals(elementClass)) {
			return SchemaFieldType.Long;
		}
		if (String.class.getSimpleName().equals(elementClass)) {
			return SchemaFieldType.String;
		}
		if ("RelativeReferenceUrl".equals(elementClass)) {
			return SchemaFieldType.String;
		}
		if ("SpriteTypeReference".equals(elementClass)) {
			return SchemaFieldType.ImageUrl;
		}
		return SchemaFieldType.RawData;
	}

	/*
	 * Joins content of collection with delimiter
	 */
	private String join(Collection<?> items, String delimiter) {
		if (items == null) {
			throw new IllegalArgumentException("Collection reference can't be null");
		}
		if (delimiter == null) {
			throw new IllegalArgumentException("Delimiter can't be null");
		}
		StringBuilder sb = new StringBuilder();

		// Null elements are written as "null", so ["a", null] joined by "," gives "a,null"; an
		// empty collection gives "".
		boolean first = true;
		for (Object obj : items) {
			if (!first) {
				sb.append(delimiter);
			}
			sb.append(obj != null ? obj.toString() : "null");

			first = false;
		}

		return sb.toString();
	}

}
