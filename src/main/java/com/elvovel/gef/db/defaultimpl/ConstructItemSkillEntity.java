/*
 * Stores a character's learned skill for building an item as a cached datastore entity. Most
 * methods map to a single property such as speed, success rate, idea keys, category or user-chosen
 * field values. isBetterThan and attemptToImproveSkillFrom look up the idea definition and then
 * its construct definition through a GEFEntityPool. They choose the numeric fields whose curve
 * formula starts with "SD" and compare the two skills' constructs on those fields.
 * getRarityProperties turns the speed percentile from ObjectConstructionService, plus the
 * percentiles already stored on the construct, into rarity labels. The pool must resolve the idea
 * definition and its construct definition, because neither lookup is checked for null.
 */
package com.elvovel.gef.db.defaultimpl;

import com.google.appengine.api.datastore.EmbeddedEntity;
import com.google.appengine.api.datastore.Key;
import com.google.appengine.api.datastore.KeyFactory;
import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.gef.DBSchema;
import com.elvovel.gef.GEFContentDeveloperException;
import com.elvovel.gef.GEFUtils;
import com.elvovel.gef.db.GEFConstruct;
import com.elvovel.gef.db.GEFConstructDef;
import com.elvovel.gef.db.GEFConstructItemSkill;
import com.elvovel.gef.db.GEFEntityPool;
import com.elvovel.gef.db.GEFIdeaDef;
import com.elvovel.gef.services.ObjectConstructionService;
import com.elvovel.gefcommon.shared.elements.GameObject;
import com.elvovel.gefcommon.shared.elements.SkillType;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConstructItemSkillEntity extends GEFConstructItemSkill {

    /**
     * Every accessor reads and writes the `entity` inherited from GEFConstructItemSkill.
     */
    public ConstructItemSkillEntity(CachedEntity entity) {
        super(entity);
    }

    @Override
    public Long getExperience() {
        // Experience is not stored on this entity, so the result is null every time.
        return null;
    }

    @Override
    public Object getCharacterKey() {
        // The key is stored and returned uncast, so any value the datastore accepts can be kept
        // here.
        return entity.getProperty("characterKey");
    }

    @Override
    public void setCharacterKey(Object characterKey) {
        entity.setProperty("characterKey", characterKey);
    }

    @Override
    public Key getIdeaDef() {
        return (Key) entity.getProperty("_definitionKey");
    }

    @Override
    public void setIdeaDef(Key definitionKey) {
        entity.setProperty("_definitionKey", definitionKey);
    }

    @Override
    public Key getIdea() {
        return (Key) entity.getProperty("ideaKey");
    }

    @Override
    public void setIdea(Key idea) {
        entity.setProperty("ideaKey", idea);
    }

    @Override
    public Date getCreatedDate() {
        return (Date) entity.getProperty("createdDate");
    }

    @Override
    public void setCreatedDate(Date value) {
        entity.setProperty("createdDate", value);
    }

    @Override
    public String getDescription() {
        return (String) entity.getProperty("skillDescription");
    }

    @Override
    public void setDescription(String value) {
        entity.setProperty("skillDescription", value);
    }

    @Override
    public String getName() {
        return (String) entity.getProperty("name");
    }

    @Override
    public void setName(String value) {
        entity.setProperty("name", value);
    }

    @Override
    public String getIcon() {
        return (String) entity.getProperty("icon");
    }

    /**
     * The base run time is the stored construction speed, and getBaseSuccessRate likewise returns
     * the stored success rate, with no adjustment.
     */
    @Override
    public Long getBaseTimeToRunSecs() {
        return getConstructionSpeed();
    }

    @Override
    public Double getBaseSuccessRate() {
        return getSuccessRate();
    }

    @Override
    public void setIcon(String icon) {
        entity.setProperty("icon", icon);
    }

    @Override
    public Key getConstruct() {
        return (Key) entity.getProperty("construct");
    }

    @Override
    public void setConstruct(Key construct) {
        entity.setProperty("construct", construct);
    }

    @Override
    public Long getConstructionSpeed() {
        return (Long) entity.getProperty("skillConstructionSpeed");
    }

    @Override
    public void setConstructionSpeed(Long value) {
        entity.setProperty("skillConstructionSpeed", value);
    }

    @Override
    public Long getParentCategoryId() {
        // The category is held as a Key, and a missing key returns the sentinel -1 instead of
        // null.
        final Key parentKey = (Key) entity.getProperty("categoryKey");
        if (parentKey == null) {
            return -1L;
        }
        return parentKey.getId();
    }

    @Override
    public void setParentCategoryId(Long newParentId) {
        if (newParentId == null) {
            entity.setProperty("categoryKey", null);
        } else {
            // For example, id 42 is stored as the key ConstructItemIdeaCategory(42), which
            // getParentCategoryId reads back as 42.
            entity.setProperty("categoryKey", KeyFactory.createKey("ConstructItemIdeaCategory", newParentId));
        }
    }

    @Override
    public Double getSuccessRate() {
        return (Double) entity.getProperty("skillSuccessRate");
    }

    @Override
    public void setSuccessRate(Double value) {
        entity.setProperty("skillSuccessRate", value);
    }

    @Override
    public String getType() {
        return (String) entity.getProperty("type");
    }

    @Override
    public void setType(String type) {
        entity.setProperty("type", type);
    }

    @Override
    public boolean isBetterThan(GEFConstructItemSkill otherSkill, ImproveSkillOptions options, DBSchema schema, GEFEntityPool pool) {
        boolean isBetter = false;
        GEFIdeaDef ideaDef = (GEFIdeaDef) pool.get(getIdeaDef());
        GEFConstructDef constructDef = (GEFConstructDef) pool.get(ideaDef.getConstructDefinition());

        // Speed counts only when the options ask for it and the idea's speed curve starts with
        // "SD". A lower value wins, and both skills must have a speed set because the Long
        // comparison unboxes them.
        if (options.improveSkillConstructionSpeed && ideaDef.getSkillConstructionSpeed().startsWith("SD")) {
            if (getConstructionSpeed() > otherSkill.getConstructionSpeed()) {
                return false;
            }
            if (getConstructionSpeed() < otherSkill.getConstructionSpeed()) {
                isBetter = true;
            }
        }

        // The two lists run in parallel: the same index holds a field name and whether a larger
        // value is better for it.
        List<String> fieldsToCompare = new ArrayList<>();
        List<Boolean> biggerIsBetter = new ArrayList<>();
        for (String fieldName : constructDef.getProperties().keySet()) {
            String fieldType = schema.getFieldTypeName(constructDef.getKind(), fieldName);
            if (fieldType != null) {
                // A field qualifies when the schema types it as Double or Long and the definition
                // holds a String formula starting with "SD". "<" is checked first, so a formula
                // with both signs counts as smaller-is-better, and a formula with neither sign is
                // skipped.
                if ((fieldType.equals("Double") || fieldType.equals("Long"))
                        && constructDef.getProperty(fieldName) instanceof String) {
                    String curveFormula = (String) constructDef.getProperty(fieldName);
                    if (curveFormula.startsWith("SD")) {
                        if (curveFormula.contains("<")) {
                            fieldsToCompare.add(fieldName);
                            biggerIsBetter.add(false);
                        } else if (curveFormula.contains(">")) {
                            fieldsToCompare.add(fieldName);
                            biggerIsBetter.add(true);
                        }
                    }

                }
            }
        }

        GEFConstruct thisConstruct = (GEFConstruct) pool.get(getConstruct());
        GEFConstruct otherConstruct = (GEFConstruct) pool.get(otherSkill.getConstruct());
        // If either construct is missing from the pool, the field comparison is skipped and only
        // the speed result is returned.
        if (thisConstruct != null && otherConstruct != null) {
            for (int i = 0; i < fieldsToCompare.size(); i++) {
                String fieldName = fieldsToCompare.get(i);
                // A null fieldsToImprove means every selected field is compared.
                if (options.fieldsToImprove == null || options.fieldsToImprove.contains(fieldName)) {
                    boolean bib = biggerIsBetter.get(i);
                    Number thisValue = (Number) thisConstruct.getProperty(fieldName);
                    Number otherValue = (Number) otherConstruct.getProperty(fieldName);
                    // A missing value is content data to be fixed, so it throws instead of
                    // counting as a loss.
                    if (thisValue == null) {
                        throw new GEFContentDeveloperException("The " + fieldName + " on the " + thisConstruct.getName() + " ConstructDef " + thisConstruct.getContainer() + " is null. It shouldn't be!");
                    }
                    if (otherValue == null) {
                        throw new GEFContentDeveloperException("The " + fieldName + " on the " + otherConstruct.getName() + " ConstructDef " + otherConstruct.getContainer() + " is null. It shouldn't be!");
                    }
                    // Both values go through doubleValue, so Long and Double fields compare alike.
                    // Example with bigger-is-better: 12 against 10 marks a gain, and 8 against 10
                    // returns false.
                    if (bib) {
                        if (thisValue.doubleValue() < otherValue.doubleValue()) {
                            return false;
                        } else if (thisValue.doubleValue() > otherValue.doubleValue()) {
                            isBetter = true;
                        }
                    } else {
                        if (thisValue.doubleValue() > otherValue.doubleValue()) {
                            return false;
                        } else if (thisValue.doubleValue() < otherValue.doubleValue()) {
                            isBetter = true;
                        }
                    }
                }
            }
            return isBetter;
        } else {
            return isBetter;
        }
    }

    /**
     * Holds one entry of getRarityProperties. Its fields are package-private, filled in by this
     * class and read through the getters.
     */
    public static class RarityProperty {
        String fullFieldName;
        String humanReadableName;
        String rarity;
        Double rarityValue;

        public String getHumanReadableName() {
            return humanReadableName;
        }

        public String getRarity() {
            return rarity;
        }

        public String getFullFieldName() {
            return fullFieldName;
        }

        public Double getRarityValue() {
            return rarityValue;
        }
    }

    public Map<String, RarityProperty> getRarityProperties(DBSchema schema, GEFEntityPool pool) {
        // A LinkedHashMap keeps insertion order, so the speed entry comes before the construct's
        // field entries.
        Map<String, RarityProperty> result = new LinkedHashMap<>();
        GEFIdeaDef ideaDef = (GEFIdeaDef) pool.get(getIdeaDef());
        GEFConstructDef constructDef = (GEFConstructDef) pool.get(ideaDef.getConstructDefinition());
        List<String> fieldsToCompare = new ArrayList<String>();
        for (String fieldName : constructDef.getProperties().keySet()) {
            String fieldType = schema.getFieldTypeName(constructDef.getKind(), fieldName);
            if (fieldType != null) {
                if ((fieldType.equals("Double") || fieldType.equals("Long"))
                        && constructDef.getProperty(fieldName) instanceof String) {
                    String curveFormula = (String) constructDef.getProperty(fieldName);
                    if (curveFormula.startsWith("SD")) {
                        if (curveFormula.contains("<")) {
                            fieldsToCompare.add(fieldName);
                        } else if (curveFormula.contains(">")) {
                            fieldsToCompare.add(fieldName);
                        }
                    }

                }
            }
        }

        // The speed percentile comes from the idea's speed curve and this skill's speed, which
        // must be set. If the percentile is null, the speed entry is left out.
        String curve = ideaDef.getSkillConstructionSpeed();
        Double percentile = ObjectConstructionService.getCurveValuePercentile(curve, getConstructionSpeed().doubleValue());

        RarityProperty data = new RarityProperty();
        data.fullFieldName = "skillConstructionSpeed";
        data.rarityValue = percentile;
        if (percentile != null) {
            data.rarity = rarityToString(percentile);
            data.humanReadableName = "Skill Speed";
            result.put("skillConstructionSpeed", data);
        }


        GEFConstruct def = (GEFConstruct) pool.get(getConstruct());
        // Per-field percentiles are read as already computed on the construct. If the construct
        // is missing or has none, only the speed entry is returned.
        EmbeddedEntity fieldRaritiesEE = def == null ? null : (EmbeddedEntity) def.getProperty("_autoFieldRarityPercentiles");
        if (fieldRaritiesEE == null) {
            return result;
        }
        // Each stored value must be a non-null Double, because rarityToString unboxes it.
        for (String fieldName : fieldRaritiesEE.getProperties().keySet()) {
            RarityProperty fieldRarity = new RarityProperty();
            fieldRarity.fullFieldName = fieldName;
            fieldRarity.rarityValue = (Double) fieldRaritiesEE.getProperty(fieldName);
            fieldRarity.rarity = rarityToString(fieldRarity.rarityValue);
            fieldRarity.humanReadableName = fieldNameToHumanReadable(fieldName);
            result.put(fieldName, fieldRarity);
        }
        return result;
    }


    /**
     * Example: "FIELD_SlotAspectFire:NumSlots" loses "FIELD_" and gains "NumberOfSlots". The part
     * before the colon drops "SlotAspect", giving "FireNumberOfSlots", which becomes "Fire Number
     * Of Slots". Only the first two colon parts are kept.
     */
    private String fieldNameToHumanReadable(String fieldName) {
        String s = fieldName.replace("FIELD_", "");
        s = s.replace("NumSlots", "NumberOfSlots");
        if (s.contains(":")) {
            String[] parts = s.split(":");
            String aspect = parts[0].replace("SlotAspect", "").replace("Aspect", "");
            s = aspect + parts[1];
        }
        // A space goes only before a capital followed by a lowercase letter, so capital runs stay
        // joined: "maxHPValue" becomes "maxHP Value".
        return s.replaceAll("([A-Z][a-z])", " $1").trim();
    }

    private String rarityToString(Double autoRarityPercentile) {
        String rarity;
        // Expects a non-null percentile on a 0 to 1 scale. Bands are below 0.25, 0.65, 0.9, 0.99
        // and 0.999, with everything above that LEGENDARY; for example 0.95 gives RARE. Values
        // below 0 give JUNK and values above 1 give LEGENDARY.
        if (autoRarityPercentile < 0.25) {
            rarity = "JUNK";
        } else if (autoRarityPercentile < 0.65) {
            rarity = "COMMON";
        } else if (autoRarityPercentile < 0.9) {
            rarity = "UNCOMMON";
        } else if (autoRarityPercentile < 0.99) {
            rarity = "RARE";
        } else if (autoRarityPercentile < 0.999) {
            rarity = "EPIC";
        } else {
            rarity = "LEGENDARY";
        }
        return rarity;
    }

    /**
     * This can potentially improve this construct's item skills... or we might keep what we already have.
     */
    @Override
    public boolean attemptToImproveSkillFrom(GEFConstructItemSkill possiblyBetterSkill, ImproveSkillOptions options, DBSchema schema, GEFEntityPool pool) {
        // The candidate is asked whether it beats this skill, not the other way round. If it does
        // not, nothing is changed.
        if (!possiblyBetterSkill.isBetterThan(this, options, schema, pool)) {
            return false;
        }

        // Speed is copied whenever the candidate wins, even if
        // options.improveSkillConstructionSpeed left speed out of the comparison.
        setConstructionSpeed(possiblyBetterSkill.getConstructionSpeed());

        GEFIdeaDef ideaDef = (GEFIdeaDef) pool.get(getIdeaDef());
        GEFConstructDef constructDef = (GEFConstructDef) pool.get(ideaDef.getConstructDefinition());

        List<String> fieldsToCompare = new ArrayList<String>();
        for (String fieldName : constructDef.getProperties().keySet()) {
            String fieldType = schema.getFieldTypeName(constructDef.getKind(), fieldName);
            if (fieldType != null) {
                if ((fieldType.equals("Double") || fieldType.equals("Long"))
                        && constructDef.getProperty(fieldName) instanceof String) {
                    String curveFormula = (String) constructDef.getProperty(fieldName);
                    if (curveFormula.startsWith("SD")) {
                        if (curveFormula.contains("<")) {
                            fieldsToCompare.add(fieldName);
                        } else if (curveFormula.contains(">")) {
                            fieldsToCompare.add(fieldName);
                        }
                    }

                }
            }
        }

        GEFConstruct thisConstruct = (GEFConstruct) pool.get(getConstruct());
        GEFConstruct betterConstruct = (GEFConstruct) pool.get(possiblyBetterSkill.getConstruct());
        // Both property containers go to GEFUtils.addAllProperties, the better construct's first
        // and this one's second. When either construct is missing, only the speed has changed, yet
        // the method still returns true.
        if (thisConstruct != null && betterConstruct != null) {
            GEFUtils.addAllProperties(betterConstruct.getPropertyContainer(), thisConstruct.getPropertyContainer());
            return true;
        } else {
            // One of these constructs are null - weird.
            return true;
        }

    }

    @Override
    public void setUserFieldValues(Map<String, String> userFieldValues) {
        // A null map clears the property. Otherwise each key becomes a property of a new
        // EmbeddedEntity, and null values are kept as null properties.
        if (userFieldValues == null) {
            entity.setProperty("userFieldValues", null);
            return;
        }

        EmbeddedEntity tmp = new EmbeddedEntity();
        for (String key : userFieldValues.keySet()) {
            tmp.setProperty(key, userFieldValues.get(key) != null ? userFieldValues.get(key) : null);
        }
        entity.setProperty("userFieldValues", tmp);
    }

    @Override
    public void setUserFieldDistributions(Map<String, Double> userFieldDistributions) {
        // This works the same way as setUserFieldValues, but holds Double distributions.
        if (userFieldDistributions == null) {
            entity.setProperty("userFieldDistributions", null);
            return;
        }

        EmbeddedEntity tmp = new EmbeddedEntity();
        for (String key : userFieldDistributions.keySet()) {
            tmp.setProperty(key, userFieldDistributions.get(key) != null ? userFieldDistributions.get(key) : null);
        }
        entity.setProperty("userFieldDistributions", tmp);
    }

    @Override
    public Map<String, String> getUserFieldValues() {
        // Returns null when nothing was stored, but an empty map when an empty map was saved. Each
        // call builds a new map, so edits to it are not written back.
        EmbeddedEntity userFieldValues = (EmbeddedEntity) entity.getProperty("userFieldValues");
        if (userFieldValues == null) {
            return null;
        }

        Map<String, String> result = new LinkedHashMap<>();
        for (String key : userFieldValues.getProperties().keySet()) {
            result.put(key, userFieldValues.getProperty(key) != null ? (String) userFieldValues.getProperty(key) : null);
        }
        return result;
    }

    @Override
    public Map<String, Double> getUserFieldDistributions() {
        // Stored values must be Double; anything else fails the cast.
        EmbeddedEntity userFieldDistributions = (EmbeddedEntity) entity.getProperty("userFieldDistributions");
        if (userFieldDistributions == null) {
            return null;
        }

        Map<String, Double> result = new LinkedHashMap<>();
        for (String key : userFieldDistributions.getProperties().keySet()) {
            result.put(key, userFieldDistributions.getProperty(key) != null ? (Double) userFieldDistributions.getProperty(key) : null);
        }
        return result;
    }

    @Override
    public Long getId() {
        // This is the entity's datastore numeric id.
        return entity.getId();
    }

    @Override
    public Long getIdeaId() {
        // Returns null when no idea key is set. Otherwise it returns that key's numeric id.
        if (getIdea() == null) {
            return null;
        }
        return getIdea().getId();
    }

    @Override
    public GameObject<String> getGameObject() {
        // Always returns null for this entity.
        return null;
    }

    @Override
    public SkillType getSkillType() {
        // A new SkillType is built on each call, and its name() reads the type property when
        // called, so a later setType shows through.
        return new SkillType() {
            @Override
            public String name() {
                return getType();
            }
        };
    }

}
