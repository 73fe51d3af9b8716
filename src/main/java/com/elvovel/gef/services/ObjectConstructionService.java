package com.elvovel.gef.services;

import com.google.appengine.api.datastore.EmbeddedEntity;
import com.google.appengine.api.datastore.Key;
import com.google.appengine.api.datastore.KeyFactory;
import com.google.appengine.api.datastore.Text;
import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.gef.DBSchema;
import com.elvovel.gef.GEFKey;
import com.elvovel.gef.PropertyContainerBase;
import com.elvovel.gef.PropertyContainerCachedEntity;
import com.elvovel.gef.PropertyContainerEntityBase;
import com.elvovel.gef.SchemaAspect;
import com.elvovel.gef.SchemaEntity;
import com.elvovel.gef.SchemaField;
import com.elvovel.gef.SchemaFieldType;
import com.elvovel.gef.construct.DefaultConstructEntity;
import com.elvovel.gef.db.GEFConstruct;
import com.elvovel.gef.db.GEFCore;
import com.elvovel.gef.db.GEFEntityPool;
import com.elvovel.gef.framework.FieldType;
import com.elvovel.gef.framework.FieldTypeDate;
import com.elvovel.gef.framework.FieldTypeStringSubstitutable;
import com.elvovel.gef.framework.SubEntityCapable;
import com.elvovel.gef.invention.GEFInventionService;
import com.elvovel.gefcommon.shared.elements.GameAspect;
import com.elvovel.gefcommon.shared.elements.GameObject;
import com.elvovel.generators.shared.random.RandomDistribution;
import com.elvovel.generators.shared.random.RandomDistributionFactory;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * This services is used to build game entities from construct definition entities.
 * <p>A construct definition entity is an "abstract" representation of an item which uses curve functions
 * to handle randomization of the item's stats. This class generates the actual items from the definitions
 * of those items.</p>
 */
public class ObjectConstructionService {
    /**
     * Shared static factory used by both static solve methods and by curve resolution in
     * perform_solveProperty.
     */
    public static RandomDistributionFactory rdf = RandomDistributionFactory.getInstance();

    private final GEFCore core;
    private final DBSchema db;
    private final GEFEntityPool pool;


    public ObjectConstructionService(GEFCore core, DBSchema db, GEFEntityPool pool) {
        this.core = core;
        this.db = db;
        this.pool = pool;
    }

    public GEFCore getCore() {
        return core;
    }

    /**
     * Loads into the pool every sub-construct reachable from parent, at any depth, so that tree
     * generation can later read them from the pool. Each construct is expanded at most once per
     * call.
     */
    public void poolConstructs(GEFConstruct parent) {
        poolConstructs(parent, new HashSet<Object>());
    }

    private void poolConstructs(GEFConstruct parent, Set<Object> visited) {
        //---------------- DANGER!!!! DO NOT TOUCH ANY CODE BELOW !!!!!!!! ------------------//
        Object identity = parent.getProperty("_key") != null ? parent.getProperty("_key") : System.identityHashCode(parent);
        // Identity is the _key property, or the identity hash for constructs without one. This
        // stops cycles between constructs and prevents shared sub-constructs from being expanded
        // repeatedly.
        if (visited.contains(identity)) return;
        visited.add(identity);
        //------------------------------------------------------------------------------------------//
        List<String> aspectList = (List<String>) parent.getProperty("_aspects");
        if (aspectList == null) return;

        for (String aspectName : aspectList) {
            SchemaAspect sAspect = db.getSchemaAspectByName(aspectName);
            // An unknown aspect name aborts pooling.
            if (sAspect == null)
                throw new RuntimeException("Unable to find the aspect: " + aspectName);

            for (SchemaField sField : sAspect.getFields()) {
                //Now read the actual field instance
                FieldType fieldType = db.getFieldTypeForAspect(aspectName, sField.getName());

                if (!(fieldType instanceof SubEntityCapable<?>))
                    continue;

                SubEntityCapable<?> secFieldType = (SubEntityCapable<?>) fieldType;

                if (!secFieldType.supportsConstructedSubEntities())
                    continue;

                // First we need to pool all of the subconstructs from all of the aspects and the fields,
                // so that we can pool the potential sub-sub-constructs as well
                List<GEFKey> subConstructsKeys = secFieldType.getSubConstructKeys(parent, aspectName + ":" + sField.getName());
                if (subConstructsKeys == null || subConstructsKeys.isEmpty())
                    continue;

                // Keys are queued and loaded per field here. The loaded sub-constructs are then
                // handed to the batch overload, which loads their own children in one round.
                pool.addToQueue(subConstructsKeys);
                pool.loadEntities();
                List<GEFConstruct> subConstructs = (List<GEFConstruct>) (List) pool.getByGEFKeys(subConstructsKeys);

                // Now we need to recursively run this routine on each of the sub-constructs
                // so that the pool contains the sub-sub-constructs as well for the next phase of calculation
                poolConstructs(subConstructs, visited);
            }
        }
    }

    public void poolConstructs(Collection<GEFConstruct> parents) {
        poolConstructs(parents, new HashSet<Object>());
    }

    /**
     * Two passes. The first only queues the sub-construct keys of all parents, so that one
     * loadEntities call fetches them together. The second reads them from the pool and recurses. A
     * parent already visited still has its keys queued in the first pass but is not expanded
     * again.
     */
    private void poolConstructs(Collection<GEFConstruct> parents, Set<Object> visited) {
        if (parents == null || parents.isEmpty()) return;

        for (GEFConstruct parent : parents) {
            List<String> aspectList = (List<String>) parent.getProperty("_aspects");
            if (aspectList == null) continue;

            for (String aspectName : aspectList) {
                SchemaAspect sAspect = db.getSchemaAspectByName(aspectName);
                for (SchemaField sField : sAspect.getFields()) {
                    //Now read the actual field instance
                    FieldType fieldType = db.getFieldTypeForAspect(aspectName, sField.getName());

                    if (!(fieldType instanceof SubEntityCapable<?>))
                        continue;

                    SubEntityCapable<?> secFieldType = (SubEntityCapable<?>) fieldType;

                    if (!secFieldType.supportsConstructedSubEntities())
                        continue;

                    // First we need to pool all of the subconstructs from all of the aspects and the fields,
                    // so that we can pool the potential sub-sub-constructs as well
                    List<GEFKey> subConstructsKeys = secFieldType.getSubConstructKeys(parent, aspectName + ":" + sField.getName());
                    if (subConstructsKeys == null || subConstructsKeys.isEmpty())
                        continue;

                    // Note, here we're not loading in entities yet, just adding the keys to the queue
                    pool.addToQueue(subConstructsKeys);
                }
            }
        }

        // Here is when we load in the entities, now that we have the keys of all of them
        pool.loadEntities();

        for (GEFConstruct parent : parents) {
            //---------------- DANGER!!!! DO NOT TOUCH ANY CODE BELOW !!!!!!!! ------------------//
            Object identity = parent.getProperty("_key") != null ? parent.getProperty("_key") : System.identityHashCode(parent);
            if (visited.contains(identity)) continue;
            visited.add(identity);
            //------------------------------------------------------------------------------------------//
            List<String> aspectList = (List<String>) parent.getProperty("_aspects");
            if (aspectList == null) continue;

            for (String aspectName : aspectList) {
                SchemaAspect sAspect = db.getSchemaAspectByName(aspectName);
                for (SchemaField sField : sAspect.getFields()) {
                    //Now read the actual field instance
                    FieldType fieldType = db.getFieldTypeForAspect(aspectName, sField.getName());

                    if (!(fieldType instanceof SubEntityCapable<?>))
                        continue;

                    SubEntityCapable<?> secFieldType = (SubEntityCapable<?>) fieldType;

                    if (!secFieldType.supportsConstructedSubEntities())
                        continue;

                    // Fetch the already loaded subconstructs for this aspect field
                    List<GEFKey> subConstructsKeys = secFieldType.getSubConstructKeys(parent, aspectName + ":" + sField.getName());
                    if (subConstructsKeys == null || subConstructsKeys.isEmpty())
                        continue;

                    List<GEFConstruct> subConstructs = (List<GEFConstruct>) (List) pool.getByGEFKeys(subConstructsKeys);
                    if (subConstructs != null) {
                        // Each child recurses through the single-parent overload, which loads per
                        // field.
                        for (GEFConstruct subConstruct : subConstructs) {
                            // Now we need to recursively run this routine on each of the sub-constructs
                            // so that the pool contains the sub-sub-constructs as well for the next phase of calculation
                            poolConstructs(subConstruct, visited);
                        }
                    }
                }
            }
        }
    }

    /**
     * Retrieves all of the the sub-construct objects related to this game object-to-be and spawns them
     * alongside the parent.
     */
    public void generateGameObjectTreeFrom(GEFConstruct parentConstruct, GameObject<?> parent) {
        generateGameObjectTreeFrom(parentConstruct, parent, new HashSet<Object>());
    }

    /**
     * Depth-first: each sub-object is fully built, including its own sub-objects, before it is
     * attached to its parent's field.
     */
    private void generateGameObjectTreeFrom(GEFConstruct parentConstruct, GameObject<?> parent, Set<Object> visited) {
        //---------------- DANGER!!!! DO NOT TOUCH ANY CODE BELOW !!!!!!!! ------------------//
        Object identity = parentConstruct.getProperty("_key") != null ? parentConstruct.getProperty("_key") : System.identityHashCode(parentConstruct);
        // A construct already visited returns here. So when one appears twice, its second game
        // object still gets its own properties but no sub-objects.
        if (visited.contains(identity)) return;
        visited.add(identity);
        //------------------------------------------------------------------------------------------//

        if (parentConstruct.isDatabaseEntity())
            pool.addEntityDirectly((PropertyContainerCachedEntity) parentConstruct);

        // Rarity values are copied as they are, including null when the construct has none.
        parent.setProperty("_autoRarityPercentile", parentConstruct.getProperty("_autoRarityPercentile"));
        parent.setProperty("_autoFieldRarityPercentiles", parentConstruct.getProperty("_autoFieldRarityPercentiles"));

        // Some aspects can be "sub-entity-capable", meaning, the aspect might need to spawn sub-entities.
        // Here we're going through all the aspect fields in the game object and processing any embedded game object definitions.
        for (String aspectName : parent.getAspectNames()) {
            // Fields come from the game object's aspects, not from the construct's _aspects list.
            GameAspect<?> aspect = parent.getAspect(aspectName);
            for (String fieldName : aspect.getPropertyNames()) {
                //Now read the actual field instance
                FieldType fieldType = db.getFieldTypeForAspect(aspect.getName(), fieldName);

                if (!(fieldType instanceof SubEntityCapable<?>))
                    continue;

                SubEntityCapable<?> secFieldType = (SubEntityCapable<?>) fieldType;

                if (!secFieldType.supportsConstructedSubEntities())
                    continue;

                // The result is a single construct, a List, or a Map of them. Each shape is
                // attached with the matching setSubObject call, and any other type throws.
                Object subConstructsObj = secFieldType.getSubConstructs(pool, this, parentConstruct, aspectName + ":" + fieldName);
                if (subConstructsObj == null)
                    continue;

                if (subConstructsObj instanceof GEFConstruct) {
                    GEFConstruct subConstruct = (GEFConstruct) subConstructsObj;
                    System.out.println("[SPAWN-DEBUG] generateGameObjectTreeFrom SINGLE: subConstruct.kind=" + subConstruct.getKind());
                    System.out.println("[SPAWN-DEBUG]   FIELD_Name=" + subConstruct.getProperty("FIELD_Name") + ", FIELD_Class=" + subConstruct.getProperty("FIELD_Class"));
                    System.out.println("[SPAWN-DEBUG]   _aspects=" + subConstruct.getProperty("_aspects"));
                    // The sub-object is built from the sub-construct's own _aspects and filled
                    // from its properties before descending into it.
                    GameObject<?> subGO = core.createGameObject((List<String>) subConstruct.getProperty("_aspects"));
                    DefaultConstructEntity.generateEntityFrom(db, subGO, subConstruct.getProperties());

                    generateGameObjectTreeFrom(subConstruct, subGO, visited);

                    // The field assignment happens here:
                    parent.getAspect(aspectName).setProperty(fieldName, null);
                    ((GameAspect) parent.getAspect(aspectName)).setSubObjectSingle(fieldName, subGO);
                } else if (subConstructsObj instanceof List) {
                    List<GEFConstruct> subConstructList = (List<GEFConstruct>) subConstructsObj;
                    List<GameObject<?>> subGOList = new ArrayList<>();
                    System.out.println("[SPAWN-DEBUG] generateGameObjectTreeFrom LIST: " + subConstructList.size() + " sub-constructs for " + aspectName + ":" + fieldName);
                    for (GEFConstruct subConstruct : subConstructList) {
                        System.out.println("[SPAWN-DEBUG]   subConstruct.kind=" + subConstruct.getKind() + ", FIELD_Name=" + subConstruct.getProperty("FIELD_Name") + ", FIELD_Class=" + subConstruct.getProperty("FIELD_Class"));
                        GameObject<?> subGO = core.createGameObject((List<String>) subConstruct.getProperty("_aspects"));
                        DefaultConstructEntity.generateEntityFrom(db, subGO, subConstruct.getProperties());

                        generateGameObjectTreeFrom(subConstruct, subGO, visited);

                        subGOList.add(subGO);
                    }

                    parent.getAspect(aspectName).setProperty(fieldName, null);
                    ((GameAspect) parent.getAspect(aspectName)).setSubObjectList(fieldName, subGOList);
                } else if (subConstructsObj instanceof Map) {
                    Map<Object, GEFConstruct> subConstructMap = (Map<Object, GEFConstruct>) subConstructsObj;
                    // LinkedHashMap keeps the source map's iteration order for the game objects.
                    Map<Object, GameObject<?>> subGOMap = new LinkedHashMap<>();
                    for (Object subConstructKey : subConstructMap.keySet()) {
                        GEFConstruct subConstruct = subConstructMap.get(subConstructKey);
                        GameObject<?> subGO = core.createGameObject((List<String>) subConstruct.getProperty("_aspects"));
                        DefaultConstructEntity.generateEntityFrom(db, subGO, subConstruct.getProperties());

                        generateGameObjectTreeFrom(subConstruct, subGO, visited);

                        subGOMap.put(subConstructKey, subGO);
                    }

                    parent.getAspect(aspectName).setProperty(fieldName, null);
                    ((GameAspect) parent.getAspect(aspectName)).setSubObjectMap(fieldName, subGOMap);
                } else {
                    throw new RuntimeException("Unhandled type: " + subConstructsObj.getClass().getSimpleName());
                }
            }
        }
    }

    /**
     * Randomly decides whether a sub-entity should be spawned, based on its spawn odds.
     */
    public boolean isSubentityToCreate(Random rnd, EmbeddedEntity subentityDef) {
        // spawnOdds must be stored as a Double, and a missing value always spawns. Odds of 100 or
        // more always spawn and 0 or less never do; 75.3 spawns when nextDouble() is below 0.753.
        Double spawnOdds = (Double) subentityDef.getProperty("spawnOdds");
        if (spawnOdds == null)
            return true;

        // The odds are stored as a percentage, so a 75.3% chance would be stored as 75.3
        return rnd.nextDouble() * 100 < spawnOdds;
    }

    /**
     * Just an easy way to solve for a spawn curve value.
     * Returns a map with the solved property keyed by its field name.
     */
    public Map<String, Object> solvePropertyToDouble(Random rnd, String sourceFieldName, PropertyContainerEntityBase objectDef) {
        // Solves a base field of the definition's own kind with curve solving on and no
        // destination field, so no Long/Double conversion takes place. Aspect fields cannot be
        // reached this way.
        SchemaField sourceSchemaField = db.getSchemaEntityByName(objectDef.getKind()).getFieldByName(sourceFieldName);
        Object solveProperty = perform_solveProperty(rnd, sourceSchemaField, objectDef, null);
        HashMap<String, Object> result = new HashMap<>();
        result.put(sourceFieldName, solveProperty);
        return result;
    }

    /**
     * This routine handles a lot of things automatically. It's rather complex and if you're not playing around with the DB schema,
     * it's best not to touch it.
     *
     * @param rnd                  Is a random number source.
     * @param definitionObject     Is the construct definition entity (which is an entity that stores curves in place of values).
     * @param destinationKind      If you specify a non-null schema entity kind here, solved curve values are converted
     *                             to double or long values if they are specified in the destinationKind as Double or Long fields.
     *                             If you specify a null here, no such conversion takes place.
     * @param doNotSolveCurves     If true, won't solve curves.
     */
    public Map<String, Object> constructFromDefinition(Random rnd, PropertyContainerEntityBase definitionObject, String destinationKind, boolean doNotSolveCurves) {
        // Sum of the powers of all contributing fields, used as the divisor of the weighted
        // average stored as _autoRarityPercentile. The division only happens once at least one
        // field has contributed.
        double rarityAffectingFieldCount = 0;
        Double totalRarityPercentile = null;

        SchemaEntity sourceSE = db.getSchemaEntityByName(definitionObject.getKind());
        HashMap<String, Object> result = new HashMap<>();

        // First we'll handle non-aspect fields, meaning, the base fields on the entity, default ones
        for (int i = 0; i < sourceSE.getFields().size(); i++) {
            SchemaField field = sourceSE.getFields().get(i);
            SchemaField destinationField = null;
            if (destinationKind != null) {
                destinationField = db.getSchemaField(destinationKind, field.getName());
            }

            Object solveProperty = perform_solveProperty(rnd, field, definitionObject, null, destinationField, doNotSolveCurves);

            // DEBUG: Log solved properties of interest
            if (field.getName().equals("FIELD_Name") || field.getName().equals("FIELD_Class")) {
                System.out.println("[SPAWN-DEBUG] constructFromDefinition: " + field.getName() + " = " + solveProperty + " (source value: " + definitionObject.getProperty(field.getName()) + ")");
            }

            // Only Curve fields sampled to a number count toward rarity. Blank curves (null),
            // unsolved curves (String) and nested distributions (text) are left out.
            if (field.getType() == SchemaFieldType.Curve && solveProperty instanceof Number && definitionObject.getProperty(field.getName()) instanceof String) {
                // We have actual effects from randomization, so we're recording this as rarity
                String curve = (String) definitionObject.getProperty(field.getName());
                Double percentile = getCurveValuePercentile(curve, ((Number) solveProperty).doubleValue());
                if (percentile != null) {
                    // A non-null percentile means the curve starts with "SD", so the power is
                    // non-null here too. Each field is weighted by its power: fields at 0.6 with
                    // power 2 and 0.3 with power 1 give (1.2 + 0.3) / 3 = 0.5 overall.
                    Double power = getCurvePower(curve);
                    percentile = percentile * power;

                    if (totalRarityPercentile == null)
                        totalRarityPercentile = percentile;
                    else
                        totalRarityPercentile += percentile;

                    rarityAffectingFieldCount += power;

                    // The per-field entry records the unweighted percentile, because the power is
                    // divided back out.
                    setFieldRarity(result, null, field.getName(), percentile / power);
                }
            }

            result.put(field.getName(), solveProperty);
        }

        // We'll know where this object came from
        if (definitionObject.getUnwrappedEntity() instanceof CachedEntity) {
            result.put("_definitionKey", ((CachedEntity) definitionObject.getUnwrappedEntity()).getKey());
        }
        // Stamped after the base fields, so it replaces any base field of the same name with the
        // current time.
        result.put("createdDate", new Date());


        // Now here we're handling all the fields that are on the aspects
        Collection<String> aspectList = (Collection<String>) definitionObject.getProperty("_aspects");
        // DEBUG: Log raw _aspects from definition
        Object rawAspects = definitionObject.getProperty("_aspects");
        System.out.println("[SPAWN-DEBUG] constructFromDefinition: definitionObject.kind=" + definitionObject.getKind() + ", rawAspects.class=" + (rawAspects != null ? rawAspects.getClass().getName() : "null") + ", rawAspects=" + rawAspects + ", aspectList=" + aspectList);
        if (aspectList != null) {
            // Copied so that the result does not hold the definition's own collection object.
            result.put("_aspects", new ArrayList<>(aspectList));
            System.out.println("[SPAWN-DEBUG] constructFromDefinition: Added _aspects to result: " + aspectList);
        }
        if (aspectList != null) {
            for (String aspectId : aspectList) {
                SchemaAspect sAspect = db.getSchemaAspectByName(aspectId);
                // Aspect names unknown to the schema are skipped here, whereas the single-parent
                // poolConstructs throws for them.
                if (sAspect == null) continue;
                for (int i = 0; i < sAspect.getFields().size(); i++) {
                    SchemaField field = sAspect.getFields().get(i);
                    String fullFieldName = aspectId + ":" + field.getName();
                    SchemaField destinationField = null;
                    if (destinationKind != null) {
                        destinationField = db.getSchemaField(destinationKind, fullFieldName);
                    }

                    Object solveProperty = perform_solveProperty(rnd, field, definitionObject, aspectId, destinationField, doNotSolveCurves);

                    Object sourceValueObj = definitionObject.getProperty(fullFieldName);
                    if (sourceValueObj instanceof String) {
                        String sourceValue = (String) sourceValueObj;
                        // Aspect fields are recognised as rarity curves by an "SD" prefix on the
                        // source string rather than by field type. This is because
                        // perform_solveProperty also samples Long and Double aspect fields of
                        // definition types as curves.
                        if (sourceValue.startsWith("SD")) {
                            if (solveProperty instanceof Number) {
                                // We have actual effects from randomization, so we're recording this as rarity
                                String curve = (String) definitionObject.getProperty(fullFieldName);
                                Double percentile = getCurveValuePercentile(curve, ((Number) solveProperty).doubleValue());
                                if (percentile != null) {
                                    Double power = getCurvePower(curve);
                                    percentile = percentile * power;

                                    if (totalRarityPercentile == null)
                                        totalRarityPercentile = percentile;
                                    else
                                        totalRarityPercentile += percentile;

                                    rarityAffectingFieldCount += power;

                                    setFieldRarity(result, aspectId, field.getName(), percentile / power);
                                }
                            }
                        }
                    }

                    result.put(fullFieldName, solveProperty);
                }
            }
        }

        // Set only when some field contributed, so _autoRarityPercentile may be absent from the
        // result.
        if (totalRarityPercentile != null)
            result.put("_autoRarityPercentile", totalRarityPercentile / rarityAffectingFieldCount);

        return result;
    }

    /**
     * Rarity entries are collected in one EmbeddedEntity under _autoFieldRarityPercentiles. It is
     * created on first use and keyed "aspect:field" for aspect fields, or by the bare name for
     * base fields. A repeated name overwrites the earlier entry.
     */
    private void setFieldRarity(Map<String, Object> objectInCreation, String aspect, String fieldName, double percentile) {
        EmbeddedEntity fieldRarities = (EmbeddedEntity) objectInCreation.get("_autoFieldRarityPercentiles");
        if (fieldRarities == null)
            fieldRarities = new EmbeddedEntity();

        if (aspect != null)
            fieldRarities.setProperty(aspect + ":" + fieldName, percentile);
        else
            fieldRarities.setProperty(fieldName, percentile);

        objectInCreation.put("_autoFieldRarityPercentiles", fieldRarities);
    }

    /**
     * This is the simple one for when you're solving just one field/property
     *
     * @param rnd             the random
     * @param curveExpression the curve expression that will be solved
     */
    public static Double solvePropertyToDouble(Random rnd, String curveExpression)
            throws RandomDistributionFactory.ParseException
    {
        // A null expression returns null before any parsing. Nested distributions and non-numeric
        // samples are rejected with IllegalArgumentException.
        if (curveExpression == null) {
            return null;
        }
        // So we get a RandomDistribution instance here
        RandomDistribution rd = rdf.getDistribution(curveExpression);

        // And then we can sample a random value from that
        Object result = rd.sampleRandomValue(rnd);
        if (result instanceof RandomDistribution) {
            throw new IllegalArgumentException("This method cannot solve curve functions that result in a curve functions. The result must be a number.");
        } else if (result instanceof Number) {
            return ((Number) result).doubleValue();
        } else {
            throw new IllegalArgumentException("Unhandled result type: " + result);
        }
    }

    /**
     * Like solvePropertyToDouble, but a String sample is also let through. Numbers always come
     * back as Double.
     */
    public static Object solveProperty(Random rnd, String curveExpression)
            throws RandomDistributionFactory.ParseException {
        if (curveExpression == null) {
            return null;
        }

        RandomDistribution rd = rdf.getDistribution(curveExpression);
        Object result = rd.sampleRandomValue(rnd);
        if (result instanceof RandomDistribution) {
            throw new IllegalArgumentException("This method cannot solve curve functions that result in a curve functions. The result must be a number.");
        } else if (result instanceof Number) {
            return ((Number) result).doubleValue();
        } else if (result instanceof String) {
            return result;
        } else {
            throw new IllegalArgumentException("Unhandled result type: " + result);
        }
    }

    private Object perform_solveProperty(Random rnd, SchemaField sourceSchemaField, PropertyContainerEntityBase sourceObject, SchemaField destinationField) {
        return perform_solveProperty(rnd, sourceSchemaField, sourceObject, null, destinationField, false);
    }

    /**
     * Turns one stored source value into the value for the constructed object. Branch order
     * matters: Number and Text values are returned before the schema type is consulted, so a
     * number stored in a Curve or Date field passes through unchanged.
     */
    private Object perform_solveProperty(Random rnd, SchemaField sourceSchemaField, PropertyContainerEntityBase sourceObject, String aspectId, SchemaField destinationSchemaField, boolean doNotSolveCurves) {
        Object result = null;
        boolean isDefinitionType = db.getSchemaEntityByName(sourceObject.getKind()).isDefinitionType();

        // Here we're determining if it's the aspect field or the regular field we're copying data from.
        // In case you're not familiar, an "aspect" is a group of fields that is associated with capabilities of a game object.
        // So for example, for a "deployable structure" capability, I could have an "aspect" that will provide all of the fields
        // related to that capability. (Deploy range, deploy type(ground only/water only), fuel cost, missile type (bullets it shoots) etc)
        // So basically it helps to organize some of the fields and plugin the functionality as an extension
        Object sourceFieldValue;
        if (aspectId == null) {
            sourceFieldValue = sourceObject.getProperty(sourceSchemaField.getName());
        } else {
            sourceFieldValue = sourceObject.getProperty(aspectId + ":" + sourceSchemaField.getName());
        }

        // Now here we're interpreting what kind of data we're copying from the source and then saving it to the destination.
        // Looking at this you'll quickly notice the issues with datastore, primarily the numbers are not typed steadfastly,
        // so I had to either try to convert all my numbers to the destination type or try to convert from the destination type to numbers
        // for the field in the source object...
        if (sourceFieldValue instanceof Number) {
            result = sourceFieldValue;
        } else if (sourceFieldValue instanceof Text) {
            result = ((Text) sourceFieldValue).getValue();
        } else if (sourceSchemaField.getType() == SchemaFieldType.StringSubstitutable) {
            result = FieldTypeStringSubstitutable.doSubstitutions(sourceObject, (String) sourceFieldValue);
        } else if (sourceSchemaField.getType() == SchemaFieldType.StringSubstitutableCollection) {
            if (sourceFieldValue != null) {
                List<String> elements = (List<String>) sourceFieldValue;
                if (elements != null) {
                    for (int i = 0; i < elements.size(); i++) {
                        // Substitutions are written with set() into the list obtained from
                        // getProperty, and that list becomes the result.
                        elements.set(i, FieldTypeStringSubstitutable.doSubstitutions(sourceObject, elements.get(i)));
                    }
                }
                result = elements;
            } else {
                result = sourceFieldValue;
            }
        } else if (sourceSchemaField.getType() == SchemaFieldType.Date) {
            if (sourceFieldValue != null) {
                Long delta = null;
                try {
                    // A value that parses as a long is an offset in milliseconds from now, so
                    // "86400000" yields a date one day ahead and "-60000" one minute back. Numeric
                    // Date values never get here, because the Number branch returns them first.
                    delta = Long.parseLong(sourceFieldValue.toString());
                    result = new Date(System.currentTimeMillis() + delta);
                } catch (Exception e) {
                    // We'll just ignore the exception and assume it's not a long...
                }
                // If we got an exception from parsing the long, let's try treating this as a date value
                if (delta == null) {
                    // Otherwise an existing Date is kept and any other value is parsed with
                    // FieldTypeDate.sdf. Unparseable text throws a RuntimeException naming the
                    // field.
                    try {
                        if (sourceFieldValue instanceof Date) {
                            result = sourceFieldValue;
                        } else {
                            result = FieldTypeDate.sdf.parse((String) sourceFieldValue);
                        }
                    } catch (ParseException e) {
                        throw new RuntimeException("Unable to parse date on the '" + sourceObject + "' source object for the '" + sourceSchemaField.getName() + "' field: " + sourceFieldValue);
                    }
                }
            }
        } else if (sourceSchemaField.getType() == SchemaFieldType.EmbeddedEntityCollection && sourceFieldValue != null) {
            // A null embedded collection falls through to the final branch and also yields null.
            result = sourceFieldValue;
        } else if (sourceSchemaField.getType() == SchemaFieldType.Curve && sourceFieldValue != null && !((String) sourceFieldValue).trim().equals("") && !doNotSolveCurves
                || ((sourceSchemaField.getType() == SchemaFieldType.Long || sourceSchemaField.getType() == SchemaFieldType.Double) && isDefinitionType && aspectId != null && sourceFieldValue != null && !((String) sourceFieldValue).trim().equals("") && !doNotSolveCurves)) {
            //perform curve resolution
            try {
                // Here we need to get the random distribution (which means to parse the text specified in the field, as it's always a String) and set some settings on it.
                RandomDistribution rd = rdf.getDistribution((String) sourceFieldValue);
                // And then we can sample a random value from that
                // NOTE: This operation also can return subclasses of the "Number" class. Depending on what settings are applied to the random distribution
                result = rd.sampleRandomValue(rnd);

                // Curve solving applies to non-blank Curve fields, and to non-blank Long or Double
                // aspect fields of definition-type entities, and only while doNotSolveCurves is
                // false. Otherwise the text is returned unchanged by the final else.
                if (result instanceof RandomDistribution) {
                    // Means this distribution is still based on another distribution, so we'll leave it as text
                    result = result.toString();
                }

                // We might need to convert types when it comes to numbers
                if (destinationSchemaField != null) {
                    // Conversion only happens when a destination field is given. Double targets
                    // take Long values directly and parse anything else from its text. Long
                    // targets are rounded with Math.round, so 2.5 becomes 3 and -2.5 becomes -2.
                    // Text that is not a number throws NumberFormatException.
                    if (destinationSchemaField.getType() == SchemaFieldType.Double && !(result instanceof Double)) {
                        if (result instanceof Long) {
                            result = ((Long) result).doubleValue();
                        } else {
                            result = Double.parseDouble(result.toString());
                        }
                    } else if (destinationSchemaField.getType() == SchemaFieldType.Long && !(result instanceof Long)) {
                        if (result instanceof Double) {
                            result = Math.round(((Double) result).doubleValue());
                        } else {
                            result = Math.round(Double.parseDouble(result.toString()));
                        }
                    }
                }

            } catch (RandomDistributionFactory.ParseException e) {
                throw new RuntimeException("Unable to parse curve on the '" + sourceObject + "' source object for the '" + sourceSchemaField.getName() + "' field: " + sourceFieldValue);
            }
        } else if (sourceSchemaField.getType() == SchemaFieldType.Curve && sourceFieldValue != null && ((String) sourceFieldValue).trim().equals("")) {
            // A blank Curve yields null even when doNotSolveCurves is set.
            result = null;
        } else {
            result = sourceFieldValue;
        }
        return result;
    }

    /**
     * Entity list is a field type on an entity that keeps the collection of entity definitions. During construction
     * of game objects (game items), depending on random number outcomes, various sub-items can be offered. Those are to
     * be generated here.
     *
     * @param service the invention service that provides the database access
     */
    public static List<PropertyContainerCachedEntity> generateEntitiesFromSubentityList(SubEntityCapable<?> subEntityCapableFieldType, GEFInventionService<?> service, Random rnd, PropertyContainerBase destinationEntity, String destinationFieldName, boolean doNotSolveCurves, boolean preallocateIds) {
        // Spawns one construct for each list entry that is a sub-entity, passes its spawn roll and
        // has a definition in the pool. Created constructs are added to the pool and returned in
        // list order. A missing or empty list returns an empty list.
        List<PropertyContainerCachedEntity> createdEntities = new ArrayList<>();
        String kind;

        List<EmbeddedEntity> list = (List<EmbeddedEntity>) destinationEntity.getProperty(destinationFieldName);
        // A non-empty list is only allowed on a PropertyContainerCachedEntity, since the parent
        // key of the created constructs is taken from it.
        if (list != null && !list.isEmpty() && !(destinationEntity instanceof PropertyContainerCachedEntity)) {
            throw new RuntimeException("You cannot use an EntityList on an embedded entity.");
        }

        if (list == null || list.isEmpty()) return createdEntities;

        Map<Long, Key> generatedList = new LinkedHashMap<>();
        PropertyContainerCachedEntity parentEntity = (PropertyContainerCachedEntity) destinationEntity;

        for (long i = 0; i < list.size(); i++) {
            EmbeddedEntity ee = list.get((int) i);
            // && binds tighter than ||, so an entry counts when its key kind is "SubEntity" or
            // when it carries subentityDefKey.
            boolean isSubEntity = ee.getKey() != null && "SubEntity".equals(ee.getKey().getKind()) || ee.getProperty("subentityDefKey") != null;

            // If this isn't a subentity, move on. If it's not supposed to be spawn, then move on
            if (!isSubEntity || !service.getConstructService().isSubentityToCreate(rnd, ee)) {
                continue;
            }

            kind = subEntityCapableFieldType.getSubEntityKind();

            Object subentityDefKeyProp = ee.getProperty("subentityDefKey");
            // The definition key may be stored as a Key or in string form, which is decoded with
            // KeyFactory.stringToKey. With neither, the key is null.
            Key subentityDefKey = (subentityDefKeyProp instanceof Key) ? (Key) subentityDefKeyProp : (subentityDefKeyProp != null) ? KeyFactory.stringToKey(subentityDefKeyProp.toString()) : null;
            String quantityCurve = (String) ee.getProperty("quantity");
            Long quantity = null;
            try {
                // Random draws happen in a fixed order per entry: the spawn roll, then the
                // quantity sample. With a seeded Random, reordering them changes every later
                // outcome. A missing quantity curve leaves quantity null; otherwise the sample is
                // rounded, so 2.5 becomes 3.
                Double dbl = solvePropertyToDouble(rnd, quantityCurve);
                if (dbl != null)
                    quantity = Math.round(dbl);
            } catch (RandomDistributionFactory.ParseException e) {
                throw new RuntimeException("Parse exception on field 'quantity'. '" + quantityCurve + "' is an invalid curve function.");
            }

            // Unlike the kind-based overload, nothing here queues or loads the definition before
            // this lookup. Entries whose definition is not found are skipped after their random
            // draws.
            PropertyContainerCachedEntity subentityDef = service.getPool().get(subentityDefKey);

            if (subentityDef != null) {
                PropertyContainerCachedEntity construct = service.getCore().getQuery().wrap(new CachedEntity(kind, service.getDS().getPreallocatedIdFor(kind)));
                service.performGEFConstructFromDef(rnd, kind, subentityDef, construct, createdEntities, parentEntity.getKey(), doNotSolveCurves);
                // Quantity only applies when the construct is a GEFConstruct.
                if (quantity != null && construct instanceof GEFConstruct) {
                    ((GEFConstruct) construct).setQuantity(quantity);
                }
                createdEntities.add(construct);
                service.getPool().addEntityDirectly(construct);
                generatedList.put(i, construct.getEntityKey());
            }
        }

        if (generatedList.isEmpty()) return createdEntities;

        return createdEntities;
    }


    /**
     * Entity list is a field type on an entity that keeps the collection of entity definitions. During construction
     * of game objects (game items), depending on random number outcomes, various sub-items can be offered. Those are to
     * be generated here.
     *
     * @param service the invention service that provides the database access
     */
    public static List<PropertyContainerCachedEntity> generateEntitiesFromSubentityList(String subentityKind, GEFInventionService<?> service, Random rnd, PropertyContainerBase sourceEntity, String sourceFieldName, boolean doNotSolveCurves, boolean preallocateIds) {
        // Same as the field-type overload, except that all definition keys of sub-entity entries
        // are first queued and loaded in one batch, before any spawn roll.
        List<PropertyContainerCachedEntity> createdEntities = new ArrayList<>();

        List<EmbeddedEntity> list = (List<EmbeddedEntity>) sourceEntity.getProperty(sourceFieldName);
        if (list != null && !list.isEmpty() && !(sourceEntity instanceof PropertyContainerCachedEntity)) {
            throw new RuntimeException("You cannot use an EntityList on an embedded entity.");
        }

        if (list == null || list.isEmpty()) return createdEntities;

        Map<Long, Key> generatedList = new LinkedHashMap<>();

        for (long i = 0; i < list.size(); i++) {
            EmbeddedEntity ee = list.get((int) i);
            boolean isSubEntity = ee.getKey() != null && "SubEntity".equals(ee.getKey().getKind()) || ee.getProperty("subentityDefKey") != null;
            if (!isSubEntity) continue;

            Object subentityDefKeyProp = ee.getProperty("subentityDefKey");
            Key subentityDefKey = (subentityDefKeyProp instanceof Key) ? (Key) subentityDefKeyProp : (subentityDefKeyProp != null) ? KeyFactory.stringToKey(subentityDefKeyProp.toString()) : null;
            // Keys are queued regardless of the later spawn roll, so definitions that end up
            // unused are loaded as well.
            service.getPool().addToQueue(subentityDefKey);
        }

        service.getPool().loadEntities();

        for (long i = 0; i < list.size(); i++) {
            EmbeddedEntity ee = list.get((int) i);
            boolean isSubEntity = (ee.getKey() != null && "SubEntity".equals(ee.getKey().getKind())) || ee.getProperty("subentityDefKey") != null;

            // If this isn't a subentity, move on. If it's not supposed to be spawn, then move on
            if (!isSubEntity || !service.getConstructService().isSubentityToCreate(rnd, ee)) {
                continue;
            }

            List tmpList = (List) ee.getProperty("subConstructDefGroupKeys");

            Object subentityDefKeyProp = ee.getProperty("subentityDefKey");
            Key subentityDefKey = (subentityDefKeyProp instanceof Key) ? (Key) subentityDefKeyProp : (subentityDefKeyProp != null) ? KeyFactory.stringToKey(subentityDefKeyProp.toString()) : null;
            PropertyContainerCachedEntity subentityDef = service.getPool().get(subentityDefKey);
            // The quantity curve is sampled even when the definition is missing, so the random
            // sequence advances the same way in both cases.
            String quantityCurve = (String) ee.getProperty("quantity");
            Long quantity = null;
            try {
                Double dbl = solvePropertyToDouble(rnd, quantityCurve);
                if (dbl != null)
                    quantity = Math.round(dbl);
            } catch (RandomDistributionFactory.ParseException e) {
                throw new RuntimeException("Parse exception on field 'quantity'. '" + quantityCurve + "' is an invalid curve function.");
            }

            if (subentityDef != null) {
                PropertyContainerCachedEntity construct = service.getCore().getQuery().wrap(new CachedEntity(subentityKind, service.getDS().getPreallocatedIdFor(subentityKind)));
                // The cast holds because a non-empty list on any other container already threw
                // above.
                service.performGEFConstructFromDef(rnd, subentityKind, subentityDef, construct, createdEntities, ((PropertyContainerCachedEntity) sourceEntity).getKey(), doNotSolveCurves);
                if (quantity != null && construct instanceof GEFConstruct) {
                    ((GEFConstruct) construct).setQuantity(quantity);
                }
                createdEntities.add(construct);
                service.getPool().addEntityDirectly(construct);
                generatedList.put(i, construct.getEntityKey());
            }
        }

        if (generatedList.isEmpty()) return createdEntities;

        return createdEntities;
    }

    /**
     * Returns the weight after "^" with "_", ">" and "<" removed, so "SD10..20^2>" yields 2.0.
     * Returns null for curves not starting with "SD". A curve that starts with "SD" must contain
     * "^", otherwise parts[1] does not exist.
     */
    public static Double getCurvePower(String curve) {
        if (!curve.startsWith("SD"))
            return null;

        String[] parts = curve.split("\\^");
        parts[1] = parts[1].replace("_", "");
        parts[1] = parts[1].replace(">", "");
        parts[1] = parts[1].replace("<", "");
        return Double.parseDouble(parts[1]);
    }

    /**
     * Reads a curve of the form "SD<start>..<end>^<power>" followed by ">" or "<" and returns
     * where a sampled value sits on the rarity scale, from 0 to 1. Returns null for curves not
     * starting with "SD" and for curves with neither ">" nor "<", so such curves never count
     * toward rarity.
     */
    public static Double getCurveValuePercentile(String curve, Double value) {
        if (!curve.startsWith("SD"))
            return null;

        // Splitting on "SD", ".." and "^" leaves an empty first element, so start, end and the
        // power suffix sit at indexes 1, 2 and 3. For "SD10..20^2>" that gives "10", "20" and
        // "2>".
        String[] parts = curve.split("(SD|\\.\\.|\\^)");
        Double startNum = Double.parseDouble(parts[1]);
        Double endNum = Double.parseDouble(parts[2]);
        // Underscores are dropped from the suffix before the direction marker is looked for.
        parts[3] = parts[3].replace("_", "");
        Boolean leftLeaning;
        if (parts[3].contains(">"))
            leftLeaning = true;
        else if (parts[3].contains("<"))
            leftLeaning = false;
        else
            return null;
        parts[3] = parts[3].replace(">", "");
        parts[3] = parts[3].replace("<", "");
        Double power = Double.parseDouble(parts[3]);

        // Position of the value relative to the curve's start, normalized by the range length
        Double roll = value - startNum;
        Double acceptableRange = endNum - startNum;
        // For a descending range such as "SD20..10^2>", both the range and the offset are negated,
        // so x is still measured from the start value: 15 gives roll 5 and range 10.
        if (acceptableRange < 0) {
            acceptableRange = acceptableRange * -1;
            roll = roll * -1;
        }

        // x lies in 0..1 only when the value falls between start and end. Worked example for
        // "SD10..20^2>" and value 12.5: x = 0.25, exponent = 2 / 2 + 0.5 = 1.5, p = 1 - 0.75^1.5 ≈
        // 0.35. With "<" the same value gives 1 - 0.25^1.5 = 0.875. A power of 1 gives exponent 1,
        // so ">" yields p = x and "<" yields p = 1 - x.
        Double x = roll / acceptableRange;

        // Percentile 0..1
        Double p = 1 - (Math.pow(1 - (leftLeaning ? x : 1 - x), power / 2 + 0.5));

        return p;
    }
}
