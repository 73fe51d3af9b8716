/*
 * Describes a map field whose keys name fields of another entity kind and whose values are change
 * instructions for those fields. The schema default value holds that kind, and both parsers
 * resolve keys against it through getSchemaFieldByFieldName. Parsing only validates and returns
 * the text unchanged. The static applyChanges later walks a stored change map and writes new
 * values into a property container. Numbers and dates take a "++" or "--" prefix to add to the
 * current value instead of replacing it, and aspect sets take "+" or "-" to add or remove an
 * aspect.
 */
package com.elvovel.gef.framework;

import com.google.appengine.api.datastore.EmbeddedEntity;
import com.elvovel.gef.DBSchema;
import com.elvovel.gef.GEFContentDeveloperException;
import com.elvovel.gef.GEFUtils;
import com.elvovel.gef.IPropertyContainer;
import com.elvovel.gef.PropertyContainerCachedEntity;
import com.elvovel.gef.PropertyContainerGameObject;
import com.elvovel.gef.SchemaAspect;
import com.elvovel.gef.SchemaEntity;
import com.elvovel.gef.SchemaField;
import com.elvovel.gefcommon.shared.elements.GameObject;
import com.elvovel.json.shared.serialization.BasicSerializer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FieldTypeFieldChangeMap extends FieldTypeMapBase<String> {

    public FieldTypeFieldChangeMap(DBSchema db, SchemaField field) {
        super(db, field);
    }

    /**
     * Returns null for a null or blank name and throws IllegalArgumentException for anything it
     * cannot resolve. A plain name is looked up on the default entity kind. A name with one colon,
     * such as "combat:hp", is split into aspect "combat" and field "hp" and looked up on that
     * aspect, so it is not checked against the kind. "a:b:c" or "a:" splits into other than two
     * parts and is rejected as malformed.
     */
    private SchemaField getSchemaFieldByFieldName(String fieldName) {
        if (fieldName == null || fieldName.trim().equals(""))
            return null;
        String kind = (String) field.getDefaultValue();
        if (kind == null)
            throw new IllegalArgumentException("No kind is specified on the schema level for this field.");
        if (!fieldName.contains(":")) {
            // The field is not part of an aspect
            SchemaEntity sEntity = db.getSchemaEntityByName(kind);
            SchemaField field = sEntity.getFieldByName(fieldName);
            if (field == null) {
                throw new IllegalArgumentException("The '" + fieldName + "' field is not a valid field for the '" + kind + "' entity type.");
            }
            return field;
        } else {
            // The field is part of an aspect
            String[] parts = fieldName.split(":");
            if (parts.length != 2)
                throw new IllegalArgumentException("Malformed fieldname: " + fieldName);
            String aspectId = parts[0];
            String aspectFieldName = parts[1];
            SchemaAspect sAspect = db.getSchemaAspectByName(aspectId);
            if (sAspect == null)
                throw new IllegalArgumentException("The aspect '" + aspectId + "' doesn't exist. Unable to accept the given field name: " + fieldName);

            SchemaField field = sAspect.getFieldByName(aspectFieldName);
            if (field == null) {
                throw new IllegalArgumentException("The '" + fieldName + "' field is not a valid field for the '" + kind + "' entity type.");
            }
            return field;
        }
    }

    @Override
    protected String parseValue_KeyPart(String keyValuePair) throws InvalidFieldValueException {
        // Pairs arrive as "{{key}}value", and the key is the text from index 2 up to the first
        // "}}", so "{{hp}}++5" yields "hp". A missing "}}" throws IllegalArgumentException rather
        // than InvalidFieldValueException.
        int i = keyValuePair.indexOf("}}");
        if (i == -1)
            throw new IllegalArgumentException("Malformed key value pair: " + keyValuePair);

        String s = keyValuePair.substring(2, i);
        // The lookup only validates, and its failure is rewrapped as InvalidFieldValueException. A
        // blank key such as "{{}}x" makes the lookup return null, so it passes here but is
        // rejected by the value parser.
        try {
            this.getSchemaFieldByFieldName(s);
        } catch (IllegalArgumentException e) {
            throw new InvalidFieldValueException(field, e.getMessage());
        }
        return s;
    }

    @Override
    protected String parseValue_ValuePart(String keyValuePair) throws InvalidFieldValueException {
        int i = keyValuePair.indexOf("}}");
        if (i == -1)
            throw new IllegalArgumentException("Malformed key value pair: " + keyValuePair);

        String key = keyValuePair.substring(2, i);
        // Everything after the first "}}" is the change value, so "{{hp}}++5" gives "++5".
        String value = keyValuePair.substring(i + 2);
        try {
            SchemaField sField = this.getSchemaFieldByFieldName(key);
            if (sField == null)
                throw new InvalidFieldValueException(field, "The field name is blank.");
            FieldType ft = sField.getFieldType(db);

            // Now we validate the value itself, we make sure that its format is correct based on the type
            String valueWithoutSubs = value.replaceAll("\\$\\{.*?\\}", "");
            // Validation runs on the text with every "${...}" removed, and a value made only of
            // substitutions is accepted unchecked. The returned text always keeps its
            // substitutions for applyChanges to resolve.
            if (valueWithoutSubs.equals(""))
                return value;

            // These patterns match what applyChanges accepts: an optional "++", "--" or "-" and
            // then digits. So "++10", "--3.5", "-2" and "10" pass, while "+5" fails. Dates take
            // whole seconds only.
            if (ft instanceof FieldTypeDouble) {
                if (!valueWithoutSubs.matches("(\\+\\+|--|-|)\\d+(\\.\\d+)?"))
                    throw new InvalidFieldValueException(field, "The field type to change is a Double but the change value given is invalid. To set this field type to a number, use values like: 10, 10.13, -30.142. To add/subtract from the value, use values like: ++10, ++10.13, --30.142.");
            } else if (ft instanceof FieldTypeLong) {
                if (!valueWithoutSubs.matches("(\\+\\+|--|-|)\\d+"))
                    throw new InvalidFieldValueException(field, "The field type to change is a Long but the change value given is invalid. To set this field type to a number, use values like: 10, 211, -30. To add/subtract from the value, use values like: ++10, ++211, --30.");
            } else if (ft instanceof FieldTypeDate) {
                if (!valueWithoutSubs.matches("(\\+\\+|--|-|)\\d+"))
                    throw new InvalidFieldValueException(field, "The field type to change is a Date but the change value given is invalid. To set this field type to a number, use values like: 10, 211, -30. To add/subtract from the current date in seconds, use values like: ++10, ++211, --30.");
            } else if (ft instanceof FieldTypeAspectSet) {
                // Determine valueWithoutSubs (remove the leading +/- sign)
                String valueWithoutSigns = valueWithoutSubs.replaceAll("^[+-](.*)", "$1");
                // A single leading sign is stripped before parsing, as when applying, so "-Foo"
                // and "+Foo" are both parsed as "Foo".
                SchemaEntity sEntity = db.getSchemaEntityByName((String) field.getDefaultValue());
                // Parsed against the default entity kind, like the other types below; the parsed
                // result is discarded because this only checks the value.
                ft.parseValue(sEntity, valueWithoutSigns);
            } else {
                SchemaEntity sEntity = db.getSchemaEntityByName((String) field.getDefaultValue());
                ft.parseValue(sEntity, valueWithoutSubs);
            }
            return value;
        } catch (IllegalArgumentException e) {
            throw new InvalidFieldValueException(field, e.getMessage());
        }
    }

    @Override
    public boolean isValidDefaultValue(String defaultValue) {
        // A default must name an existing schema entity, since both parsers look up field names on
        // that kind.
        if (defaultValue == null || defaultValue.equals("")) {
            return false;
        }
        return db.getSchemaEntityByName(defaultValue) != null;
    }

    @Override
    String schemaFieldUI_DefaultTextboxPlaceholder() {
        return "Entity kind";
    }

    @Override
    String schemaFieldUI_DefaultTextboxHint() {
        return "The entity kind that will be used to validate the field names.";
    }

    /**
     * Looks up each change-map key's field type on entityKind, resolves substitutions, and writes
     * the result to entityProperties. Returns true if any property was set, and false for a null
     * map. Entries are applied one at a time. An unknown field or an unsupported type throws
     * GEFContentDeveloperException and leaves earlier keys already written. currentTimeMs is the
     * base for date changes.
     */
    public static boolean applyChanges(DBSchema db, String entityKind, IPropertyContainer entityProperties, EmbeddedEntity changeMap, final long currentTimeMs) {
        if (changeMap == null)
            return false;

        boolean changed = false;
        for (String key : changeMap.getProperties().keySet()) {
            String changeVal = (String) changeMap.getProperty(key);
            FieldType fieldType = db.getFieldType(entityKind, key);
            if (fieldType == null)
                throw new GEFContentDeveloperException("A field change was attempted for the '" + key + "' field name on the '" + entityKind + "' entity type, but no such field exists.");

            // Handle field value substitutions for this changemap value
            changeVal = GEFUtils.processFieldValueSubstitutions(entityProperties, changeVal);

            // Substitutions are resolved first, against the entity's own properties, so one that
            // yields blank text clears the field. Clearing counts as a change even when the field
            // was already null.
            if (changeVal == null || changeVal.trim().equals("")) {
                entityProperties.setProperty(key, null);
                changed = true;
                continue;
            }

            // Only a leading "++" or "--" means a relative change. Stripping turns "++10" into
            // "10" and "--10" into "-10". With a stored 5, these give 15 and -5, while a plain
            // "10" or "-10" replaces the value outright.
            if ((fieldType instanceof FieldTypeDouble) || (fieldType instanceof FieldTypeLong)) {
                boolean addTo = true; // Defines if this operation will be added to the current value or will replace the current value. TODO: Rename this to something that makes more sense
                if (!changeVal.startsWith("++") && !changeVal.startsWith("--")) {
                    addTo = false;
                }
                changeVal = changeVal.replace("++", "").replace("--", "-");


                if (fieldType instanceof FieldTypeDouble) {
                    Double delta = new Double(changeVal);
                    Double currentVal = null;

                    // The stored value may be a Double or a String encoded for deserializeFloatTeIntBits; try both formats
                    for (int i = 0; i < 2; i++) {
                        // A null property passes the cast and counts as 0 below. A stored value
                        // that is neither Double nor String fails the second pass, and its
                        // ClassCastException propagates.
                        try {
                            if (i == 0)
                                currentVal = (Double) entityProperties.getProperty(key);
                            else
                                currentVal = (double) BasicSerializer.deserializeFloatTeIntBits((String) entityProperties.getProperty(key));
                            break;
                        } catch (ClassCastException e) {
                            if (i == 0) {
                                continue;
                            } else {
                                throw e;
                            }
                        }
                    }

                    if (currentVal == null)
                        currentVal = Double.valueOf(0);
                    currentVal = currentVal + delta;

                    // The sum is computed in both cases but stored only when addTo is set;
                    // otherwise the stripped value itself is stored.
                    if (addTo)
                        entityProperties.setProperty(key, currentVal);
                    else
                        entityProperties.setProperty(key, delta);
                    changed = true;
                } else if (fieldType instanceof FieldTypeLong) {
                    Long delta = new Long(changeVal);
                    // Unlike the Double case there is no String fallback, so a stored value that
                    // is not a Long raises ClassCastException.
                    Long currentVal = (Long) entityProperties.getProperty(key);
                    if (currentVal == null)
                        currentVal = Long.valueOf(0);
                    currentVal = currentVal + delta;

                    if (addTo)
                        entityProperties.setProperty(key, currentVal);
                    else
                        entityProperties.setProperty(key, delta);
                    changed = true;
                }

            } else if (fieldType instanceof FieldTypeDate) {
                boolean addTo = true; // Defines if this operation will be added to the current value or will replace the current value. TODO: Rename this to something that makes more sense
                if (!changeVal.startsWith("++") && !changeVal.startsWith("--")) {
                    addTo = false;
                }
                changeVal = changeVal.replace("++", "").replace("--", "-");

                // Date values are seconds and are converted to milliseconds. With "++60" a stored
                // date moves 60000 ms later, or to now plus 60 s if none is stored. A plain "60"
                // always sets now plus 60 s, so a replacement is relative to currentTimeMs, not an
                // absolute time.
                Long deltaMs = new Long(changeVal) * 1000;
                Long currentVal = currentTimeMs;
                if (entityProperties.getProperty(key) != null)
                    currentVal = ((Date) entityProperties.getProperty(key)).getTime();
                currentVal = currentVal + deltaMs;

                if (addTo)
                    entityProperties.setProperty(key, new Date(currentVal));
                else
                    entityProperties.setProperty(key, new Date(currentTimeMs + deltaMs));
                changed = true;

            } else if (fieldType instanceof FieldTypeBoolean) {
                // Boolean.valueOf gives true only for "true" in any letter case; any other
                // non-blank text sets false.
                Boolean newVal = Boolean.valueOf(changeVal);
                entityProperties.setProperty(key, newVal);
                changed = true;

            } else if ((fieldType instanceof FieldTypeString) ||
                    (fieldType instanceof FieldTypeText) ||
                    (fieldType instanceof FieldTypeEnum) ||
                    (fieldType instanceof FieldTypeEnumList) ||
                    (fieldType instanceof FieldTypeCurve) ||
                    (fieldType instanceof FieldTypeImageUrl)) {
                // Text-like types store what parseValue returns for the target entity kind, so
                // their validation runs again when the change is applied.
                entityProperties.setProperty(key, fieldType.parseValue(db.getSchemaEntityByName(entityKind), changeVal));

                changed = true;

            } else if ((fieldType instanceof FieldTypeAspectSet)) {
                if (changeVal == null)
                    throw new GEFContentDeveloperException("The changemap at the " + key + " field on an entity tried to add the '" + changeVal + "' aspect to an object but that aspect doesn't exist.");

                // A leading "-" removes the aspect, and a leading "+" or no sign adds it. Only one
                // sign is stripped, so "++Foo" looks for an aspect named "+Foo".
                boolean add = true;
                // ++ should not be allowed on Aspect type, and - should mean we are removing, handle that
                if (changeVal.startsWith("-")) {
                    changeVal = changeVal.substring(1);
                    add = false;
                } else if (changeVal.startsWith("+")) {
                    changeVal = changeVal.substring(1);
                }

                if (add && (db.getSchemaAspectByName(changeVal) == null)) {
                    throw new GEFContentDeveloperException("The changemap at the " + key + " field on an entity tried to add the '" + changeVal + "' aspect to an object but that aspect doesn't exist.");
                }

                // The current list is read only to skip adding an aspect already present or
                // removing one that is absent. The change itself goes through the GameObject, so
                // for any other container nothing changes and changed stays false.
                List<String> aspects = (List<String>) entityProperties.getProperty(key);
                if (aspects == null) {
                    aspects = new ArrayList<>();
                }
                if (add) {
                    if (db.getSchemaAspectByName(changeVal) == null)
                        throw new GEFContentDeveloperException("Attempted to add the '" + changeVal + "' aspect to an object but that aspect doesn't exist in the DB schema.");

                    if (!aspects.contains(changeVal)) {
                        if (entityProperties instanceof GameObject) {
                            GameObject go = (GameObject) entityProperties;
                            go.addAspect(changeVal);
                            changed = true;
                        } else if (entityProperties instanceof PropertyContainerGameObject) {
                            PropertyContainerGameObject cgo = (PropertyContainerGameObject) entityProperties;
                            cgo.getGameObject().addAspect(changeVal);
                            changed = true;
                        }
                    }
                } else {
                    if (aspects.contains(changeVal)) {
                        if (entityProperties instanceof GameObject) {
                            GameObject go = (GameObject) entityProperties;
                            go.removeAspect(changeVal);
                            changed = true;
                        } else if (entityProperties instanceof PropertyContainerGameObject) {
                            PropertyContainerGameObject cgo = (PropertyContainerGameObject) entityProperties;
                            cgo.getGameObject().removeAspect(changeVal);
                            changed = true;
                        }
                    }
                }

            } else {
                // For cached entities the error message also carries the entity key.
                if (entityProperties instanceof PropertyContainerCachedEntity) {
                    PropertyContainerCachedEntity e = (PropertyContainerCachedEntity) entityProperties;
                    throw new GEFContentDeveloperException("Unhandled field type. " + e.getKey() + " has a changemap field that is attempting to change the " + key + " field but this field is a " + fieldType + " type and that type is not supported by the changemap system yet.");

                } else {
                    throw new GEFContentDeveloperException("Unhandled field type. A changemap field that is attempting to change the " + key + " field but this field is a " + fieldType + " type and that type is not supported by the changemap system yet.");

                }
            }

        }
        return changed;
    }
}
