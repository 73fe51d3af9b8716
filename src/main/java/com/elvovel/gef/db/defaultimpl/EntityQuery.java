/*
 * Turns raw datastore entities into typed wrappers chosen by kind, and runs the lookups the GEF
 * layer needs for characters, ideas, skills and knowledge. Each query method builds a QueryHelper
 * over the shared ds, fetches raw entities or keys, and passes them through wrap so callers get
 * wrappers instead of CachedEntity. Single lookups build a key from a kind and a numeric id or key
 * name. The item construction idea definitions are loaded once per instance and then returned as
 * the same list object.
 */
package com.elvovel.gef.db.defaultimpl;

import com.google.appengine.api.datastore.Key;
import com.google.appengine.api.datastore.KeyFactory;
import com.google.appengine.api.datastore.Query;
import com.elvovel.cacheddatastore.CachedDatastoreService;
import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.cacheddatastore.QueryHelper;
import com.elvovel.gef.PropertyContainerCachedEntity;
import com.elvovel.gef.db.GEFConstructItemSkill;
import com.elvovel.gef.db.GEFIdea;
import com.elvovel.gef.db.GEFIdeaDef;
import com.elvovel.gef.db.GEFKnowledge;
import com.elvovel.gef.db.GEFQueryBase;
import com.elvovel.gefcommon.shared.elements.CharacterInfo;

import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EntityQuery extends GEFQueryBase {

	private final Logger logger = Logger.getLogger(getClass().getSimpleName());
	
	public EntityQuery(CachedDatastoreService ds) {
		super(ds);
	}

	@Override
	public PropertyContainerCachedEntity wrap(CachedEntity entity) {
		// A null entity, as from a lookup that finds nothing, passes through as null instead of
		// failing on getKind.
		if (entity == null)
			return null;

		// Dispatch is on the exact kind string: both affector kinds share GenericAffectorEntity,
		// two kinds get only the base wrapper, and a kind without a case throws, so a new kind
		// needs a case here before it can be wrapped.
		switch (entity.getKind()) {
		case "KnowledgeDef":
			return new KnowledgeDefEntity(entity);
		case "Knowledge":
			return new KnowledgeEntity(entity);
		case "ConstructItemIdea":
			return new IdeaEntity(entity);
		case "ConstructItemSkill":
			return new ConstructItemSkillEntity(entity);
		case "ConstructItemIdeaDef":
			return new IdeaDefEntity(entity);
		case "GenericEntityRequirement":
			return new GenericEntityRequirementEntity(entity);
		case "ProcessAffector":
			return new GenericAffectorEntity(entity);
		case "ResultingFieldAffector":
			return new GenericAffectorEntity(entity);
		case "EntityRequirement":
			return new EntityRequirementEntity(entity);
		case "ConstructDef":
			return new ConstructDefEntity(entity);
		case "Construct":
			return new ConstructEntity(entity);
		case "ItemModifier":
			return new PropertyContainerCachedEntity(entity);
		case "ConstructDefGroup":
			return new PropertyContainerCachedEntity(entity);

		default:
			throw new IllegalArgumentException("Unhandled entity type: " + entity.getKind());
		}
	}
	
	/**
	 * Per-instance cache for getAllItemConstructionIdeaDefs, null until the first call and not
	 * reloaded by the code here afterwards.
	 */
	private List<GEFIdeaDef> itemConstructionIdeaDefs = null;

	@Override
	public List<GEFIdeaDef> getAllItemConstructionIdeaDefs() {
		QueryHelper query = new QueryHelper(ds);
		if (itemConstructionIdeaDefs == null) {
			itemConstructionIdeaDefs = wrap(query.getFilteredList("ConstructItemIdeaDef", 2000));
			// Shuffled once at load, so the order is random but stays the same for every later
			// call on this instance.
			Collections.shuffle(itemConstructionIdeaDefs);
		}
		
		// A size of exactly 2000 means the query limit was reached and results may be cut off; the
		// new Throwable records the stack trace, and the check runs on every call, not only the
		// first.
		if (itemConstructionIdeaDefs.size()==2000) {
			logger.log(Level.SEVERE, "The number of ConstructItemIdeaDefs has exceeded 2000.", new Throwable());
		}
		return itemConstructionIdeaDefs;
	}

	@Override
	public List<GEFKnowledge> getKnowledgeFor(CharacterInfo character) {
		QueryHelper q = new QueryHelper(ds);
		return wrap(q.getFilteredList("Knowledge","characterKey",character.getKey()));
	}

	@Override
	public List<GEFIdea> getIdeasFor(CharacterInfo character) {
		QueryHelper q = new QueryHelper(ds);
		return wrap(q.getFilteredList("ConstructItemIdea", "characterKey", character.getKey()));
	}

	@Override
	public List<GEFConstructItemSkill> getConstructItemSkillsFor(CharacterInfo character, String type) {
		QueryHelper q = new QueryHelper(ds);
		// Both filters must match: the character's key and the given skill type.
		return wrap(q.getFilteredList("ConstructItemSkill", "characterKey", character.getKey(), "type", type));
	}

	@Override
	public GEFIdea getIdea(Long ideaId) {
		return (GEFIdea) getEntity(KeyFactory.createKey("ConstructItemIdea", ideaId));
	}

	@Override
	public List<Key> getAllItemConstructionIdeaKeys(CharacterInfo character) {
		QueryHelper q = new QueryHelper(ds);
		return q.getFilteredList_Keys("ConstructItemIdea", "characterKey", character.getKey());
	}

	@Override
	public GEFKnowledge getKnowledgeByKeyName(String keyName) {
		// Looks up by key name instead of numeric id; when nothing is found the null goes through
		// wrap and comes back as null.
		return (GEFKnowledge) wrap(ds.getIfExists(KeyFactory.createKey("Knowledge", keyName)));
	}

	@Override
	public long getNextTechniqueNumber(GEFIdea idea) {
		QueryHelper q = new QueryHelper(ds);
		// The next number is the count of skills this character already has for the idea's
		// definition, so numbering starts at 0 and, with 3 existing skills, the result is 3.
		return q.getFilteredList_Count("ConstructItemSkill", "characterKey", Query.FilterOperator.EQUAL, idea.getCharacterKey(), "_definitionKey", Query.FilterOperator.EQUAL, idea.getIdeaDef());
	}

	@Override
	public GEFConstructItemSkill getConstructItemSkill(Long skillId) {
		return (GEFConstructItemSkill) getEntity(KeyFactory.createKey("ConstructItemSkill", skillId));
	}

	@Override
	public GEFIdeaDef getIdeaDef(Long ideaDefId) {
		return (GEFIdeaDef) getEntity(KeyFactory.createKey("ConstructItemIdeaDef", ideaDefId));
	}
}
