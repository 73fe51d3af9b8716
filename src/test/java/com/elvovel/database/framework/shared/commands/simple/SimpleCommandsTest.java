/*
 * Checks that simple command definitions are registered under their names with the expected
 * client-access flag. It also checks that request and response arguments survive serialization to
 * JSON text and back: enums, longs, data lists with their items, booleans and lists of
 * notifications. A separate test checks that data requested by its interface type comes back as
 * the concrete data class. The framework setup runs once before all tests.
 */
package com.elvovel.database.framework.shared.commands.simple;

import com.elvovel.common.shared.reflection.SimpleInstantiationHelper;
import com.elvovel.database.framework.shared.DatabaseFrameworkClassInitializer;
import com.elvovel.database.framework.shared.Notification;
import com.elvovel.database.framework.shared.NotificationType;
import com.elvovel.gefcommon.shared.elements.Idea;
import com.elvovel.gefcommon.shared.elements.Recipe;
import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.vsdata.shared.IdeaData;
import com.elvovel.vsdata.shared.InventionAction;
import com.elvovel.vsdata.shared.OrgListData;
import com.elvovel.vsdata.shared.OrgListQuery;
import com.elvovel.vsdata.shared.OrgQueryMembershipType;
import com.elvovel.vsdata.shared.RecipeData;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class SimpleCommandsTest {

    /**
     * Runs once for the whole class, before any test. The instantiation helper is initialized
     * first, then the framework's class initialization runs.
     */
    @BeforeClass
    public static void init() {
        SimpleInstantiationHelper.initialize();
        new DatabaseFrameworkClassInitializer().runInitialization();
    }

    /**
     * Goes all the way through JSON text and parses it back, so each round trip covers the text
     * form and not just the in-memory list.
     */
    private static SerializedDataList overTheWire(SerializedDataList data) {
        return SerializerFactory.deserialize(data.toJSONString(), SerializedDataList.class);
    }

    @Test
    public void definitionsAreRegisteredByName() {
        // assertSame requires the registry to return the same definition constant, not an equal
        // copy.
        assertSame(SimpleCommands.CMD_GetRecipe, SimpleCommandRegistry.INSTANCE.getCommandDef("GetRecipe"));
        assertSame(SimpleCommands.CMD_OrgModUser, SimpleCommandRegistry.INSTANCE.getCommandDef("OrgModUser"));
        assertTrue(SimpleCommands.CMD_GetNotifications.allowsDirectClientAccess());
        // CMD_GetNotifications and CMD_GetRecipe give opposite answers to
        // allowsDirectClientAccess.
        assertFalse(SimpleCommands.CMD_GetRecipe.allowsDirectClientAccess());
    }

    @Test
    public void requestsAndResponsesRoundTrip() {
        SimpleCommandDef<?, ?> def = SimpleCommandRegistry.INSTANCE.getCommandDef("GetRecipe");
        // Comparing as lists uses equals in order. 12L must come back as a Long and the action as
        // the same enum constant, or the lists differ.
        Object[] request = def.deserializeRequest(overTheWire(def.serializeRequest(new Object[]{InventionAction.UPGRADE_SKILL, 12L})));
        assertEquals(Arrays.asList(InventionAction.UPGRADE_SKILL, 12L), Arrays.asList(request));

        OrgListData orgs = OrgListData.createNew();
        OrgListData.OrgListDataItem item = new OrgListData.OrgListDataItem();
        item.name = "Guild";
        item.orgID = 4L;
        item.admin = true;
        orgs.add(item);
        // This time the definition is used straight from its constant instead of being looked up
        // by name.
        def = SimpleCommands.CMD_OrganizationList;
        // The query's membership type must come back as the same enum value.
        Object[] query = def.deserializeRequest(overTheWire(def.serializeRequest(new Object[]{new OrgListQuery("gu", OrgQueryMembershipType.MEMBER)})));
        assertEquals(OrgQueryMembershipType.MEMBER, ((OrgListQuery) query[0]).membershipType);
        Object[] response = def.deserializeResponse(overTheWire(def.serializeResponse(new Object[]{orgs, true})));
        OrgListData readOrgs = (OrgListData) response[0];
        assertEquals("Guild", readOrgs.get(0).getName());
        // The test expects index 0 on the read item, although index was never set on the original
        // item.
        assertEquals(Integer.valueOf(0), readOrgs.get(0).index);
        // The admin flag was set as a field and is read back through isAdmin as Boolean.TRUE.
        assertEquals(Boolean.TRUE, readOrgs.get(0).isAdmin());
        // The second response value, a plain boolean, must come back as Boolean.TRUE.
        assertEquals(Boolean.TRUE, response[1]);

        Notification notification = new Notification();
        notification.id = 9L;
        notification.type = NotificationType.CONFIRM_POPUP;
        def = SimpleCommands.CMD_GetNotifications;
        // deserializeResponse returns Object[], so the list element needs an unchecked cast.
        @SuppressWarnings("unchecked")
        List<Notification> notifications = (List<Notification>) def.deserializeResponse(overTheWire(def.serializeResponse(new Object[]{Arrays.asList(notification)})))[0];
        assertEquals(Long.valueOf(9), notifications.get(0).id);
        assertEquals(NotificationType.CONFIRM_POPUP, notifications.get(0).type);
    }

    @Test
    public void dataInterfacesAreReadAsTheirDataClasses() {
        IdeaData idea = new IdeaData();
        idea.name = "Hull";
        RecipeData recipe = new RecipeData();
        recipe.name = "Tank";
        // The objects are written as IdeaData and RecipeData but read by asking for the interfaces
        // Idea and Recipe.
        Object[] read = overTheWire(SerializerFactory.createSerializedDataList(idea, recipe)).deserializeData(Idea.class, Recipe.class);
        assertEquals("Hull", ((Idea) read[0]).getName());
        // The cast to RecipeData shows that the concrete data class, not just some Recipe, is what
        // comes back.
        assertEquals("Tank", ((RecipeData) read[1]).name);
    }
}
