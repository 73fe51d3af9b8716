/*
 * Round-trips game data through JSON text and checks what comes back: an idea holding a game
 * object with a nested cargo object, and a recipe nested four levels deep. Two further tests need
 * no round trip. One shows that UPGameObject keeps changed properties apart from loaded ones and
 * records added aspects, and the other checks how SkillData shortens a skill name. init runs three
 * static initializers once, before any test, and roundTrip serializes with
 * createSerializedDataList, parses the text back and returns the first element as the given class.
 */
package com.elvovel.vsdata.shared;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.reflection.SimpleInstantiationHelper;
import com.elvovel.gefcommon.shared.elements.RecipeFieldRequirementOperator;
import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.vsdata.shared.objects.UPGameAspect;
import com.elvovel.vsdata.shared.objects.UPGameObject;
import com.elvovel.vsdata.shared.objects.UPGameObjectSerializer;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class VoidspaceDataSerializationTest {

    @BeforeClass
    public static void init() {
        SimpleInstantiationHelper.initialize();
        new VoidspaceDataClassInitializer().runInitialization();
        UPGameObjectSerializer.initialize();
    }

    /** Writes the object to JSON text and reads it back, as it travels over the wire. */
    private static <T> T roundTrip(Object o, Class<T> clazz) {
        String json = SerializerFactory.createSerializedDataList(o).toJSONString();
        // The text is first read as a SerializedDataList, then deserializeConsistentData rebuilds
        // typed objects, and element 0 is returned.
        return SerializerFactory.deserialize(json, SerializedDataList.class).deserializeConsistentData(clazz)[0];
    }

    @Test
    public void ideaWithGameObjectRoundTrips() {
        UPGameObject ship = new UPGameObject("ship-1");
        UPGameAspect core = new UPGameAspect(UPGameObject.CORE_ASPECT_NAME, 3);
        core.initProperty("FIELD_Class", "Ship");
        core.initProperty("FIELD_Location", new UPVector(1.5f, -2f));
        ship.putAspect(core);
        UPGameObject cargo = new UPGameObject("cargo-1");
        UPGameAspect stack = new UPGameAspect("StackableAspect", 1);
        stack.initProperty(UPGameObject.QUANTITY_FIELD_NAME, 4);
        cargo.putAspect(stack);
        // The cargo travels as a sub-object list named LINK_Cargo inside the core aspect, so the
        // round trip must carry objects nested in aspects.
        core.setSubObjectList("LINK_Cargo", Arrays.asList(cargo));
        // A LinkedHashSet keeps "a" before "b", and the check below compares the tags as a list in
        // that order.
        ship.setTags(new java.util.LinkedHashSet<>(Arrays.asList("a", "b")));

        IdeaData idea = new IdeaData();
        idea.id = 7L;
        idea.name = "Hull";
        idea.skillType = VoidspaceSkillType.Structure;
        idea.gameObject = ship;
        idea.createdAt = 1000L;

        IdeaData read = roundTrip(idea, IdeaData.class);
        assertEquals(Long.valueOf(7), read.id);
        assertEquals("Hull", read.name);
        assertEquals(VoidspaceSkillType.Structure, read.getSkillType());
        // createdAt was set as 1000, and getCreatedDate answers a Date whose getTime is that same
        // 1000.
        assertEquals(1000L, read.getCreatedDate().getTime());
        // designOnly was never set and reads back as null rather than false.
        assertNull(read.designOnly);

        UPGameObject readShip = read.gameObject;
        assertEquals("ship-1", readShip.getUid());
        assertEquals("Ship", readShip.getItemClass());
        assertEquals(Integer.valueOf(3), readShip.getAspect(UPGameObject.CORE_ASPECT_NAME).getVersion());
        // getProperty does not give the UPVector itself, so the value is passed to
        // SerializerFactory.deserialize a second time to compare it with (1.5, -2).
        assertEquals(new UPVector(1.5f, -2f), SerializerFactory.deserialize(readShip.getProperty("FIELD_Location"), UPVector.class));
        assertEquals(Arrays.asList("a", "b"), Arrays.asList(readShip.getTags().toArray()));
        UPGameObject readCargo = (UPGameObject) readShip.getAspect(UPGameObject.CORE_ASPECT_NAME).getSubObjectsList().get("LINK_Cargo").get(0);
        // The quantity was stored as the int 4, but getQuantity answers the Long 4.
        assertEquals(Long.valueOf(4), readCargo.getQuantity());
    }

    @Test
    public void changedPropertiesAreTrackedApartFromLoadedOnes() {
        UPGameObject o = new UPGameObject("x");
        UPGameAspect stack = new UPGameAspect("StackableAspect", 1);
        stack.initProperty(UPGameObject.QUANTITY_FIELD_NAME, 2);
        o.putAspect(stack);
        // setQuantity(5) leaves the loaded raw value 2 in place and records 5 among the aspect's
        // changed properties. getQuantity answers the changed value, and the raw value stays an
        // int.
        o.setQuantity(5L);
        assertEquals(Long.valueOf(5), o.getQuantity());
        assertEquals(2, stack.getPropertyRaw(UPGameObject.QUANTITY_FIELD_NAME));
        assertEquals(5, stack.getChangedProperties().get(UPGameObject.QUANTITY_FIELD_NAME));
        // Added aspect names are null until the first addAspect call, not an empty collection.
        assertNull(o.getAddedAspectNames());
        o.addAspect("SpriteAspect");
        assertTrue(o.getAddedAspectNames().contains("SpriteAspect"));
    }

    @Test
    public void skillShortNameDropsCharacterAndTechnique() {
        SkillData skill = new SkillData();
        // The character's possessive "Ann's", the word "technique" and the "#2" after it are
        // dropped, and a name without any of them comes back unchanged.
        skill.name = "Ann's Create Crude Solar Array technique #2";
        assertEquals("Create Crude Solar Array", skill.getShortName());
        skill.name = "Plain";
        assertEquals("Plain", skill.getShortName());
    }

    @Test
    public void recipeRoundTripsWithBoxedAndWrappedValues() {
        RecipeFieldRequirementOptionData option = new RecipeFieldRequirementOptionData();
        option.field = "volume";
        option.operator = RecipeFieldRequirementOperator.GE;
        // The value goes in through setValue and is read back through getValue, where it is
        // compared with 2.5f as a boxed Float.
        option.setValue(2.5f);
        RecipeFieldRequirementData requirement = new RecipeFieldRequirementData();
        requirement.fieldOptions = Arrays.asList(option);
        RecipeSlotOptionData slotOption = new RecipeSlotOptionData();
        slotOption.name = "Tank";
        slotOption.requiredQuantity = 3;
        slotOption.fieldRequirements = Arrays.asList(requirement);
        RecipeSlotData slot = new RecipeSlotData();
        slot.slotId = "s1";
        slot.options = Arrays.asList(slotOption);
        RecipeCategoryData category = new RecipeCategoryData();
        category.name = "Required Tools";
        category.required = true;
        category.slots = Arrays.asList(slot);
        RecipeData recipe = new RecipeData();
        recipe.name = "Tank";
        recipe.categories = Arrays.asList(category);

        RecipeData read = roundTrip(recipe, RecipeData.class);
        RecipeCategoryData readCategory = read.getCategories().get(0);
        assertTrue(readCategory.isRequired());
        // A required category named "Required Tools" gives RecipeSlotType.TOOL.
        assertEquals(RecipeSlotType.TOOL, readCategory.toSlotType());
        RecipeSlotOptionData readOption = readCategory.getSlots().get(0).getOptions().get(0);
        assertEquals(3, readOption.getRequiredQuantity());
        assertEquals(2.5f, readOption.getFieldRequirements().get(0).getFieldOptions().get(0).getValue());
        // No user field configurations were set, and the Safe getter still gives a collection to
        // check, empty here.
        assertTrue(read.getUserFieldValueConfigurationsSafe().isEmpty());
    }
}
