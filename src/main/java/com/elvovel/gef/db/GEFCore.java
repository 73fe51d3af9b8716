/*
 * Creates new game entities and game objects. Knowledge, ideas, skills and constructs are built
 * from raw cached entities, are wrapped by the query helper where a typed class is needed, and get
 * their character and definition links set. Each is then registered with the entity tracker, so a
 * later commitToDatastore stores them together. Game objects go to the game object tracker
 * instead. The schema's database supplies preallocated IDs.
 */
package com.elvovel.gef.db;

import com.google.appengine.api.datastore.Key;
import com.google.appengine.api.datastore.KeyFactory;
import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.gef.DBSchema;
import com.elvovel.gef.PropertyContainerCachedEntity;
import com.elvovel.gef.db.defaultimpl.IdeaEntity;
import com.elvovel.gef.db.defaultimpl.KnowledgeEntity;
import com.elvovel.gef.elements.GameObjectFactory;
import com.elvovel.gefcommon.shared.elements.CharacterInfo;
import com.elvovel.gefcommon.shared.elements.GameObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GEFCore {
    protected DBSchema schema;
    protected GEFQueryBase query;
    protected GameObjectFactory goFactory;
    protected GameObjectTracker goTracker;
    protected GEFEntityTracker entityTracker;
    
    public GEFCore(DBSchema schema, GameObjectTracker goTracker,GEFEntityTracker entityTracker, GameObjectFactory goFactory, GEFQueryBase query){
        this.schema = schema;
        this.query = query;
        this.goFactory = goFactory;
        this.goTracker = goTracker;
        this.entityTracker = entityTracker;
    }

    
    public GEFKnowledge createGEFKnowledge(CharacterInfo character, GEFKnowledgeDef parentKnowledgeDef){
        // The key comes from the character and the definition's leaf name. Experience starts at
        // zero and the maximum is copied from the definition. The parent link stores only the
        // definition's owning entity key.
        Key knowledgeKey = KnowledgeEntity.createKnowledgeKey(character, parentKnowledgeDef.getUniqueNameForKnowledgeLeaf());
        GEFKnowledge knowledge = new KnowledgeEntity(knowledgeKey);
        knowledge.setCharacterKey(character.getKey());
        knowledge.setExperience(0d);
        knowledge.setMaxExperience(parentKnowledgeDef.getMaxExperience());
        knowledge.setName(parentKnowledgeDef.getUniqueNameForKnowledgeLeaf());
        knowledge.setParentKnowledgeDef(parentKnowledgeDef.getKey().getOwningEntityKey());
        entityTracker.addNewObject(knowledge);
        return knowledge;
    }
    
    public GEFIdea createGEFIdea(CharacterInfo character, GEFIdeaDef ideaDef){
        // Created with a kind only, so its key stays incomplete until stored; the tracker's
        // deleteObject skips such keys.
        GEFIdea idea = new IdeaEntity(new CachedEntity("ConstructItemIdea"));
        idea.setCharacterKey(character.getKey());
        idea.setIdeaDef(ideaDef.getEntityKey());
        entityTracker.addNewObject(idea);
        return idea;
    }
    
    public GEFConstructItemSkill createGEFConstructItemSkill(Object characterKey, GEFIdeaDef ideaDef, GEFIdea idea) {
        // A preallocated ID gives the skill a complete key at once, so it can be referenced before
        // the commit.
        GEFConstructItemSkill skill = (GEFConstructItemSkill) query.wrap(new CachedEntity("ConstructItemSkill",schema.getDB().getPreallocatedIdFor("ConstructItemSkill")));
        skill.setCharacterKey(characterKey);
        skill.setIdeaDef(ideaDef.getEntityKey());
        skill.setType(ideaDef.getType());
        skill.setIdea(idea.getEntityKey());
        entityTracker.addNewObject(skill);
        return skill;
    }
    
    public GEFConstruct createGEFConstruct(boolean preallocateId){
        CachedEntity rawEntity;
        // With preallocateId true the construct has a complete key now; otherwise it gets one only
        // when stored. Both paths take the kind from the tracker.
        if (preallocateId)
            rawEntity = new CachedEntity(entityTracker.getConstructKind(),schema.getDB().getPreallocatedIdFor(entityTracker.getConstructKind()));
        else
            rawEntity = new CachedEntity(entityTracker.getConstructKind());
        // The cast requires the query helper to wrap that kind into a class implementing
        // GEFConstruct.
        GEFConstruct entity = (GEFConstruct)query.wrap(rawEntity);
        entity.setCreatedDate(new Date());
        entityTracker.addNewObject((PropertyContainerCachedEntity)entity);
        return entity;
    }
    public GEFQueryBase getQuery(){
        return query;
    }
    public GameObject createGameObject(List<String> aspectNames){
    	// A null aspect list becomes an empty one, so the factory always receives a list.
    	List aspects = aspectNames == null ? new ArrayList<String>() : aspectNames;
        return goTracker.addNewObject(goFactory.createGameObject(aspects));
    }
    public GameObjectFactory getGameObjectFactory(){
        return goFactory;
    }
    public GameObjectTracker getGameObjectTracker(){
        return goTracker;
    }
    public GEFEntityTracker getGEFEntityTracker(){
        return entityTracker;
    }

    /**
     * Thin wrappers over KeyFactory for root keys with a numeric ID or a string name.
     */
    public static Key createEntityKey(String kind, Long id) {
        return KeyFactory.createKey(kind, id);
    }
    
    public static Key createEntityKey(String kind, String keyName) {
        return KeyFactory.createKey(kind, keyName);
    }
}
