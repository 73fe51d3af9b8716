package com.elvovel.gef.invention;

import com.google.appengine.api.datastore.EmbeddedEntity;
import com.google.appengine.api.datastore.Key;
import com.google.appengine.api.datastore.KeyFactory;
import com.elvovel.cacheddatastore.CachedDatastoreService;
import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.common.shared.util.Strings;
import com.elvovel.gef.DBSchema;
import com.elvovel.gef.Editor;
import com.elvovel.gef.GEFContentDeveloperException;
import com.elvovel.gef.GEFKey;
import com.elvovel.gef.GEFUtils;
import com.elvovel.gef.PropertyContainerBase;
import com.elvovel.gef.PropertyContainerCachedEntity;
import com.elvovel.gef.PropertyContainerEmbeddedEntity;
import com.elvovel.gef.PropertyContainerEntityBase;
import com.elvovel.gef.PropertyContainerGameObject;
import com.elvovel.gef.PropertyContainerMap;
import com.elvovel.gef.SchemaEntity;
import com.elvovel.gef.UserErrorMessage;
import com.elvovel.gef.construct.DefaultConstructEntity;
import com.elvovel.gef.db.GEFConstruct;
import com.elvovel.gef.db.GEFConstructDef;
import com.elvovel.gef.db.GEFConstructItemSkill;
import com.elvovel.gef.db.GEFCore;
import com.elvovel.gef.db.GEFEntityPool;
import com.elvovel.gef.db.GEFEntityTracker;
import com.elvovel.gef.db.GEFGenericAffector;
import com.elvovel.gef.db.GEFGenericEntityRequirement;
import com.elvovel.gef.db.GEFIdea;
import com.elvovel.gef.db.GEFIdeaDef;
import com.elvovel.gef.db.GEFKnowledge;
import com.elvovel.gef.db.GEFKnowledgeDef;
import com.elvovel.gef.db.GameObjectTracker;
import com.elvovel.gef.db.defaultimpl.ConstructItemSkillEntity;
import com.elvovel.gef.db.defaultimpl.EntityRequirementEntity;
import com.elvovel.gef.db.defaultimpl.GenericEntityRequirementEmbeddedEntity;
import com.elvovel.gef.db.defaultimpl.GenericEntityRequirementEntity;
import com.elvovel.gef.db.defaultimpl.ImproveSkillOptions;
import com.elvovel.gef.db.defaultimpl.ItemClassEntity;
import com.elvovel.gef.db.defaultimpl.KnowledgeDefEntity;
import com.elvovel.gef.elements.impl.GEFUserDistributionValuesConfiguration;
import com.elvovel.gef.elements.impl.GEFUserFieldValueConfiguration;
import com.elvovel.gef.elements.impl.RecipeConstructItemSkill;
import com.elvovel.gef.elements.impl.RecipePrototype;
import com.elvovel.gef.elements.impl.RecipeUpgradeSkill;
import com.elvovel.gef.framework.FieldType;
import com.elvovel.gef.framework.FieldType2DCollectionBase;
import com.elvovel.gef.framework.FieldTypeBoolean;
import com.elvovel.gef.framework.FieldTypeCurve;
import com.elvovel.gef.framework.FieldTypeDate;
import com.elvovel.gef.framework.FieldTypeDouble;
import com.elvovel.gef.framework.FieldTypeEnum;
import com.elvovel.gef.framework.FieldTypeEnumList;
import com.elvovel.gef.framework.FieldTypeFieldChangeMap;
import com.elvovel.gef.framework.FieldTypeFieldFilter2DCollection;
import com.elvovel.gef.framework.FieldTypeFieldFilterCollection;
import com.elvovel.gef.framework.FieldTypeImageUrl;
import com.elvovel.gef.framework.FieldTypeLong;
import com.elvovel.gef.framework.FieldTypeString;
import com.elvovel.gef.framework.FieldTypeText;
import com.elvovel.gef.framework.SubEntityCapable;
import com.elvovel.gef.services.ObjectConstructionService;
import com.elvovel.gefcommon.shared.elements.CharacterInfo;
import com.elvovel.gefcommon.shared.elements.DistributedFieldConfiguration;
import com.elvovel.gefcommon.shared.elements.GameAspect;
import com.elvovel.gefcommon.shared.elements.GameObject;
import com.elvovel.gefcommon.shared.elements.Recipe;
import com.elvovel.gefcommon.shared.elements.RecipeConstruction;
import com.elvovel.gefcommon.shared.elements.RecipeConstructionSlot;
import com.elvovel.gefcommon.shared.elements.SkillType;
import com.elvovel.gefcommon.shared.elements.UserFieldValueConfiguration;
import com.elvovel.gefcommon.shared.elements.UserFieldValueConfigurationType;
import com.elvovel.generators.shared.random.RandomDistributionFactory;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.NotImplementedException;

/**
 * This class provides methods for invention and general item manipulation.
 */
public class GEFInventionService<K> {

    /**
     * Group 1 is the field name (letters, underscores and colons, so "aspect:field" fits, but no
     * digits), group 2 the operator, group 3 the value up to the first "::", and group 4 the
     * message returned when the check fails. The two-character operators come before "<" and ">"
     * in the alternation, so "a<=5::m" reads as "<=" with value "5" and not as "<" with value
     * "=5". Example: "quantity>=5::Need five" gives field "quantity", operator ">=", value "5" and
     * message "Need five". "!=" is not in the list, so a limiter that uses it fails to match and
     * processLimiters throws.
     */
    private static final Pattern LIMITER_REGEX = Pattern.compile("([A-Za-z_:]+)(==|>=|<=|<|>|\\*=|\\$=)(.*?)::(..*)");

    private ObjectConstructionService constructService = null;
    private final CharacterInfo character;
    final boolean isTestServer;

    private final GameObjectTracker goTracker;
    private final GEFEntityTracker entityTracker;
    private final DBSchema db;
    private final GEFCore core;
    protected final GEFEntityPool pool;

    private final boolean preallocateIds;

    public GEFInventionService(DBSchema db, GEFCore core, boolean isTestServer, CharacterInfo character,
            boolean preallocateIds) {
        this.character = character;
        this.isTestServer = isTestServer;

        this.goTracker = core.getGameObjectTracker();
        this.entityTracker = core.getGEFEntityTracker();
        this.db = db;
        this.core = core;
        // Each service gets its own pool over the datastore. Entities pooled here are not shared
        // with other instances.
        this.pool = new GEFEntityPool(db.getDB(), core);
        this.preallocateIds = preallocateIds;
    }

    /**
     * @return the underlying cached datastore object
     */
    public CachedDatastoreService getDS() {
        return db.getDB();
    }

    /**
     * @return the GEFCore object in use
     */
    public GEFCore getCore() {
        return core;
    }

    /**
     * @return the underlying pool object
     */
    public GEFEntityPool getPool() {
        return pool;
    }

    /**
     * @return the underlying game object tracker object
     */
    public GameObjectTracker getGameObjectTracker() {
        return goTracker;
    }

    /**
     * @return the ObjectConstructionService object
     */
    public ObjectConstructionService getConstructService() {
        // The construct service is created on first use and kept for the life of this service,
        // sharing its pool.
        if (constructService == null)
            constructService = new ObjectConstructionService(core, db, pool);
        return constructService;
    }

    /**
     * Returns a knowledge entity for the current character for the given knowledge leaf.
     * Example, if a GEFKnowledgeDef#2, with the name "Item Class: Dessert", childOf GEFKnowledgeDef#1, "Item Class: Special",
     * Character A will have their own version of GEFKnowledge#3 for "Item Class: Dessert".
     *
     * @param knowledgeLeaf The knowledgeDefEntity that represents the knowledge leaf we want to increase experience on.
     * @param createIfNoExist If true, will create the GEFKnowledge entity if it does not yet exist. Otherwise returns null.
     * @return The GEFKnowledge object for the character and knowledge leaf.
     */
    public GEFKnowledge getKnowledgeFor(GEFKnowledgeDef knowledgeLeaf, boolean createIfNoExist) {
        // The key is built from the character and the def's unique leaf name, so each character
        // has at most one knowledge per leaf.
        Key knowledgeKey = GEFKnowledge.createKnowledgeKey(character, knowledgeLeaf.getUniqueNameForKnowledgeLeaf());
        GEFKnowledge entity = (GEFKnowledge) core.getQuery().getEntity(knowledgeKey);
        if (entity == null && createIfNoExist) {
            entity = core.createGEFKnowledge(character, knowledgeLeaf);
        }
        return entity;
    }

    protected List<GEFKnowledge> getKnowledgeFor(List<GEFKnowledgeDef> knowledgeLeaf, boolean createIfNoExist) {
        List<Key> knowledgeKeys = new ArrayList<>();
        for (GEFKnowledgeDef knowledgeDef : knowledgeLeaf) {
            Key knowledgeKey = GEFKnowledge.createKnowledgeKey(character, knowledgeDef.getUniqueNameForKnowledgeLeaf());
            knowledgeKeys.add(knowledgeKey);
        }

        // The creation step below pairs entities.get(i) with knowledgeLeaf.get(i). The result must
        // therefore keep the key order, with null for each missing entity.
        List<GEFKnowledge> entities = (List<GEFKnowledge>) core.getQuery().getEntitiesByDSKey(knowledgeKeys);

        // Create one for each one where no entity exists
        for (int i = 0; i < entities.size(); i++) {
            GEFKnowledge entity = entities.get(i);
            if (entity == null && createIfNoExist) {
                entity = core.createGEFKnowledge(character, knowledgeLeaf.get(i));
                entities.set(i, entity);
            }
        }

        return entities;
    }


    /**
     * Returns a set of knowledges for the current character for a given knowledge leaf. For example if a given knowledge leaf is a
     * GEFKnowledgeDef#3 under GEFKnowledgeDef#2 under a GEFKnowledgeDef#1, then we will get a list of three GEFKnowledge instances for
     * GEFKnowledgeDef#1, GEFKnowledgeDef#2 and GEFKnowledgeDef#3.
     *
     * @param knowledgeLeaf The knowledgeDefEntity that represents the knowledge leaf we want to increase experience on.
     * @param createIfNoExist If true, will create the GEFKnowledge entity if it does not yet exist. Otherwise returns null.
     * @return The GEFKnowledge object for the character and knowledge leaf.
     */
    public List<GEFKnowledge> getKnowledgeChainFor(GEFKnowledgeDef knowledgeLeaf, boolean createIfNoExist) {
        GEFKnowledge firstKnowledge = getKnowledgeFor(knowledgeLeaf, createIfNoExist);
        if (firstKnowledge == null) return null;

        // We'll first check to see if the firstknowledge has a knowledge chain cache, and we'll try to use that
        List<Key> knowledgeChainCacheKeys = firstKnowledge.getKnowledgeChainCache();
        // Disable the cache 20% of the time.
        if (new Random().nextInt(5) == 0)
            knowledgeChainCacheKeys = null;

        // This branch runs when there is no stored chain or when the one-in-five bypass applies. A
        // bypass rebuilds the chain from the current defs and stores it again, so a changed
        // hierarchy is picked up. The chain is stored only when it has more than one entry, so a
        // single-entry chain is rebuilt on every call.
        if (knowledgeChainCacheKeys == null || knowledgeChainCacheKeys.isEmpty()) {
            // There is no knowledge chain cache, so we will make one
            if (createIfNoExist) {
                // This looks for the knowledge def chain on the properties of all the definitions
                knowledgeChainCacheKeys = fetchKnowledgeChainFor(firstKnowledge);

                // Store the knowledge chain cache on the entity itself if the chain has more than one entry
                if (knowledgeChainCacheKeys.size() > 1)
                    firstKnowledge.setKnowledgeChainCache(knowledgeChainCacheKeys);
            } else {
                // Without permission to create, no chain is built or stored. The result then holds
                // only the leaf.
                knowledgeChainCacheKeys = new ArrayList<>();
                knowledgeChainCacheKeys.add(firstKnowledge.getEntityKey());
            }
        }

        // Fetch all the knowledge entities
        @SuppressWarnings("unchecked")
        List<GEFKnowledge> entities = (List<GEFKnowledge>) core.getQuery().getEntities(knowledgeChainCacheKeys);
        // Missing entries are created from defs walked upward from the leaf, in step with the key
        // list. The key list must therefore follow the same child-to-parent order as
        // getParentKnowledgeDefKey.
        GEFKnowledgeDef currentKnowledgeDef = knowledgeLeaf;
        for (int i = 0; i < knowledgeChainCacheKeys.size(); i++) {
            Key key = knowledgeChainCacheKeys.get(i);
            GEFKnowledge knowledge = entities.get(i);
            if (knowledge == null && createIfNoExist) {
                knowledge = core.createGEFKnowledge(character, currentKnowledgeDef);
                entities.set(i, knowledge);
            }
            currentKnowledgeDef = (GEFKnowledgeDef) core.getQuery().getEntity(currentKnowledgeDef.getParentKnowledgeDefKey());
        }

        // Add all the knowledge entities to the pool
        pool.addEntityDirectly((Collection) entities);

        // When createIfNoExist is false, entries for missing ancestor knowledge stay null.
        return entities;
    }

    /**
     * This method will fetch the entire knowledge chain, from a given entity, all the way to its ultimate
     * parent entity.
     * @param firstKnowledge Knowledge entity we want to get a chain for.
     * @return The knowledge keys of the chain, starting with the firstKnowledge's definition and the last entry being the ultimate parent.
     */
    private List<Key> fetchKnowledgeChainFor(GEFKnowledge firstKnowledge) {
        List<Key> result = new ArrayList<>();

        List<GEFKnowledgeDef> definitions = new ArrayList<>();

        // The walk starts at the def stored on the knowledge and follows parent keys. It stops at
        // a null key or at a key that no longer resolves, and it has no other exit, so parent
        // links must not form a loop.
        Key currentDefKey = firstKnowledge.getParentKnowledgeDef();
        while (currentDefKey != null) {
            GEFKnowledgeDef parentDef = (GEFKnowledgeDef) core.getQuery().getEntity(currentDefKey);
            if (parentDef == null) break;

            definitions.add(parentDef);
            currentDefKey = parentDef.getParentKnowledgeDefKey();
        }

        for (GEFKnowledgeDef knowledgeDef : definitions) {
            // Keys are derived, not looked up, so the list can name knowledge entities that do not
            // exist yet. getKnowledgeChainFor creates them.
            Key knowledgeKey = GEFKnowledge.createKnowledgeKey(character, knowledgeDef.getUniqueNameForKnowledgeLeaf());
            result.add(knowledgeKey);
        }

        return result;
    }

    /**
     * Increase the character's knowledge for the given GameObject, as defined by the
     * field 'itemClass' on the GameObject, by the given amount, but only up until the
     * given percentage cap.
     *
     * @param gameObject We will find the GEFKnowledge entity by linking the event's gameObject and the event's character.
     * @param amount The amount of experience to give to the character.
     * @param percentageCap The cap on the additional experience level based on the current experience amount. 5.0 means +5% of current. 100.0 means +100%. 1000 means +1000%, ie: 11x
     * @return True if the knowledge was actually increased. False otherwise.
     */
    public boolean increaseKnowledgeFor(GameObject<K> gameObject, int amount, double percentageCap) {
        String itemClassName = gameObject.getItemClass();
        if (itemClassName == null) return false;
        // The item class name is the key name of an "ItemClass" entity.
        Key itemClassKey = KeyFactory.createKey("ItemClass", itemClassName);
        GEFKnowledgeDef itemClass;
        // pool.contains can be true while the value is null for a remembered miss, so both are
        // checked.
        if (pool.contains(itemClassKey)) {
            itemClass = (GEFKnowledgeDef) pool.get(itemClassKey);
            if (itemClass == null) return false;
        } else {
            CachedEntity itemClassEntity = db.getDataEntityBy(itemClassKey);
            if (itemClassEntity == null) {
                // A missing class is remembered as a null entry, so later calls on this pool skip
                // the datastore read.
                pool.addNullEntityDirectly(itemClassKey);
                return false;
            }
            itemClass = new ItemClassEntity(itemClassEntity);
            pool.addEntityDirectly((ItemClassEntity) itemClass);
        }
        return increaseKnowledgeFor(itemClass, amount, percentageCap);
    }

    /**
     * Increase the character's knowledge for the given GEFKnowledgeDef by the given amount, but only up until the
     * given percentage cap.
     *
     * @param knowledgeDef A KnowledgeDefEntity to find the GEFKnowledge entity by, by linking the event's gameobject and the event's character.
     * @param amount The amount of experience to give to the character.
     * @param percentageCap The cap on the additional experience level based on the current experience amount. 5.0 means +5% of current. 100.0 means +100%. 1000 means +1000%, ie: 11x
     * @return True if the knowledge was actually increased. False otherwise.
     */
    public boolean increaseKnowledgeFor(GEFKnowledgeDef knowledgeDef, int amount, double percentageCap) {
        boolean matched = true;

        List<GEFKnowledge> list = getKnowledgeChainFor(knowledgeDef, true);
        // An empty or null chain writes nothing.
        if (list == null || list.isEmpty()) return false;

        int count = 0;

        // NOTE: Following code assumes that the list is child->parent sorted
        for (int i = 0; i < list.size(); i++) {
            GEFKnowledge knowledge = list.get(i);

            Double exp = knowledge.getExperience();
            if (exp == null)
                exp = 0.0;

            // A missing maximum counts as 10000. The cap below is a share of maxExp, not of the
            // current value. With maxExp 10000 and percentageCap 5.0, an entry stops rising once
            // it reaches 500. With 100 it rises until it reaches maxExp.
            Double maxExp = knowledge.getMaxExperience();
            if (maxExp == null)
                maxExp = 10000.0;

            // We won't increase experience on parent if it is already at max, or if
            // the current % experience is >= the % cap
            if (exp >= maxExp || (exp / maxExp) >= (percentageCap / 100.0)) {
                // For all parents, we'll continue to try to increase experience
                // on any subsequent parents.
                if (i < (list.size()-1)) { // Iterating upward
                    // When a capped entry's parent has less experience, the loop skips to that
                    // parent instead of stopping, so a capped child does not hold back an ancestor
                    // that is behind it. Otherwise the walk ends and higher ancestors are left
                    // unchanged.
                    GEFKnowledge parent = list.get(i+1);
                    Double parentExp = parent.getExperience();
                    if ((parentExp == null ? 0.0 : parentExp) < exp) {
                        // The child leaf's experience is higher than this parent's,
                        // so we have to keep going.
                        continue;
                    }
                }
                // We can't increase this leaf's experience anymore, so continuing now
                // would be pointless.
                break;
            }
            // Each entry that is not capped gets the full amount. One call with amount 1 on a
            // three-level chain adds 1 to each of up to three entries.
            count++;

            exp += amount;
            knowledge.setExperience(exp);
        }

        // Every entry in the chain is queued for update, including entries that did not change.
        entityTracker.putObjectUpdate(list);

        // True only when at least one entry rose.
        return count == 0 ? false : matched;
    }

    /**
     * Returns true or false depending on whether the character has the required experience for the given knowledge name.
     * If the character has no entry for the given knowledge, they will get a zero experience level. Both cases
     * of no experience, and the presence of zero experience is treated as 'zero experience'.
     * @param knowledgeName The name of the knowledge entry to check for.
     * @param requiredExperience The amount of experience they must be asserted to have.
     * @return true or false depending on whether the character has the required experience for the given knowledge name.
     */
    private boolean hasRequiredKnowledge(String knowledgeName, Double requiredExperience) {
        GEFKnowledge knowledge = core.getQuery().getKnowledgeByName(character, knowledgeName);
        // No entity and a null experience both count as 0.0, so a requirement of 0 always passes.
        Double experience = 0.0;
        if (knowledge != null && knowledge.getExperience() != null)
            experience = knowledge.getExperience();

        return experience >= requiredExperience;
    }

    /**
     * @return All the knowledges known by this character.
     */
    public List<GEFKnowledge> getKnowledge() {
        return core.getQuery().getKnowledgeFor(character);
    }

    /**
     * Pools the ConstructDef associated with the given construct item idea def.
     *
     * @param entities List of construct item idea defs to pool.
     */
    private void poolConstructItemIdeaDef(Iterable<GEFIdeaDef> entities) {
        for (GEFIdeaDef entity : entities) {
            if (entity == null) continue;
            pool.addToQueue(entity.getConstructDefinition());
            pool.addToQueue(entity.getPrototypeItemsRequiredMaterials());
            pool.addToQueue(entity.getPrototypeItemsOptionalMaterials());
            pool.addToQueue(entity.getPrototypeItemsRequiredTools());
            pool.addToQueue(entity.getPrototypeItemsOptionalTools());
            pool.addToQueue(entity.getPrototypeItemsRequiredMaterialsEmbedded());
            pool.addToQueue(entity.getPrototypeItemsOptionalMaterialsEmbedded());
            pool.addToQueue(entity.getPrototypeItemsRequiredToolsEmbedded());
            pool.addToQueue(entity.getPrototypeItemsOptionalToolsEmbedded());
        }

        pool.loadEntities();
    }

    /**
     * Returns true or false depending on whether or not the current character is capable of figuring out
     * the given Construct Item Idea, according to the idea knowledge requirements defined on the idea def
     * and the knowledge of the current character.
     *
     * @param constructItemIdeaDef The idea def to solve the what idea knowledge requirements are needed.
     * @return True if the current character is capable of figuring out the given idea.
     */
    private boolean isCapableOfIdea(GEFIdeaDef constructItemIdeaDef) {
        // Live servers won't have the ability to discover ideas that are still in 'test' mode
        if (!(constructItemIdeaDef.getMode() == GEFIdeaDef.Mode.Live ||
                (constructItemIdeaDef.getMode() == GEFIdeaDef.Mode.Test && isTestServer)))
            return false;

        // The item-class override is a shortcut. A character with enough "Item Class: <class>"
        // experience for the construct def's item class passes without the general requirements
        // below. Failing the override falls through to those requirements.
        Key constructDefKey = constructItemIdeaDef.getConstructDefinition();
        if (constructDefKey != null && constructItemIdeaDef.getIdeaKnowledgeOverride_ItemClass() != null) {
            pool.addToQueue(constructDefKey);
            pool.loadEntities();
            GEFConstructDef constructDef = (GEFConstructDef) pool.get(constructDefKey);
            if (constructDef != null) {
                String itemClass = constructDef.getItemClass();
                if (itemClass != null) {
                    String knowledgeName = "Item Class: " + itemClass;
                    if (hasRequiredKnowledge(knowledgeName, constructItemIdeaDef.getIdeaKnowledgeOverride_ItemClass()))
                        return true;
                }
            }
        }

        Map<String, String> ideaKnowledgeRequirements = constructItemIdeaDef.getIdeaKnowledgeRequirements();
        if (ideaKnowledgeRequirements != null) {
            // All the knowledge requirements must be met
            for (String knowledgeName : ideaKnowledgeRequirements.keySet()) {
                // Requirement values are stored as text and must parse as doubles, so a
                // non-numeric value throws NumberFormatException. Every entry must pass, and a
                // null or empty map passes.
                Double requiredExperience = Double.parseDouble(ideaKnowledgeRequirements.get(knowledgeName));
                if (!hasRequiredKnowledge(knowledgeName, requiredExperience)) return false;
            }
        }
        return true;
    }

    /**
     * Generates a new base idea from an idea def.
     *
     * @param ideaDef An idea def to construct an idea by.
     * @return an idea based on the idea def.
     */
    public GEFIdea createBaseIdeaFromIdeaDef(GEFIdeaDef ideaDef) {
        return createBaseIdeaFromIdeaDef(ideaDef, character.getKey());
    }

    private GEFIdea createBaseIdeaFromIdeaDef(GEFIdeaDef ideaDef, Object characterKey) {
        return createBaseIdeaFromIdeaDef(ideaDef, characterKey, false);
    }

    private GEFIdea createBaseIdeaFromIdeaDef(GEFIdeaDef ideaDef, Object characterKey, Boolean unrelated) {
        GEFConstructDef def = (GEFConstructDef) pool.get(ideaDef.getConstructDefinition());

        GEFIdea idea = core.createGEFIdea(character, ideaDef);
        idea.setCreatedDate(new Date());
        idea.setIcon(ideaDef.getIcon());
        idea.setDescription(ideaDef.getIdeaDescription());
        idea.setName(ideaDef.getName());
        idea.setCharacterKey(characterKey);
        // -1 marks an idea def without a category.
        idea.setParentCategoryId(ideaDef.getCategoryKey() == null ? -1L : ideaDef.getCategoryKey().getId());
        idea.setClassUnrelated(unrelated);

        return idea;
    }

    /**
     * Given the current character respective knowledge, this method will randomly attempt to discover all possible
     * ideas. If one is found, the idea is given to the character and a list with the idea is returned.
     *
     * @return A list with the one discovered idea, if a discovery is made, null otherwise.
     */
    public List<GEFIdea> attemptToDiscoverIdea() {
        // An empty item class turns off the class-relatedness check, and the fresh set means
        // nothing is skipped as already tried.
        return attemptToDiscoverIdea("", new HashSet<>());
    }

    /**
     * Given the current character respective knowledge, this method will randomly attempt to discover all possible
     * ideas for a given item classy keeping track of which ones were already attempted. This method returns
     * a discovered idea and any possibly related ideas if an idea was actually discovered.
     *
     * @param itemClass item class to match when checking if a defined idea has improper item class requirements.
     * @param discovered Tracks which ideas have already been tried by this or sibling calls.
     * @return A list with the one discovered idea, and possibly related ideas, if a discovery is made. Will return null otherwise.
     */
    public List<GEFIdea> attemptToDiscoverIdea(String itemClass, Set<GEFIdeaDef> discovered) {
        int i = 0;
        List<GEFIdea> result = null;
        List<Key> allItemConstructionIdeaKeys = core.getQuery().getAllItemConstructionIdeaKeys(character);
        // These idea keys are only queued here. The first loadEntities in the batch loop loads
        // them, and the already-owned check below relies on that.
        pool.addToQueue(allItemConstructionIdeaKeys);

        // Prefetch the construct definitions of the idea defs in small batches
        List<GEFIdeaDef> cids = core.getQuery().getAllItemConstructionIdeaDefs();
        if (cids == null) {
            return null;
        }
        int batchSize = 100;
        // Batches of 100 keep each load small: 250 defs load as 0–99, 100–199 and 200–249. An
        // empty def list loads nothing and returns null.
        for (int startIndex = 0; startIndex <= cids.size() - 1; startIndex += batchSize) {
            int endIndex = startIndex + batchSize;
            if (endIndex > cids.size()) {
                endIndex = cids.size();
            }
            List<GEFIdeaDef> subList = cids.subList(startIndex, endIndex);
            for (GEFIdeaDef ideaDef : subList) {
                pool.addToQueue(ideaDef.getConstructDefinition());
            }
            pool.loadEntities();

            for (GEFIdeaDef cid : subList) {
                // Don't check the same ones over and over
                if (discovered.contains(cid)) continue;

                // unrelated marks a discovered idea whose knowledge requirements do not mention
                // the item class. Ideas whose requirements are marked as required are skipped
                // instead.
                boolean unrelated = false;
                // If a discovered idea is unrelated to the current item class then we annotate it as such
                if (cid.getIdeaKnowledgeRequirements() != null && !cid.getIdeaKnowledgeRequirements().isEmpty()) {
                    // The class check runs only when an item class is given and the def has
                    // requirements.
                    if (itemClass != null && !itemClass.isEmpty() && !classMatchesRequirements(itemClass, cid)) {
                        unrelated = true;
                        // Skip the idea if it's a constrained one and doesn't match the item class
                        if (cid.getIdeaKnowledgeIsRequired()) {
                            continue;
                        }
                    }
                }

                // A def without ideaChance is never discovered. Each def that is still eligible
                // gets one independent roll per call.
                if (!isCapableOfIdea(cid)) continue;
                if (cid.getIdeaChance() == null) continue;
                // Do the chance roll to see if they discover the idea this time around
                if (!GEFUtils.roll(cid.getIdeaChance().doubleValue())) continue;

                // Before we give them the idea, we need to check to make sure
                // they don't already have it
                boolean alreadyHadIdea = false;
                // The roll comes before the ownership check. An owned idea can win its roll and
                // still be skipped, and the scan then continues with the next def.
                for (Key iciKey : allItemConstructionIdeaKeys) {
                    GEFIdea ici = (GEFIdea) pool.get(iciKey);
                    if (GEFUtils.equals(ici.getIdeaDef(), cid.getOwningEntityKey())) {
                        alreadyHadIdea = true;
                        break;
                    }
                }
                if (alreadyHadIdea) continue;

                // Congrats, they've discovered the idea!
                discovered.add(cid);
                // discovered is updated in place, so a caller that passes the same set to later
                // calls does not retry this def.
                GEFIdea idea = createBaseIdeaFromIdeaDef(cid, character.getKey(), unrelated);
                if (i == 0) {
                    result = new ArrayList<>();
                }
                // Also discover the additional idea defs of the current one, if any
                if (cid.getAdditionalIdeaDefs() != null) {
                    // Additional defs share the main idea's unrelated flag and are added before
                    // the main idea, which is always last in the result.
                    pool.loadEntities(cid.getAdditionalIdeaDefs());
                    List<GEFIdeaDef> additionalCids = (List<GEFIdeaDef>) pool.get(cid.getAdditionalIdeaDefs());
                    for (GEFIdeaDef additionalCid : additionalCids) {
                        if (discovered.contains(additionalCid)) continue;
                        GEFIdea additionalIdea = createBaseIdeaFromIdeaDef(additionalCid, character.getKey(), unrelated);
                        discovered.add(additionalCid);
                        result.add(additionalIdea);
                    }
                }
                result.add(idea);
                // Only the first successful def is returned. The remaining defs are not tried on
                // this call.
                return result;
            }
        }
        return null;
    }

    /**
     * Used to check if a given idea is unrelated to a given item class.
     *
     * @param itemClass item class to match when checking if a defined idea has improper item class requirements.
     * @param cid defined idea to query
     * @return {@code true} if the current item class matches ALL class/knowledge requirements (if any) on the given construct def
     */
    private boolean classMatchesRequirements(String itemClass, GEFIdeaDef cid) {
        Map<String, String> requirements = cid.getIdeaKnowledgeRequirements();
        if (requirements != null) {
            // Matching is by substring of each requirement's knowledge name: item class "Sword"
            // matches both "Item Class: Sword" and "Item Class: Swordsmith". Every key must
            // contain the class. A def with no requirements matches.
            for (String requirementClass : requirements.keySet()) {
                if (!requirementClass.contains(itemClass)) return false;
            }
        }
        return true;
    }

    /**
     * Retrieves a specific idea by its id.
     *
     * @param id id of the idea to fetch.
     * @return The idea entity retrieved or null if none.
     */
    public GEFIdea getIdea(Long id) {
        GEFIdea idea = core.getQuery().getIdea(id);
        pool.addEntityDirectly(idea);

        return idea;
    }

    /**
     * @return All the available ideas for the current character, sorted by creation date.
     */
    public List<GEFIdea> getIdeas() {
        List<GEFIdea> ideas = core.getQuery().getIdeasFor(character);
        // Newest first.
        ideas.sort(Comparator.comparing(GEFIdea::getCreatedDate).reversed());
        return ideas;
    }

    /**
     * Retrieve the prototype recipe for a given construct item idea.
     *
     * @param idea An idea to retrieve the prototype recipe for.
     * @return The prototype recipe.
     */
    public Recipe getPrototypeRecipeFor(GEFIdea idea) {
        GEFIdeaDef ideaDef = (GEFIdeaDef) core.getQuery().getEntity(idea.getIdeaDef());
        // A missing idea def returns null before any pooling.
        if (ideaDef == null) {
            return null;
        }
        poolConstructItemIdea(idea);
        return new RecipePrototype(ideaDef, pool);
    }

    /**
     * This method generates the slots needed to store an idea for the given ideaDef.
     *
     * @param ideaDef ideaDef to solve for the slots in which to do the prototype recipe.
     * @return slot summaries for the prototyping recipe.
     */
    protected List<SlotSummary> getSlotSummariesForPrototyping(GEFIdeaDef ideaDef) {
        // These field names must equal the idea def's property names, because getSlotGERs reads
        // the GER list by entityFieldName and recipe slot ids use "fieldName:index". Materials
        // become Consumed slots and tools become Used slots, one slot per list entry.
        List<SlotSummary> slots = new ArrayList<>();

        if (ideaDef.getPrototypeItemsRequiredMaterials() != null) {
            for (int i = 0; i < ideaDef.getPrototypeItemsRequiredMaterials().size(); i++) {
                slots.add(new SlotSummary("prototypeMaterialsRequired", i, true, SlotStyle.Consumed));
            }
        }
        if (ideaDef.getPrototypeItemsOptionalMaterials() != null) {
            for (int i = 0; i < ideaDef.getPrototypeItemsOptionalMaterials().size(); i++) {
                slots.add(new SlotSummary("prototypeMaterialsOptional", i, false, SlotStyle.Consumed));
            }
        }
        if (ideaDef.getPrototypeItemsRequiredMaterialsEmbedded() != null) {
            for (int i = 0; i < ideaDef.getPrototypeItemsRequiredMaterialsEmbedded().size(); i++) {
                slots.add(new SlotSummary("prototypeMaterialsRequiredEmbedded", i, true, SlotStyle.Consumed));
            }
        }
        if (ideaDef.getPrototypeItemsOptionalMaterialsEmbedded() != null) {
            for (int i = 0; i < ideaDef.getPrototypeItemsOptionalMaterialsEmbedded().size(); i++) {
                slots.add(new SlotSummary("prototypeMaterialsOptionalEmbedded", i, false, SlotStyle.Consumed));
            }
        }
        if (ideaDef.getPrototypeItemsRequiredTools() != null) {
            for (int i = 0; i < ideaDef.getPrototypeItemsRequiredTools().size(); i++) {
                slots.add(new SlotSummary("prototypeToolsRequired", i, true, SlotStyle.Used));
            }
        }
        if (ideaDef.getPrototypeItemsOptionalTools() != null) {
            for (int i = 0; i < ideaDef.getPrototypeItemsOptionalTools().size(); i++) {
                slots.add(new SlotSummary("prototypeToolsOptional", i, false, SlotStyle.Used));
            }
        }
        if (ideaDef.getPrototypeItemsRequiredToolsEmbedded() != null) {
            for (int i = 0; i < ideaDef.getPrototypeItemsRequiredToolsEmbedded().size(); i++) {
                slots.add(new SlotSummary("prototypeToolsRequiredEmbedded", i, true, SlotStyle.Used));
            }
        }
        if (ideaDef.getPrototypeItemsOptionalToolsEmbedded() != null) {
            for (int i = 0; i < ideaDef.getPrototypeItemsOptionalToolsEmbedded().size(); i++) {
                slots.add(new SlotSummary("prototypeToolsOptionalEmbedded", i, false, SlotStyle.Used));
            }
        }

        return slots;
    }

    public void poolGEFConstructTree(PropertyContainerCachedEntity... constructDefinitions) {
        // processedKeys starts empty for each top-level call.
        doPoolGEFConstructTree(new HashSet<>(), constructDefinitions);
    }
    /**
     * Given an array of GEFConstruct definition properties, this method will look through the properties
     * for properties that are of type EmbeddedEntity or List<EmbeddedEntity>, and will assume they are of
     * a 'SubEntity' type and try to find entities for those keys on the pool.
     *
     * @param constructDefinitions The array of property holders for which to pool subentities.
     */
    private void doPoolGEFConstructTree(Set<Key> processedKeys, PropertyContainerCachedEntity... constructDefinitions) {
        if (constructDefinitions == null || constructDefinitions.length == 0) return;

        // The first pass only queues the def keys of every sub-entity at this level, so they all
        // load in one batch at the loadEntities call below. The second pass reads them from the
        // pool and recurses.
        for (PropertyContainerCachedEntity constructDefinition : constructDefinitions) {
            if (constructDefinition == null) continue;
            for (String fieldName : constructDefinition.getProperties().keySet()) {
                Object value = constructDefinition.getProperty(fieldName);
                if (value instanceof EmbeddedEntity) {
                    EmbeddedEntity ee = (EmbeddedEntity)value;
                    // A value counts as a sub-entity if its key kind is "SubEntity" or if it
                    // carries a subentityDefKey. The def key may be stored as a Key or as its
                    // string form (KeyFactory.stringToKey).
                    boolean isSubEntity = (ee.getKey() != null && "SubEntity".equals(ee.getKey().getKind())) || ee.getProperty("subentityDefKey") != null;
                    if (isSubEntity) {
                        Object subentityDefKeyProp = ee.getProperty("subentityDefKey");
                        Key subentityDefKey;
                        if (subentityDefKeyProp instanceof Key) subentityDefKey = (Key) subentityDefKeyProp;
                        else if (subentityDefKeyProp != null) subentityDefKey = KeyFactory.stringToKey(subentityDefKeyProp.toString());
                        else subentityDefKey = null;
                        pool.addToQueue(subentityDefKey);
                    }
                } else if (value instanceof List) {
                    for (Object entry: (List<?>)value) {
                        if (entry instanceof EmbeddedEntity) {
                            EmbeddedEntity ee = (EmbeddedEntity)entry;
                            boolean isSubEntity = (ee.getKey() != null && "SubEntity".equals(ee.getKey().getKind())) || ee.getProperty("subentityDefKey") != null;
                            if (isSubEntity) {
                                Object subentityDefKeyProp = ee.getProperty("subentityDefKey");
                                Key subentityDefKey;
                                if (subentityDefKeyProp instanceof Key) subentityDefKey = (Key) subentityDefKeyProp;
                                else if (subentityDefKeyProp != null) subentityDefKey = KeyFactory.stringToKey(subentityDefKeyProp.toString());
                                else subentityDefKey = null;
                                pool.addToQueue(subentityDefKey);
                            }
                        }
                    }
                }
            }
        }
        pool.loadEntities();

        for (PropertyContainerCachedEntity constructDefinition : constructDefinitions) {
            if (constructDefinition == null) continue;
            for (String fieldName : constructDefinition.getProperties().keySet()) {
                Object value = constructDefinition.getProperty(fieldName);
                if (value instanceof EmbeddedEntity) {
                    EmbeddedEntity ee = (EmbeddedEntity)value;
                    boolean isSubEntity = (ee.getKey() != null && "SubEntity".equals(ee.getKey().getKind())) || ee.getProperty("subentityDefKey") != null;
                    if (isSubEntity) {
                        Object subentityDefKeyProp = ee.getProperty("subentityDefKey");
                        Key subentityDefKey;
                        if (subentityDefKeyProp instanceof Key) subentityDefKey = (Key) subentityDefKeyProp;
                        else if (subentityDefKeyProp != null) subentityDefKey = KeyFactory.stringToKey(subentityDefKeyProp.toString());
                        else subentityDefKey = null;
                        // processedKeys holds the keys on the current path from the root. A key is
                        // added before recursing and removed afterwards, so the same def may
                        // appear in sibling branches. Only a def that can reach itself throws
                        // IllegalStateException.
                        PropertyContainerCachedEntity subGEFConstructEntity = pool.get(subentityDefKey);
                        if (subGEFConstructEntity != null) {
                            // This code is to detect a potential infinite loop if an entity holds subentities that refer
                            // to it previously, resulting in an infinite loop and a stack overflow
                            if (!processedKeys.add(subentityDefKey)) {
                                throw new IllegalStateException("Potential loop detected for key " + subentityDefKey);
                            }
                            doPoolGEFConstructTree(processedKeys, subGEFConstructEntity);
                            processedKeys.remove(subentityDefKey);
                        }
                    }
                } else if (value instanceof List) {
                    if (!((List<?>) value).isEmpty()) {
                        List<Key> subGEFConstructKeys = new ArrayList<>();
                        for (Object entry: (List<?>)value) {
                            if (entry instanceof EmbeddedEntity) {
                                EmbeddedEntity ee = (EmbeddedEntity) entry;
                                boolean isSubEntity = (ee.getKey() != null && "SubEntity".equals(ee.getKey().getKind())) || ee.getProperty("subentityDefKey") != null;
                                if (isSubEntity) {
                                    Object subentityDefKeyProp = ee.getProperty("subentityDefKey");
                                    Key subentityDefKey;
                                    if (subentityDefKeyProp instanceof Key) subentityDefKey = (Key) subentityDefKeyProp;
                                    else if (subentityDefKeyProp != null) subentityDefKey = KeyFactory.stringToKey(subentityDefKeyProp.toString());
                                    else subentityDefKey = null;
                                    subGEFConstructKeys.add(subentityDefKey);
                                }
                            }
                        }

                        List<? extends PropertyContainerCachedEntity> subGEFConstructEntities = pool.get(subGEFConstructKeys);
                        if (subGEFConstructEntities != null && !subGEFConstructEntities.isEmpty()) {
                            // This code is to detect a potential infinite loop if an entity holds subentities that refer
                            // to it previously, resulting in an infinite loop and a stack overflow
                            // TODO: Account for each individual sub entity instead of the entire list.
                            Set<Key> uniqueKeys = new HashSet<Key>();
                            // The key set is per list, so a def listed twice in one list is
                            // checked once instead of being reported as a loop. Null results stay
                            // null in the array, and the recursive call skips them. The array
                            // already has the list's size, so toArray fills it in place.
                            PropertyContainerCachedEntity[] array = new PropertyContainerCachedEntity[subGEFConstructEntities.size()];
                            for (int i = 0; i < subGEFConstructEntities.size(); i++) {
                                PropertyContainerCachedEntity subEntity = subGEFConstructEntities.get(i);
                                if (subEntity == null) continue;
                                array[i] = subEntity;
                                Key key = subEntity.getEntityKey();
                                if (uniqueKeys.add(key)) { // Only check each unique key once
                                    if (!processedKeys.add(key))
                                        throw new IllegalStateException("Potential loop detected for key " + key);
                                }
                            }
                            doPoolGEFConstructTree(processedKeys, subGEFConstructEntities.toArray(array));
                            // Removing the whole set returns processedKeys to its state before
                            // this list.
                            processedKeys.removeAll(uniqueKeys);
                        }
                    }
                }
            }
        }
    }


    /**
     * Given a collection of ConstructDefGroup objects, generate each one and add it to the result. This is equivalent
     * to calling #constructFromDefinitionGroup in a loop, if spawnOdds is not a variable, otherwise spawnOdds is checked
     * as well.
     *
     * @param rndSeed The randomly seed to use for randomizing the generation and calculations.
     * @param constructEntityKind The construct type we're generating.
     * @param definitionGroupObjects A collection of ConstructDef objects.
     * @param allCreatedSubEntities All the sub-entities that were created in the process of this generation.
     * @param intendedParent The key of the intended parent. Will be set in the '_generatedParent' field.
     * @param doNotSolveCurves If true, will not solve any curves, and leave them as-is
     */
    public List<PropertyContainerBase> performGEFConstructFromDefGroups(long rndSeed, String constructEntityKind, Collection<PropertyContainerEntityBase> definitionGroupObjects, List<PropertyContainerCachedEntity> allCreatedSubEntities, GEFKey intendedParent, boolean doNotSolveCurves) {

        if (definitionGroupObjects == null || definitionGroupObjects.isEmpty())
            return Collections.emptyList();

        List<PropertyContainerBase> result = new ArrayList<>();

        for (PropertyContainerEntityBase group: definitionGroupObjects) {
            // A missing spawnOdds means the group always spawns. Values above 100 are rejected.
            Double spawnOdds = (Double) group.getProperty("spawnOdds");
            if (spawnOdds == null) spawnOdds = 100.0;
            if (spawnOdds > 100.0) throw new GEFContentDeveloperException("spawnOdds on the ConstructDefGroup " + group.getKey() + " cannot be greater than 100. Not yet implemented.");
            // The seed is the caller's seed plus the group's owning entity id. A group therefore
            // rolls the same way every time for a given seed, and different groups under one seed
            // roll independently.
            long newSeed = rndSeed + group.getKey().getOwningEntityKey().getId();
            // Example: spawnOdds 25 spawns when nextDouble() is at most 0.25, about one time in
            // four.
            if (new Random(newSeed).nextDouble() > (spawnOdds/100.0)) continue; // Not rolling to spawn this one

            List<PropertyContainerBase> generatedObjs = constructFromDefinitionGroup(newSeed, constructEntityKind, group, allCreatedSubEntities, intendedParent, doNotSolveCurves);
            result.addAll(generatedObjs);
        }

        return result;
    }

    /**
     * Creates a 'Construct' object of the appropriate kind, from a ConstructDef object and the ConstructDefGroup
     * that points to it.
     *
     * @param rndSeed The randomly seed to use for randomizing the generation and calculations.
     * @param constructEntityKind The construct type we're generating.
     * @param definitionGroupObject The ConstructDefGroup object.
     * @param allCreatedSubEntities All the sub-entities that were created in the process of this generation.
     * @param intendedParent The key of the intended parent. Will be set in the '_generatedParent' field.
     * @param doNotSolveCurves If true, will not solve any curves, and leave them as-is
     */
    public List<PropertyContainerBase> constructFromDefinitionGroup(long rndSeed, String constructEntityKind, PropertyContainerEntityBase definitionGroupObject, List<PropertyContainerCachedEntity> allCreatedSubEntities, GEFKey intendedParent, boolean doNotSolveCurves) {

        List<PropertyContainerBase> result = new ArrayList<>();

        // Every random choice below draws from this one generator, so the output depends on the
        // seed and on the order of the draws.
        Random rnd = new Random(rndSeed);

        List<Key> subConstructDefGroupKeys = (List<Key>)definitionGroupObject.getProperty("constructDefGroups");
        List<Key> subConstructDefKeys = (List<Key>)definitionGroupObject.getProperty("constructDefs");
        String entityCountStr = (String) definitionGroupObject.getProperty("entityCount");
        String entityQuantityMultiplierStr = (String) definitionGroupObject.getProperty("entityQuantityMultiplier");
        boolean spawnOneOfEach = false;

        Integer entityCount;
        try {
            // entityCount is a curve or number solved with rnd and then rounded, so 2.6 becomes 3.
            // A null result means one of each listed group and def instead of random picks. More
            // than 100 is rejected.
            Double count = ObjectConstructionService.solvePropertyToDouble(rnd, entityCountStr);
            if (count != null) {
                entityCount = (int) Math.round(count);
                if (entityCount > 100)
                    throw new GEFContentDeveloperException("Cannot have more than 100 generated entities, found " + entityCount + " in the " + definitionGroupObject.getKey() + " ConstructDefGroup.");
            } else {
                entityCount = null;
                spawnOneOfEach = true;
            }
        } catch (RandomDistributionFactory.ParseException e) {
            throw new GEFContentDeveloperException("Invalid curve function: '" + entityCountStr + "' found in the following ConstructDefGroup: " + definitionGroupObject.getKey());
        }
        Double entityQuantityMultiplier;
        try {
            // A missing multiplier leaves quantities unchanged.
            entityQuantityMultiplier = ObjectConstructionService.solvePropertyToDouble(rnd, entityQuantityMultiplierStr);
            if (entityQuantityMultiplier == null)
                entityQuantityMultiplier = 1.0;
        } catch (RandomDistributionFactory.ParseException e) {
            throw new GEFContentDeveloperException("Invalid curve function: " + entityQuantityMultiplierStr + " found in the following ConstructDefGroup: " + definitionGroupObject.getKey());
        }

        List<PropertyContainerCachedEntity> possibleConstructDefGroups = pool.getOrPool(subConstructDefGroupKeys);
        if (!possibleConstructDefGroups.isEmpty()) {
            // With a count, picks are random with repetition, so a count of 3 over two groups can
            // pick the same group three times. Sub-groups go back through
            // performGEFConstructFromDefGroups, so their own spawnOdds apply.
            for (int i = 0; i < (spawnOneOfEach ? possibleConstructDefGroups.size() : entityCount); i++) {
                PropertyContainerEntityBase subConstructDefGroup;
                if (spawnOneOfEach)
                    subConstructDefGroup = possibleConstructDefGroups.get(i);
                else
                    subConstructDefGroup = possibleConstructDefGroups.get(rnd.nextInt(possibleConstructDefGroups.size()));

                rndSeed += i + rndSeed;
                List<PropertyContainerBase> generatedObjects = performGEFConstructFromDefGroups(rndSeed, constructEntityKind, Collections.singletonList(subConstructDefGroup), allCreatedSubEntities, intendedParent, doNotSolveCurves);
                result.addAll(generatedObjects);
            }
        }

        if (subConstructDefKeys != null && !subConstructDefKeys.isEmpty()) {
            List<PropertyContainerCachedEntity> possibleConstructDefs = pool.getOrPool(subConstructDefKeys);
            if (!possibleConstructDefs.isEmpty()) {
                for (int i = 0; i < (spawnOneOfEach ? possibleConstructDefs.size() : entityCount); i++) {
                    PropertyContainerEntityBase constructDef;
                    if (spawnOneOfEach)
                        constructDef = possibleConstructDefs.get(i);
                    else
                        constructDef = possibleConstructDefs.get(rnd.nextInt(possibleConstructDefs.size()));

                    // Each construct gets a datastore id preallocated for its kind before
                    // generation.
                    PropertyContainerCachedEntity construct = getCore().getQuery().wrap(new CachedEntity(constructEntityKind, getDS().getPreallocatedIdFor(constructEntityKind)));
                    // The new construct's tree is pooled before construction, which reads
                    // sub-entity defs from the pool.
                    poolGEFConstructTree(construct);

                    performGEFConstructFromDef(rnd, constructEntityKind, constructDef, construct, allCreatedSubEntities, intendedParent, doNotSolveCurves);
                    // Quantity is scaled and rounded: 3 with multiplier 1.5 gives 4.5, stored as
                    // 5. A construct without a quantity keeps none.
                    GEFConstruct objectConstruct = (GEFConstruct) construct;
                    if (objectConstruct.getQuantity() != null)
                        objectConstruct.setQuantity(Math.round(objectConstruct.getQuantity() * entityQuantityMultiplier));

                    result.add(construct);
                }
            }
        }

        return result;
    }

    /**
     * Create a new sub-entity and perform the construction operations on it.
     *
     * @param rnd The randomly seed to use for randomizing the generation and calculations.
     * @param constructEntityKind The construct type we're generating.
     * @param constructDefinition The construct def from which to perform the generation.
     * @param createdSubEntities The list of all subentities created so far, so it can be added to if appropriate.
     * @param intendedParentEntity The intended parent of the new sub-entity. Will be set in the '_generatedParent' field.
     * @return the PropertyContainerBase object of the result.
     */
    public PropertyContainerBase performGEFConstructFromDef(Random rnd, String constructEntityKind, PropertyContainerCachedEntity constructDefinition, List<PropertyContainerCachedEntity> createdSubEntities, GEFKey intendedParentEntity, boolean doNotSolveCurves) {
        return performGEFConstructFromDef(rnd, constructEntityKind, constructDefinition, null, createdSubEntities, intendedParentEntity, doNotSolveCurves);
    }

    /**
     * Creates a construct subentity from a construct definition, does the various random processing of curves etc..
     * This code operates as if it were operating off of a property map, and allows it to do so. This code also supports
     * not passing in a construct entity however, creating a blank entity for the PropertyContainerBase output instead.
     * This allows it to operate on game objects too, for instance.
     *
     * @param constructEntityKind The construct kind we're generating for. If the output entity is not null, this parameter is only used for polymorphic sub-entities.
     * @param rnd The randomly seed to use for randomizing the generation and calculations.
     * @param constructDefinition The construct def from which to perform the generation.
     * @param destinationEntity Either null, or if it is an appropriate entity, the data should be added to it instead of a blank map. PropertyContainerBase is used instead of CachedEntity to be able to set properties directly. Kind on this entity is obtained but never set.
     * @param createdSubEntities The list of all subentities created so far, so it can be added to if appropriate.
     * @param intendedParentEntity The intended parent of the new sub-entity. Will be set in the '_generatedParent' field.
     * @param doNotSolveCurves If true, will not solve any curves that would otherwise have been solved, and leave them as-is
     * @return the PropertyContainerBase object of the result.
     */
    public PropertyContainerBase performGEFConstructFromDef(Random rnd, String constructEntityKind, PropertyContainerEntityBase constructDefinition, PropertyContainerEntityBase destinationEntity, List<PropertyContainerCachedEntity> createdSubEntities, GEFKey intendedParentEntity, boolean doNotSolveCurves) {
        // With a destination, the solved values are merged into it. Otherwise a fresh map holds
        // them.
        PropertyContainerBase result = destinationEntity;
        if (result == null) {
            result = new PropertyContainerMap(
                    getConstructService().constructFromDefinition(rnd, constructDefinition, constructEntityKind, doNotSolveCurves));
        } else {
            Map<String, Object> map = getConstructService().constructFromDefinition(rnd, constructDefinition, constructEntityKind, doNotSolveCurves);
            result.addAllMap(map);
        }
        // The parent key is stored in its string form, or as null.
        result.setProperty("_generatedParent", intendedParentEntity != null? intendedParentEntity.toString() : null);

        System.out.println("[SPAWN-DEBUG] performGEFConstructFromDef: Checking fields for SubEntityCapable, constructEntityKind=" + constructEntityKind);
        System.out.println("[SPAWN-DEBUG]   result.getProperties().keySet()=" + result.getProperties().keySet());

        // The loop runs over the result's fields, which after a merge also include the
        // destination's earlier fields.
        for (String fieldName : result.getProperties().keySet()) {
            constructDefinition.getProperty(fieldName);
            FieldType fieldType;
            try {
                // Fields the schema does not know for this kind throw IllegalArgumentException and
                // are skipped. Only SubEntityCapable field types create sub-entities.
                fieldType = db.getFieldType(constructEntityKind, fieldName);
            } catch (IllegalArgumentException e) {
                System.out.println("[SPAWN-DEBUG]   Field " + fieldName + " - IllegalArgumentException: " + e.getMessage());
                // Fields that the schema doesn't know for this kind are skipped
                continue;
            }

            System.out.println("[SPAWN-DEBUG]   Field " + fieldName + " - fieldType=" + (fieldType != null ? fieldType.getClass().getSimpleName() : "null") + ", isSubEntityCapable=" + (fieldType instanceof SubEntityCapable));

            if (fieldType instanceof SubEntityCapable) {
                SubEntityCapable subEntityCapable = (SubEntityCapable) fieldType;

                subEntityCapable.constructSubEntities(this, rnd, result, fieldName, createdSubEntities, doNotSolveCurves, preallocateIds);
            }
        }

        return result;
    }

    /**
     * Operates similarly to performGEFConstructFromDef but will use the given
     * arguments and only perform the perform GEFConstructFromDef initial processing step,
     * of solving the curves of the given construct definition.
     *
     * @param rnd Random to use
     * @param constructDefinition The ConstructDef entity that we're solving.
     * @param destinationEntity The entity where the result should be stored.
     * @param destinationKind The destination kind
     * @param doNotSolveCurves If true, curves will not be solved.
     */
    private void performBasicConstruct(Random rnd, PropertyContainerCachedEntity constructDefinition, PropertyContainerEntityBase destinationEntity, String destinationKind, boolean doNotSolveCurves) {
        ObjectConstructionService constructService = this.getConstructService();
        Map<String, Object> result = constructService.constructFromDefinition(rnd, constructDefinition, destinationKind, doNotSolveCurves);
        DefaultConstructEntity.generateEntityFrom(db, destinationEntity, result);
    }

    /**
     * Return a base, unmodified skill for an idea.
     *
     * @param idea Generates a base skill for the given idea.
     * @return A skill representing the Construct Item Skill based on the idea.
     * @throws UserErrorMessage This is not actually thrown by this method.
     */
    public GEFConstructItemSkill getBaseSkillFromIdea(GEFIdea idea) throws UserErrorMessage {
        return createBaseSkillFromIdea(idea, null, null);
    }

    /**
     * Return a base, unmodified skill for an idea.
     *
     * @param idea Generates a base skill for the given idea.
     * @param userFieldValues Values of fields the user sets manually.
     * @param userFieldDistributions Distributions of selected points applied by the user to the fields that have values determined by a distribution.
     * @return A skill representing the Construct Item Skill based on the idea.
     */
    private GEFConstructItemSkill createBaseSkillFromIdea(GEFIdea idea, Map<String, String> userFieldValues, Map<String, Double> userFieldDistributions) throws UserErrorMessage {
        Key ideaDefKey = idea.getIdeaDef();
        GEFIdeaDef ideaDef = (GEFIdeaDef) pool.get(ideaDefKey);
        // The idea def must already be pooled. If it is not, no skill is made.
        if (ideaDef == null) return null;

        GEFConstructDef itemDef = (GEFConstructDef) pool.get(ideaDef.getConstructDefinition());

        Random rnd = new Random();
        GEFConstruct rootItem = null;
        if (itemDef != null) {
            // The root construct is built first so its key can be set on the skill. Without a
            // construct def, the skill has no construct.
            rootItem = createGefConstructFromDef(itemDef, rnd);
        }

        GEFConstructItemSkill skill = core.createGEFConstructItemSkill(idea.getCharacterKey(), ideaDef, idea);
        skill.setUserFieldValues(userFieldValues);
        skill.setUserFieldDistributions(userFieldDistributions);
        // This solves the idea def's fields into the skill after the user values have been set.
        performBasicConstruct(rnd, ideaDef, skill, skill.getKind(), false);
        skill.setCharacterKey(idea.getCharacterKey());

        if (itemDef != null)
            skill.setConstruct(((PropertyContainerCachedEntity) rootItem.getPropertyContainer()).getEntityKey());

        Long techniqueCount = core.getQuery().getNextTechniqueNumber(idea);
        // Example: when getNextTechniqueNumber returns 3, the skill is named "<character>'s <skill
        // name> technique #4".
        skill.setName(character.getName() + "'s " + skill.getName() + " technique #" + (techniqueCount + 1L));
        skill.setCreatedDate(new Date());

        if (itemDef != null) {
            // The construct is contained by the skill and points back to its def. User values and
            // distributions are applied last, so they change the generated values.
            rootItem.setContainer(skill.getEntityKey());
            rootItem.setConstructDef(itemDef.getEntityKey());

            processUserFieldValuesOnConstruct(rootItem, ideaDef, userFieldValues, userFieldDistributions);
            pool.addEntityDirectly((PropertyContainerCachedEntity) rootItem.getPropertyContainer());
        }

        return skill;
    }

    /**
     * Will apply the user specified field values to the construct.
     *
     * @param construct Construct to have the fields applied to.
     * @param ideaDef ideaDef to use.
     * @param userFieldValues Map containing the user specified values for the construct.
     * @param userFieldDistributions Map containing the point distributions for user specified values.
     */
    private void processUserFieldValuesOnConstruct(GEFConstruct construct, GEFIdeaDef ideaDef, Map<String, String> userFieldValues, Map<String, Double> userFieldDistributions) throws UserErrorMessage {
        if (construct == null) return;

        List<EmbeddedEntity> userFieldValueConfigurations = ideaDef.getPrototypeUserFieldValueConfigurations();
        // Both parts are skipped when there are no user values, so missing required entries are
        // reported only when a value map is given.
        if (userFieldValueConfigurations != null && !userFieldValueConfigurations.isEmpty() && userFieldValues != null) {
            EmbeddedEntity eeCache = new EmbeddedEntity();
            for (EmbeddedEntity configRaw : userFieldValueConfigurations) {
                GEFUserFieldValueConfiguration config = new GEFUserFieldValueConfiguration(configRaw);

                String fieldValue = userFieldValues.get(config.getTargetFieldName());
                // An unset isRequired counts as required.
                if ((config.isRequired() == null || config.isRequired() == Boolean.TRUE) && fieldValue == null)
                    throw new UserErrorMessage("The \"" + config.getDescription() + "\" entry cannot be left blank.");

                // Optional null values are validated as "", so a blank optional entry with a
                // minimum length still fails.
                if (!validateUserFieldValue(fieldValue, config))
                    throw new UserErrorMessage(config.getFormattingErrorMessage());

                try {
                    // One scratch entity carries a single field at a time through the change map.
                    // Removing the field keeps the next configuration from applying it again.
                    eeCache.setProperty(config.getTargetFieldName(), fieldValue);
                    FieldTypeFieldChangeMap.applyChanges(this.db, construct.getKind(), construct, eeCache, System.currentTimeMillis());
                    // Remove the property immediately to prevent accidents
                    eeCache.removeProperty(config.getTargetFieldName());
                } catch (GEFContentDeveloperException e) {
                    // A value the change map cannot take is shown to the user as the
                    // configuration's formatting message.
                    throw new UserErrorMessage(config.getFormattingErrorMessage());
                }
            }
        }

        List<EmbeddedEntity> userDistributionsConfigurations = ideaDef.getPrototypeUserDistributionValues();
        // Distributions need the construct def pooled. If it is not pooled, they are ignored.
        GEFConstructDef constructDef = pool.contains(ideaDef.getConstructDefinition()) ? (GEFConstructDef) pool.get(ideaDef.getConstructDefinition()) : null;

        if (userDistributionsConfigurations != null && !userDistributionsConfigurations.isEmpty() && constructDef != null && userFieldDistributions != null) {
            EmbeddedEntity eeCache = new EmbeddedEntity();
            for (EmbeddedEntity configRaw : userDistributionsConfigurations) {
                GEFUserDistributionValuesConfiguration config = new GEFUserDistributionValuesConfiguration(configRaw, constructDef);

                for (DistributedFieldConfiguration fieldConfig : config.getFieldConfigurations()) {
                    Object property = construct.getProperty(fieldConfig.getFieldName());
                    // Fields the construct does not have are skipped.
                    if (property == null) continue;

                    try {
                        Double maxPoints = fieldConfig.getMaxPoints();
                        Double selectedPoints = userFieldDistributions.get(fieldConfig.getFieldName());

                        double multiplier;

                        // Points map linearly from [0, maxPoints] onto [minimum multiplier,
                        // maximum multiplier]. Example: with maxPoints 10, 5 points chosen and
                        // multipliers 0.5 to 1.5, the result is 0.5 × 1.0 + 0.5 = 1.0. No
                        // selection gives 1.0.
                        multiplier = calculateAffectorMultiplier(selectedPoints, 0.0, maxPoints, null, fieldConfig.getMultiplierMaxValue(), fieldConfig.getMultiplierMinValue());

                        if (property instanceof Long) {
                            Long value = (Long) property;
                            value = Math.round(value * multiplier);
                            construct.setProperty(fieldConfig.getFieldName(), value);
                        } else if (property instanceof Double) {
                            Double value = (Double) property;
                            // Doubles are rounded to whole numbers as well: 20.0 × 1.25 gives
                            // 25.0, and 3.3 × 1.0 gives 3.0.
                            value = (double) Math.round(value * multiplier);
                            construct.setProperty(fieldConfig.getFieldName(), value);
                        } else {
                            // Any other type reaches the catch and becomes a content developer
                            // error that names the field's actual type.
                            throw new IllegalArgumentException("");
                        }
                    } catch (IllegalArgumentException e) {
                        throw new GEFContentDeveloperException(String.format("The %s field on the ConstructDef %s must be a Long or a Double type. It is a %s.", fieldConfig.getFieldName(), constructDef.getKey().toString(), property.getClass().getSimpleName()), e);
                    }
                }
            }
        }
    }

    /**
     * Will calculate the destination multiplier for a given source value that is bound by a range.
     *
     * @param sourceValue Value of the source entry that will determine the multiplier.
     * @param sourceFieldMinimumValue Lower bound of the source field.
     * @param sourceFieldMaximumValue Upper bound of the source field.
     * @param destinationFieldName Destination field that the result will be applied to.
     * @param maximumMultiplier Maximum possible multiplier that the result can have.
     * @param minimumMultiplier Minimum possible multiplier that the result can have.
     * @return The resulting multiplier for the destination.
     */
    private double calculateAffectorMultiplier(Object sourceValue, Double sourceFieldMinimumValue, Double sourceFieldMaximumValue, String destinationFieldName, Double maximumMultiplier, Double minimumMultiplier) {
        // With no source value there is no change, so the result is 1.0.
        if (sourceValue == null) return 1.0;

        // Ensure we have the correct types, sourceValue will be a Long, an Integer or a Double.
        if (sourceValue != null && !(sourceValue instanceof Double) && !(sourceValue instanceof Long) && !(sourceValue instanceof Integer))
            throw new IllegalArgumentException("The sourceValue is not a supported type: " + sourceValue.getClass().getSimpleName());

        // Grab the source value and make sure it is clamped in the range
        // so we never get values that result in uneven multipliers.
        Double val;
        if (sourceValue instanceof Long)
            val = ((Long) sourceValue).doubleValue();
        else if (sourceValue instanceof Integer)
            val = ((Integer) sourceValue).doubleValue();
        else
            val = (Double) sourceValue;

        // The value is clamped into the source range. The bounds may be given in either order.
        if (sourceFieldMinimumValue <= sourceFieldMaximumValue) {
            if (val < sourceFieldMinimumValue) val = sourceFieldMinimumValue;
            if (val > sourceFieldMaximumValue) val = sourceFieldMaximumValue;
        } else { // Allow for mix and matching min and max values.
            if (val > sourceFieldMinimumValue) val = sourceFieldMinimumValue;
            if (val < sourceFieldMaximumValue) val = sourceFieldMaximumValue;
        }

        // Interpret the range that the val is within, as a percentage. 1.0 or 100% being the highest.
        double range = sourceFieldMaximumValue - sourceFieldMinimumValue;
        // Example: with source 0..100, a value of 150 clamps to 100, which gives 1.0 and so the
        // maximum multiplier. A value of 25 gives 0.25, and with multipliers 1 to 3 the result is
        // 0.25 × 2 + 1 = 1.5. Reversed bounds 100..0 with value 25 give (25 − 100) / (−100) =
        // 0.75. Equal bounds give 0/0, which is NaN.
        double multiplier = (val - sourceFieldMinimumValue) / range;

        // Scale the multiplier percentage to our multiplier range.
        double destinationRange = maximumMultiplier - minimumMultiplier;
        // minimumMultiplier may exceed maximumMultiplier. The result then falls as the source
        // value rises.
        double destinationMultiplier = multiplier * destinationRange + minimumMultiplier;

        return destinationMultiplier;
    }

    /**
     * Validates a user specified value according to the configuration instance.
     *
     * @param fieldValue Value to compare with the configuration.
     * @param config Configuration to use.
     * @return true if the value matches the configuration; false otherwise
     */
    private boolean validateUserFieldValue(String fieldValue, UserFieldValueConfiguration config) {
        // Only STRING configurations are supported. Any other type throws instead of returning
        // false.
        if (config.getType() != UserFieldValueConfigurationType.STRING)
            throw new IllegalArgumentException("Unhandled UserFieldValueConfigurationType: " + config.getType());

        if (fieldValue == null) fieldValue = "";
        if (config.getMinLength() != null && fieldValue.length() < config.getMinLength()) return false;
        if (config.getMaxLength() != null && fieldValue.length() > config.getMaxLength()) return false;
        String regex = config.getTypeConfiguration();

        // The pattern must match the whole value (String.matches). An empty pattern accepts
        // anything within the length limits.
        if (Strings.isNotEmpty(regex)) return fieldValue.matches(regex);
        return true;
    }

    private GEFConstruct createGefConstructFromDef(GEFConstructDef itemDef, Random rnd) {
        // The def tree is pooled first because sub-entity construction reads the nested defs from
        // the pool.
        poolGEFConstructTree(itemDef);
        pool.loadEntities();
        List<PropertyContainerCachedEntity> items = new ArrayList<>();
        GEFConstruct rootItem = core.createGEFConstruct(preallocateIds);
        performGEFConstructFromDef(rnd, core.getGEFEntityTracker().getConstructKind(), itemDef, rootItem.getPropertyContainer(), items, null, false);
        // Sub-entities created during construction are registered as new objects with the entity
        // tracker.
        core.getGEFEntityTracker().addNewObjectDirectly(items);
        return rootItem;
    }

    /**
     * This will perform the necessary Datastore fetches to populate the construct item idea entity with the
     * necessary information it points to.
     * @param idea entity to get the information from.
     */
    public void poolConstructItemIdea(GEFIdea idea) {
        if (pool == null) {
            throw new IllegalArgumentException("pool cannot be null.");
        }

        // level 1
        pool.addToQueue(idea.getIdeaDef());
        // Each level loads before the next level is queued, because the next level's keys are read
        // from entities that the previous load brought in.
        pool.loadEntities();

        // level 2
        GEFIdeaDef entity = (GEFIdeaDef) pool.get(idea.getIdeaDef());
        pool.addToQueue(entity.getConstructDefinition());
        pool.addToQueue(entity.getPrototypeItemsRequiredMaterials());
        pool.addToQueue(entity.getPrototypeItemsOptionalMaterials());
        pool.addToQueue(entity.getPrototypeItemsRequiredTools());
        pool.addToQueue(entity.getPrototypeItemsOptionalTools());
        pool.addToQueue(entity.getSkillKnowledgeRequirements());
        pool.addToQueue(entity.getSkillMaterialsOptional());
        pool.addToQueue(entity.getSkillMaterialsRequired());
        pool.addToQueue(entity.getSkillToolsOptional());
        pool.addToQueue(entity.getSkillToolsRequired());
        pool.addToQueue(entity.getResultModifierEntityKeys());
        pool.loadEntities();

        // level 3
        poolGenericEntityRequirement(entity.getSkillKnowledgeRequirements());
        // Key entries in these lists are read with pool.get, so they must have been loaded at
        // level 2. Embedded entries need no load.
        poolGenericEntityRequirement(entity.getPrototypeItemsRequiredMaterials());
        poolGenericEntityRequirement(entity.getPrototypeItemsOptionalMaterials());
        poolGenericEntityRequirement(entity.getPrototypeItemsRequiredTools());
        poolGenericEntityRequirement(entity.getPrototypeItemsOptionalTools());
        poolGenericEntityRequirement(entity.getSkillMaterialsOptional());
        poolGenericEntityRequirement(entity.getSkillMaterialsRequired());
        poolGenericEntityRequirement(entity.getSkillToolsOptional());
        poolGenericEntityRequirement(entity.getSkillToolsRequired());
        poolGenericEntityRequirement(entity.getSkillItemFocus());

        poolGenericEntityRequirement(entity.getPrototypeItemsRequiredMaterialsEmbedded());
        poolGenericEntityRequirement(entity.getPrototypeItemsOptionalMaterialsEmbedded());
        poolGenericEntityRequirement(entity.getPrototypeItemsRequiredToolsEmbedded());
        poolGenericEntityRequirement(entity.getPrototypeItemsOptionalToolsEmbedded());
        poolGenericEntityRequirement(entity.getSkillMaterialsOptionalEmbedded());
        poolGenericEntityRequirement(entity.getSkillMaterialsRequiredEmbedded());
        poolGenericEntityRequirement(entity.getSkillToolsOptionalEmbedded());
        poolGenericEntityRequirement(entity.getSkillToolsRequiredEmbedded());
        pool.loadEntities();
    }

    /**
     * Begin prototyping an item from a recipe using an idea. This method requires all the necessary parameters to be perfectly set.
     *
     * @param idea ConstructItemIdea entity to grab the recipe for.
     * @param ideaDef The idea def for the given idea entity.
     * @param recipeData The recipe data objects containing the information we pass in on what set of items we used for this prototyping operation.
     * @param processVariables The process variables for the process.
     * @return Null if the itemsToUse is valid and the operation can begin, otherwise returns a string that can be displayed as an error message to the user explaining the problem.
     */
    public String doBeginConstructItemPrototype(GEFIdea idea, GEFIdeaDef ideaDef, RecipeConstruction recipeData, Map<String, Object> processVariables) {
        poolConstructItemIdea(idea);

        // Skill slots are checked together with the prototype slots unless the idea is
        // design-only.
        List<SlotSummary> slotSummaryList = getSlotSummariesForPrototyping(ideaDef);
        if (!ideaDef.isPrototypeDesignOnly()) {
            List<SlotSummary> slotSummariesForSkill = getSlotSummariesForSkill(ideaDef);
            slotSummaryList.addAll(slotSummariesForSkill);
        }

        try {
            // This will simply validate the recipe, not alter anything
            resolveRecipeToSlotSummaries(ideaDef, recipeData, slotSummaryList, new PropertyContainerMap(processVariables));
            // This only validates; nothing is used or consumed, and any problem comes back as the
            // message.
            processGenericEntityRequirements(ideaDef, recipeData, null, processVariables);
        } catch (UserErrorMessage e) {
            return e.getMessage();
        }
        return null;
    }

    /**
     * Apply all the materials and tools specified in the given recipe and return the item that comes out
     * as a result of doing the operation defined by the given idea.
     *
     * @param idea ConstructItemIdea entity that has all the data needed to perform the operation.
     * @param ideaDef The idea def for the given idea entity.
     * @param recipeData The recipe data objects containing the information we pass in on what set of items we used for this prototyping operation.
     * @param generateObjectTree <code>true</code> if the full game object tree should be generated, <code>false</code> if just the shallow representation of the object is required
     * @return The game object that is produced by performing operation specified by the given idea.
     * @throws UserErrorMessage If, for any reason, the attempt to complete the prototype fails.
     */
    public <G extends GameObject<K>> List<G> doCompleteConstructItemPrototype(GEFIdea idea, GEFIdeaDef ideaDef, RecipeConstruction recipeData, boolean generateObjectTree) throws UserErrorMessage {
        return doCompleteConstructItemPrototype(idea, ideaDef, recipeData, null, generateObjectTree);
    }

    /**
     * Apply all the materials and tools specified in the given recipe and return the item that comes out
     * as a result of doing the operation defined by the given idea.
     *
     * @param idea ConstructItemIdea entity that has all the data needed to perform the operation.
     * @param recipeData The recipe data objects containing the information we pass in on what set of items we used for this prototyping operation.
     * @param processVariables The process variables for the process.
     * @param generateObjectTree <code>true</code> if the full game object tree should be generated, <code>false</code> if just the shallow representation of the object is required
     * @return The game object that is produced by performing operation specified by the given idea.
     * @throws UserErrorMessage If, for any reason, the attempt to complete the prototype fails.
     */
    public <G extends GameObject<K>> List<G> doCompleteConstructItemPrototype(GEFIdea idea, GEFIdeaDef ideaDef, RecipeConstruction recipeData, Map<String, Object> processVariables, boolean generateObjectTree) throws UserErrorMessage {

        Key improvementSkillKey = null;
        if (recipeData.getImprovementSkillId() != null) {
            improvementSkillKey = KeyFactory.createKey("ConstructItemSkill", recipeData.getImprovementSkillId().longValue());
            // The key is queued now so that the loadEntities inside poolConstructItemIdea fetches
            // it in the same batch.
            pool.addToQueue(improvementSkillKey);
        }

        poolConstructItemIdea(idea);

        List<SlotSummary> slotSummaryList = getSlotSummariesForPrototyping(ideaDef);
        PropertyContainerMap processVariableContainer = processVariables != null ? new PropertyContainerMap(processVariables) : null;
        // The first pass covers only the prototype slots, with process variables. The skill slots
        // are added and resolved later without them, so process-variable limiters are checked only
        // on prototype slots.
        resolveRecipeToSlotSummaries(ideaDef, recipeData, slotSummaryList, processVariableContainer);

        GEFConstructItemSkill skill;
        GEFConstructItemSkill originalSkill = null;
        if (improvementSkillKey != null) {
            originalSkill = (GEFConstructItemSkill) pool.get(improvementSkillKey);
        }

        // Prepare the parameters
        Map<String, String> userFieldValues = recipeData.getUserFieldValues();
        Map<String, Double> userFieldDistributions = recipeData.getUserFieldDistributions();
        List<String> fieldsToUpgrade = recipeData.getFieldsToUpgrade();

        if (improvementSkillKey != null) { // If we are doing improvement, use the values from the origin skill
            // An improvement reuses the original skill's user values and distributions, so both
            // skills are built from the same inputs.
            userFieldValues = originalSkill.getUserFieldValues();
            userFieldDistributions = originalSkill.getUserFieldDistributions();
        }
        skill = createBaseSkillFromIdea(idea, userFieldValues, userFieldDistributions);

        if (improvementSkillKey != null) {
            // We don't actually need the result of the prototyping process,
            // so delete the entities instead.
            entityTracker.deleteObject(skill.getKey());
            entityTracker.deleteObject(skill.getConstruct());
            // Pool the construct of the skill we're improving again
            pool.addToQueue(originalSkill.getConstruct());
            pool.loadEntities();

            // The two skills must come from the same idea def and belong to the same character.
            if (!originalSkill.getIdeaDef().equals(skill.getIdeaDef()))
                throw new RuntimeException("Attempted to improve a skill but the 2 skills were not compatible. " + originalSkill.getKey() + " " + skill.getKey());
            if (!GEFUtils.equals(originalSkill.getCharacterKey(), skill.getCharacterKey()))
                throw new RuntimeException("Attempted to improve a skill but the 2 skills are not from the same character. " + originalSkill.getCharacterKey() + " " + skill.getCharacterKey());

            ImproveSkillOptions options = ImproveSkillOptions.Builder.anImproveSkillOptions().withSkillConstructionSpeed(fieldsToUpgrade.contains("skillConstructionSpeed"))
                    .withFieldsToImprove(fieldsToUpgrade)
                    .build();

            // If the improvement fails, nothing is queued for update for the original skill.
            if (!originalSkill.attemptToImproveSkillFrom(skill, options, this.db, pool))
                // If the improvement didn't happen, return an empty list
                return new ArrayList<>();

            // After a successful improvement, both the original skill and its construct are
            // written back.
            entityTracker.putObjectUpdate(pool.get(originalSkill.getKey()));
            if (originalSkill.getConstruct() != null)
                entityTracker.putObjectUpdate(pool.get(originalSkill.getConstruct()));
        }

        // Gather the slot summaries for the skill as well
        if (!ideaDef.isPrototypeDesignOnly()) {
            List<SlotSummary> slotSummariesForSkill = getSlotSummariesForSkill(ideaDef);
            slotSummaryList.addAll(slotSummariesForSkill);
        }

        // This resolves again with the full slot list, which overwrites the earlier picks for the
        // prototype slots.
        resolveRecipeToSlotSummaries(ideaDef, recipeData, slotSummaryList, null);

        // Design-only prototypes don't construct anything
        if (ideaDef.isPrototypeDesignOnly()) {
            return new ArrayList<>();
        }

        return doConstructItemSkill(skill, ideaDef, slotSummaryList, recipeData.getUserFieldValues(), recipeData.getUserFieldDistributions(), generateObjectTree);
    }

    /**
     * Delete the given skill.
     *
     * @param skill The skill to delete
     */
    public void deleteSkill(GEFConstructItemSkill skill) {
        // Only the owning character may delete a skill. A skill without a construct deletes only
        // the skill.
        if (!GEFUtils.equals(skill.getCharacterKey(), character.getKey())) {
            throw new IllegalArgumentException("A character is attempting to delete another character's skill. Characters can only delete their own skills.");
        }
        Key constructKey = skill.getConstruct();
        if (constructKey != null)
            entityTracker.deleteObject(constructKey);
        entityTracker.deleteObject(skill.getKey());
    }

    /**
     * Retrieve the ConstructItemSkill for the given Id.
     *
     * @param id The id of the construction item skill to retrieve.
     * @return The associated skill for the given id.
     */
    public GEFConstructItemSkill getConstructItemSkill(Long id) {
        GEFConstructItemSkill skill = core.getQuery().getConstructItemSkill(id);
        pool.addEntityDirectly(skill);
        return skill;
    }

    /**
     * Retrieve the list of construction item skills that the current character has for the given skill type.
     *
     * @param type The type of the skills to retrieve. (item or location)
     * @return A list containing all the construct item skills a character has present in game.
     */
    public List<GEFConstructItemSkill> getConstructItemSkills(SkillType type) {
        List<GEFConstructItemSkill> skills = core.getQuery().getConstructItemSkillsFor(character, type.name());
        // Null skills and skills without a created date are dropped before sorting, because
        // Comparator.comparing cannot order a null date. The newest come first.
        skills.removeIf(s -> s == null || s.getCreatedDate() == null);
        skills.sort(Comparator.comparing(GEFConstructItemSkill::getCreatedDate).reversed());
        return skills;
    }

    /**
     * Retrieve the Recipe object for a given construct item skill.
     *
     * @param skill The construct item skill for which to retrieve the recipe for.
     * @return The associated recipe for the given construct item skill.
     */
    public Recipe getConstructItemSkillRecipeFor(GEFConstructItemSkill skill) {
        GEFIdeaDef ideaDef = (GEFIdeaDef) core.getQuery().getEntity(skill.getIdeaDef());
        if (ideaDef == null) {
            return null;
        }
        poolConstructItemSkill(skill);
        return new RecipeConstructItemSkill(skill, ideaDef, pool);
    }

    /**
     * Retrieve the upgrade Recipe object for a given construct item skill.
     *
     * @param skill The construct item skill for which to retrieve the recipe for.
     * @return The associated upgrade recipe for the given construct item skill.
     */
    public Recipe getUpgradeRecipeForSkill(GEFConstructItemSkill skill) {
        GEFIdeaDef ideaDef = (GEFIdeaDef) core.getQuery().getEntity(skill.getIdeaDef());
        if (ideaDef == null) {
            return null;
        }
        // The idea's and the skill's requirement trees are both pooled before RecipeUpgradeSkill
        // reads the pool.
        poolConstructItemIdea((GEFIdea) core.getQuery().getEntity(skill.getIdea()));
        poolConstructItemSkill(skill);
        return new RecipeUpgradeSkill(ideaDef, pool, ((ConstructItemSkillEntity) skill).getRarityProperties(db, pool));
    }

    /**
     * Retrieve the construction item skill for the given id without pooling it into the current pool.
     *
     * @param id The id of the construction item skill to retrieve.
     * @return The associated skill for the given id.
     */
    public GEFConstructItemSkill getConstructItemSkillWithoutPooling(Long id) {
        return core.getQuery().getConstructItemSkill(id);
    }

    /**
     * Given a given construct item skill, this method creates the base item described by the construct definition
     * used by the skill's ideaDef.
     *
     * <i>Note</i>: Make sure that you call doCompleteConstructItemSkill before calling this method.
     *
     * @param skill The construct item skill to retrieve the base results from.
     * @param generateObjectTree <code>true</code> if the full game object tree should be generated, <code>false</code> if just the shallow representation of the object is required
     * @return The game object that is the base result of the skill.
     */
    public GameObject<K> createBaseItem(GEFConstructItemSkill skill, boolean generateObjectTree) {
        // The idea def and the construct load in one batch, and createBaseItemFromSkill expects
        // both to be pooled.
        pool.addToQueue(skill.getIdeaDef());
        pool.addToQueue(skill.getConstruct());
        pool.loadEntities();
        return createBaseItemFromSkill(skill, generateObjectTree);
    }

    /**
     * Given a given list of construct item skills, this method creates the base items described by the construct definition
     * used by the skill's ideaDef.
     *
     * <i>Note</i>: Make sure that you call doCompleteConstructItemSkill before calling this method.
     *
     * @param skills The construct item skill to retrieve the base results from.
     * @param generateObjectTree <code>true</code> if the full game object tree should be generated, <code>false</code> if just the shallow representation of the object is required
     * @return The game object that is the base result of the skill.
     */
    public Map<GEFConstructItemSkill, GameObject<K>> createBaseItems(List<GEFConstructItemSkill> skills, boolean generateObjectTree) {
        for (GEFConstructItemSkill skill : skills) {
            pool.addToQueue(skill.getIdeaDef());
            pool.addToQueue(skill.getConstruct());
        }
        // A single load covers all the skills.
        pool.loadEntities();

        // LinkedHashMap keeps the input order.
        Map<GEFConstructItemSkill, GameObject<K>> output = new LinkedHashMap<>();
        for (GEFConstructItemSkill skill : skills) {
            GameObject<K> item = createBaseItemFromSkill(skill, generateObjectTree);
            output.put(skill, item);
        }

        return output;
    }

    /**
     * Given a given construct item skill, this method creates the base item described by the construct definition
     * used by the skill's ideaDef. This method assumes that all the entities are pre-fetched into the pool.
     *
     * @param skill The construct item skill to retrieve the base results from.
     * @param generateFullTree <code>true</code> if the full object tree should be generated, <code>false</code> if only
     *                         the the root object is required
     * @return The game object that is the base result of the skill.
     */
    private GameObject<K> createBaseItemFromSkill(GEFConstructItemSkill skill, boolean generateFullTree) {
        GEFConstruct sourceItem = (GEFConstruct) pool.get(skill.getConstruct());
        // With no construct in the pool there is no item.
        if (sourceItem == null) return null;

        GameObject<K> item = convertConstructToGameObject(sourceItem, generateFullTree);

        GEFIdeaDef ideaDef = (GEFIdeaDef) pool.get(skill.getIdeaDef());

        Double quantityMultiplier = null;
        if (ideaDef != null) {
            quantityMultiplier = ideaDef.getSkillResultQuantityMultiplier();
        }

        if (item != null) {
            // Adjust the quantity by the skill's quantity multiplier
            Long itemQuantity = item.getQuantity();
            if (itemQuantity != null && quantityMultiplier != null) {
                // The scaled quantity is truncated, unlike the rounding used elsewhere: 3 × 1.5 =
                // 4.5 becomes 4.
                item.setQuantity((long) (itemQuantity * quantityMultiplier));
            }
        }

        return item;
    }

    /**
     * Creates the base item described by the given construct definition.
     *
     * @param constructDef The construct definition to use in order to build the result item
     * @param rnd          a RNG to use
     * @return The game object that is built from the construct definition.
     */
    public GameObject<K> createBaseItem(GEFConstructDef constructDef, Random rnd, boolean generateFullTree) {
        GEFConstruct construct = createGefConstructFromDef(constructDef, rnd);
        return convertConstructToGameObject(construct, generateFullTree);
    }

    /**
     * Given a GEFConstruct object and a list of GEFConstructs that will be attached to that object as
     * sub-entities, this method will resolve the aspects on the GEFConstruct and create the GameObject runtime equivalent
     * object, with all the necessary fields and contents transferred correctly.
     * @param construct construct entity that defines the entity.
     * @param generateFullTree <code>true</code> if the full game object tree should be generated, <code>false</code> if just the shallow representation of the object is required
     * @return The game object based on the construct object and its contents.
     */
    public GameObject<K> convertConstructToGameObject(GEFConstruct construct, boolean generateFullTree) {
        if (construct == null || construct.getPropertyContainer() == null) return null;
        List<String> aspectsList = (List<String>) construct.getProperty("_aspects");
        System.out.println("[SPAWN-DEBUG] convertConstructToGameObject: construct.kind=" + construct.getKind() + ", _aspects=" + aspectsList);
        // The game object's aspects come from the construct's "_aspects" list.
        GameObject<K> item = core.createGameObject(aspectsList);
        System.out.println("[SPAWN-DEBUG] convertConstructToGameObject: created GameObject with aspectNames=" + item.getAspectNames());

        DefaultConstructEntity.generateEntityFrom(db, item, construct.getKind(), construct.getProperties());
        // The rarity percentiles are copied explicitly after the schema-driven copy.
        item.setProperty("_autoRarityPercentile", construct.getProperty("_autoRarityPercentile"));
        item.setProperty("_autoFieldRarityPercentiles", construct.getProperty("_autoFieldRarityPercentiles"));

        if (generateFullTree) {
            ObjectConstructionService ocs = this.getConstructService();
            // The construct tree must be queued and loaded before the game object tree can be
            // built from it.
            ocs.poolConstructs(construct);
            pool.loadEntities();
            ocs.generateGameObjectTreeFrom(construct, item);
        }

        return item;
    }

    /**
     * This method generates the slots needed to organize recipes for the given ideaDef.
     *
     * @param ideaDef ideaDef to solve for the slots in which to get the recipe for.
     * @return slot summaries for the skill recipe.
     */
    protected List<SlotSummary> getSlotSummariesForSkill(GEFIdeaDef ideaDef) {
        List<SlotSummary> slots = new ArrayList<>();

        if (ideaDef.getSkillItemFocus() != null) {
            for (int i = 0; i < ideaDef.getSkillItemFocus().size(); i++) {
                // Focus slots mark the object being worked on. When the idea is not focus style,
                // the same slots consume their object instead.
                SlotStyle style = SlotStyle.Focus;
                if (!ideaDef.isFocusStyle()) style = SlotStyle.Consumed;
                slots.add(new SlotSummary("skillItemFocus", i, true, style));
            }
        }
        if (ideaDef.getSkillMaterialsRequired() != null) {
            for (int i = 0; i < ideaDef.getSkillMaterialsRequired().size(); i++) {
                slots.add(new SlotSummary("skillMaterialsRequired", i, true, SlotStyle.Consumed));
            }
        }
        if (ideaDef.getSkillMaterialsOptional() != null) {
            for (int i = 0; i < ideaDef.getSkillMaterialsOptional().size(); i++) {
                slots.add(new SlotSummary("skillMaterialsOptional", i, false, SlotStyle.Consumed));
            }
        }

        if (ideaDef.getSkillMaterialsRequiredEmbedded() != null) {
            for (int i = 0; i < ideaDef.getSkillMaterialsRequiredEmbedded().size(); i++) {
                slots.add(new SlotSummary("skillMaterialsRequiredEmbedded", i, true, SlotStyle.Consumed));
            }
        }
        if (ideaDef.getSkillMaterialsOptionalEmbedded() != null) {
            for (int i = 0; i < ideaDef.getSkillMaterialsOptionalEmbedded().size(); i++) {
                slots.add(new SlotSummary("skillMaterialsOptionalEmbedded", i, false, SlotStyle.Consumed));
            }
        }

        if (ideaDef.getSkillToolsRequired() != null) {
            for (int i = 0; i < ideaDef.getSkillToolsRequired().size(); i++) {
                slots.add(new SlotSummary("skillToolsRequired", i, true, SlotStyle.Used));
            }
        }
        if (ideaDef.getSkillToolsOptional() != null) {
            for (int i = 0; i < ideaDef.getSkillToolsOptional().size(); i++) {
                slots.add(new SlotSummary("skillToolsOptional", i, false, SlotStyle.Used));
            }
        }

        if (ideaDef.getSkillToolsRequiredEmbedded() != null) {
            for (int i = 0; i < ideaDef.getSkillToolsRequiredEmbedded().size(); i++) {
                slots.add(new SlotSummary("skillToolsRequiredEmbedded", i, true, SlotStyle.Used));
            }
        }
        if (ideaDef.getSkillToolsOptionalEmbedded() != null) {
            for (int i = 0; i < ideaDef.getSkillToolsOptionalEmbedded().size(); i++) {
                slots.add(new SlotSummary("skillToolsOptionalEmbedded", i, false, SlotStyle.Used));
            }
        }

        return slots;
    }

    /**
     * Generically pool the keys in the given genericEntityRequirement.
     *
     * @param genericEntityRequirementListFieldValue The generic entity requirement field to pool
     */
    public void poolGenericEntityRequirement(Object genericEntityRequirementListFieldValue) {
        // Null values are ignored, collections recurse, and any other type throws.
        if (genericEntityRequirementListFieldValue == null) return;
        if (genericEntityRequirementListFieldValue instanceof GEFGenericEntityRequirement) {
            pool.addToQueue(((GEFGenericEntityRequirement) genericEntityRequirementListFieldValue).getEntityRequirement());
            pool.addToQueue(((GEFGenericEntityRequirement) genericEntityRequirementListFieldValue).getResultingFieldAffectorsShared());
            pool.addToQueue(((GEFGenericEntityRequirement) genericEntityRequirementListFieldValue).getProcessAffectorsShared());
        } else if (genericEntityRequirementListFieldValue instanceof Key) {
            // A Key must already be in the pool. Its entity's references are queued for the next
            // load.
            PropertyContainerCachedEntity e = pool.get((Key) genericEntityRequirementListFieldValue);
            pool.addToQueue(e.getProperty("entityRequirement"));
            pool.addToQueue(e.getProperty("resultingFieldAffectorsShared"));
            pool.addToQueue(e.getProperty("processAffectorsShared"));
        } else if (genericEntityRequirementListFieldValue instanceof EmbeddedEntity) {
            Key key = (Key) ((EmbeddedEntity) genericEntityRequirementListFieldValue).getProperty("entityRequirement");
            pool.addToQueue(((EmbeddedEntity) genericEntityRequirementListFieldValue).getProperty("resultingFieldAffectorsShared"));
            pool.addToQueue(((EmbeddedEntity) genericEntityRequirementListFieldValue).getProperty("processAffectorsShared"));
            // The embedded form must name its entity requirement. The error message uses the
            // embedded entity's "name".
            if (key == null) throw new RuntimeException("entityRequirement is null on " + ((EmbeddedEntity) genericEntityRequirementListFieldValue).getProperty("name"));
            pool.addToQueue(key);
        } else if (genericEntityRequirementListFieldValue instanceof Collection<?>) {
            for (Object gers : (Collection<?>) genericEntityRequirementListFieldValue) {
                poolGenericEntityRequirement(gers);
            }
        } else {
            throw new IllegalArgumentException("Unhandled field value type.");
        }
    }

    public void poolConstructItemSkill(GEFConstructItemSkill skill) {

        if (pool == null) {
            throw new IllegalArgumentException("pool cannot be null.");
        }

        // level 1
        pool.addToQueue(skill.getIdeaDef());
        // The idea def must be loaded before its requirement keys can be read at level 2.
        pool.loadEntities();

        // level 2
        GEFIdeaDef ideaDef = (GEFIdeaDef) pool.get(skill.getIdeaDef());
        pool.addToQueue(skill.getConstruct());
        pool.addToQueue(ideaDef.getSkillKnowledgeRequirements());
        pool.addToQueue(ideaDef.getSkillMaterialsOptional());
        pool.addToQueue(ideaDef.getSkillMaterialsRequired());
        pool.addToQueue(ideaDef.getSkillToolsOptional());
        pool.addToQueue(ideaDef.getSkillToolsRequired());
        pool.addToQueue(ideaDef.getResultModifierEntityKeys());
        pool.loadEntities();

        poolGenericEntityRequirement(ideaDef.getSkillKnowledgeRequirements());
        poolGenericEntityRequirement(ideaDef.getSkillMaterialsOptional());
        poolGenericEntityRequirement(ideaDef.getSkillMaterialsRequired());
        poolGenericEntityRequirement(ideaDef.getSkillToolsOptional());
        poolGenericEntityRequirement(ideaDef.getSkillToolsRequired());
        poolGenericEntityRequirement(ideaDef.getSkillItemFocus());

        poolGenericEntityRequirement(ideaDef.getSkillMaterialsOptionalEmbedded());
        poolGenericEntityRequirement(ideaDef.getSkillMaterialsRequiredEmbedded());
        poolGenericEntityRequirement(ideaDef.getSkillToolsOptionalEmbedded());
        poolGenericEntityRequirement(ideaDef.getSkillToolsRequiredEmbedded());
        pool.loadEntities();
    }

    /**
     * One slot of a recipe: the idea def field and index it comes from, whether it must be filled,
     * and how its object is treated. ger and gameObjects are filled in by
     * resolveRecipeToSlotSummaries. gameObjects stays null when the recipe has no such slot, is
     * empty when the slot has no object, and otherwise holds exactly one object.
     */
    public static class SlotSummary {
        GEFGenericEntityRequirement ger;
        List<GameObject> gameObjects;
        final String entityFieldName;
        final int slotIndex;
        final boolean required;
        final SlotStyle style;

        public SlotSummary(String entityFieldName, int slotIndex, boolean required, SlotStyle style) {
            this.entityFieldName = entityFieldName;
            this.slotIndex = slotIndex;
            this.required = required;
            this.style = style;
        }
    }

    /**
     * Focus marks the object the skill works on, Used costs durability, and Consumed costs
     * quantity.
     */
    public enum SlotStyle {
        Focus,
        Used,
        Consumed,
    }

    public GenericAffectorResult processGenericAffector(PropertyContainerBase sourceEntity, GEFGenericAffector genericAffector, GEFGenericAffector.AffectorType affectorType) {
        // The result is null when there is no affector, when the affector has another type, or
        // when there is no source field or value.
        if (genericAffector == null) return null;

        // Don't bother when we're inspecting affectors of a different type
        if (!affectorType.equals(genericAffector.getType())) return null;

        // sourceEntity is required only once the affector applies.
        if (sourceEntity == null) {
            throw new IllegalArgumentException("SourceEntity cannot be null.");
        }

        String sourceFieldName = genericAffector.getSourceFieldName();
        Double sourceFieldMinimumValue = genericAffector.getSourceFieldMinimumValue();
        Double sourceFieldMaximumValue = genericAffector.getSourceFieldMaximumValue();
        String destinationFieldName = genericAffector.getDestinationFieldName();
        Double maximumMultiplier = genericAffector.getMaximumMultiplier();
        Double minimumMultiplier = genericAffector.getMinimumMultiplier();

        Object sourceValue = null;
        if (sourceFieldName != null)
            sourceValue = sourceEntity.getProperty(sourceFieldName);
        if (sourceValue == null) return null;

        double destinationMultiplier = calculateAffectorMultiplier(sourceValue, sourceFieldMinimumValue, sourceFieldMaximumValue, destinationFieldName, maximumMultiplier, minimumMultiplier);

        GenericAffectorResult result = new GenericAffectorResult();
        result.resultMultiplier = destinationMultiplier;
        result.resultField = destinationFieldName;

        return result;
    }

    /**
     * This method compares two values given the specified operator to determine the if statement evaluation.
     *
     * @param value1 First value to compare with. Normally the field expression.
     * @param operator operator specified in the if expression.
     * @param value2 second value to compare with. Normally the field expression.
     * @return the boolean result of the comparison.
     */
    public static boolean doIfExpressionCheck(Object value1, String operator, String value2) {
        // An empty string or the text "null" on the expression side counts as no value, the same
        // as Java null. Each branch below treats value1 the same way.
        if (value2 == null || value2.equals("") || value2.equals("null"))
            value2 = null;

        switch (operator) {
            case "==":
                // Two absent values are equal. An absent value and a present value are unequal.
                if (value1 == null || value1.equals("") || value1.equals("null")) {
                    return value2 == null;
                } else if (value2 == null) {
                    return false;
                } else if (value1 instanceof Number) {
                    // Numbers compare as doubles, so 5L equals "5.0". A value2 that is not numeric
                    // throws NumberFormatException here.
                    Double dblValue2 = Double.parseDouble(value2);
                    Double dblValue1 = ((Number) value1).doubleValue();
                    return dblValue1.equals(dblValue2);
                } else if (value1 instanceof Date) {
                    long msValue1 = ((Date)value1).getTime();
                    long msValue2;
                    try {
                        // A value2 that parses as a whole number is an offset in milliseconds from
                        // now, so "-60000" means one minute ago. Any other text goes to the
                        // Editor.sdf date format, and text that neither form accepts becomes a
                        // GEFContentDeveloperException. With an offset, "==" holds only when the
                        // stored time equals the current millisecond exactly.
                        msValue2 = Long.parseLong(value2) + System.currentTimeMillis();
                        return msValue1 == msValue2;
                    } catch (Exception e$) {
                        Date dateValue2;
                        try {
                            dateValue2 = Editor.sdf.parse(value2);
                        } catch (ParseException e) {
                            throw new GEFContentDeveloperException("Invalid date format: " + value2);
                        }
                        return dateValue2.getTime() == msValue1;
                    }
                } else if (value1 instanceof String) {
                    return value1.equals(value2);
                } else {
                    return value2.equals(value1.toString());
                }
            case ">=":
                if (value1 == null || value1.equals("") || value1.equals("null")) {
                    return false;
                } else if (value2 == null) {
                    return false;
                } else if (value1 instanceof Number) {
                    Double dblValue2 = Double.parseDouble(value2);
                    Double dblValue1 = ((Number) value1).doubleValue();
                    return dblValue1.compareTo(dblValue2) >= 0;
                } else if (value1 instanceof Date) {
                    long msValue1 = ((Date)value1).getTime();
                    long msValue2;
                    try {
                        msValue2 = Long.parseLong(value2) + System.currentTimeMillis();
                        return msValue1 >= msValue2;
                    } catch (Exception e$) {
                        Date dateValue2;
                        try {
                            dateValue2 = Editor.sdf.parse(value2);
                        } catch (ParseException e2) {
                            throw new GEFContentDeveloperException("Invalid date format: " + value2);
                        }
                        return msValue1 >= dateValue2.getTime();
                    }
                } else if (value1 instanceof String) {
                    String value1Str = (String)value1;
                    // Strings compare lexicographically, not numerically, after a trailing ".0" is
                    // dropped, so "5.0" compares as "5". Example: "9" >= "10" is true because '9'
                    // sorts after '1'.
                    if (value1Str.endsWith(".0"))
                        value1Str = value1Str.substring(0, value1Str.length() - 2);
                    return value1Str.compareTo(value2) >= 0;
                } else {
                    // Other types compare by their toString() text under the same lexicographic
                    // rule, without the ".0" trimming.
                    return value1.toString().compareTo(value2) >= 0;
                }
            case ">":
                if (value1 == null || value1.equals("") || value1.equals("null")) {
                    return false;
                } else if (value2 == null) {
                    return false;
                } else if (value1 instanceof Number) {
                    Double dblValue2 = Double.parseDouble(value2);
                    Double dblValue1 = ((Number) value1).doubleValue();
                    return dblValue1.compareTo(dblValue2) > 0;
                } else if (value1 instanceof Date) {
                    long msValue1 = ((Date)value1).getTime();
                    long msValue2;
                    try {
                        msValue2 = Long.parseLong(value2) + System.currentTimeMillis();
                        return msValue1 > msValue2;
                    } catch (Exception e$) {
                        Date dateValue2;
                        try {
                            dateValue2 = Editor.sdf.parse(value2);
                        } catch (ParseException e) {
                            throw new GEFContentDeveloperException("Invalid date format: " + value2);
                        }
                        return msValue1 > dateValue2.getTime();
                    }
                } else if (value1 instanceof String) {
                    String value1Str = (String)value1;
                    if (value1Str.endsWith(".0"))
                        value1Str = value1Str.substring(0, value1Str.length() - 2);
                    return value1Str.compareTo(value2) > 0;
                } else {
                    return value1.toString().compareTo(value2) > 0;
                }
            case "<=":
                if (value1 == null || value1.equals("") || value1.equals("null")) {
                    return false;
                } else if (value2 == null) {
                    return false;
                } else if (value1 instanceof Number) {
                    Double dblValue2 = Double.parseDouble(value2);
                    Double dblValue1 = ((Number) value1).doubleValue();
                    return dblValue1.compareTo(dblValue2) <= 0;
                } else if (value1 instanceof Date) {
                    long msValue1 = ((Date)value1).getTime();
                    long msValue2;
                    try {
                        msValue2 = Long.parseLong(value2) + System.currentTimeMillis();
                        return msValue1 <= msValue2;
                    } catch (Exception e$) {
                        Date dateValue2;
                        try {
                            dateValue2 = Editor.sdf.parse(value2);
                        } catch (ParseException e) {
                            throw new GEFContentDeveloperException("Invalid date format: " + value2);
                        }
                        return msValue1 <= dateValue2.getTime();
                    }
                } else if (value1 instanceof String) {
                    String value1Str = (String)value1;
                    if (value1Str.endsWith(".0"))
                        value1Str = value1Str.substring(0, value1Str.length() - 2);
                    return value1Str.compareTo(value2) <= 0;
                } else {
                    return value1.toString().compareTo(value2) <= 0;
                }
            case "<":
                if (value1 == null || value1.equals("") || value1.equals("null")) {
                    return false;
                } else if (value2 == null) {
                    return false;
                } else if (value1 instanceof Number) {
                    Double dblValue1 = ((Number) value1).doubleValue();
                    Double dblValue2 = Double.parseDouble(value2);
                    return dblValue1.compareTo(dblValue2) < 0;
                } else if (value1 instanceof Date) {
                    long msValue1 = ((Date)value1).getTime();
                    long msValue2;
                    try {
                        msValue2 = Long.parseLong(value2) + System.currentTimeMillis();
                        return msValue1 < msValue2;
                    } catch (Exception e$) {
                        Date dateValue2;
                        try {
                            dateValue2 = Editor.sdf.parse(value2);
                        } catch (ParseException e1) {
                            throw new GEFContentDeveloperException("Invalid date format: " + value2);
                        }
                        return msValue1 < dateValue2.getTime();
                    }
                } else if (value1 instanceof String) {
                    String value1Str = (String)value1;
                    if (value1Str.endsWith(".0"))
                        value1Str = value1Str.substring(0, value1Str.length() - 2);
                    return value1Str.compareTo(value2) < 0;
                } else {
                    return value1.toString().compareTo(value2) < 0;
                }
            case "!=":
                if (value1 == null || value1.equals("") || value1.equals("null")) {
                    // Absent values give the exact negation of "==": absent against present is
                    // true, absent against absent is false.
                    return value2 != null;
                } else if (value2 == null) {
                    return true;
                } else if (value1 instanceof Number) {
                    Double dblValue2 = Double.parseDouble(value2);
                    Double dblValue1 = ((Number) value1).doubleValue();
                    return !dblValue1.equals(dblValue2);
                } else if (value1 instanceof Date) {
                    long msValue1 = ((Date)value1).getTime();
                    long msValue2;
                    try {
                        msValue2 = Long.parseLong(value2) + System.currentTimeMillis();
                        return msValue1 != msValue2;
                    } catch (Exception e$) {
                        Date dateValue2;
                        try {
                            dateValue2 = Editor.sdf.parse(value2);
                        } catch (ParseException e) {
                            throw new GEFContentDeveloperException("Invalid date format: " + value2);
                        }
                        return msValue1 != dateValue2.getTime();
                    }
                } else if (value1 instanceof String) {
                    return !value1.equals(value2);
                } else {
                    return !value1.toString().equals(value2);
                }
            case "*=":
                if (value1 == null || value1.equals("") || value1.equals("null")) {
                    return false;
                } else if (value2 == null) {
                    return false;
                }
                // This is a substring test on the text form. An absent left side never contains
                // anything.
                return value1.toString().contains(value2);
            case "$=":
                // An absent left value becomes the literal "null", so the pattern "null" can match
                // a missing field. The pattern must match the whole text (String.matches).
                if (value1 == null || value1.equals("") || value1.equals("null"))
                    value1 = "null";
                if (value2 == null)
                    return false;
                return value1.toString().matches(value2);
            default:
                throw new RuntimeException("Unhandled operator: " + operator);
        }
    }

    /**
     * This method processes all the given limiters on a generic entity requirement for a given entity that is
     * either the source entity on the ItemsMaterials subentity or processVariables.
     *
     * @param limiters Limiters from the GER specification.
     * @param sourceObject Entity or process variables to process against.
     * @return user error message, or null if no error occurred.
     */
    private String processLimiters(List<String> limiters, PropertyContainerBase sourceObject) {
        if (limiters == null) return null;
        for (String limiter : limiters) {
            // Field substitutions run before parsing, so the substituted text must still have the
            // form LIMITER_REGEX expects.
            limiter = GEFUtils.processFieldValueSubstitutions(sourceObject, limiter);
            Matcher matcher = LIMITER_REGEX.matcher(limiter);
            if (!matcher.matches()) {
                throw new GEFContentDeveloperException("Limiter '" + limiter + "' is not valid.");
            }

            String fieldName = matcher.group(1);
            String operator = matcher.group(2);
            String value = matcher.group(3);
            String errorMessage = matcher.group(4);

            Object fieldValue = sourceObject.getProperty(fieldName);
            if (!doIfExpressionCheck(fieldValue, operator, value)) {
                // The first failing limiter's message is returned, and the remaining limiters are
                // not checked.
                return errorMessage;
            }
        }
        return null;
    }

    /**
     * resultMultiplier defaults to 0.0, and processGenericAffector sets both fields.
     */
    public class GenericAffectorResult {
        public Double resultMultiplier = 0.0;
        public String resultField = null;
    }

    public class GenericEntityRequirementProcessResult {
        public List<GenericAffectorResult> processAffectors = new ArrayList<>();
        public List<GenericAffectorResult> resultingFieldAffectors = new ArrayList<>();
    }

    /**
     * Validate an GameObject entity against a gef generic entity requirement.
     *
     * @param sourceGer  The generic entity requirement to validate
     * @param sourceItem The entity to validate
     * @param destItem   The entity to act on, if applicable
     * @return The result of the entity validation
     */
    public GenericEntityRequirementProcessResult processGenericEntityRequirement(GEFGenericEntityRequirement sourceGer, GameObject<K> sourceItem, GameObject<K> destItem, PropertyContainerBase processVariables) throws UserErrorMessage {
        // Shared affectors from the pool are appended to the GER's own lists when both exist. When
        // the GER has no list of its own, the shared list is used alone.
        List<GEFGenericAffector> processAffectors = sourceGer.getProcessAffectors();
        List<GEFGenericAffector> resultingFieldAffectors = sourceGer.getResultingFieldAffectors();
        // gathering of the shared affectors; if not null these will be merged
        List<GEFGenericAffector> processAffectorsShared = (List) pool.get(sourceGer.getProcessAffectorsShared());
        List<GEFGenericAffector> resultingFieldAffectorsShared = (List) pool.get(sourceGer.getResultingFieldAffectorsShared());

        if (processAffectorsShared != null) {
            if (processAffectors == null) {
                processAffectors = processAffectorsShared;
            } else {
                processAffectors.addAll(processAffectorsShared);
            }
        }

        if (resultingFieldAffectorsShared != null) {
            if (resultingFieldAffectors == null) {
                resultingFieldAffectors = resultingFieldAffectorsShared;
            } else {
                resultingFieldAffectors.addAll(resultingFieldAffectorsShared);
            }
        }

        GenericEntityRequirementProcessResult result = new GenericEntityRequirementProcessResult();
        PropertyContainerGameObject sourceEntity = new PropertyContainerGameObject(sourceItem);

        // Validation runs before any change, so a rejected candidate leaves destItem and
        // processVariables untouched.
        validateGERAgainstCandidate(sourceGer, processVariables, processAffectors, sourceEntity);

        if (destItem != null && resultingFieldAffectors != null) {
            // Affectors run grouped by type, in the enum's declared order. A position in the list
            // therefore orders only affectors of the same type.
            for (GEFGenericAffector.AffectorType affectorType : GEFGenericAffector.AffectorType.values()) {
                for (GEFGenericAffector affector : resultingFieldAffectors) {
                    GenericAffectorResult genericAffectorResult = processGenericAffector(sourceEntity, affector, affectorType);
                    // Each affector reads its source field from the candidate, not from destItem.
                    if (genericAffectorResult == null) continue;
                    result.resultingFieldAffectors.add(genericAffectorResult);

                    if (genericAffectorResult.resultField != null) {

                        if (genericAffectorResult.resultField.equals("")) continue;
                        // resultField may be "aspect:field" to reach a property of an aspect.
                        Object fieldValueObj = getPropertyOnGameObject(destItem, genericAffectorResult.resultField);
                        if (fieldValueObj == null) continue;

                        if (affectorType == GEFGenericAffector.AffectorType.Multiply) {
                            if (fieldValueObj instanceof Long) {
                                // Long fields are floored after the change. Multiply with 7 × 1.5
                                // = 10.5 stores 10, and Add with 7 + 2.6 stores 9.
                                setPropertyOnGameObject(destItem, genericAffectorResult.resultField, new Double(Math.floor((Long) fieldValueObj * genericAffectorResult.resultMultiplier)).longValue());

                            } else if (fieldValueObj instanceof Double) {
                                setPropertyOnGameObject(destItem, genericAffectorResult.resultField, ((Double) fieldValueObj * genericAffectorResult.resultMultiplier));
                            } else {
                                throw new IllegalArgumentException("Affector tried to change the '" + genericAffectorResult.resultField + "' field but this field is not a Long or a Double field type.");
                            }
                        } else if (affectorType == GEFGenericAffector.AffectorType.Add) {
                            if (fieldValueObj instanceof Long) {
                                setPropertyOnGameObject(destItem, genericAffectorResult.resultField, new Double(Math.floor((Long) fieldValueObj + genericAffectorResult.resultMultiplier)).longValue());

                            } else if (fieldValueObj instanceof Double) {
                                // For Add, resultMultiplier is an amount to add, not a factor.
                                setPropertyOnGameObject(destItem, genericAffectorResult.resultField, ((Double) fieldValueObj + genericAffectorResult.resultMultiplier));
                            } else {
                                throw new IllegalArgumentException("Affector tried to change the '" + genericAffectorResult.resultField + "' field but this field is not a Long or a Double field type, it also cannot be null. It is: " + fieldValueObj);
                            }
                        }
                    }
                }
            }
        }

        // Process affectors also read the candidate's fields, but they write into
        // processVariables. A missing or non-numeric variable is a content error.
        if (processVariables != null && processAffectors != null && !processVariables.isNull()) {
            for (GEFGenericAffector.AffectorType affectorType : GEFGenericAffector.AffectorType.values()) {
                for (GEFGenericAffector affector : processAffectors) {
                    GenericAffectorResult genericAffectorResult = processGenericAffector(sourceEntity, affector, affectorType);
                    if (genericAffectorResult == null) continue;
                    result.processAffectors.add(genericAffectorResult);
                    if (affectorType == GEFGenericAffector.AffectorType.Multiply) {
                        Object fieldValueObj = processVariables.getProperty(genericAffectorResult.resultField);

                        if (fieldValueObj instanceof Long) {
                            processVariables.setProperty(genericAffectorResult.resultField, new Double(Math.floor((Long) fieldValueObj * genericAffectorResult.resultMultiplier)).longValue());

                        } else if (fieldValueObj instanceof Double) {
                            processVariables.setProperty(genericAffectorResult.resultField, ((Double) fieldValueObj * genericAffectorResult.resultMultiplier));
                        } else {
                            throw new GEFContentDeveloperException("The affector '" + affector.getHumanReadableKey() + "' attempted to modify the process variable '" + genericAffectorResult.resultField + "' but no such variable exists.");
                        }
                    } else if (affectorType == GEFGenericAffector.AffectorType.Add) {
                        Object fieldValueObj = processVariables.getProperty(genericAffectorResult.resultField);

                        if (fieldValueObj instanceof Long) {
                            processVariables.setProperty(genericAffectorResult.resultField, new Double(Math.floor((Long) fieldValueObj + genericAffectorResult.resultMultiplier)).longValue());
                        } else if (fieldValueObj instanceof Double) {
                            processVariables.setProperty(genericAffectorResult.resultField, ((Double) fieldValueObj + genericAffectorResult.resultMultiplier));
                        } else {
                            throw new GEFContentDeveloperException("The affector '" + affector.getHumanReadableKey() + "' attempted to modify the process variable '" + genericAffectorResult.resultField + "' but no such variable exists, it also cannot be null.");
                        }
                    }
                }
            }
        }

        return result;
    }


    private void validateGERAgainstCandidate(GEFGenericEntityRequirement sourceGer, PropertyContainerBase processVariables, List<GEFGenericAffector> processAffectors, PropertyContainerGameObject candidate) throws UserErrorMessage {
        String gerName = sourceGer.getName();
        // The checks run in this order: entity requirement, process variable references, source
        // limiters, quantity, process variable limiters. The first failure throws.
        if (!validateEntityRequirement((EntityRequirementEntity) pool.get(sourceGer.getEntityRequirement()), candidate.getRawEntity())) {
            throw new UserErrorMessage(candidate.getRawEntity().getName() + " cannot be used for slot " + sourceGer.getName());
        }

        if (processVariables != null && processAffectors != null && !processVariables.isNull()) { // Check for validity
            for (GEFGenericAffector affector : processAffectors) {
                String destinationFieldName = affector.getDestinationFieldName();
                // A reference to an unknown process variable throws IllegalArgumentException, not
                // UserErrorMessage. The GER fallback loops therefore do not move on to the next
                // GER.
                if (destinationFieldName != null && !processVariables.containsKey(destinationFieldName))
                    throw new IllegalArgumentException("The generic entity requirement '" + gerName + "' has a reference to a process variable '" + destinationFieldName + "' but this is not a valid process variable.");
            }
        }

        if (candidate.getRawEntity() != null) {
            List<String> sourceEntityLimiters = sourceGer.getSourceEntityLimiters();
            String error = processLimiters(sourceEntityLimiters, candidate);
            if (error != null) throw new UserErrorMessage(candidate.getRawEntity().getName() + " is unsuitable. " + error);

            Long requiredQuantity = sourceGer.getQuantityUsage();
            if (requiredQuantity == null) requiredQuantity = 1L;
            // A required quantity of 1 or less is not checked here. A higher amount needs a known
            // quantity that is at least as large.
            if (requiredQuantity > 1 && (candidate.getRawEntity().getQuantity() == null || candidate.getRawEntity().getQuantity() < requiredQuantity))
                throw new UserErrorMessage("The amount of " + candidate.getRawEntity().getName() + " provided is insufficient. You need " + requiredQuantity + " and you only have " + candidate.getRawEntity().getQuantity() + ".");
        }

        // Process variable limiters run even when there are no affectors.
        if (processVariables != null) {
            List<String> processVariableLimiters = sourceGer.getProcessVariableLimiters();
            String error = processLimiters(processVariableLimiters, processVariables);
            if (error != null) throw new UserErrorMessage(error);
        }
    }

    /**
     * Processes the selected GER of each slot against the first game object placed in that slot.
     *
     * @param slots Resolved slot summaries.
     * @param resultEntity The entity to act on, if applicable.
     * @param processVariables The process variables for the process.
     */
    private void processGenericEntityRequirements(List<SlotSummary> slots, GameObject<K> resultEntity, Map<String, Object> processVariables) throws UserErrorMessage {
        for (SlotSummary slot : slots) {
            if (slot.gameObjects == null || slot.gameObjects.isEmpty()) continue;

            // This uses the GER chosen during resolution and the first object in the slot. Slots
            // without objects are skipped.
            GameObject<K> sourceEntity = slot.gameObjects.get(0);
            processGenericEntityRequirement(slot.ger, sourceEntity, resultEntity, new PropertyContainerMap(processVariables));
        }
    }

    /**
     * Processes the object of every recipe slot against the GERs of that slot, until one of them accepts it.
     *
     * @param ideaDef IdeaDef that holds the slots.
     * @param recipe Recipe to process.
     * @param resultEntity The entity to act on, if applicable.
     * @param processVariables The process variables for the process.
     */
    private void processGenericEntityRequirements(GEFIdeaDef ideaDef, RecipeConstruction recipe, GameObject<K> resultEntity, Map<String, Object> processVariables) throws UserErrorMessage {
        if (recipe.getSlotData() == null) return;

        for (RecipeConstructionSlot slot : recipe.getSlotData()) {
            // Slot ids have the form "fieldName:index", for example "skillToolsRequired:0". An id
            // without ":" or with a non-numeric index throws.
            String[] gerIdParts = slot.getSlotId().split(":");
            String fieldName = gerIdParts[0];
            int index = Integer.parseInt(gerIdParts[1]);
            List<GEFGenericEntityRequirement> gers = getSlotGERs(ideaDef, fieldName, index);
            // Slots without GERs are skipped.
            if (gers == null) continue;

            UserErrorMessage lastError = null;
            // GERs are tried in order until one accepts. If none accepts, the last GER's error is
            // thrown.
            for (GEFGenericEntityRequirement ger : gers) {
                try {
                    GameObject<K> sourceEntity = (GameObject<K>) slot.getObject();
                    processGenericEntityRequirement(ger, sourceEntity, resultEntity, new PropertyContainerMap(processVariables));
                    lastError = null;
                    break;
                } catch (UserErrorMessage e) {
                    // This GER did not work. Try another, if possible
                    lastError = e;
                }
            }
            if (lastError != null) throw lastError;
        }
    }

    /**
     * This method will resolve the given recipe, by process the source items from the given slots,
     * and comparing it with the appropriate GERs. From there the methods gets the prosessAffectors
     * and resultingFieldAffectors, and validates its limiters. After passing the check the slotSummaries will hold
     * the selected GER, and the gameItem selected at specified slot. This method alters the given pre-generated
     * slotSummaries list.
     *
     * @param ideaDef IdeaDef that holds the slots.
     * @param recipe Recipe to process.
     * @param slotSummaries Pre-generated slot summaries.
     * @param processVariables PropertyContainerBase that entity requirements may wanna access.
     */
    public void resolveRecipeToSlotSummaries(GEFIdeaDef ideaDef, RecipeConstruction recipe, List<SlotSummary> slotSummaries, PropertyContainerBase processVariables) throws UserErrorMessage {

        // recipe may be null, in which case every required slot fails.
        for (SlotSummary ss : slotSummaries) {
            List<GEFGenericEntityRequirement> slotGERs = getSlotGERs(ideaDef, ss.entityFieldName, ss.slotIndex);

            boolean hasItem = false;
            if (recipe != null && recipe.getSlotData() != null) {
                for (RecipeConstructionSlot slot : recipe.getSlotData()) {
                    String[] gerIdParts = slot.getSlotId().split(":");
                    String fieldName = gerIdParts[0];
                    int index = Integer.parseInt(gerIdParts[1]);
                    if (ss.entityFieldName.equals(fieldName) && ss.slotIndex == index) {
                        GameObject<K> sourceEntity = (GameObject<K>) slot.getObject();
                        if (sourceEntity != null) {

                            // gameObjects is set before validation, so it stays set even when
                            // every GER rejects and the error is thrown.
                            ss.gameObjects = Arrays.asList(new GameObject[]{sourceEntity});
                            UserErrorMessage lastError = null;
                            for (GEFGenericEntityRequirement ger : slotGERs) {
                                try {
                                    List<GEFGenericAffector> processAffectors = ger.getProcessAffectors();
                                    validateGERAgainstCandidate(ger, processVariables, processAffectors, new PropertyContainerGameObject(sourceEntity));
                                    // The first GER that accepts is recorded. It later decides
                                    // consumption, durability and field changes for this slot.
                                    ss.ger = ger;
                                    lastError = null;
                                    break;
                                } catch (UserErrorMessage e) {
                                    // This GER did not work. Try another, if possible
                                    lastError = e;
                                    continue;
                                }
                            }
                            if (lastError != null) throw lastError;
                            hasItem = true;
                        } else ss.gameObjects = Collections.emptyList();
                        // Only the first matching slot is used
                        break;
                    }
                }
            }

            if (!hasItem && ss.required) {
                // The message names the GER chosen in an earlier resolution of this summary, if
                // there was one, and otherwise "null".
                String name = "null";
                if (ss.ger != null)
                    name = ss.ger.getName();
                throw new UserErrorMessage(name + " is required but nothing was provided.");
            }
        }
    }

    private void applyChanges(DBSchema schema, String entityKind, PropertyContainerBase entityProperties, Map<String, String> changeMap, long currentTimeMs) {
        for (String key : changeMap.keySet()) {
            String changeVal = changeMap.get(key);
            FieldType fieldType = schema.getFieldType(entityKind, key);

            if (fieldType == null)
                throw new IllegalArgumentException("A field change was attempted for the '" + key + "' field name on the '" + entityKind + "' entity type, but no such field exists.");

            if (changeVal == null || changeVal.trim().equals("")) {
                entityProperties.setProperty(key, null);
            } else {
                boolean addTo = false;
                if (fieldType instanceof FieldTypeDouble || fieldType instanceof FieldTypeLong) {
                    if (changeVal.startsWith("++") || changeVal.startsWith("--"))
                        addTo = true;
                    changeVal = changeVal.replace("++", "").replace("--", "-");

                    if (fieldType instanceof FieldTypeDouble) {
                        Double delta = new Double(changeVal);
                        Double currentVal = (Double) entityProperties.getProperty(key);
                        if (currentVal == null)
                            currentVal = 0.0;
                        currentVal += delta;
                        if (addTo) {
                            entityProperties.setProperty(key, currentVal);
                        } else {
                            entityProperties.setProperty(key, delta);
                        }
                    } else {
                        Long delta = new Long(changeVal);
                        Long currentVal = (Long) entityProperties.getProperty(key);
                        if (currentVal == null)
                            currentVal = 0L;
                        currentVal += delta;
                        if (addTo) {
                            entityProperties.setProperty(key, currentVal);
                        } else {
                            entityProperties.setProperty(key, delta);
                        }
                    }
                } else if (fieldType instanceof FieldTypeDate) {
                    if (changeVal.startsWith("++") || changeVal.startsWith("--"))
                        addTo = true;
                    changeVal = changeVal.replace("++", "").replace("--", "-");
                    Long deltaMs = new Long(changeVal) * 1000L;
                    Long currentVal = currentTimeMs;
                    if (entityProperties.getProperty(key) != null)
                        currentVal = ((Date) entityProperties.getProperty(key)).getTime();

                    currentVal += deltaMs;
                    if (addTo) {
                        entityProperties.setProperty(key, new Date(currentVal));
                    } else {
                        entityProperties.setProperty(key, new Date(currentTimeMs + deltaMs));
                    }
                } else if (fieldType instanceof FieldTypeBoolean) {
                    Boolean newVal = Boolean.valueOf(changeVal);
                    entityProperties.setProperty(key, newVal);
                } else if (fieldType instanceof FieldTypeString || fieldType instanceof FieldTypeText || fieldType instanceof FieldTypeEnum || fieldType instanceof FieldTypeEnumList || fieldType instanceof FieldTypeCurve || fieldType instanceof FieldTypeImageUrl) {
                    entityProperties.setProperty(key, fieldType.parseValue(schema.getSchemaEntityByName(entityKind), changeVal));
                }
            }
        }
    }

    private List<GEFGenericEntityRequirement> getSlotGERs(PropertyContainerEntityBase entity, String fieldName, Integer index) {
        // The field holds one GER list per slot index, and index must lie within it.
        List<List<Object>> allGers2DList = FieldType2DCollectionBase.getFieldValueAs2DObjectList(entity.getOwningEntity(), fieldName); // This code follows 2D lists
        if (allGers2DList == null) return null;

        List<Object> slotGers = allGers2DList.get(index);
        // Null means no GERs, and callers skip such slots.
        if (slotGers == null || slotGers.isEmpty()) return null;

        List<GEFGenericEntityRequirement> result = new ArrayList<>();
        for (Object gerObject: slotGers) {
            if (gerObject instanceof Key) {
                // Keys must already be pooled.
                result.add((GenericEntityRequirementEntity) pool.get((Key) gerObject));
            } else if (gerObject instanceof EmbeddedEntity) {
                // Embedded GERs get a path such as "@skillToolsRequired[0]" that names where they
                // sit on the owning entity.
                result.add(new GenericEntityRequirementEmbeddedEntity(entity.getOwningEntity(), (EmbeddedEntity) gerObject, "GenericEntityRequirement", "@" + fieldName + "[" + index + "]"));
            } else {
                throw new IllegalArgumentException("Unhandled type: " + gerObject.getClass().getSimpleName());
            }
        }

        return result;
    }

    /**
     * Begin a construct of a plan, knowledge or design, using the given recipe and processVariables.
     *
     * @param skill skill Construct item skill to construct.
     * @param recipeData Data objects stating what items are in what slots.
     * @param processVariables processVariables used in the GER limiters and process variable operations.
     *
     * @return The null or the error message to show confirmation dialog to the user.
     */
    public String doBeginConstructItemSkill(GEFConstructItemSkill skill, GEFIdeaDef ideaDef, RecipeConstruction recipeData, Map<String, Object> processVariables) {
        poolConstructItemSkill(skill);
        // This only validates; nothing is used or consumed.
        List<SlotSummary> slotSummaryList = getSlotSummariesForSkill(ideaDef);
        try {
            // This will simply validate the recipe, not alter anything
            resolveRecipeToSlotSummaries(ideaDef, recipeData, slotSummaryList, new PropertyContainerMap(processVariables));
            processGenericEntityRequirements(ideaDef, recipeData, null, processVariables);
        } catch (UserErrorMessage e) {
            return e.getMessage();
        }
        return null;
    }


    /**
     * Begin a teach session, that is used to teach 1 or more ideas to another character.
     *
     * @return The null or the error message to show confirmation dialog to the user.
     */
    public String doBeginTeachIdeas(List<GEFIdea> ideasToTeach, CharacterInfo teacher, List<CharacterInfo> students) {
        throw new NotImplementedException("Not yet implemented");
    }

    /**
     * Apply all the materials and tools specified in the given recipe and return the item that comes out
     * as a result of doing the operation defined by the given idea.
     *
     * @param skill ConstructItemSkill entity that has all the data needed to perform the operation. Must be the return value of #getBaseSkillFromIdea();
     * @param recipeData The recipe data objects containing the information we pass in on what set of items we used for this prototyping operation.
     * @param generateObjectTree <code>true</code> if the full game object tree should be generated, <code>false</code> if just the shallow representation of the object is required

     * @return The game object that is produced by performing operation specified by the given idea.
     */
    public <G extends GameObject<K>> List<G> doCompleteConstructItemSkill(GEFConstructItemSkill skill, GEFIdeaDef ideaDef, RecipeConstruction recipeData, boolean generateObjectTree) throws UserErrorMessage{
        return doCompleteConstructItemSkill(skill, ideaDef, recipeData, null, generateObjectTree);
    }

    /**
     * Apply all the materials and tools specified in the given recipe and return the item that comes out
     * as a result of doing the operation defined by the given idea.
     *
     * @param skill ConstructItemSkill entity that has all the data needed to perform the operation. Must be the return value of #getBaseSkillFromIdea();
     * @param recipeData The recipe data objects containing the information we pass in on what set of items we used for this prototyping operation.
     * @param processVariables The process variables for the process.
     * @param generateObjectTree <code>true</code> if the full game object tree should be generated, <code>false</code> if just the shallow representation of the object is required
     * @return The game object that is produced by performing operation specified by the given idea.
     */
    public <G extends GameObject<K>> List<G> doCompleteConstructItemSkill(GEFConstructItemSkill skill, GEFIdeaDef ideaDef, RecipeConstruction recipeData, Map<String, Object> processVariables, boolean generateObjectTree) throws UserErrorMessage {
        // The given idea def is added to the pool directly before the skill's tree is pooled.
        pool.addEntityDirectly(ideaDef);
        poolConstructItemSkill(skill);

        List<SlotSummary> slots = getSlotSummariesForSkill(ideaDef);
        PropertyContainerMap processVariableContainer = processVariables != null ? new PropertyContainerMap(processVariables) : null;
        resolveRecipeToSlotSummaries(ideaDef, recipeData, slots, processVariableContainer);

        return doConstructItemSkill(skill, ideaDef, slots, recipeData.getUserFieldValues(), recipeData.getUserFieldDistributions(), generateObjectTree);
    }

    /**
     * This method gets the list of all focus slotSummaries, and gets all the good items from them.
     * @param slotSummaries focus slotSummaries.
     * @return The list of good focus items on the slots.
     */
    private List<GameObject<K>> getFocusObjectsFromSlotSummary(GEFIdeaDef ideaDef, List<SlotSummary> slotSummaries) {
        List<SlotSummary> focusSlotSummaries = new ArrayList<>();
        for (SlotSummary ss : slotSummaries) {
            if (ss.style == SlotStyle.Focus)
                focusSlotSummaries.add(ss);
        }

        // A focus-style idea def must define focus slots, or this throws a RuntimeException.
        // Objects from all focus slots are returned together.
        if (focusSlotSummaries.isEmpty()) {
            throw new RuntimeException("A focus style idea def (" + ideaDef.getKey().toString() +") had no corresponding slot summary for the focus object.");
        }
        List<GameObject<K>> gameObjects = new ArrayList<>();
        for (SlotSummary summary : focusSlotSummaries) {
            if (summary.gameObjects != null && !summary.gameObjects.isEmpty()) {
                for (GameObject gameObject : summary.gameObjects) {
                    gameObjects.add(gameObject);
                }
            }
        }

        return gameObjects;
    }

    private <G extends GameObject<K>> List<G>  doConstructItemSkill(GEFConstructItemSkill skill, GEFIdeaDef ideaDef, List<SlotSummary> slotSummaries, Map<String, String> userFieldValues, Map<String, Double> userFieldDistributions, boolean generateObjectTree) throws UserErrorMessage {
        List<GameObject<K>> result = new ArrayList<>();
        List<GameObject<K>> items;

        // Focus-style skills act on the objects placed in focus slots. Other skills build one new
        // item from the skill's construct.
        if (ideaDef.isFocusStyle()) {
            items = getFocusObjectsFromSlotSummary(ideaDef, slotSummaries);
            if (items == null || items.isEmpty()) throw new UserErrorMessage("You must choose an object to perform this skill on.");
        } else {
            items = new ArrayList<>();
            // If the skill has no pooled construct, items stays empty. The loop below then does
            // not run, and nothing is used or consumed.
            GameObject<K> item = createBaseItemFromSkill(skill, generateObjectTree);
            if (item != null) {
                result.add(item);
                items.add(item);
            }
        }

        for (int i = 0; i < items.size(); i++) {
            GameObject<K> item = items.get(i);

            // Each item is checked against every slot's chosen GER and receives that GER's
            // affectors. No process variables are passed.
            processGenericEntityRequirements(slotSummaries, item, null);

            // This applies the changes that don't segment by non-focus/focus object cases.
            if (ideaDef.getSkillResultFieldChanges() != null) {
                boolean changed = FieldTypeFieldChangeMap.applyChanges(db, item.getSchemaKind(), new PropertyContainerGameObject(item), ideaDef.getSkillResultFieldChanges(), System.currentTimeMillis());
                // Only focus objects are queued here. Changes to a newly built item are not queued
                // at this point.
                if (changed && ideaDef.isFocusStyle())
                    getGameObjectTracker().putObjectUpdate(item);
            }

            ConsumedItemData consumedItemData = null;
            // Items are used and consumed once, on the last iteration, after every item has been
            // processed. Durability is taken before quantity, so a durability error throws before
            // anything is consumed. For non-focus ideas, items holds at most one item, so
            // consumedItemData is always set before the mass and volume lines read it.
            if (i == items.size() - 1) { // only do this for the last item
                useAppropriateItemsFrom(slotSummaries);
                consumedItemData = consumeAppropriateItemsFrom(slotSummaries);
            }

            if (!ideaDef.isFocusStyle() && ideaDef.getSkillResultMassFromMaterialsPercentage() != null) {
                double newMass = consumedItemData.mass;
                // Example: 3 consumed units of mass 2.0 give 6.0, and with percentage 50 the item
                // gets mass 3.0. Negative results become 0.
                newMass *= ideaDef.getSkillResultMassFromMaterialsPercentage() / 100.0;
                if (newMass < 0) newMass = 0;
                item.setMass(newMass);
            }

            if (!ideaDef.isFocusStyle() && ideaDef.getSkillResultVolumeFromMaterialsPercentage() != null) {
                double newVolume  =  consumedItemData.volume;
                newVolume *= ideaDef.getSkillResultVolumeFromMaterialsPercentage() / 100.0;
                if (newVolume < 0) newVolume = 0;
                item.setVolume(newVolume);
            }

            if (item != null) {
                PropertyContainerGameObject pcItem = new PropertyContainerGameObject(item);

                List<Key> modifierEntityKeys = ideaDef.getResultModifierEntityKeys();
                List<EmbeddedEntity> modifierEmbeddedEntities = ideaDef.getResultModifierEmbeddedEntities();

                if (modifierEntityKeys != null && !modifierEntityKeys.isEmpty()) {
                    // The modifier entities were queued by poolConstructItemSkill. Each modifier
                    // applied queues the item for update.
                    List<? extends PropertyContainerCachedEntity> list = pool.get(modifierEntityKeys);
                    for (PropertyContainerEntityBase modifierEntity : list) {
                        GEFUtils.performModifierTypeOperation(db, pcItem, modifierEntity);
                        goTracker.putObjectUpdate(item);
                    }
                }

                if (modifierEmbeddedEntities != null && !modifierEmbeddedEntities.isEmpty()) {
                    // Embedded modifiers are read from the idea def's
                    // "skillResultModifierEmbedded" field.
                    List<PropertyContainerEmbeddedEntity> list = PropertyContainerEmbeddedEntity.wrapList(db, ideaDef, "skillResultModifierEmbedded");
                    for (PropertyContainerEntityBase modifierEntity : list) {
                        GEFUtils.performModifierTypeOperation(db, pcItem, modifierEntity);
                        goTracker.putObjectUpdate(item);
                    }
                }
            }

            // Increase the knowledge for the item class if it exists
            increaseKnowledgeFor(item, 1, 100);
            // Learning a skill also awards experience for the idea def's knowledge
            increaseKnowledgeFor(new KnowledgeDefEntity(ideaDef.getOwningEntity()), 1, 100);

            // Extra results from otherConstructDefs use an unseeded Random and count toward
            // item-class knowledge.
            if (ideaDef.getOtherConstructDefs() != null && !ideaDef.getOtherConstructDefs().isEmpty()) {
                List<PropertyContainerCachedEntity> siblingList = ObjectConstructionService.generateEntitiesFromSubentityList(getCore().getGEFEntityTracker().getConstructKind(), this, new Random(), ideaDef, "otherConstructDefs", false, preallocateIds);
                if (siblingList != null) {
                    for (PropertyContainerCachedEntity sibling : siblingList) {
                        GameObject<K> siblingGO = convertPropertyContainerToGameObject(sibling);
                        increaseKnowledgeFor(siblingGO, 1, 100);

                        result.add(siblingGO);
                    }
                }
            }
        }

        // Apply the field changes of the slots' GERs to the items in those slots
        modifyFieldsOn(slotSummaries, 1);

        // Skills for these idea types are not kept as new objects
        if ("newEntity".equals(ideaDef.getType()) || "Knowledge".equals(ideaDef.getType()))
            entityTracker.getNewObjectsCreated().remove(skill);

        return (List<G>) (List) result;
    }

    /**
     * This method does the changes to the object on the given slot using the entity field changes
     * from the gef generic entity requirements. If the slot does not have a valid item entity,
     * field changes are skipped.
     * @param slots All the slots to process.
     * @param repetitionCount The amount of times to apply the changes.
     */
    public void modifyFieldsOn(List<SlotSummary> slots, Integer repetitionCount) {
        // A null count means once.
        if (slots == null || slots.isEmpty()) return;
        if (repetitionCount == null) repetitionCount = 1;
        for (SlotSummary slot : slots) {
            GEFGenericEntityRequirement ger = slot.ger;
            if (ger == null) continue;
            EmbeddedEntity fieldChanges = ger.getEntityFieldChanges();
            // Slots without a GER or without field changes are passed over. The first slot that
            // has changes but no objects ends the whole loop, so later slots get no changes.
            if (fieldChanges == null) continue;

            // If we have no items, stop processing.
            // There is no point in processing the changes if the
            // need slots are not given.
            if (slot.gameObjects == null || slot.gameObjects.isEmpty()) break;

            for (GameObject<K> selectedItem : slot.gameObjects) {
                for (int i = 0; i < repetitionCount; i++){
                    // Only changed objects are queued for update. Each repetition applies the full
                    // set of changes again.
                    if (FieldTypeFieldChangeMap.applyChanges(db, selectedItem.getSchemaKind(), new PropertyContainerGameObject(selectedItem), fieldChanges, System.currentTimeMillis())) {
                        getGameObjectTracker().putObjectUpdate(selectedItem);
                    }
                }
            }
        }
    }

    /**
     * This method consumes the needed items on the given slot from
     * the provided slotSummaries list. If the slot does not have a valid
     * item entity, a slot is skipped.
     * @param slotSummaries All the slots to process.
     * @return The data for the consumed items.
     */
    public ConsumedItemData consumeAppropriateItemsFrom(List<SlotSummary> slotSummaries) throws UserErrorMessage {
        ConsumedItemData data = new ConsumedItemData();
        if (slotSummaries == null) return data;
        for (SlotSummary slot : slotSummaries) {
            if (slot.gameObjects == null || slot.gameObjects.isEmpty()) continue;

            GameObject<K> item = slot.gameObjects.get(0);

            if (slot.style == SlotStyle.Consumed) {
                // Only the first object of a Consumed slot is taken, in the quantity set on the
                // chosen GER.
                int quantityItemConsumed = consumeItem(item, slot.ger.getQuantityUsage(), slot.ger);

                // Mass and volume add per consumed unit: 4 units of mass 0.5 add 2.0.
                data.mass += item.getMass() * quantityItemConsumed;
                data.volume += item.getVolume() * quantityItemConsumed;
            }
        }

        return data;
    }

    public void useAppropriateItemsFrom(List<SlotSummary> slotSummaries) throws UserErrorMessage {
        if (slotSummaries == null) return;
        for (SlotSummary slot : slotSummaries) {
            if (slot.gameObjects == null || slot.gameObjects.isEmpty()) continue;

            GameObject<K> item = slot.gameObjects.get(0);

            if (slot.style == SlotStyle.Used) {
                useItem(item, slot.ger.getQuantityUsage(), slot.ger);
            }
        }
    }

    public int consumeItem(GameObject<K> item, Long quantityToConsume, GEFGenericEntityRequirement slot) throws UserErrorMessage {
        Long quantity = item.getQuantity();
        // A stack of one, or an object without a quantity, is deleted outright when the usage is
        // unset or 1. This counts as one unit.
        if (quantity == null || (quantity.longValue() == 1L && (quantityToConsume == null || quantityToConsume.equals(1L)))) {
            goTracker.deleteObject(item);
            return 1;
        }
        // With no usage set, the whole stack is consumed: quantity 10 drops to 0. The object is
        // then updated to quantity 0 here, not deleted.
        if (quantityToConsume == null)
            quantityToConsume = quantity;
        // Example: quantity 10 with usage 3 leaves 7 and returns 3. Quantity 1 with usage 2
        // throws.
        if (quantity < quantityToConsume)
            throw new UserErrorMessage("You ran out of " + item.getProperty("name") + ". You needed at least " + quantityToConsume + " but there was only " + quantity + " left.");

        int quantityConsumed = quantityToConsume.intValue();
        item.setQuantity(quantity - quantityToConsume);
        goTracker.putObjectUpdate(item);

        // Increase the knowledge for the item class the player used up
        increaseKnowledgeFor(item, 1, 100);
        // Knowledge rises only on this path, not when the object is deleted above.
        return quantityConsumed;
    }

    public void useItem(GameObject<K> selectedItem, Long durabilityToLose, GEFGenericEntityRequirement slot) throws UserErrorMessage {
        Long durability = selectedItem.getDurability();
        // Objects without durability are not worn and give no knowledge.
        if (durability == null) return;
        if (durabilityToLose == null) durabilityToLose = 1L;
        // Durability may reach exactly 0. A durability of 3 with a loss of 3 leaves 0, and a loss
        // of 4 throws.
        long newDurability = durability - durabilityToLose;
        if (newDurability < 0)
            throw new UserErrorMessage("The " + selectedItem.getName() + " would break before the operation could be completed. It had " + durability + " but needed " + (-durabilityToLose.longValue()));
        selectedItem.setDurability(newDurability);
        goTracker.putObjectUpdate(selectedItem);

        // Increase the knowledge for the item class the player used
        increaseKnowledgeFor(selectedItem, 1, 100);
    }

    /**
     * Creates a game object with the aspects of the given property container and copies over
     * every non-null field that the game object's schema knows.
     * @param construct property container to build the game object from.
     */
    private GameObject<K> convertPropertyContainerToGameObject(PropertyContainerBase construct) {
        List<String> aspectNames = (List<String>) construct.getProperty("_aspects");
        GameObject<K> go = core.createGameObject(aspectNames);
        SchemaEntity sEntity = db.getSchemaEntityByName(go.getSchemaKind());
        PropertyContainerGameObject goContainer = new PropertyContainerGameObject(go);
        // "_aspects" only decides the aspects. Null values and fields that the game object's
        // schema lacks are not copied.
        for (String fieldName : construct.getProperties().keySet()) {
            if (fieldName.equals("_aspects")) continue;
            if (construct.getProperty(fieldName) == null) continue;
            if (sEntity.getFieldByName(fieldName) == null) continue;
            goContainer.setProperty(fieldName, construct.getProperty(fieldName));
        }

        return go;
    }

    /**
     * Validates the given entity against this entity requirement and whether
     * or not the given entity far meets the requirements defined.
     * @param entity entity to cross-check with this entity requirement and see if that entity is allowed.
     * @return True if the entity is validated successfully against this entity requirement.
     */
    public boolean validateEntityRequirement(EntityRequirementEntity entityRequirement, GameObject<K> entity) {
        // Checks run in this order: definition key, schema kind, required aspects, field filters.
        // Any criterion that is unset is not checked. A null entity fails.
        if (entity == null) return false;

        Key definitionEntity = entityRequirement.getDefinitionEntityKey();
        String entityType = entityRequirement.getEntityKind();
        List<List<FieldTypeFieldFilterCollection.FieldFilterCollectionEntry>> fieldFilters = FieldTypeFieldFilter2DCollection.getFieldValueAs2DFieldFilterList(entityRequirement.getOwningEntity(), "fieldFilters");

        Set<String> requiredAspects = null;
        if (entityRequirement.getRequiredAspects() != null)
            requiredAspects = new LinkedHashSet<>(entityRequirement.getRequiredAspects());

        if (definitionEntity != null && !GEFUtils.equals(entity.getProperty("_definitionKey"), definitionEntity))
            return false;

        if (entityType != null && !GEFUtils.equals(entity.getSchemaKind(), entityType))
            return false;

        // Every required aspect must be present. An entity with no aspects fails when any aspect
        // is required.
        if (requiredAspects != null && !requiredAspects.isEmpty()) {
            Collection<String> entityAspects = entity.getAspectNames();
            if (entityAspects == null || entityAspects.isEmpty()) return false;

            for (String requiredAspectId : requiredAspects) {
                if (!entityAspects.contains(requiredAspectId))
                    return false;
            }
        }

        if (!validateFieldFilters(db, entity, fieldFilters))
            return false;

        return true;
    }

    /**
     * @param schema DBSchema to use.
     * @param gameObject GameObject entity to check against.
     * @param fieldFilters a 2D filters to compare with the gameObject.
     * @return True if the entity qualifies the fieldFilters.
     */
    public static boolean validateFieldFilters(DBSchema schema, GameObject<?> gameObject, List<List<FieldTypeFieldFilterCollection.FieldFilterCollectionEntry>> fieldFilters) {
        if (fieldFilters == null || fieldFilters.isEmpty())
            return true;

        SchemaEntity sEntity = schema.getSchemaEntityByName(gameObject.getSchemaKind());
        PropertyContainerGameObject wrappedGameObject = new PropertyContainerGameObject(gameObject);

        // The outer list is AND and each inner list is OR: [[A, B], [C]] passes when (A or B) and
        // C. An empty inner list never passes, so it fails the whole check. No filters at all
        // pass.
        for (List<FieldTypeFieldFilterCollection.FieldFilterCollectionEntry> orFilterList : fieldFilters) {
            boolean orListSuccess = false;
            for (FieldTypeFieldFilterCollection.FieldFilterCollectionEntry filter : orFilterList) {
                Object expressionFieldValue = null;
                Object actualFieldValue = wrappedGameObject.getProperty(filter.fieldName);

                // There are scenarios where the function will not have caught the null values.
                if ("null".equals(filter.value)) filter.value = null;

                // The "null" text is cleared on the filter entry itself, so the shared filter
                // object stays changed for later calls.
                if (filter.value != null && !"null".equals(filter.value)) {
                    FieldType fieldType = schema.getFieldType(gameObject.getSchemaKind(), filter.fieldName);
                    expressionFieldValue = fieldType.parseValue(sEntity, filter.value);
                }

                // EQUALS with a null expected value matches a missing field. NOT_EQUALS with a
                // null expected value matches any present field.
                if (filter.operator == FieldTypeFieldFilterCollection.Operator.EQUALS) {
                    if (GEFUtils.equals(expressionFieldValue, actualFieldValue)) {
                        orListSuccess = true;
                        break;
                    }
                } else if (filter.operator == FieldTypeFieldFilterCollection.Operator.CONTAINS) {
                    // CONTAINS is a substring test on the text forms.
                    if (expressionFieldValue != null && actualFieldValue != null && actualFieldValue.toString().contains(expressionFieldValue.toString())) {
                        orListSuccess = true;
                        break;
                    }
                } else if (filter.operator == FieldTypeFieldFilterCollection.Operator.NOT_EQUALS) {
                    if (!GEFUtils.equals(expressionFieldValue, actualFieldValue)) {
                        orListSuccess = true;
                        break;
                    }
                } else if (filter.operator == FieldTypeFieldFilterCollection.Operator.GREATER_THAN_EQUAL_TO) {
                    if (expressionFieldValue != null && actualFieldValue != null) {
                        // The range operators cast both sides to Number, so they suit numeric
                        // fields only. Missing values never match.
                        Number expressionFieldValueNumber = (Number) expressionFieldValue;
                        Number actualFieldValueNumber = (Number) actualFieldValue;

                        if (actualFieldValueNumber.doubleValue() >= expressionFieldValueNumber.doubleValue()) {
                            orListSuccess = true;
                            break;
                        }
                    }
                } else if (filter.operator == FieldTypeFieldFilterCollection.Operator.LESS_THAN_EQUAL_TO) {
                    if (expressionFieldValue != null && actualFieldValue != null) {
                        Number expressionFieldValueNumber = (Number) expressionFieldValue;
                        Number actualFieldValueNumber = (Number) actualFieldValue;

                        if (actualFieldValueNumber.doubleValue() <= expressionFieldValueNumber.doubleValue()) {
                            orListSuccess = true;
                            break;
                        }
                    }
                } else {
                    throw new IllegalArgumentException("Unhandled operator type.");
                }
            }

            if (!orListSuccess) return false;
        }

        return true;
    }

    private void setPropertyOnGameObject(GameObject<K> go, String fieldName, Object value) {
        // "aspectName:fieldName" addresses a field on that aspect. Only the first two parts are
        // used.
        if (fieldName.contains(":")) {
            String[] parts = fieldName.split(":");
            GameAspect<K> aspect = go.getAspect(parts[0]);
            aspect.setProperty(parts[1], value);
        } else {
            go.setProperty(fieldName, value);
        }
    }

    private Object getPropertyOnGameObject(GameObject<K> go, String fieldName) {
        if (fieldName.contains(":")) {
            String[] parts = fieldName.split(":");
            GameAspect<K> aspect = go.getAspect(parts[0]);
            return aspect.getProperty(parts[1]);
        } else {
            return go.getProperty(fieldName);
        }
    }

    /**
     * Running totals of the mass and volume taken by consumption, both starting at 0.
     */
    class ConsumedItemData {
        double mass = 0;
        double volume = 0;
    }
}
