package com.elvovel.gef;

import com.google.appengine.api.datastore.EmbeddedEntity;
import com.google.appengine.api.datastore.Key;
import com.google.appengine.api.datastore.KeyFactory;
import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.gef.framework.FieldType;

import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GEFUtils {
	public static final DecimalFormat	doubleDigitFormat = new DecimalFormat("#,##0.00");
	public static final DecimalFormat	noDigitFormat = new DecimalFormat("#,###");
	public static final Random			rnd = new Random();

	private static final	Pattern	FIELD_VALIDATOR_PATTERN = Pattern.compile("(\\$\\{.*?\\})");

	public static boolean roll(int difficulty) {
		return roll(Integer.valueOf(difficulty).doubleValue());
	}

	public static boolean roll(long difficulty) {
		return roll(Long.valueOf(difficulty).doubleValue());
	}

	public static boolean roll(double chance) {
		boolean	result = false;

		// Less than or equal to 0 means an automatic fail
		if (chance <= 0) {
			return false;
		}

		// Greater than or equal to 100 means an automatic succeed
		if (chance >= 100.0) {
			return true;
		}

		double	roll = rnd.nextDouble()*100;
		if (roll < chance) {
			result = true;
		}

		return result;
	}

	/**
	 * This method returns the correct resource URL based on the URL stored for a particular resource in the datastore.
	 *
	 * Relative URLs are prefixed with the resources base URL, absolute URLs are returned as they are,
	 * and URLs using the http:// scheme are switched to https://.
	 * @param resourcesUrl base URL for relative resource URLs
	 * @param relativeUrlObj the stored URL
	 */
	public static String getResourceUrl(String resourcesUrl, Object relativeUrlObj) {
		if (relativeUrlObj == null) {
			return null;
		}
		String relativeUrl = (String)relativeUrlObj;

		// If it starts with the "http://" scheme, switch it to be "https://" always
		if (relativeUrl.startsWith("http://")) {
			relativeUrl = "https://" + relativeUrl.substring(7);
		}

		if (relativeUrl.startsWith("https://")) { // if it starts with "https://" it is actually not a relative url, but a full url
			return relativeUrl;
		}

		if (relativeUrl.startsWith("/")) {
			return resourcesUrl + relativeUrl;
		} else {
			return resourcesUrl+"/"+relativeUrl;
		}
	}


	public static Key convertStringToKey(DBSchema db, String keyString) {
		Key result = null;
		if ((keyString != null) && keyString.matches("[A-Za-z_]+\\(([0-9]+|\".*?\")\\)")) {
			String	kind = keyString.replaceAll("(.*?)\\(.*", "$1");

			SchemaEntity	sEntity = db.getSchemaEntityByName(kind);

			if (sEntity.getKeyMode() == SchemaEntity.KeyMode.ID) {
				String idStr = keyString.replaceAll(".*?\\((\\d+)\\)", "$1");
				result = KeyFactory.createKey(kind, Long.parseLong(idStr));
			} else if (sEntity.getKeyMode() == SchemaEntity.KeyMode.Name) {
				String keyName = keyString.replaceAll(".*?\\(\"(.*?)\"\\)", "$1");
				result = KeyFactory.createKey(kind, keyName);
			} else {
				throw new RuntimeException("Key mode not handled.");
			}
		}

		return result;
	}

	public static Key convertStringToKey(String keyString) {
		Key result = null;
		if ((keyString != null) && keyString.matches("[A-Za-z_]+\\(([0-9]+|\".*?\")\\)")) {
			String	kind = keyString.replaceAll("(.*?)\\(.*", "$1");

			if (GEFUtils.isNamedKeyString(keyString)) {
				String keyName = keyString.replaceAll(".*?\\(\"(.*?)\"\\)", "$1");
				result = KeyFactory.createKey(kind, keyName);
			} else {
				String idStr = keyString.replaceAll(".*?\\((\\d+)\\)", "$1");
				result = KeyFactory.createKey(kind, Long.parseLong(idStr));
			}
		}
		return result;
	}
	// returns true if key string is named, false otherwise
	public static boolean isNamedKeyString(String	keyString) {
		int braceIndex = keyString.indexOf("(");
		return (keyString.charAt(braceIndex+1) == '\"');
	}

	public static boolean equals(Object value1, Object value2) {
		boolean	result = true;
		if (value1 == value2) {
			return true;
		}

		if ((value1 instanceof Key) && (value2 instanceof Key)) {
			if ((((Key)value1).getId() != ((Key)value2).getId()) || (!((Key)value1).getKind().equals(((Key)value2).getKind()))) return false;
			if (!equals(((Key)value1).getName(), ((Key)value2).getName()) || !equals(((Key)value1).getParent(), ((Key)value2).getParent())) return false;
		} else if ((value1 instanceof Date) && (value2 instanceof Date)) {
			if (((Date)value1).getTime() != ((Date)value2).getTime()) return false;
		} else {
			if ((value1 == null) || (!value1.equals(value2))) return false;
		}
		return result;
	}

	public static Map<Key, CachedEntity> entityListToMap(List<CachedEntity> list) {
		if (list == null) {
			return null;
		} else {
			Map<Key, CachedEntity> result = new LinkedHashMap<Key, CachedEntity>();
			for(CachedEntity item : list) {
				result.put(item.getKey(), item);
			}
			return result;
		}
	}

	public static void addAllMapToEmbeddedEntity(EmbeddedEntity ee, Map<String, ?> properties) {
		if (properties == null) return;

		for (String key : properties.keySet()) {
			ee.setProperty(key, (Object)properties.get(key));
		}
	}

	public static void addAllProperties(PropertyContainerBase fromEntity, PropertyContainerBase toEntity) {
		if ((fromEntity == null) || (toEntity == null)) return;

		for (String key : fromEntity.getProperties().keySet()) {
			toEntity.setProperty(key, fromEntity.getProperty(key));
		}
	}


	@SuppressWarnings("unchecked")
	public static void performModifierTypeOperation(DBSchema db, PropertyContainerEntityBase entity, PropertyContainerEntityBase modifierEntity) {

		// Apply the modifier fields that also exist on the destination entity
		SchemaEntity	sEntityForModifier = modifierEntity.getSchemaEntity(db);
		for (String fieldName : modifierEntity.getProperties().keySet()) {
			if (fieldName.equals("_aspects")) continue;
			SchemaEntity sEntityForDestinationEntity = entity.getSchemaEntity(db);
			if (sEntityForDestinationEntity.getFieldByName(fieldName) == null) continue;

			SchemaField	sFieldForModifier = sEntityForModifier.getFieldByName(fieldName);
			if (sFieldForModifier == null) continue;

			FieldType	fieldTypeForModifier = sFieldForModifier.getFieldType(db);
			if (!fieldTypeForModifier.supportsModifierType()) continue;

			fieldTypeForModifier.performModifierTypeOperation(modifierEntity, entity, fieldName);
		}

		// We need to add in the aspect fields now too
		Collection<String>	aspectList = (Collection<String>)modifierEntity.getProperty("_aspects");
		if (aspectList != null) {
			for (String aspectId : aspectList) {
				SchemaAspect	sAspect = db.getSchemaAspectByName(aspectId);
				if (sAspect == null) continue;
				for (int i=0; i<sAspect.getFields().size(); i++) {
					SchemaField field = sAspect.getFields().get(i);
					String fullFieldName = aspectId + ":" + field.getName();

					SchemaEntity sEntityForDestinationEntity = entity.getSchemaEntity(db);
					if (sEntityForDestinationEntity.getFieldByName(fullFieldName) != null) {

						SchemaField	sFieldForModifier = sEntityForModifier.getFieldByName(fullFieldName);
						if (sFieldForModifier != null) {

							FieldType	fieldTypeForModifier = sFieldForModifier.getFieldType(db);
							if (fieldTypeForModifier.supportsModifierType()) {
								fieldTypeForModifier.performModifierTypeOperation(modifierEntity, entity, fullFieldName);
							}
						}
					}
				}
			}
		}

	}

	public static String getKindFor(DBSchema schema, PropertyContainerEntityBase containerEntity, String fieldName) {
		if (containerEntity.getKind().startsWith("SubEmbeddedEntity")) {
			// We're asking about a field inside an SubEmbeddedEntity
			PropertyContainerEmbeddedEntity	subEmbeddedEntity = (PropertyContainerEmbeddedEntity)containerEntity; // It's actually a sub embedded entity, cast it
			String	entityDataFieldName = subEmbeddedEntity.getEntityDataFieldName();

			// Get the parent entity, and ask about the type of field we're actually looking for
			return subEmbeddedEntity.getParentGEFKey(schema)
					.getEntity(schema)
					.getKindFor(schema, entityDataFieldName).split("[|]")[1];
		}

		SchemaField	sField = schema.getSchemaField(containerEntity.getKind(), fieldName);
		if (sField == null) throw new IllegalArgumentException(fieldName+" is not a valid field on the "+containerEntity.getKind()+" entity type.");

		return getKindFor(schema, containerEntity, sField);
	}

	public static String getKindFor(DBSchema schema, PropertyContainerEntityBase containerEntity, SchemaField sField) {
		boolean	isDefinition = schema.getSchemaEntityByName(containerEntity.getOwningEntityKey().getKind()).isDefinitionType();
		String	embeddedEntityKind = containerEntity.getKindFor(schema, sField.getLiteralFieldName());

		if (isDefinition && (embeddedEntityKind != null) && embeddedEntityKind.contains("|") && ((sField.getType() == SchemaFieldType.Construct) || (sField.getType() == SchemaFieldType.ConstructCollection) || (sField.getType() == SchemaFieldType.MapLongConstruct) || (sField.getType() == SchemaFieldType.ConstructList))) {
			// The sub entity storage field is another entity
			return "SubEntity";
		} else if (isDefinition && (embeddedEntityKind != null) && embeddedEntityKind.contains("|") && ((sField.getType() == SchemaFieldType.EmbeddedDefToConstructCollection) || (sField.getType() == SchemaFieldType.EmbeddedDefToEmbeddedConstructCollection))) {
			// The sub entity storage field is an embedded entity
			return "SubEmbeddedEntity" + embeddedEntityKind.split("[|]")[1];
		} else if (isDefinition && (embeddedEntityKind != null) && embeddedEntityKind.contains("|")) {
			throw new RuntimeException("Unhandled field type for: "+embeddedEntityKind);
		} else if ((!isDefinition) && (embeddedEntityKind != null) && embeddedEntityKind.contains("|")){
			return embeddedEntityKind.split("[|]")[0]; // If we're looking for the storage entity kind of an entity, just return the part before |
		} else {
			return embeddedEntityKind;
		}
	}

	/**
	 * This will process the valueWithSubstitutions and replace any variables (like ${fieldName})
	 * with the value in the matching field name in the entity.
	 * It will return the final value if no more substitutions are there - if there are we have an infinite loop, so we need to stop at some point and throw an exception
	 * @param entityProperties source of the substituted field values
	 * @param valueWithSubstitutions - any substitutions on the value will be done if there are any (at most 10)
	 * @return the value with all substitutions done
	 */
	public static String processFieldValueSubstitutions(IPropertyContainer entityProperties, String valueWithSubstitutions) {
		String newVal = valueWithSubstitutions;
		if ((newVal != null) && (newVal.matches(".*\\$\\{.*\\}.*"))) {
			// This does contain a substitution, we need to do it
			Matcher	m = FIELD_VALIDATOR_PATTERN.matcher(newVal);
			int	count = 0;
			while(m.find()) {
				String fieldName = m.group();
				fieldName = fieldName.substring(2, fieldName.length()-1);
				Object valueObj = entityProperties.getProperty(fieldName);
				if (valueObj == null) {
					valueObj = "";
				}
				newVal = m.replaceFirst(Matcher.quoteReplacement(valueObj.toString()));
				m = FIELD_VALIDATOR_PATTERN.matcher(newVal);

				count++;
				if (count > 10) {
					if (entityProperties instanceof PropertyContainerEntityBase) {
						throw new GEFContentDeveloperException("Too many substitutions on the '"+((PropertyContainerEntityBase)entityProperties).getKind()+"' ("+((PropertyContainerEntityBase)entityProperties).getKey()+") entity type (maximum 10 substitutions). Original field value was: "+valueWithSubstitutions);
					} else {
						throw new GEFContentDeveloperException("Too many substitutions (maximum 10 substitutions). Original field value was: "+valueWithSubstitutions);
					}
				}
			}
		}

		return newVal;
	}


	public static String formatNumber(Object value) {
		return formatNumber(value, true);
	}
	public static String formatNumber(Object value, boolean decimals) {
		if (value == null) {
			return "";
		}

		if (decimals) {
			String result = ((DecimalFormat)doubleDigitFormat.clone()).format(value);
			if (result.endsWith(".00")) {
				result = result.substring(0, result.length()-3);
			}
			return result;
		} else {
			return ((DecimalFormat)noDigitFormat.clone()).format(value);
		}
	}

	/**
	 * This will resolve the label of the given entity, it will do so to the depth specified, inclusive, so 1 will be the label of the main entity, 2 will
	 * be the labels of referenced entities, etc.
	 */
	public static String resolveLabel(DBSchema db, Key e, int levelsDeep) {
		String kind = e.getKind();
		SchemaEntity	sEntity = db.getSchemaEntityByName(kind);
		String	labelField = sEntity.getLabelField();

		CachedEntity	entity = db.getDataEntityBy(e);
		if (entity == null) return null;

		Object labelObject = entity.getProperty(labelField);
		if (labelObject == null) {
			return null;
		} else if ((labelObject instanceof Key) && (levelsDeep>1)) {
			return resolveLabel(db, (Key)labelObject, levelsDeep-1);
		} else if ((labelObject instanceof EmbeddedEntity) && (levelsDeep>1)) {
			return resolveLabel(db, (EmbeddedEntity)labelObject, levelsDeep-1);
		} else {
			return labelObject.toString();
		}
	}

	public static String resolveLabel(DBSchema db, EmbeddedEntity e, int levelsDeep) {
		if (e == null) return null;

		String kind = e.getKey().getKind();
		SchemaEntity	sEntity = db.getSchemaEntityByName(kind);
		String	labelField = sEntity.getLabelField();

		Object labelObject = e.getProperty(labelField);
		if (labelObject == null) {
			return null;
		} else if ((labelObject instanceof Key) && (levelsDeep>1)) {
			return resolveLabel(db, (Key)labelObject, levelsDeep-1);
		} else if ((labelObject instanceof EmbeddedEntity) && (levelsDeep>1)) {
			return resolveLabel(db, (EmbeddedEntity)labelObject, levelsDeep-1);
		} else {
			return labelObject.toString();
		}
	}



}
