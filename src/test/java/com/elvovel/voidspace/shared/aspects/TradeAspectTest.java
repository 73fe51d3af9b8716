/*
 * Drives a trade between two characters through the simulator by firing input events on a
 * character, each under the server's internal key set inside that character's source context, and
 * checks how many items each side has on offer. startScene builds two suits and two characters and
 * then connects each character to its own suit. offerFabricator moves the first item of a suit's
 * storage into that character's TradeAspect, and offered reads that aspect's item list. Both input
 * and offerFabricator tick once after acting, so the next step sees the result.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.networking.framework.communication.packets.CreateObjectPacket;
import com.elvovel.networking.framework.services.PermissionService;
import com.elvovel.networking.framework.types.EventType;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.shared.SimulatorTestSupport;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.constructs.CharacterConstruct;
import com.elvovel.voidspace.shared.constructs.SpaceSuitConstruct;
import com.elvovel.voidspace.shared.services.MessageService;
import com.elvovel.voidspace.shared.services.VoidspacePermissionService;
import com.elvovel.voidspace.shared.services.quests.QuestService;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** A trade between two characters in their suits, side by side, in the game's own simulator, their inputs as the server takes them. */
public class TradeAspectTest {

    @ClassRule
    public static final TestRule serverSide = SimulatorTestSupport.serverSide();

    private VoidspaceSimulator simulator;

    /** Characters "ann" and "bob" in suits "ann-suit" and "bob-suit", each suit's storage holding a fabricator. */
    private void startScene() throws Exception {
        // A single VoidspacePermissionService instance is bound under both PermissionService and
        // its own type, so permission checks made through either type reach the same object.
        simulator = SimulatorTestSupport.serverSimulator((sim, services) -> {
            VoidspacePermissionService permissions = new VoidspacePermissionService(sim);
            services.bind(PermissionService.class, permissions);
            services.bind(VoidspacePermissionService.class, permissions);
            // Every QuestService method overridden here is emptied, so those quest calls do
            // nothing during the test.
            services.bind(QuestService.class, new QuestService(sim) {
                public void updateQuests(UPObjectReference cc) {}
                public void getCurrentQuests(UPObjectReference cc) {}
                public void updateIdeasObjective(UPObjectReference cc, List<String> items) {}
                public void updateSkillsObjective(UPObjectReference cc, List<String> items) {}
                public void restartNoobQuests(UPObjectReference cc) {}
            });
            services.bind(MessageService.class, SimulatorTestSupport.noMessages(sim));
        });
        List<CreateObjectPacket> packets = new ArrayList<>();
        // Each suit is built before its character, and the two suits are 20 apart along x.
        simulator.getObjectConstructor().constructObjectAsPacket(0, null, new SpaceSuitConstruct(new UPVector(0, 0), 0, true), "ann-suit", packets);
        simulator.getObjectConstructor().constructObjectAsPacket(0, null, new CharacterConstruct("Ann"), "ann", packets);
        simulator.getObjectConstructor().constructObjectAsPacket(0, null, new SpaceSuitConstruct(new UPVector(20, 0), 0, true), "bob-suit", packets);
        simulator.getObjectConstructor().constructObjectAsPacket(0, null, new CharacterConstruct("Bob"), "bob", packets);
        SimulatorTestSupport.startScene(simulator, packets);
        // Two ticks run before the connections and two after, so both characters are in their
        // suits before the tests fire any input.
        ticks(2);
        for (String name : new String[]{"ann", "bob"}) {
            UPObject suit = simulator.getObjectById(name + "-suit");
            UPObjectReference character = simulator.getObjectById(name).getReference();
            // Each suit connects its own character from inside the suit's source context: ann's
            // suit connects ann, and bob's suit connects bob.
            simulator.getContext().executeInSource(suit, suit, simulator.getCurrentTick(), false,
                    (UPObject object) -> object.getAspect(SpaceSuitAspect.class).connectCharacter(character));
        }
        ticks(2);
    }

    private void ticks(int count) {
        for (int i = 0; i < count; i++)
            simulator.doTick();
    }

    private TradeAspect trade(String character) {
        return simulator.getObjectById(character).getAspect(TradeAspect.class);
    }

    /** Runs the operation on the object with full rights, as the game's server runs the players' inputs. */
    private void onServer(UPObject object, Callable1Args<UPObject> operation) {
        // The calls are nested: executeInSource runs with the object as both source and target at
        // the current tick. Inside it, executeWithPermissions runs the operation under the
        // internal key set named "server".
        simulator.getContext().executeInSource(object, object, simulator.getCurrentTick(), false, (UPObject target) ->
                simulator.getContext().executeWithPermissions(VoidspacePermissionService.createInternalKeySet("server"), () -> operation.call(target)));
    }

    /** The character's input, with the other character's trade as its argument. */
    private void input(String character, EventType eventType, String other) {
        // The event is fired on the acting character, with the other character's TradeAspect
        // reference as its argument.
        onServer(simulator.getObjectById(character), target -> simulator.getEventManager().fireEvent(target, eventType, trade(other).getReference()));
        ticks(1);
    }

    /** The character puts the fabricator from its suit's storage into the trade. */
    private void offerFabricator(String character) {
        // This picks the first object that has an InventoryStorageAspect and whose top parent is
        // the character's suit. If the suit holds more than one storage, the iteration order of
        // getObjects decides which one is used, and get() throws NoSuchElementException when none
        // matches.
        UPObject storage = simulator.getObjects().values().stream()
                .filter(object -> object.getAspect(InventoryStorageAspect.class) != null
                        && object.getTopParentReference().equals(simulator.getObjectById(character + "-suit").getReference()))
                .findFirst().get();
        onServer(storage, object -> {
            InventoryStorageAspect inventory = object.getAspect(InventoryStorageAspect.class);
            // This moves the storage's first item into the character's TradeAspect. get(0) throws
            // on an empty storage, so a second offer from a suit holding only the fabricator would
            // fail.
            inventory.transferItem(inventory.getItemList().get(0).getObjectReference(), trade(character).getReference(), null);
        });
        ticks(1);
    }

    /** How many items the character has on offer. */
    private int offered(String character) {
        // A one-element array carries the count out of the lambda, which cannot assign to a local
        // variable. The read runs through onServer like the inputs, but no tick follows it.
        int[] count = new int[1];
        onServer(simulator.getObjectById(character), object -> count[0] = object.getAspect(TradeAspect.class).getItemList().size());
        return count[0];
    }

    @Test
    public void aCancelledTradeGivesBothSidesTheirItemsBack() throws Exception {
        startScene();
        // Only Ann opens the dialog, naming Bob's trade, yet both sides can offer afterwards, as
        // the two counts of 1 show.
        input("ann", TradeAspect.EVENTTYPE_InputOpenTradeDialog, "bob");
        offerFabricator("ann");
        offerFabricator("bob");
        assertEquals(1, offered("ann"));
        assertEquals(1, offered("bob"));

        input("ann", TradeAspect.EVENTTYPE_InputCancelTrade, "bob");
        // Bob's dialog closes with the trade, and so cancels too
        input("bob", TradeAspect.EVENTTYPE_InputCancelTrade, "ann");
        // A count of 0 on both sides shows each fabricator left the trade, but it does not show
        // where the fabricator went.
        assertEquals(0, offered("ann"));
        assertEquals(0, offered("bob"));
    }

    @Test
    public void anOfferChangedAfterThePartnerAcceptedIsNotTradedOnTheOldAcceptance() throws Exception {
        startScene();
        input("ann", TradeAspect.EVENTTYPE_InputOpenTradeDialog, "bob");
        // Bob accepts Ann's empty offer; Ann then offers her fabricator, accepts and executes
        input("bob", TradeAspect.EVENTTYPE_InputAcceptVersion, "ann");
        offerFabricator("ann");
        // Ann's acceptance covers her offer as it now stands with the fabricator, while Bob's
        // acceptance covers the empty offer he saw before it.
        input("ann", TradeAspect.EVENTTYPE_InputAcceptVersion, "bob");
        input("ann", TradeAspect.EVENTTYPE_InputExecuteTrade, "bob");

        // Bob never accepted the fabricator: it stays on offer
        assertEquals(1, offered("ann"));
    }
}
