package com.elvovel.gefcommon.shared.elements;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Checks objects against recipe slots and recipe constructions against their recipe.
 * <p>
 * An object matches a slot option when it has every required aspect and meets every field
 * requirement. Field requirements are AND-ed; the options of one requirement are OR-ed. An option
 * with an aspect name reads the field from that aspect, otherwise from the object itself. When
 * the filters match but the object's quantity is below the option's required quantity, the match
 * is MATCH_INSUFFICIENT_QUANTITY.
 */
public class RecipeValidator {

    public static final RecipeValidator INSTANCE = new RecipeValidator();

    /**
     * The recipe slot option an object in a construction slot was matched with.
     */
    public static class RecipeSlotCombination {
        public final RecipeSlot recipeSlot;
        public final RecipeSlotOption recipeSlotOption;
        public final RecipeConstructionSlot constructionSlot;

        public RecipeSlotCombination(RecipeSlot recipeSlot, RecipeSlotOption recipeSlotOption, RecipeConstructionSlot constructionSlot) {
            this.recipeSlot = recipeSlot;
            this.recipeSlotOption = recipeSlotOption;
            this.constructionSlot = constructionSlot;
        }
    }

    /**
     * The best match of the object over the slot's options: MATCH if one option matches fully,
     * else MATCH_INSUFFICIENT_QUANTITY if one matches all but the quantity, else NO_MATCH.
     */
    public MatchType matchesSlot(RecipeSlot slot, GameObject<?> object) {
        if (slot == null || object == null || slot.getOptions() == null)
            return MatchType.NO_MATCH;
        MatchType best = MatchType.NO_MATCH;
        for (RecipeSlotOption option : slot.getOptions()) {
            MatchType match = matchesSlotOption(option, object);
            if (match == MatchType.MATCH)
                return match;
            if (match == MatchType.MATCH_INSUFFICIENT_QUANTITY)
                best = match;
        }
        return best;
    }

    public MatchType matchesSlotOption(RecipeSlotOption option, GameObject<?> object) {
        if (!matchesSlotOptionWithoutQuantity(option, object))
            return MatchType.NO_MATCH;
        Long quantity = object.getQuantity();
        long available = quantity == null ? 1L : quantity;
        return available < option.getRequiredQuantity() ? MatchType.MATCH_INSUFFICIENT_QUANTITY : MatchType.MATCH;
    }

    /**
     * True when the object has the option's required aspects and meets its field requirements.
     */
    public boolean matchesSlotOptionWithoutQuantity(RecipeSlotOption option, GameObject<?> object) {
        if (option == null || object == null)
            return false;
        Collection<String> requiredAspects = option.getRequiredAspects();
        if (requiredAspects != null) {
            for (String aspect : requiredAspects) {
                if (!object.hasAspect(aspect))
                    return false;
            }
        }
        Collection<? extends RecipeFieldRequirement> requirements = option.getFieldRequirements();
        if (requirements != null) {
            for (RecipeFieldRequirement requirement : requirements) {
                if (!matchesFieldRequirement(requirement, object))
                    return false;
            }
        }
        return true;
    }

    /**
     * True when any of the requirement's options holds. A requirement without options holds.
     */
    private boolean matchesFieldRequirement(RecipeFieldRequirement requirement, GameObject<?> object) {
        Collection<? extends RecipeFieldRequirementOption> options = requirement.getFieldOptions();
        if (options == null || options.isEmpty())
            return true;
        for (RecipeFieldRequirementOption option : options) {
            if (matchesFieldOption(option, object))
                return true;
        }
        return false;
    }

    private boolean matchesFieldOption(RecipeFieldRequirementOption option, GameObject<?> object) {
        Object actual;
        if (option.getAspect() != null && !option.getAspect().isEmpty()) {
            GameAspect<?> aspect = object.getAspect(option.getAspect());
            actual = aspect == null ? null : aspect.getProperty(option.getField());
        } else {
            actual = object.getProperty(option.getField());
        }
        Object expected = option.getValue();
        RecipeFieldRequirementOperator operator = option.getOperator() == null ? RecipeFieldRequirementOperator.EQ : option.getOperator();
        switch (operator) {
            case EQ:
                return valuesEqual(expected, actual);
            case NE:
                return !valuesEqual(expected, actual);
            case CONTAINS:
                return expected != null && actual != null && actual.toString().contains(expected.toString());
            default:
                Double expectedNumber = toDouble(expected);
                Double actualNumber = toDouble(actual);
                if (expectedNumber == null || actualNumber == null)
                    return false;
                int comparison = Double.compare(actualNumber, expectedNumber);
                switch (operator) {
                    case GT: return comparison > 0;
                    case LT: return comparison < 0;
                    case GE: return comparison >= 0;
                    case LE: return comparison <= 0;
                    default: throw new IllegalArgumentException("Unhandled operator " + operator);
                }
        }
    }

    /**
     * Numbers compare by value whatever their class; anything else by equals, or by text when one
     * side is a String (e.g. an enum field against its name).
     */
    private static boolean valuesEqual(Object expected, Object actual) {
        if (expected == null || actual == null)
            return expected == actual;
        if (expected instanceof Number && actual instanceof Number)
            return ((Number) expected).doubleValue() == ((Number) actual).doubleValue();
        if (expected instanceof String || actual instanceof String)
            return expected.toString().equals(actual.toString());
        return expected.equals(actual);
    }

    private static Double toDouble(Object value) {
        if (value instanceof Number)
            return ((Number) value).doubleValue();
        if (value instanceof String) {
            try {
                return Double.valueOf((String) value);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * The match of each object against the slot, in the order of the list.
     */
    public <G extends GameObject<?>> Map<G, MatchType> findMatchingObjects(RecipeSlot slot, List<G> objects) {
        Map<G, MatchType> result = new LinkedHashMap<>();
        for (G object : objects) {
            result.put(object, matchesSlot(slot, object));
        }
        return result;
    }

    /**
     * A missing or empty value is valid only when the field is not required; otherwise its length
     * must lie within the configured bounds and, when the type configuration holds a pattern, the
     * whole value must match it.
     */
    public boolean validateUserFieldValue(UserFieldValueConfiguration config, String value) {
        if (value == null || value.isEmpty())
            return !Boolean.TRUE.equals(config.isRequired());
        if (config.getMinLength() != null && value.length() < config.getMinLength())
            return false;
        if (config.getMaxLength() != null && value.length() > config.getMaxLength())
            return false;
        String pattern = config.getTypeConfiguration();
        return pattern == null || pattern.isEmpty() || value.matches(pattern);
    }

    /**
     * Per configuration, each field's points lie within 0 and the field's maximum, and together
     * they do not exceed the total. Fields without a value count as 0.
     */
    public boolean validateRecipeUserFieldDistributions(List<? extends UserFieldDistributionConfiguration> configs, Map<String, Double> values) {
        if (configs == null)
            return true;
        for (UserFieldDistributionConfiguration config : configs) {
            double sum = 0;
            if (config.getFieldConfigurations() != null) {
                for (DistributedFieldConfiguration field : config.getFieldConfigurations()) {
                    Double points = values == null ? null : values.get(field.getFieldName());
                    if (points == null)
                        continue;
                    if (points < 0 || points.isNaN() || (field.getMaxPoints() != null && points > field.getMaxPoints()))
                        return false;
                    sum += points;
                }
            }
            if (config.getTotalPoints() != null && sum > config.getTotalPoints())
                return false;
        }
        return true;
    }

    /**
     * Every slot of a required category holds an object that fully matches it, and every object
     * placed in a slot of an optional category matches too.
     */
    public boolean validateRecipeSlotObjects(Recipe recipe, RecipeConstruction construction) {
        Map<String, RecipeConstructionSlot> slots = constructionSlotsById(construction);
        if (recipe.getCategories() == null)
            return true;
        for (RecipeCategory category : recipe.getCategories()) {
            if (category.getSlots() == null)
                continue;
            for (RecipeSlot slot : category.getSlots()) {
                RecipeConstructionSlot constructionSlot = slots.get(slot.getSlotId());
                GameObject<?> object = constructionSlot == null ? null : constructionSlot.getObject();
                if (object == null) {
                    if (category.isRequired())
                        return false;
                } else if (matchesSlot(slot, object) != MatchType.MATCH) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The slot objects, the user field values, the point distributions and the fields chosen for
     * upgrade all agree with the recipe.
     */
    public boolean validateRecipeConstruction(Recipe recipe, RecipeConstruction construction) {
        if (!validateRecipeSlotObjects(recipe, construction))
            return false;
        if (recipe.getUserFieldValueConfigurations() != null) {
            Map<String, String> values = construction.getUserFieldValues();
            for (UserFieldValueConfiguration config : recipe.getUserFieldValueConfigurations()) {
                String value = values == null ? null : values.get(config.getTargetFieldName());
                if (!validateUserFieldValue(config, value))
                    return false;
            }
        }
        if (!validateRecipeUserFieldDistributions(recipe.getUserFieldDistributionConfigurations(), construction.getUserFieldDistributions()))
            return false;
        List<String> upgrades = construction.getFieldsToUpgrade();
        if (upgrades != null && !upgrades.isEmpty()) {
            List<? extends UserFieldUpgradeConfiguration> allowed = recipe.getUserFieldUpgradeConfigurations();
            for (String field : upgrades) {
                boolean found = false;
                if (allowed != null) {
                    for (UserFieldUpgradeConfiguration config : allowed) {
                        found |= field.equals(config.getFieldName());
                    }
                }
                if (!found)
                    return false;
            }
        }
        return true;
    }

    /**
     * For each recipe slot whose construction slot holds an object, the first option the object
     * fully matches, by slot id. Slots without a matching object are left out.
     */
    public Map<String, RecipeSlotCombination> findRecipeSlotCombinations(Recipe recipe, RecipeConstruction construction) {
        Map<String, RecipeSlotCombination> result = new LinkedHashMap<>();
        Map<String, RecipeConstructionSlot> slots = constructionSlotsById(construction);
        if (recipe == null || recipe.getCategories() == null)
            return result;
        for (RecipeCategory category : recipe.getCategories()) {
            if (category.getSlots() == null)
                continue;
            for (RecipeSlot slot : category.getSlots()) {
                RecipeConstructionSlot constructionSlot = slots.get(slot.getSlotId());
                if (constructionSlot == null || constructionSlot.getObject() == null || slot.getOptions() == null)
                    continue;
                for (RecipeSlotOption option : slot.getOptions()) {
                    if (matchesSlotOption(option, constructionSlot.getObject()) == MatchType.MATCH) {
                        result.put(slot.getSlotId(), new RecipeSlotCombination(slot, option, constructionSlot));
                        break;
                    }
                }
            }
        }
        return result;
    }

    private static Map<String, RecipeConstructionSlot> constructionSlotsById(RecipeConstruction construction) {
        Map<String, RecipeConstructionSlot> slots = new LinkedHashMap<>();
        if (construction != null && construction.getSlotData() != null) {
            for (RecipeConstructionSlot slot : construction.getSlotData()) {
                slots.put(slot.getSlotId(), slot);
            }
        }
        return slots;
    }
}
