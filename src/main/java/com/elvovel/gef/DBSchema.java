/*
 * Gives schema-aware access to App Engine datastore data through the shared cached datastore,
 * building on the schema lookups inherited from DBSchemaV2. Raw strings, such as request
 * parameters and filter expressions, are parsed into typed values by FieldType classes found
 * reflectively by naming convention, or by a fixed set of type rules when no such class exists.
 * Filter strings are turned into datastore queries, and "*=" substring tests are applied in memory
 * after the fetch. Data entities can be created, cloned (recursively through drillable fields),
 * deleted and linked, and editor permissions are checked. Sharded counters, aspect lists and
 * editor log entries are also handled. The only shared mutable state is a static cache of
 * FieldType constructors used by every instance.
 */
package com.elvovel.gef;

import com.google.appengine.api.datastore.DatastoreService;
import com.google.appengine.api.datastore.DatastoreServiceFactory;
import com.google.appengine.api.datastore.Entity;
import com.google.appengine.api.datastore.EntityNotFoundException;
import com.google.appengine.api.datastore.Key;
import com.google.appengine.api.datastore.KeyFactory;
import com.google.appengine.api.datastore.Query;
import com.google.appengine.api.datastore.Query.CompositeFilter;
import com.google.appengine.api.datastore.Query.FilterOperator;
import com.google.appengine.api.datastore.Query.FilterPredicate;
import com.google.appengine.api.memcache.MemcacheService;
import com.elvovel.cacheddatastore.CachedDatastoreService;
import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.cacheddatastore.DatastoreHolder;
import com.elvovel.cacheddatastore.QueryHelper;
import com.elvovel.cacheddatastore.ShardedCounterService;
import com.elvovel.gef.db.defaultimpl.ConstructEntity;
import com.elvovel.gef.entitywrappers.EditorPermissions;
import com.elvovel.gef.framework.Drillable;
import com.elvovel.gef.framework.FieldType;
import com.elvovel.gef.framework.InvalidFieldValueException;
import com.elvovel.gef.newConstruct.ConstructFieldValue;
import com.elvovel.generators.shared.random.RandomDistribution;
import com.elvovel.generators.shared.random.RandomDistributionFactory;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.servlet.http.HttpServletRequest;

/**
 * An instance of this class represents the database schema.
 */
public class DBSchema extends DBSchemaV2 {
    /**
     * Matches a key written as a kind of letters and underscores followed by parentheses that hold
     * either digits or a double-quoted string, so Item(42) and Item("sword") match but Item(abc)
     * does not. It marks a whole search query as a direct key lookup, and marks an Entity field
     * filter value to be turned into a Key.
     */
    public static final String KEY_REGEX = "[A-Za-z_]+\\(([0-9]+|\".*?\")\\)";
    /**
     * A field name of letters and underscores, optionally followed by a colon and an alphanumeric
     * suffix, so both "damage" and "Weapon:damage" match.
     */
    public static final String REGEX_FIELD_NAME = "[A-Za-z_]+(:[A-Za-z0-9]+)?";
    /**
     * Caches the (DBSchema, SchemaField) constructor of each FieldType class, keyed by simple
     * class name, and is shared across all schema instances. When the lambda in getFieldType
     * returns null for a missing class, ConcurrentHashMap stores no mapping, so a missing class is
     * looked up again on every call.
     */
    private static final ConcurrentMap<String, Constructor<?>> fieldTypeConstructors = new ConcurrentHashMap<>();

    /**
     * Characters rejected in schema entity and field names by both check methods. They are the
     * separators this class splits on: ',' in permission entity lists, '|' in Kind|field
     * identifiers and ':' in Aspect:field names.
     */
    private static final char[] restrictedCharacters = {'\'', '"', ',', '|', ':'};
    /**
     * Entity names compared case-insensitively, after trimming, by
     * checkSchemaEntityNameForReservedWordsChars.
     */
    private static final String[] reservedSchemaEntityNames = {"Action"};
    /**
     * Words that checkSchemaFieldNameForReservedWordsChars compares against field names,
     * case-insensitively and after trimming both sides.
     */
    private static final String[] reservedSchemaFieldNames = {""};

    public SchemaEntity SEAction = null;
    public SchemaEntity SESimulationSet = null;

    /**
     * A LinkedHashMap, so iteration over the entries follows insertion order.
     */
    private final Map<String, ConstructEntity> actionEntities = new LinkedHashMap<>();

    /**
     * generateEditorLog stores the constant's name string in the "type" property of each EditorLog
     * entity, so renaming a constant changes the stored value of later logs.
     */
    public enum EditorLogType {
        Create, Clone, Update, Delete
    }

    /**
     * Hands all four schema sources to DBSchemaV2, which answers the lookups that this class uses,
     * such as getSchemaEntityByName and getSchemaAspectByName.
     */
    public DBSchema(String aspectDefinitionHash, AspectDBSchema aspectDBSchema, DatabaseDrivenDBSchema databaseDrivenDBSchema, StaticDBSchema staticDBSchema) {
        super(aspectDefinitionHash, aspectDBSchema, databaseDrivenDBSchema, staticDBSchema);
    }

    /**
     * Each getInstance overload returns the schema chosen by the DBSchemaService singleton: for
     * this request, the default one, or the one for the given aspect definition hash.
     */
    public static DBSchema getInstance(HttpServletRequest request) {
        return DBSchemaService.getInstance().getSchema(request);
    }

    public static DBSchema getInstance() {
        return DBSchemaService.getInstance().getSchema();
    }

    public static DBSchema getInstance(String aspectDefinitionHash) {
        return DBSchemaService.getInstance().getSchema(aspectDefinitionHash);
    }

    /**
     * Does nothing in this class.
     */
    public void load() {
    }

    /**
     * Must be implemented in the client code to specify the id of the schema
     */
    public String getSchemaId() {
        // Returns the fixed id "_none_" unless a subclass overrides this method.
        return "_none_";
    }

    @Deprecated
    @Override
    public CachedDatastoreService getDB() {
        return DatastoreHolder.getDatastore();
    }

    /**
     * Returns the same shared datastore as getDB(). The request does not change which datastore is
     * returned.
     */
    public CachedDatastoreService getDB(HttpServletRequest request) {
        return DatastoreHolder.getDatastore();
    }

    /**
     * Memcache comes from the cached datastore itself, so cache reads here see the same memcache
     * that the datastore wrapper uses.
     */
    public MemcacheService getMC(HttpServletRequest request) {
        return getDB(request).getMC();
    }

    // ******************************
    // *** DATABASE MODIFICATION ****
    // ******************************

    public static void checkSchemaEntityNameForReservedWordsChars(String value) {
        // A null name passes without error. Only non-null names are checked.
        if (value == null) {
            return;
        }

        // Each restricted character is checked in turn and the first one found throws. For
        // example, "Big,Sword" fails on ','.
        for (char c : restrictedCharacters) {
            if (value.contains("" + c))
                throw new RuntimeException(
                        "Schema entity name [" + value + "] cannot contain the restricted character [" + c + "]");
        }

        // Whole-word match only: " action " trims to a case-insensitive match for "Action" and
        // throws, while "Actions" passes.
        for (String c : reservedSchemaEntityNames) {
            if (value.trim().equalsIgnoreCase(c.trim()))
                throw new RuntimeException("Schema entity name cannot use the restricted word [" + c + "]");
        }
    }

    /**
     * Same rules as the entity-name check, but compared against the field-name reserved list.
     */
    public static void checkSchemaFieldNameForReservedWordsChars(String value) {
        if (value == null) {
            return;
        }

        for (char c : restrictedCharacters) {
            if (value.contains("" + c))
                throw new RuntimeException(
                        "Schema field name [" + value + "] cannot contain the restricted character [" + c + "]");
        }

        for (String c : reservedSchemaFieldNames) {
            if (value.trim().equalsIgnoreCase(c.trim()))
                throw new RuntimeException("Schema field name cannot use the restricted word [" + c + "]");
        }
    }

    /**
     * A name with a colon is an aspect-qualified field, and entityKind is then ignored. For
     * "Weapon:damage" the field "damage" is looked up on aspect "Weapon". "a:b:c" splits into
     * three parts and throws, and "Weapon:" splits into one part and also throws.
     */
    public FieldType getFieldType(String entityKind, String fieldName) {
        SchemaField sField;
        if (fieldName.contains(":")) {
            String[] parts = fieldName.split(":");
            if (parts.length != 2) {
                throw new IllegalArgumentException("Malformed fieldName: " + fieldName);
            }

            sField = getSchemaFieldForAspect(parts[0], parts[1]);
        } else {
            sField = getSchemaField(entityKind, fieldName);
        }

        // Throws here so the message names both the kind and the field. The overload below would
        // otherwise throw a plain RuntimeException naming only the field.
        if (sField == null) {
            throw new IllegalArgumentException("Unable to find a field by: " + entityKind + " - " + fieldName);
        }

        // The full fieldName, colon included, is passed on and is only used in the overload's
        // error message.
        return getFieldType(sField, fieldName);
    }

    public FieldType getFieldTypeForAspect(String aspectKind, String fieldName) {
        // There is no null check here. A missing aspect or field makes the overload throw a
        // RuntimeException.
        SchemaField sField = getSchemaFieldForAspect(aspectKind, fieldName);
        return getFieldType(sField, fieldName);
    }

    /**
     * Picks the FieldType implementation by naming convention. For example, type Double maps to
     * com.elvovel.gef.framework.FieldTypeDouble, which must declare a public (DBSchema,
     * SchemaField) constructor. Returns null when no such class exists.
     */
    public FieldType getFieldType(SchemaField sField, String fieldName) {
        // A null field means the lookup failed upstream. This is a RuntimeException, not the
        // IllegalArgumentException thrown by the (entityKind, fieldName) overload.
        if (sField == null) {
            throw new RuntimeException("Unable to find schema field for: " + fieldName);
        }

        // This is the same as: Class.forName("com.elvovel.gef.framework.FieldType"+sField.getType())
        String className = "FieldType" + sField.getType().toString();

        try {
            // The class is loaded and its constructor resolved once per type name. Later calls
            // reuse the cached Constructor and only create a new instance.
            Constructor<?> constructor = fieldTypeConstructors.computeIfAbsent(className, name -> {
                try {
                    @SuppressWarnings("unchecked") Class<FieldType> clazz = (Class<FieldType>) Class
                            .forName("com.elvovel.gef.framework." + name);
                    return clazz.getConstructor(DBSchema.class, SchemaField.class);
                } catch (ClassNotFoundException e) {
                    // A missing class is not an error: it tells stringValueToObject and other
                    // callers to use their built-in handling for this type.
                    return null;
                } catch (NoSuchMethodException e) {
                    // The class exists but lacks the required (DBSchema, SchemaField) constructor,
                    // which is treated as a programming error and wrapped as unchecked.
                    throw new IllegalStateException("Shouldn't be possible.", e);
                }
            });

            if (constructor == null) {
                return null; // class not found
            }

            // A new FieldType object is built on every call and is bound to this schema and this
            // field. Exceptions thrown by its constructor come back wrapped in
            // InvocationTargetException and are rethrown as IllegalStateException.
            return (FieldType) constructor.newInstance(this, sField);
        } catch (InvocationTargetException | IllegalArgumentException | IllegalAccessException
                | InstantiationException | SecurityException e) {
            throw new IllegalStateException("Shouldn't be possible.", e);
        }
    }

    /**
     * @param value - String
     * @return Object - Returns a data type object that is appropriate for the value sent in as a String. Value will be
     * null if the string is empty or "null"; an exception is thrown if it cannot be parsed as the expected type.
     */
    public static Object stringValueToObject(DBSchema schema, SchemaEntity sEntity, SchemaField sField, String value) {
        // Parses only when no FieldType class exists. A FieldType class always takes precedence
        // and may handle null-like input differently from the rules below.
        boolean isNullValue;

        SchemaFieldType type = sField.getType();

        FieldType fieldType = sField.getFieldType(schema);
        if (fieldType != null) {
            return fieldType.parseValue(sEntity, value);
        }

        // null, blank or "null" (after trimming) count as no value for most branches. For example,
        // "  null " gives a null Double and a null Long.
        if (value == null || value.trim().isEmpty() || "null".equals(value.trim())) {
            isNullValue = true;
        } else {
            isNullValue = false;
        }

        // Parsing different data types in string values
        if (type == SchemaFieldType.String || type == SchemaFieldType.ImageUrl) {
            return value;
        } else if (type == SchemaFieldType.Double) {
            // "3.5" gives 3.5, while "abc" throws NumberFormatException directly, with no wrapping
            // message.
            return isNullValue ? null : Double.parseDouble(value);
        } else if (type == SchemaFieldType.Date) {
            if (isNullValue)
                return null;
            try {
                // Uses the shared date format in EditorCommon. Any parse failure becomes a
                // RuntimeException that tells the user the expected layout.
                return EditorCommon.sdf.parse(value);
            } catch (Exception e) {
                throw new RuntimeException("Invalid date format '" + value + "'. Please use yyyy-mm-dd hh:mm:ss");
            }
        } else if (type == SchemaFieldType.Long) {
            return isNullValue ? null : Long.parseLong(value);
        } else if (type == SchemaFieldType.Entity) {
            return isNullValue ? null : value;
        } else if (type == SchemaFieldType.EntityList) {
            // Blank or "null" becomes null here. Any other value must contain '|', as in
            // "Item|owner", and "Item" alone throws.
            if (value != null && (value.trim().equals("") || value.trim().equals("null"))) {
                value = null;
            }

            if (value == null || value.contains("|"))
                return value;

            throw new RuntimeException("CachedEntity list field is malformed.");
        } else if (type == SchemaFieldType.Curve) {
            if (isNullValue) {
                return null;
            }

            RandomDistribution rd;
            try {
                // The expression is parsed only to validate it. The original string, not the
                // distribution object, is what gets returned and stored.
                rd = RandomDistributionFactory.getInstance().getDistribution(value);
            } catch (RandomDistributionFactory.ParseException e) {
                throw new RuntimeException("Invalid curve expression '" + value + "'. Error: " + e.getMessage());
            }

            if (rd == null) {
                throw new RuntimeException("Invalid curve expression '" + value + "'.");
            }

            // Another validity check, kinda hacky...
            Object rv = rd.sampleRandomValue(new Random());
            if (rv == null)
                throw new RuntimeException("Invalid curve expression '" + value + "'.");

            return value;
        } else if (type == SchemaFieldType.Enum) {
            if (isNullValue) {
                return null;
            } else {
                return value;
            }
        } else if (type == SchemaFieldType.Boolean) {
            if (isNullValue) {
                return null;
            }

            // Only "true" or "false", in any letter case, are accepted. "yes" or "1" throws
            // instead of turning into false as Boolean.parseBoolean would.
            if (!(value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")))
                throw new RuntimeException("Invalid boolean value: " + value);

            return Boolean.parseBoolean(value);
        } else if (type == SchemaFieldType.EnumList) {
            if (isNullValue) {
                return null;
            }

            // The comma-separated list is normalised by EditorCommon.trimCSVs and stored as one
            // string, not as a List.
            String list = EditorCommon.trimCSVs(value);

            return list;
        } else if (type == SchemaFieldType.StaticEntityList) {
            return isNullValue ? null : value;
        } else if (type == SchemaFieldType.Text) {
            return isNullValue ? null : value;
        } else {
            // This is not valid, so...
            throw new RuntimeException("Field type not handled");
        }
    }

    /**
     * This is meant to be used for the admin panel to show editor a list of entities they have permission to edit
     */
    public List<SchemaEntityBase> getSchemaEntityBaseListByPermission() {
        // Copies the full entity list, then keeps only entries whose name is in the allowed set.
        Set<String> allowedSchemaEntityList = getAllowedSchemaEntityList();
        List<SchemaEntityBase> result = new ArrayList<>(getSchemaEntities());
        // Walks backwards so that removing index i does not shift the unvisited elements at lower
        // indexes.
        for (int i = result.size() - 1; i >= 0; i--) {
            if (!allowedSchemaEntityList.contains(result.get(i).getName()))
                result.remove(i);
        }
        return result;
    }

    public void updateSchema(String schemaId, String images) {
        // Upserts the single Schema record: it reuses the one found by schemaId or creates a new
        // one, then sets both properties and writes it.
        CachedDatastoreService datastore = getDB();
        Query q = new Query("Schema");
        Query.Filter filter = null;
        // With a null schemaId no filter is set, so fetchSingleEntity searches all Schema entities
        // and any match then has its schemaId set to null.
        if (schemaId != null)
            filter = new Query.FilterPredicate("schemaId", Query.FilterOperator.EQUAL, schemaId);
        if (filter != null)
            q.setFilter(filter);
        CachedEntity schema = datastore.fetchSingleEntity(q);
        if (schema == null)
            schema = new CachedEntity("Schema");
        schema.setPropertyManually("schemaId", schemaId);
        // The image base URL is stored unindexed because it is only read back and never queried.
        schema.setUnindexedPropertyManually("baseImageUrl", images);
        datastore.put(schema);

        // The datastore is written first, then the in-memory schema is updated, so getResourceUrl
        // on this instance uses the new base right away.
        super.updateBaseImageUrl(images);


    }

    public CachedEntity newSchemaEntity(String schemaId, String name, String description, String labelField) {
        // schemaId is not passed on. The overload without it is inherited, because this class does
        // not declare it.
        return newSchemaEntity(name, description, labelField);
    }

    public CachedEntity newSchemaAspect(String schemaId, String name, String description, String labelField) {
        return newSchemaAspect(name, description, labelField);
    }

    public void updateSchemaEntity(String schemaId, Long entityId, String description, String labelField,
            String keyMode, String keyNameRegex, boolean definitionType, boolean modifyType) {
        // Delegates to the inherited overload without schemaId. Every other argument is passed
        // through unchanged.
        updateSchemaEntity(entityId, description, labelField, keyMode, keyNameRegex, definitionType, modifyType);
    }

    public void updateSchemaAspect(String schemaId, Long entityId, String description, String labelField) {
        updateSchemaAspect(entityId, description, labelField);
    }

    private CachedEntity getDBSchemaEntityByName(String schemaId, String name) {
        // Filters on name only. schemaId plays no part in the query, and a missing match comes
        // back as whatever fetchSingleEntity returns for no result.
        CachedDatastoreService datastore = getDB();
        com.google.appengine.api.datastore.Query q = new com.google.appengine.api.datastore.Query("SchemaEntity");
        com.google.appengine.api.datastore.Query.Filter filter = new com.google.appengine.api.datastore.Query.FilterPredicate(
                "name", com.google.appengine.api.datastore.Query.FilterOperator.EQUAL, name);
        q.setFilter(filter);
        return datastore.fetchSingleEntity(q);
    }

    public Key getSchemaEntityKeyById(Long id) {
        Key k;
        // A root key of kind SchemaEntity with the given numeric id, with no parent.
        k = KeyFactory.createKey("SchemaEntity", id);
        return k;
    }

    public Key getSchemaAspectKeyById(Long id) {
        Key k;
        k = KeyFactory.createKey("SchemaAspect", id);
        return k;
    }

    private CachedEntity getDBSchemaEntityById(Long entityId) {
        CachedDatastoreService datastore = getDB();
        try {
            // A missing schema entity is rethrown unchecked, keeping the original message and
            // cause, so callers need no throws clause.
            return datastore.get(getSchemaEntityKeyById(entityId));
        } catch (EntityNotFoundException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    private CachedEntity getDBSchemaAspectById(Long entityId) {
        CachedDatastoreService datastore = getDB();
        try {
            // Same conversion as getDBSchemaEntityById, applied to SchemaAspect keys.
            return datastore.get(getSchemaAspectKeyById(entityId));
        } catch (EntityNotFoundException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public SchemaAspect getSchemaAspectByFullFieldName(String fullFieldName) {
        if (fullFieldName == null)
            return null;

        // For "Weapon:damage" only "Weapon" is used, resolved against this schema instance.
        // Without a colon the whole string is taken as the aspect name.
        if (fullFieldName.contains(":")) {
            String[] parts = fullFieldName.split(":");
            return getSchemaAspectByName(parts[0]);
        } else {
            return getSchemaAspectByName(fullFieldName);
        }
    }

    public CachedEntity newSchemaField(String schemaId, Key schemaEntityKey, String name, SchemaFieldType type,
            Object defaultValue, String description, boolean requiredField, boolean unindexedField) {
        // Field creation is done by the DBSchemaService singleton, and schemaId is not forwarded.
        return DBSchemaService.getInstance().newSchemaField(schemaEntityKey, name, type, defaultValue, description,
                requiredField, unindexedField);
    }

    public void updateSchemaField(String schemaId, SchemaEntityBase sEntityBase, String name, SchemaFieldType type,
            Object defaultValue, String description, boolean requiredField, boolean unindexedField) {
        // Field updates are also handled by DBSchemaService, with schemaId dropped.
        DBSchemaService.getInstance().updateSchemaField(sEntityBase, name, type, defaultValue, description, requiredField,
                unindexedField);
    }

    // ************************
    // *** DATA INTERACTION ***
    // ************************

    public Key getSchemaFieldKeyById(Long schemaEntityId, Long fieldId) {
        // Field keys are children of their owner's key. Two SchemaEntity parents with the same
        // field id still give distinct keys, and only the parent kind separates entity fields from
        // aspect fields.
        Key parent = KeyFactory.createKey("SchemaEntity", schemaEntityId);
        return KeyFactory.createKey(parent, "SchemaField", fieldId);
    }

    public Key getSchemaAspectFieldKeyById(Long schemaAspectId, Long fieldId) {
        Key parent = KeyFactory.createKey("SchemaAspect", schemaAspectId);
        return KeyFactory.createKey(parent, "SchemaField", fieldId);
    }

    public void newNewStaticEntityLink(Key parentEntity, SchemaField parentField, Key childEntity) {
        CachedDatastoreService datastore = getDB();
        // Each call stores a new auto-id link row holding the parent key, the field's name (not
        // the SchemaField object) and the child key. Nothing checks for an existing identical
        // link, so repeated calls add duplicate rows.
        CachedEntity entity = new CachedEntity("_StaticEntityLink");
        entity.setProperty("parentEntity", parentEntity);
        entity.setProperty("parentField", parentField.getName());
        entity.setProperty("childEntity", childEntity);
        datastore.put(entity);
    }

    public List<CachedEntity> getStaticEntityListFor(Key parentEntity, SchemaField parentField) {
        CachedDatastoreService datastore = getDB();

        Query q = new Query("_StaticEntityLink");

        // Both conditions are ANDed, so only links recorded under this exact parent and field name
        // are returned.
        CompositeFilter filter = Query.CompositeFilterOperator.and(
                new FilterPredicate("parentEntity", FilterOperator.EQUAL, parentEntity),
                new FilterPredicate("parentField", FilterOperator.EQUAL, parentField.getName()));

        q.setFilter(filter);

        // At most 1000 links are returned, and any beyond that are not fetched.
        return datastore.fetchAsList(q, 1000);
    }

    public CachedEntity getDataEntityBy(String kind, Object idName) throws EntityNotFoundException {
        // A null id returns null before the kind is even checked against the schema.
        if (idName == null)
            return null;
        CachedDatastoreService datastore = getDB();

        SchemaEntity sEntity = this.getSchemaEntityByName(kind);
        if (sEntity == null)
            throw new IllegalArgumentException("The kind '" + kind + "' is not defined in the schema.");

        if (sEntity.getKeyMode() == SchemaEntity.KeyMode.ID) {
            // Interpreting the key as a unique long/id
            Long id = (Long) idName;
            if (id == 0L)
                return null;
            // A missing entity throws EntityNotFoundException, which this method declares.
            return datastore.get(KeyFactory.createKey(kind, id));

        } else if (sEntity.getKeyMode() == SchemaEntity.KeyMode.Name) {
            // Interpreting the key as a unique name
            return datastore.get(KeyFactory.createKey(kind, (String) idName));

        } else {
            // Reached for any key mode other than ID or Name.
            throw new IllegalArgumentException(
                    "idName is set to an unhandled class: " + idName.getClass().getSimpleName());
        }
    }

    public CachedEntity getDataEntityBy(Key key) {
        if (key == null)
            return null;
        CachedDatastoreService datastore = getDB();

        SchemaEntity sEntity = this.getSchemaEntityByName(key.getKind());
        if (sEntity == null)
            throw new IllegalArgumentException("The kind '" + key.getKind() + "' is not defined in the schema.");

        // Unlike the (kind, idName) overload, a missing entity gives null rather than an
        // exception. The kind must still be defined in the schema.
        return datastore.getIfExists(key);
    }

    /**
     * Turns one filter value into the object stored for the field, adding key parsing for Entity
     * fields and raw strings for AspectSet fields.
     */
    private Object stringValueToObject_KeysToo(DBSchema schema, SchemaEntity sEntity, SchemaField sField, String value) {
        SchemaFieldType type = sField.getType();

        Object result;
        try {
            result = stringValueToObject(schema, sEntity, sField, value);
            // A List result is reduced to its first element, and a second pass unwraps one more
            // level of nesting, so only a single comparable value reaches the filter.
            if (result instanceof List) {
                result = ((List<?>) result).get(0);
            }
            if (result instanceof List) {
                result = ((List<?>) result).get(0);
            }
        } catch (InvalidFieldValueException e) {
            // A value the FieldType rejects is kept as the raw string instead of failing the whole
            // query.
            result = value;
        }

        if (type == SchemaFieldType.Entity) {
            if (value != null) {
                // Only values written as keys, such as Item(42), become Key objects. Any other
                // Entity value stays as parsed above.
                if (value.matches(KEY_REGEX)) {
                    result = GEFUtils.convertStringToKey(this, value);
                }
            }
        }

        if (type == SchemaFieldType.AspectSet) {
            // AspectSet always uses the raw string, overriding whatever parsing produced.
            result = value;
        }

        return result;
    }

    /**
     * Extracts only the field names from a filter string. For example, "level>=3&&name==Bob" gives
     * ["level","name"].
     */
    public List<String> interpretCustomFilter_FieldsOnly(String customFilter) {
        List<String> result;
        if (customFilter == null)
            return new ArrayList<>();

        // Lazily removes each ">=value", "<=value" or "*=value" up to the next && or the end. The
        // remaining '<' and '>' characters, such as sort markers in ">myDate", are then stripped
        // before splitting. The result comes from Arrays.asList, so set works but add and remove
        // do not.
        result = Arrays.asList(
                customFilter.replaceAll("[<>*]=.*?(&&|$)", "&&").replace(">", "").replace("<", "").replace("\\*", "")
                        .split("&&"));
        for (int i = 0; i < result.size(); i++) {
            // Elements still holding ==, != or a comparison keep only the text before the
            // operator. "name==Bob" becomes "name".
            if (result.get(i).matches(".+(==|!=|>=|<=|<|>).+")) {
                result.set(i, result.get(i).split("(==|!=|>=|<=|<|>)")[0]);
            }
        }
        return result;
    }

    // Interpreting the custom filter as named parameter
    private Object[] interpretCustomFilter(DBSchema schema, String kind, String customFilter) {
        List<Object> result = new ArrayList<>();
        SchemaEntity sEntity = this.getSchemaEntityByName(kind);

        if (customFilter == null || customFilter.trim().equals(""))
            return result.toArray();

        if (customFilter.contains("==")) {
            String[] parts = customFilter.split("==");
            // More than one operator occurrence is rejected. "a==b==c" splits into three parts and
            // throws.
            if (parts.length > 2)
                throw new IllegalArgumentException("Custom filter is an invalid format: " + customFilter);
            Boolean sortAscending = null;
            // A leading '<' or '>' is only stripped so the field lookup works. No sort is added
            // here, because getQueryBySearchCriteria handles sort elements before they reach this
            // method.
            if (parts[0].startsWith("<")) {
                // sort ascending
                sortAscending = true;
            } else if (parts[0].startsWith(">")) {
                // sort descending
                sortAscending = false;
            }
            if (sortAscending != null)
                parts[0] = parts[0].substring(1);
            SchemaField sField = sEntity.getFieldByName(parts[0]);
            if (sField == null)
                throw new IllegalArgumentException(
                        "Custom filter contains a field name that doesn't exist: " + parts[0]);

            // The value is converted using the field's type. For example, "level==5" on a Long
            // field gives ["level", EQUAL, 5L].
            Object value = stringValueToObject_KeysToo(schema, sEntity, sField, parts[1]);

            result.add(parts[0]);
            result.add(FilterOperator.EQUAL);
            result.add(value);

        } else if (customFilter.contains("!=")) {
            String[] parts = customFilter.split("!=");
            if (parts.length > 2)
                throw new IllegalArgumentException("Custom filter is an invalid format: " + customFilter);

            SchemaField sField = sEntity.getFieldByName(parts[0]);
            if (sField == null)
                throw new IllegalArgumentException(
                        "Custom filter contains a field name that doesn't exist: " + parts[0]);

            Object value = stringValueToObject_KeysToo(schema, sEntity, sField, parts[1]);

            result.add(parts[0]);
            result.add(FilterOperator.NOT_EQUAL);
            result.add(value);

        } else if (customFilter.contains(">=")) {
            String[] parts = customFilter.split(">=");
            if (parts.length > 2)
                throw new IllegalArgumentException("Custom filter is an invalid format: " + customFilter);

            SchemaField sField = sEntity.getFieldByName(parts[0]);
            if (sField == null)
                throw new IllegalArgumentException(
                        "Custom filter contains a field name that doesn't exist: " + parts[0]);

            Object value = stringValueToObject_KeysToo(schema, sEntity, sField, parts[1]);

            result.add(parts[0]);
            result.add(FilterOperator.GREATER_THAN_OR_EQUAL);
            result.add(value);

        } else if (customFilter.contains("<=")) {
            String[] parts = customFilter.split("<=");
            if (parts.length > 2) {
                throw new IllegalArgumentException("Custom filter is an invalid format: " + customFilter);
            }

            SchemaField sField = sEntity.getFieldByName(parts[0]);
            if (sField == null)
                throw new IllegalArgumentException(
                        "Custom filter contains a field name that doesn't exist: " + parts[0]);

            Object value = stringValueToObject_KeysToo(schema, sEntity, sField, parts[1]);

            result.add(parts[0]);
            result.add(FilterOperator.LESS_THAN_OR_EQUAL);
            result.add(value);
        } else if (customFilter.contains("*=")) {
            // The * is escaped because split takes a regex. This branch has no part-count check.
            String[] parts = customFilter.split("\\*=");
            SchemaField sField = sEntity.getFieldByName(parts[0]);
            if (sField == null)
                throw new IllegalArgumentException(
                        "Custom filter contains a field name that doesn't exist: " + parts[0]);
            Object value = stringValueToObject_KeysToo(schema, sEntity, sField, parts[1]);
            //custom special search filter, for contains
            result.add(parts[0]);
            // The literal "*=" string stands in the operator slot, not a FilterOperator, so
            // getQueryBySearchCriteria can send this triple to in-memory filtering.
            result.add("*=");
            result.add(value);
        } else {
            // With no operator, the whole string is compared for equality against the kind's label
            // field.
            SchemaField sField = sEntity.getFieldByName(sEntity.getLabelField());
            Object value = stringValueToObject_KeysToo(schema, sEntity, sField, customFilter);

            result.add(sEntity.getLabelField());
            result.add(FilterOperator.EQUAL);
            result.add(value);
        }

        return result.toArray();
    }

    /**
     * @throws IllegalArgumentException if there is an invalid query search
     * @param DBSchema schema
     * @param String entitiesSearchType
     * @param String customFilter - Named Parameters separated by &&
     * sword : a label search string such as "sword"
     * publish==TRUE : filter based on the publish param
     * >myDate : sort descending based on the myDate param
     * <yourDate : sort ascending based on the yourDate param
     * boolean noCache - Whether to ignore the cache and force a Datastore get
     */
    public Iterable<CachedEntity> getDataEntitiesBySearchCriteria_Iterable(DBSchema schema, String entitiesSearchType,
            String customFilter, boolean noCache) {
        CachedDatastoreService datastore = getDB();
        SearchCriteriaQuery q = getQueryBySearchCriteria(schema, entitiesSearchType, customFilter, noCache);

        // This method returns a lazy datastore iterable and cannot apply in-memory "*=" filtering,
        // so any such criterion is rejected. Index 1 of the first criterion holds the operator
        // text.
        if (!q.specialCriteria.isEmpty())
            throw new IllegalArgumentException(
                    "Cannot use the " + q.specialCriteria.get(0)[1] + " special search function here.");

        return datastore.fetchAsIterable(q.q, noCache);
    }

    /**
     * @throws IllegalArgumentException if there is an invalid query search
     * @param DBSchema schema
     * @param String entitiesSearchType
     * @param String customFilter - Named Parameters separated by &&
     * sword : a label search string such as "sword"
     * publish==TRUE : filter based on the publish param
     * >myDate : sort descending based on the myDate param
     * <yourDate : sort ascending based on the yourDate param
     * boolean noCache - Whether to ignore the cache and force a Datastore get
     */
    public long getDataEntitiesBySearchCriteria_Count(DBSchema schema, String entitiesSearchType, String customFilter,
            boolean noCache) {
        CachedDatastoreService datastore = getDB();
        SearchCriteriaQuery q = getQueryBySearchCriteria(schema, entitiesSearchType, customFilter, noCache);

        // XXX: need to handle the 'special' search criteria here eventually...

        return datastore.countEntities(q.q);
    }

    /**
     * @throws IllegalArgumentException if there is an invalid query search
     * @param DBSchema schema
     * @param String entitiesSearchType
     * @param String query - Custom filters separated by four spaces; each one holds Named Parameters separated by &&
     * sword : a label search string such as "sword"
     * publish==TRUE : filter based on the publish param
     * >myDate : sort descending based on the myDate param
     * <yourDate : sort ascending based on the yourDate param
     * boolean noCache - Whether to ignore the cache and force a Datastore get
     */
    public List<CachedEntity> getDataEntitiesBySearchCriteria(DBSchema schema, String entitiesSearchType, String query,
            boolean noCache, int maxResults) {
        if (query == null)
            query = "";

        CachedDatastoreService datastore = getDB();
        List<CachedEntity> result = new ArrayList<>();

        // A query written as a key, such as Item(42), skips filtering and fetches that one entity.
        if (query.matches(KEY_REGEX)) {
            CachedEntity singleEntity;
            try {
                singleEntity = datastore.get(GEFUtils.convertStringToKey(query));
            } catch (EntityNotFoundException e) {
                // A key that points to no entity gives an empty list, not an exception.
                return result;
            }

            // The entity is returned only if its kind matches the requested kind, so Weapon(5)
            // searched as Item gives an empty list.
            if (entitiesSearchType.equals(singleEntity.getKind()))
                result.add(singleEntity);

            return result;
        }

        // Filters separated by four spaces are OR'ed
        String[] customFilters = query.split(" {4}");

        for (String customFilter : customFilters) {
            SearchCriteriaQuery q = getQueryBySearchCriteria(schema, entitiesSearchType, customFilter, noCache);

            // maxResults applies to each subquery separately. Two filters can return up to twice
            // maxResults, and the in-memory filtering below may return fewer.
            List<CachedEntity> entities = datastore.fetchAsList(q.q, maxResults);

            // XXX: this is really a stopgap solution, we need to implement an actual indexing solution at some point!
            for (Object[] criteria : q.specialCriteria) {
                // Iterates backwards so that removing index i leaves the entities still to be
                // checked in place.
                for (int i = entities.size() - 1; i >= 0; i--) {
                    CachedEntity entity = entities.get(i);
                    if (criteria[1].equals("*=")) {
                        // Look for this as a substring inside the property value
                        Object fieldValue = entity.getProperty(criteria[0].toString());

                        // An empty-string property counts as null, so an empty field matches the
                        // filter "name*=null".
                        if ("".equals(fieldValue)) {
                            fieldValue = null;
                        }

                        Object compareValue = criteria[2];
                        if ("null".equals(compareValue)) {
                            compareValue = null;
                        }

                        // Null on just one side removes the entity, and null on both sides keeps
                        // it. Otherwise it is a case-sensitive substring test on toString(), so
                        // "name*=ord" keeps "Sword" but not "SWORD".
                        if ((fieldValue == null && compareValue != null) || (fieldValue != null && compareValue == null)) {
                            entities.remove(i);
                        } else if (fieldValue == null) {
                            // Do nothing - they match
                        } else if (!fieldValue.toString().contains(compareValue.toString())) {
                            entities.remove(i);
                        }
                    }
                }
            }

            result.addAll(entities);
        }

        return result;
    }

    /**
     * @throws IllegalArgumentException if there is an invalid query search
     * @param DBSchema schema
     * @param String entitiesSearchType
     * @param String customFilter - Named Parameters separated by &&
     * sword : a label search string such as "sword"
     * publish==TRUE : filter based on the publish param
     * >myDate : sort descending based on the myDate param
     * <yourDate : sort ascending based on the yourDate param
     * boolean noCache - Whether to ignore the cache and force a Datastore get
     */
    private SearchCriteriaQuery getQueryBySearchCriteria(DBSchema schema, String entitiesSearchType,
            String customFilter, boolean noCache) {
        // Builds the datastore query for one &&-separated filter. Sorts and plain filters go on
        // result.q, and "*=" triples go to result.specialCriteria. For example,
        // "sword&&publish==TRUE&&>myDate" gives label=="sword" AND a publish equality filter,
        // sorted by myDate descending.
        SearchCriteriaQuery result = new SearchCriteriaQuery();
        SchemaEntity sEntity = schema.getSchemaEntityByName(entitiesSearchType);

        if (customFilter == null)
            customFilter = "";

        result.q = new com.google.appengine.api.datastore.Query(entitiesSearchType);
        result.specialCriteria = new ArrayList<>();

        List<Query.Filter> filters = new ArrayList<>();
        String[] customFilterPart;
        if (customFilter.contains("&&")) {
            customFilterPart = customFilter.split("&&");
        } else {
            customFilterPart = new String[]{customFilter};
        }

        for (String customFilterElement : customFilterPart) {
            // Sort prefixes are checked before operators. An element starting with '>' or '<' is
            // always a sort, and the rest of the element is used as the property name.
            if (customFilterElement.startsWith(">")) {
                result.q.addSort(customFilterElement.substring(1), Query.SortDirection.DESCENDING);
            } else if (customFilterElement.startsWith("<")) {
                result.q.addSort(customFilterElement.substring(1), Query.SortDirection.ASCENDING);
            } else if (customFilterElement.matches(".*(==|!=|>=|<=|\\*=).*")) {
                // Each operator element is parsed on its own, so the operator and part-count
                // checks in interpretCustomFilter apply to every element separately.
                Object[] customFilterBreakdown = interpretCustomFilter(schema, entitiesSearchType, customFilterElement);

                if ("*=".equals(customFilterBreakdown[1])) {
                    result.specialCriteria.add(customFilterBreakdown);
                } else {
                    Query.Filter filter = new Query.FilterPredicate((String) customFilterBreakdown[0],
                            (FilterOperator) customFilterBreakdown[1], customFilterBreakdown[2]);
                    filters.add(filter);
                }
            } else {
                // Bare words are ignored when the kind is unknown or the word is blank. A bare
                // word that names a field is also ignored.
                if (sEntity == null || customFilterElement.trim().equals("")) {
                    // Nothing to do
                } else if (sEntity.getFieldByName(customFilterElement) != null) {
                    // This is a boolean filter, do nothing for now
                } else {
                    // Other bare words search the label field for an exact match. A Name-mode kind
                    // without a label field matches the word against the key name instead.
                    if (sEntity.getLabelField() != null) {
                        Query.Filter filter = new Query.FilterPredicate(sEntity.getLabelField(),
                                FilterOperator.EQUAL, customFilterElement);
                        filters.add(filter);
                    } else if (sEntity.getKeyMode() == SchemaEntity.KeyMode.Name) {
                        Query.Filter filter = new Query.FilterPredicate("__key__", FilterOperator.EQUAL,
                                KeyFactory.createKey(entitiesSearchType, customFilterElement));
                        filters.add(filter);
                    }
                }

            }
        }
        // The datastore needs a CompositeFilter to combine several predicates. A single predicate
        // is set directly, and with no predicates the query returns every entity of the kind.
        if (filters.size() > 1) {
            CompositeFilter cFilter = new CompositeFilter(Query.CompositeFilterOperator.AND, filters);
            result.q.setFilter(cFilter);
        } else if (!filters.isEmpty()) {
            result.q.setFilter(filters.get(0));
        }

        return result;
    }

    public CachedEntity newDataEntity(DBSchema schema, String schemaEntity, HttpServletRequest request,
            EditorPermissions user) throws UserErrorMessage {
        CachedDatastoreService datastore = getDB();
        // Field values come from the request parameter map. Only the first value of each parameter
        // is used below.
        Map<String, String[]> requestParamMap = request.getParameterMap();

        SchemaEntity sEntity = getSchemaEntityByName(schemaEntity);
        if (sEntity == null) {
            throw new RuntimeException(schemaEntity + " is an invalid Schema Entity name.");
        }

        String keyName = request.getParameter("keyName");

        // --- Validate the key, all this is meant to do is make sure the element to-be-created has a valid name and that it doesn't result in a data over-write
        if (sEntity.getKeyMode() == SchemaEntity.KeyMode.Name) {
            if (keyName == null)
                throw new IllegalArgumentException("Key name cannot be null.");
            else if (getDB().getIfExists(KeyFactory.createKey(sEntity.getName(), keyName)) != null)
                throw new UserErrorMessage(
                        "An entity with the key name '" + keyName + "' already exists. Please choose another name.");

            // A blank or missing regex means any key name is allowed.
            if (sEntity.getKeyNameRegex() != null && !sEntity.getKeyNameRegex().trim().equals("")) {
                if (!keyName.matches(sEntity.getKeyNameRegex()))
                    throw new UserErrorMessage(
                            "The key name must match the following regex: " + sEntity.getKeyNameRegex());
            }
        }

        CachedEntity rawEntity;
        // A supplied keyName becomes the key name in any key mode. Without one, the datastore
        // assigns an id when the entity is stored.
        if (keyName != null) {
            rawEntity = new CachedEntity(schemaEntity, keyName);
        } else {
            rawEntity = new CachedEntity(schemaEntity);
        }
        PropertyContainerEntityBase entity = new PropertyContainerCachedEntity(rawEntity);

        // Set metadata
        rawEntity.setPropertyManually("_createdBy", user.getKey());
        rawEntity.setPropertyManually("_createdDate", new Date());

        // Setup data
        for (SchemaField field : sEntity.getFields()) {
            // The "type" field is never taken from the request. Fields absent from the request, or
            // present with no values, are left unset.
            if (!field.getName().equals("type")) {
                if (requestParamMap.containsKey(field.getName()) && requestParamMap.get(field.getName()).length > 0) {

                    FieldType type = field.getFieldType(this);
                    if (type == null) {
                        // Throwing here happens before the single put below, so a partly filled
                        // entity is never stored.
                        throw new RuntimeException("Field type not supported.");
                    } else {
                        Object val = type.parseValue(sEntity, (requestParamMap.get(field.getName()))[0]);
                        type.setValueOnEntity(entity, field.getName(), val);
                    }
                }
            }
        }

        // Stored once, after all fields have been parsed and set.
        datastore.put(rawEntity);

        return rawEntity;
    }

    public List<CachedEntity> getDataEntitiesForEntityList(CachedEntity dataEntity, SchemaField field) {
        CachedDatastoreService datastore = getDB();
        if (field.getType() != SchemaFieldType.EntityList)
            throw new IllegalArgumentException(
                    "This method should only be called for fields that are of the EntityList type.");

        // matches the INSTANCE entity
        Key key = dataEntity.getKey();

        // The field's identifier names the child kind and the child's reference field.
        // "Item|owner" finds the Items whose owner equals this entity's key.
        String identifier = (String) field.getDefaultValue(); // This should be in the format 'Kind|fieldName'
        String overrideIdentifier = (String) dataEntity.getProperty(field.getName());

        // This override should only be used if it's valid, otherwise just ignore it
        if (overrideIdentifier != null && overrideIdentifier.contains("|"))
            identifier = overrideIdentifier;

        String[] values = identifier.split("[|]");
        String kind = values[0];
        String fieldName = values[1];

        com.google.appengine.api.datastore.Query q = new com.google.appengine.api.datastore.Query(kind);
        com.google.appengine.api.datastore.Query.Filter filter = new com.google.appengine.api.datastore.Query.FilterPredicate(
                fieldName, com.google.appengine.api.datastore.Query.FilterOperator.EQUAL, key);
        q.setFilter(filter);

        // At most 1000 children are returned.
        return datastore.fetchAsList(q, 1000);
    }

    public long getDataEntitiesCountForEntityList(CachedEntity dataEntity, SchemaField field) {
        CachedDatastoreService datastore = getDB();
        if (field.getType() != SchemaFieldType.EntityList)
            throw new IllegalArgumentException(
                    "This method should only be called for fields that are of the EntityList type.");

        // matches the INSTANCE entity
        Key key = dataEntity.getKey();

        // Resolves the same "Kind|fieldName" identifier as getDataEntitiesForEntityList, but
        // counts the matches without a 1000 limit.
        String identifier = (String) field.getDefaultValue(); // This should be in the format 'Kind|fieldName'
        String overrideIdentifier = (String) dataEntity.getProperty(field.getName());

        // This override should only be used if it's valid, otherwise just ignore it
        if (overrideIdentifier != null && overrideIdentifier.contains("|"))
            identifier = overrideIdentifier;

        String[] values = identifier.split("[|]");
        String kind = values[0];
        String fieldName = values[1];

        com.google.appengine.api.datastore.Query q = new com.google.appengine.api.datastore.Query(kind);
        com.google.appengine.api.datastore.Query.Filter filter = new com.google.appengine.api.datastore.Query.FilterPredicate(
                fieldName, com.google.appengine.api.datastore.Query.FilterOperator.EQUAL, key);
        q.setFilter(filter);

        return datastore.countEntities(q);
    }

    public void deleteDataEntity(Key dataEntityKey) {
        CachedDatastoreService datastore = getDB();

        // Deletes only this key. Link rows and entities that reference it are left as they are.
        datastore.delete(dataEntityKey);
    }

    public CachedEntity generateDefaultNikPermissions() {
        // Builds an in-memory admin permission entity with id -1 and never stores it.
        CachedEntity result = new CachedEntity("EditorPermissions", -1L);
        result.setPropertyManually("admin", true);
        return result;
    }

    public CachedEntity getEditorPermissionsFor(String email) {
        CachedDatastoreService db = getDB();

        Query q = new Query("EditorPermissions");
        // The email is lowercased for the query, so stored emails must be lowercase to match.
        Query.Filter filter = new Query.FilterPredicate("email", Query.FilterOperator.EQUAL, email.toLowerCase());
        q.setFilter(filter);
        List<CachedEntity> entities = db.fetchAsList(q, 1000);

        // Exactly one match returns it, more than one throws, and no match returns the built-in
        // admin permissions for one fixed address (compared as passed, not lowercased) or null for
        // any other address.
        if (entities.size() == 1)
            return entities.get(0);
        else if (entities.size() > 1) {
            throw new IllegalStateException(
                    "More than one EditorPermissions entity exists for the '" + email + "' email.");
        } else if ("editor-admin@mail.example".equals(email))
            return generateDefaultNikPermissions();
        else
            return null;
    }

    /**
     * Accepts Boolean true or the exact string "TRUE". The string "true" counts as false, and so
     * does any other type.
     */
    protected boolean permissionTrue(Object fieldValue) {
        if (fieldValue == null)
            return false;
        if (fieldValue instanceof Boolean)
            return (Boolean) fieldValue;
        if (fieldValue instanceof String)
            return fieldValue.equals("TRUE");
        return false;
    }

    /**
     * Admins always pass, and everyone else needs schemaEditorAccess. entityKind is not consulted.
     */
    public void checkPermissionSaveSchema(CachedEntity permission, String entityKind) {
        if (permissionTrue(permission.getProperty("admin")))
            return;
        if (!permissionTrue(permission.getProperty("schemaEditorAccess")))
            throw new RuntimeException("You do not have permission to edit the schema.");
    }

    public void checkPermissionSaveEntity(CachedEntity permission, String entityKind) {
        if (permissionTrue(permission.getProperty("admin")))
            return;
        // Without admin, the kind must appear in the comma-separated schemaEntityList after
        // trimming. "Item, Weapon" allows "Weapon", and the match is case-sensitive. Unlike
        // hasEditorEntityPermissionsFor, dataEditorAccess is not consulted here.
        String schemaEntityListStr = (String) permission.getProperty("schemaEntityList");
        if (schemaEntityListStr != null) {
            String schemaEntityList[] = schemaEntityListStr.split(",");
            boolean found = false;
            for (String e : schemaEntityList) {
                if (e.trim().equals(entityKind)) {
                    found = true;
                    break;
                }
            }
            if (found)
                return;
        }
        throw new RuntimeException("You do not have permission to edit " + entityKind + " entities.");
    }

    @Override
    public boolean hasEditorEntityPermissionsFor(String entityType) {

        // Uses the inherited getAdminUserEmail(). A user with no permission record is denied.
        CachedEntity perms = getEditorPermissionsFor(getAdminUserEmail());
        if (perms == null)
            return false;

        if (permissionTrue(perms.getProperty("admin")))
            return true;

        // Non-admins need both dataEditorAccess and the kind in schemaEntityList, matched exactly
        // after trimming.
        if (!permissionTrue(perms.getProperty("dataEditorAccess")))
            return false;

        String schemaEntityListStr = (String) perms.getProperty("schemaEntityList");
        if (schemaEntityListStr == null)
            return false;

        String[] entityListArray = schemaEntityListStr.split(",");
        for (int i = 0; i < entityListArray.length; i++) {
            entityListArray[i] = entityListArray[i].trim();

            if (entityListArray[i].equals(entityType)) {
                return true;
            }
        }

        return false;
    }

    public boolean isSecurityBypassed() {
        // True only when the system property bypassSecurity equals "true" in any letter case, and
        // isAdmin then returns true without a datastore lookup.
        if (System.getProperty("bypassSecurity") != null) {
            if (System.getProperty("bypassSecurity").equalsIgnoreCase("true"))
                return true;
        }
        return false;
    }

    public boolean isAdmin() {
        if (isSecurityBypassed())
            return true;

        // Admin status is read from the permission record found for the inherited admin user
        // email.
        CachedEntity editorPermissions = getEditorPermissionsFor(getAdminUserEmail());

        if (editorPermissions == null)
            return false;

        return permissionTrue(editorPermissions.getProperty("admin"));
    }

    public CachedEntity cloneDataEntity(Key entityKey, String newEntityKeyName)
            throws EntityNotFoundException, UserErrorMessage {
        // The new name must be non-null and unused before the regex is checked, so cloning never
        // overwrites an existing entity.
        if (newEntityKeyName == null)
            throw new IllegalArgumentException("Entity key name cannot be null.");
        else if (getDB().getIfExists(KeyFactory.createKey(entityKey.getKind(), newEntityKeyName)) != null)
            throw new UserErrorMessage(
                    "An entity with the key name '" + newEntityKeyName + "' already exists. Please choose another name.");

        // --- Validate the key, all this is meant to do is make sure the element to-be-created has a valid name and that it doesn't result in a data over-write

        SchemaEntity sEntity = getSchemaEntityByName(entityKey.getKind());
        if (sEntity.getKeyNameRegex() != null && !sEntity.getKeyNameRegex().trim().equals("")) {
            if (!newEntityKeyName.matches(sEntity.getKeyNameRegex()))
                throw new UserErrorMessage("The key name must match the following regex: " + sEntity.getKeyNameRegex());
        }

        // The source must exist, or EntityNotFoundException is thrown. Every property is then
        // copied onto a new entity keyed by newEntityKeyName, whatever key mode the kind uses.
        CachedEntity entityToClone = getDB().get(entityKey);
        CachedEntity clone = new CachedEntity(entityKey.getKind(), newEntityKeyName);

        Map<String, Object> properties = entityToClone.getProperties();
        for (String keyName : properties.keySet()) {
            clone.setProperty(keyName, entityToClone.getProperty(keyName));
        }
        CachedDatastoreService datastore = getDB();
        datastore.put(clone);
        return clone;
    }

    public CachedEntity cloneDataEntity(Key entityKey) throws EntityNotFoundException {
        // Named keys must use the (Key, String) overload, because this path gives the clone a
        // datastore-assigned id.
        if (KeyUtils.isUsingNameMode(entityKey))
            throw new IllegalArgumentException(
                    "Cannot clone an entity that uses a named key using this method.");

        CachedEntity entityToClone = getDB().get(entityKey);
        return cloneDataEntity(entityToClone);

    }

    public CachedEntity cloneDataEntity(CachedEntity entityToClone) {
        // The clone has the same kind and a datastore-assigned id. Properties that fail to copy
        // are skipped, so the clone can lack some of the source's properties.
        CachedEntity clone = new CachedEntity(entityToClone.getKind());

        Map<String, Object> properties = entityToClone.getProperties();
        for (String keyName : properties.keySet()) {
            try {
                clone.setProperty(keyName, entityToClone.getProperty(keyName));
            } catch (Exception ignore) {
            }
        }
        // Cloned ConstructItemIdeaDef entities always start in "Test" mode, whatever the source's
        // mode was.
        if (GEFUtils.equals(clone.getKind(), "ConstructItemIdeaDef")) {
            //if we are cloning a construct design then set it to test mode as well
            clone.setProperty("mode", "Test");
        }
        CachedDatastoreService datastore = getDB();
        datastore.put(clone);
        return clone;
    }

    public void cloneSubDataEntity(HttpServletRequest request, PropertyContainerEntityBase dataEntity,
            SchemaEntity schemaEntity, String fieldString, String completeFieldString) {

        // drillinto=Brain.questModifier&drillinto=Brain.enemyBrainEntity&drillinto=EnemyBrain.powerLevelModifier&drillinto=EnemyBrain.stayPut

        String[] fieldsToExpand = request.getParameterMap().get("drillinto");

        if (fieldsToExpand != null) {
            List<String> fieldsToExpandList = Arrays.asList(fieldsToExpand);

            if (fieldString == null) {
                fieldString = "";
            }

            boolean subEntityClonesHappened = false;

            for (SchemaField field : schemaEntity.getFields()) {
                // The path is the prefix plus the field name, so prefix "Brain" and field
                // "questModifier" give "Brain.questModifier". Only exact path matches are cloned.
                String nextField = fieldString;
                if (fieldString.length() > 0) {
                    nextField += ".";
                }
                nextField += field.getName();

                if (fieldsToExpandList.contains(nextField)) {
                    List<PropertyContainerEntityBase> propertyContainerEntityBases = doRecurseCloneSubDataEntity(request, dataEntity,
                            field.getName(), nextField);
                    if (propertyContainerEntityBases != null && propertyContainerEntityBases.size() > 0) {
                        subEntityClonesHappened = true;
                    }
                }
            }

            // Aspect fields, named "Aspect:field", are cloned only when they appear in drillinto.
            Collection<String> aspectIds = getDataEntityAspectIds(dataEntity);
            if (aspectIds != null) {
                for (String aspectId : aspectIds) {
                    SchemaAspect schemaAspect = getSchemaAspectByName(aspectId);
                    if (schemaAspect != null) {
                        for (SchemaField field : schemaAspect.getFields()) {
                            String nextField = fieldString;
                            if (fieldString.length() > 0) {
                                nextField += ".";
                            }
                            nextField += aspectId + ":" + field.getName();

                            if (fieldsToExpandList.contains(nextField)) {
                                List<PropertyContainerEntityBase> propertyContainerEntityBases = doRecurseCloneSubDataEntity(request, dataEntity,
                                        aspectId + ":" + field.getName(), nextField);
                                if (propertyContainerEntityBases != null && propertyContainerEntityBases.size() > 0) {
                                    subEntityClonesHappened = true;
                                }
                            }
                        }
                    }
                }
            }

            // The owning entity is written back only when some drill returned clones, so a request
            // that clones nothing causes no write here.
            if (subEntityClonesHappened) {
                getDB(request).put(dataEntity.getOwningEntity());
            }

        }

    }


    private List<PropertyContainerEntityBase> doRecurseCloneSubDataEntity(HttpServletRequest request, PropertyContainerEntityBase parent, String fieldName,
            String completeFieldUrl) {
        getDB(request);

        SchemaField sField = fieldName.contains(":")
                ? getSchemaFieldForAspect(fieldName.split(":")[0], fieldName.split(":")[1])
                : getSchemaField(parent.getKind(), fieldName);
        // An "Aspect:field" name is looked up on that aspect; any other name must exist on the
        // parent's kind. Otherwise getFieldType is called on null.
        // Only Drillable field types clone anything; all others return null.
        FieldType fieldType = sField.getFieldType(this);

        if (fieldType instanceof Drillable) {
            Drillable drillable = (Drillable) fieldType;
            List<PropertyContainerEntityBase> clonedDrillableEntities = drillable.cloneDrillableEntities(request, parent, fieldName);
            if (clonedDrillableEntities == null)
                return null; // the field's type clones no entities (an entity list's children stay as they are)


            // Each clone is processed with its own kind's schema, and this field's name becomes
            // the next path prefix. Deeper drillinto paths are cloned level by level until none
            // match.
            for (PropertyContainerEntityBase clonedDrillableEntity : clonedDrillableEntities) {
                SchemaEntity schemaEntity = getSchemaEntityByName(clonedDrillableEntity.getKind());
                cloneSubDataEntity(request, clonedDrillableEntity, schemaEntity, fieldName, completeFieldUrl);
            }

            // The returned list lets cloneSubDataEntity know whether anything was cloned, which
            // decides whether the owner is saved.
            return clonedDrillableEntities;

        }


        return null;
    }



    public SchemaField getSchemaField(String entityKind, String fieldName) {
        // An unknown kind gives null instead of an exception.
        SchemaEntity sEntity = getSchemaEntityByName(entityKind);
        if (sEntity == null) {
            return null;
        }
        return sEntity.getFieldByName(fieldName);
    }

    public SchemaField getSchemaFieldForAspect(String aspectKind, String fieldName) {
        // Same as getSchemaField, but resolved against aspects.
        SchemaAspect sAspect = getSchemaAspectByName(aspectKind);
        if (sAspect == null) {
            return null;
        }
        return sAspect.getFieldByName(fieldName);
    }

    // ********************************
    // *** DISTRIBUTED COUNTER STUFF***
    // ********************************

    public Long getShardedCounterValue(Key entityKey, String fieldName) {
        // Reads the counter stored for this entity key and field name, using the counter service
        // bound to this schema's datastore.
        ShardedCounterService sc = ShardedCounterService.getInstance(getDB());

        return sc.readCounter(entityKey, fieldName);
    }

    public void incrementShardedCounterValue(DBSchema schema, Key entityKey, String fieldName, long value) {
        ShardedCounterService sc = ShardedCounterService.getInstance(getDB());

        // Check out this field just to see if there is a default value for it to be interpreted as a shard count
        SchemaEntity sEntity = schema.getSchemaEntityByName(entityKey.getKind());
        SchemaField sField = sEntity.getFieldByName(fieldName);
        Object defaultValue = sField.getDefaultValue();

        Integer shardCount = null;
        // A default value that parses as an int sets the shard count, so "20" gives 20. A
        // non-numeric or absent default passes null to the counter service.
        if (defaultValue != null) {
            try {
                shardCount = Integer.parseInt(defaultValue.toString());
            } catch (Exception ignore) {
            }
        }

        sc.incrementCounter(entityKey, fieldName, value, shardCount);
    }

    public void resetShardedCounter(Key entityKey, String fieldName) {
        ShardedCounterService sc;
        // Like the other counter methods, this builds the service from this schema's datastore for
        // each call.
        sc = ShardedCounterService.getInstance(getDB());

        sc.resetCounter(entityKey, fieldName);
    }

    public void nullifyShardedCounter(Key entityKey, String fieldName) {
        ShardedCounterService sc = ShardedCounterService.getInstance(getDB());

        // Acts on the counter for this entity key and field name, like resetShardedCounter.
        sc.nullifyCounter(entityKey, fieldName);
    }

    /**
     * Creates a new ConstructFieldValue, required for validating and storing resource values
     *
     * @param entity
     * @param fieldName
     */
    public ConstructFieldValue getConstructFieldValue(PropertyContainerEntityBase entity, String fieldName) {
        // Creates a new value object per call, bound to this schema, the entity and the field.
        return new ConstructFieldValue(this, entity, fieldName);
    }

    public String getResourceUrl(Object relativeUrlObj) {
        if (relativeUrlObj == null) {
            return null;
        }
        String relativeUrl = (String) relativeUrlObj;
        // An http prefix is rewritten to https first, so both kinds of absolute URL are returned
        // with https.
        if (relativeUrl.startsWith("http://")) {
            relativeUrl = "https://" + relativeUrl.substring(7);
        }

        if (relativeUrl.startsWith("https://")) {
            return relativeUrl;
        } else if (relativeUrl.startsWith("/")) {
            return getBaseImageUrl() + relativeUrl;
        } else {
            return getBaseImageUrl() + "/" + relativeUrl;
        }
    }

    public List<String> getSchemaAspectIds() {
        List<String> result = new ArrayList<>();
        // Aspects are kept in the same collection as schema entities and are picked out by type.
        // Their order follows getSchemaEntities.
        for (SchemaEntityBase e : getSchemaEntities()) {
            if (e instanceof SchemaAspect) {
                result.add(e.getName());
            }
        }
        return result;
    }

    public List<String> getEntityAspects(CachedEntity entity) {
        // A missing or empty "_aspects" list both give null, so callers need only one check.
        if (entity.getProperty("_aspects") == null) {
            return null;
        }
        if (((List<?>) entity.getProperty("_aspects")).isEmpty()) {
            return null;
        }
        return (List<String>) entity.getProperty("_aspects");
    }

    public void addAspectToEntity(CachedEntity entity, String aspectId) {
        // Rejects any id that is not a defined aspect name.
        if (getSchemaAspectIds().isEmpty() || !new HashSet<>(getSchemaAspectIds()).contains(aspectId)) {
            throw new IllegalArgumentException("'" + aspectId + "' is not a valid aspect id/name.");
        }
        List<String> entityAspects = getEntityAspects(entity);
        if (entityAspects == null) {
            entityAspects = new ArrayList<>();
        }

        // An aspect already present leaves the entity unchanged. A new one is appended at the end.
        for (String aId : entityAspects) {
            if (aId.equals(aspectId)) {
                //already on the entity
                return;
            }
        }
        entityAspects.add(aspectId);
        entity.setPropertyManually("_aspects", entityAspects);
    }

    public void addAspectToEntity(CachedEntity entity, List<String> aspectIds) {
        List<String> schemaAspectIds = getSchemaAspectIds();
        HashSet<String> schemaAspectIdsSet = new HashSet<>(schemaAspectIds);
        // Every id is validated before anything changes, so one invalid id leaves the entity
        // untouched.
        for (String id : aspectIds) {
            if (!schemaAspectIdsSet.contains(id)) {
                throw new IllegalArgumentException("'" + id + "' is not a valid aspect id/name.");
            }
        }
        List<String> entityAspects = getEntityAspects(entity);
        if (entityAspects == null) {
            entityAspects = new ArrayList<>();
        }
        entityAspects.addAll(aspectIds);
        // Duplicates are removed while keeping first-seen order, so [A,B] plus [B,C] gives
        // [A,B,C].
        entityAspects = new ArrayList<>(new LinkedHashSet<>(entityAspects));
        entity.setPropertyManually("_aspects", entityAspects);
    }

    public void generateEditorLog(CachedEntity editorPermission, PropertyContainerEntityBase editedEntity,
            List<String> fieldChanges, EditorLogType type, String fieldChangeDetails) {
        CachedEntity log = new CachedEntity("EditorLog");
        Date timestamp = new Date();
        String devName = (String) editorPermission.getProperty("name");
        String entityName = editedEntity.getKey().toString();
        // The log names the entity as "Kind: label" when its label field has a value, and
        // otherwise uses the key's string form.
        SchemaEntity sEntity = getSchemaEntityByName(editedEntity.getKind());
        if (sEntity != null) {
            String labelField = sEntity.getLabelField();
            Object property = editedEntity.getProperty(labelField);
            if (property != null)
                entityName = editedEntity.getKind() + ": " + property;
        }
        // The name reads "formatted time - dev - entity - [field list]", with the field list in
        // List.toString form, such as "[hp, name]".
        String logName = WebUtils.dateParser_Simple.format(timestamp);
        logName += " - " + devName;
        logName += " - " + entityName;
        logName += " - " + fieldChanges;
        log.setProperty("devKey", editorPermission.getKey());
        log.setProperty("devName", devName);
        log.setProperty("entityKey", editedEntity.getKey().toString());
        log.setProperty("timestamp", timestamp);
        log.setProperty("fieldChanges", fieldChanges);
        log.setProperty("fieldChangeDetails", fieldChangeDetails);
        log.setProperty("name", logName);
        log.setProperty("type", type.toString());
        // Each call stores one new EditorLog entity with a datastore-assigned id.
        getDB().put(log);
    }

    public static List<String> getDataEntityAspectIds(PropertyContainerEntityBase entity) {
        // Returns the raw "_aspects" property without checks. null means the entity has no
        // aspects.
        return (List<String>) entity.getProperty("_aspects");
    }

    /**
     * fetch the kind count for an entity.
     * It returns null if the count has never calculated.
     */
    public static Long getEntityCountStat(String entityKind) {

        // Uses the plain datastore rather than the cached one, because it reads the built-in
        // __Stat_Kind__ statistics kind. asSingleEntity throws if more than one row matches.
        DatastoreService datastore = DatastoreServiceFactory.getDatastoreService();
        Entity entity = datastore.prepare(new com.google.appengine.api.datastore.Query("__Stat_Kind__").setFilter(
                new com.google.appengine.api.datastore.Query.FilterPredicate("kind_name",
                        FilterOperator.EQUAL, entityKind))).asSingleEntity();

        if (entity != null) {
            return ((Long) entity.getProperty("count")).longValue();
        }

        return null;
    }

    public List<EditorCustomButton> getEditorCustomButtons(String kind) {
        CachedDatastoreService ds = getDB();

        // Fetches every _EditorCustomButton whose kind property equals this kind, and turns each
        // one into a button holding its name, icon URL and script.
        List<CachedEntity> customButtons = new QueryHelper(ds).getFilteredList("_EditorCustomButton", "kind",
                kind);
        List<EditorCustomButton> buttonsData = new ArrayList<>();

        for (CachedEntity entity : customButtons) {
            buttonsData.add(new EditorCustomButton((String) entity.getProperty("name"),
                    (String) entity.getProperty("iconUrl"), (String) entity.getProperty("javascript")));
        }

        return buttonsData;
    }

    /**
     * Carries the datastore query (filters and sorts) together with the "*=" triples [field, "*=",
     * value] that callers must apply in memory after fetching.
     */
    private static class SearchCriteriaQuery {
        protected Query q;
        protected List<Object[]> specialCriteria;
    }

}
