/*
 * Lets the serializer factory deserialize data declared as an interface type. It looks up the
 * matching data class and delegates to it. initialize builds the interface-to-class table once,
 * creates a single shared serializer over it, and registers that instance for every interface in
 * the table.
 */
package com.elvovel.database.framework.shared;

import com.elvovel.gefcommon.shared.elements.Idea;
import com.elvovel.gefcommon.shared.elements.Knowledge;
import com.elvovel.gefcommon.shared.elements.Recipe;
import com.elvovel.gefcommon.shared.elements.RecipeCategory;
import com.elvovel.gefcommon.shared.elements.RecipeConstruction;
import com.elvovel.gefcommon.shared.elements.RecipeConstructionSlot;
import com.elvovel.gefcommon.shared.elements.RecipeFieldRequirement;
import com.elvovel.gefcommon.shared.elements.RecipeFieldRequirementOption;
import com.elvovel.gefcommon.shared.elements.RecipeSlot;
import com.elvovel.gefcommon.shared.elements.RecipeSlotOption;
import com.elvovel.gefcommon.shared.elements.Skill;
import com.elvovel.json.shared.serialization.SerializationException;
import com.elvovel.json.shared.serialization.Serializer;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.vsdata.shared.IdeaData;
import com.elvovel.vsdata.shared.RecipeCategoryData;
import com.elvovel.vsdata.shared.RecipeConstructionData;
import com.elvovel.vsdata.shared.RecipeConstructionSlotData;
import com.elvovel.vsdata.shared.RecipeData;
import com.elvovel.vsdata.shared.RecipeFieldRequirementData;
import com.elvovel.vsdata.shared.RecipeFieldRequirementOptionData;
import com.elvovel.vsdata.shared.RecipeSlotData;
import com.elvovel.vsdata.shared.RecipeSlotOptionData;
import com.elvovel.vsdata.shared.SkillData;

import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseFrameworkInterfaceSerializer implements Serializer {
    /**
     * Kept as the reference passed in. Its keys are the interface types this instance accepts.
     */
    private final Map<Class, Class> typeMap;

    /**
     * Guards against registering twice. It is read and written only inside the synchronized
     * initialize.
     */
    private static boolean initialized = false;

    /**
     * Synchronized, so concurrent first calls register only once. Later calls return at once.
     */
    public static synchronized void initialize() {
        if (initialized)
            return;

        // Maps each data interface to the data class it is deserialized into, in registration order
        Map<Class, Class> m = new LinkedHashMap<>();

        m.put(Idea.class, IdeaData.class);
        // Knowledge maps to this package's KnowledgeData. The other interfaces map to classes from
        // the vsdata package.
        m.put(Knowledge.class, KnowledgeData.class);
        m.put(Skill.class, SkillData.class);
        m.put(Recipe.class, RecipeData.class);
        m.put(RecipeCategory.class, RecipeCategoryData.class);
        m.put(RecipeConstruction.class, RecipeConstructionData.class);
        m.put(RecipeConstructionSlot.class, RecipeConstructionSlotData.class);
        m.put(RecipeFieldRequirement.class, RecipeFieldRequirementData.class);
        m.put(RecipeFieldRequirementOption.class, RecipeFieldRequirementOptionData.class);
        m.put(RecipeSlot.class, RecipeSlotData.class);
        m.put(RecipeSlotOption.class, RecipeSlotOptionData.class);

        // One instance serves every registered interface, because it reads the target type from
        // its table on each call.
        DatabaseFrameworkInterfaceSerializer s = new DatabaseFrameworkInterfaceSerializer(m);
        for (Class clazz: m.keySet()) {
            SerializerFactory.registerSerializer(clazz, s);
        }

        // Set only after every interface is registered.
        initialized = true;
    }

    public DatabaseFrameworkInterfaceSerializer(Map<Class, Class> typeMap) {
        this.typeMap = typeMap;
    }

    /**
     * Serialization is not supported here. Any call throws SerializationException.
     */
    @Override
    public Object serialize(Object obj) {
        throw new SerializationException("This should never be called");
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public <T> T deserialize(Object data, Class<T> clazz) {
        Class targetType = typeMap.get(clazz);
        if (targetType == null) {
            throw new SerializationException("Unrecognized type: "+clazz.getCanonicalName());
        }
        return (T) SerializerFactory.deserialize(data, targetType);
    }
}
