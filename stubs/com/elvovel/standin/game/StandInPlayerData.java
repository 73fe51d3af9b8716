package com.elvovel.standin.game;

import com.elvovel.database.framework.shared.CurrencyData;
import com.elvovel.database.framework.shared.FOWCustomMarkerData;
import com.elvovel.database.framework.shared.FOWDataPointType;
import com.elvovel.database.framework.shared.commands.simple.SimpleCommandDef;
import com.elvovel.database.framework.shared.commands.simple.SimpleCommands;
import com.elvovel.database.framework.shared.store.StoreOrderData;
import com.elvovel.database.framework.shared.store.StoreOrderMap;
import com.elvovel.database.framework.shared.store.StoreOrderRequirementData;
import com.elvovel.gefcommon.shared.elements.StoreOrder;
import com.elvovel.gefcommon.shared.elements.StoreOrderRequirement;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.json.shared.JSONValue;
import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.networking.framework.aspects.CharacterAspect;
import com.elvovel.networking.framework.communication.packets.CurrencyPacket;
import com.elvovel.networking.framework.types.DynamicAccessorBase;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.TypeAccessHelper;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.aspects.BookAspect;
import com.elvovel.voidspace.shared.commands.ClientCommandException;
import com.elvovel.vsdata.shared.BookData;
import com.elvovel.vsdata.shared.MapMarkerData;
import com.elvovel.vsdata.shared.RecipeFieldRequirementOptionData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in game server (not the game's real server): what players stored or set through their
 * commands, held in memory per character (action bar, map markers, currencies), per book and per
 * store order, and the answers computed from it. The game's content (ideas, skills, recipes...)
 * is not here.
 */
class StandInPlayerData {

    private final Map<String, SerializedDataList> actionBars = new HashMap<>();
    private final Map<Long, BookData> books = new HashMap<>();
    /** Map markers and pings by uid, per character. */
    private final Map<String, Map<String, FOWCustomMarkerData>> markers = new HashMap<>();
    private final Map<String, StoreOrderData> storeOrders = new LinkedHashMap<>();
    /** Currency names, in the player's order, with their images, per character. */
    private final Map<String, Map<String, String>> currencies = new HashMap<>();
    private long nextId = 1;

    /** Puts this class's answers into the command dispatch. */
    void register(Map<SimpleCommandDef<?, ?>, StandInCommands.Handler> handlers) {
        handlers.put(SimpleCommands.CMD_ActionBarGet, (connection, args) -> new Object[]{actionBar(connection)});
        handlers.put(SimpleCommands.CMD_ActionBarSet, (connection, args) -> setActionBar(connection, (SerializedDataList) args[0]));
        handlers.put(SimpleCommands.CMD_LoadBook, (connection, args) -> new Object[]{loadBook((Long) args[1])});
        handlers.put(SimpleCommands.CMD_SaveBook, (connection, args) -> new Object[]{saveBook(connection, (String) args[0], (BookData) args[1])});
        handlers.put(SimpleCommands.CMD_GetCharacterMapMarkers, (connection, args) -> new Object[]{mapMarkers(connection)});
        handlers.put(SimpleCommands.CMD_SetCustomMarker, (connection, args) -> new Object[]{setMarker(connection, (FOWCustomMarkerData) args[0])});
        handlers.put(SimpleCommands.CMD_DeleteCustomMarker, (connection, args) -> deleteMarker(connection, (String) args[0], false));
        handlers.put(SimpleCommands.CMD_DeletePing, (connection, args) -> deleteMarker(connection, (String) args[0], true));
        handlers.put(SimpleCommands.CMD_LearnMapMarker, (connection, args) -> learnMarker(connection, (String) args[0]));
        handlers.put(SimpleCommands.CMD_StoreOrderList, (connection, args) -> new Object[]{storeOrders((String) args[0])});
        handlers.put(SimpleCommands.CMD_StoreOrderCreate, (connection, args) -> createStoreOrder(connection, (StoreOrderData) args[0]));
        handlers.put(SimpleCommands.CMD_StoreOrderDelete, (connection, args) -> deleteStoreOrder(connection, (String) args[0]));
        handlers.put(SimpleCommands.CMD_SetCharacterCurrency, (connection, args) -> new Object[]{addCurrency(connection, (String) args[0])});
        handlers.put(SimpleCommands.CMD_SetAllCharacterCurrency, (connection, args) -> setCurrencies(connection, (CurrencyData) args[0]));
        handlers.put(SimpleCommands.CMD_RemoveCharacterCurrency, (connection, args) -> removeCurrency(connection, (String) args[0]));
    }

    /** The saved bar, or null when the character has none (the client then sets its default). */
    private synchronized SerializedDataList actionBar(StandInClientConnection connection) {
        return actionBars.get(connection.characterUid());
    }

    private synchronized Object[] setActionBar(StandInClientConnection connection, SerializedDataList bar) {
        actionBars.put(connection.characterUid(), bar);
        return new Object[0];
    }

    private synchronized BookData loadBook(Long id) throws ClientCommandException {
        BookData book = books.get(id);
        if (book == null) throw new ClientCommandException("No book " + id);
        return book;
    }

    /**
     * A book without an id is new and gets one; one with an id must be a saved book. The world's
     * book object it was written in (by its uid) gets the saved book's id, by which it is reopened.
     */
    private synchronized BookData saveBook(StandInClientConnection connection, String uid, BookData book) throws ClientCommandException {
        Simulator simulator = connection.getSimulator();
        UPAspectReference<BookAspect> object = new UPAspectReference<>(uid, BookAspect.class);
        if (uid == null || !TypeAccessHelper.isAspectValid(object, simulator)) throw new ClientCommandException("There is no book object " + uid);
        if (book.id == null) book.id = nextId++;
        else if (!books.containsKey(book.id)) throw new ClientCommandException("No book " + book.id);
        books.put(book.id, book);
        synchronized (simulator) {
            new DynamicAccessorBase(simulator).inContext(object, aspect -> aspect.setup(book));
        }
        return book;
    }

    private Map<String, FOWCustomMarkerData> markersOf(StandInClientConnection connection) {
        return markers.computeIfAbsent(connection.characterUid(), uid -> new LinkedHashMap<>());
    }

    /** A copy of the character's markers and pings by uid. */
    synchronized Map<String, FOWCustomMarkerData> markers(StandInClientConnection connection) {
        return new LinkedHashMap<>(markersOf(connection));
    }

    private synchronized List<MapMarkerData> mapMarkers(StandInClientConnection connection) {
        List<MapMarkerData> list = new ArrayList<>();
        markersOf(connection).forEach((uid, marker) -> {
            if (FOWDataPointType.PING.name().equals(marker.type)) return;
            MapMarkerData data = new MapMarkerData();
            data.id = uid;
            data.name = marker.name;
            data.description = marker.additionalData == null ? null : marker.additionalData.getString("description", null);
            list.add(data);
        });
        return list;
    }

    /** A marker where the character already has one is that marker edited; anywhere else it is a new one. */
    private synchronized String setMarker(StandInClientConnection connection, FOWCustomMarkerData marker) {
        Map<String, FOWCustomMarkerData> own = markersOf(connection);
        String uid = null;
        for (Map.Entry<String, FOWCustomMarkerData> entry : own.entrySet())
            if (entry.getValue().location.equals(marker.location) && !FOWDataPointType.PING.name().equals(entry.getValue().type))
                uid = entry.getKey();
        if (uid == null) uid = "marker-" + nextId++;
        own.put(uid, marker);
        return uid;
    }

    private synchronized Object[] deleteMarker(StandInClientConnection connection, String uid, boolean ping) throws ClientCommandException {
        FOWCustomMarkerData marker = markersOf(connection).get(uid);
        if (marker == null || ping != FOWDataPointType.PING.name().equals(marker.type))
            throw new ClientCommandException("No " + (ping ? "ping " : "marker ") + uid);
        markersOf(connection).remove(uid);
        return new Object[0];
    }

    /** Another character's marker, named in a book, copied into the character's own. */
    private synchronized Object[] learnMarker(StandInClientConnection connection, String id) throws ClientCommandException {
        for (Map<String, FOWCustomMarkerData> own : markers.values()) {
            FOWCustomMarkerData marker = own.get(id);
            if (marker == null || FOWDataPointType.PING.name().equals(marker.type)) continue;
            FOWCustomMarkerData copy = new FOWCustomMarkerData();
            copy.location = marker.location;
            copy.type = marker.type;
            copy.name = marker.name;
            copy.additionalData = marker.additionalData == null ? null : (JSONObject) JSONValue.parse(marker.additionalDataAsString());
            String uid = "marker-" + nextId++;
            markersOf(connection).put(uid, copy);
            return new Object[]{uid, copy};
        }
        throw new ClientCommandException("No map marker " + id);
    }

    /** The orders of a character, named by its uid or public id. */
    private synchronized StoreOrderMap storeOrders(String characterUid) {
        String owner = characterUid == null ? null : CharacterAspect.getPublicCharId(characterUid);
        Map<String, StoreOrder> orders = new LinkedHashMap<>();
        storeOrders.forEach((key, order) -> {
            if (order.characterKey.equals(owner)) orders.put(key, order);
        });
        return new StoreOrderMap(orders);
    }

    /**
     * The client names an offered item by its uid alone (its uid filter): the order takes the name
     * of the world's object with that uid.
     */
    @SuppressWarnings("unchecked")
    private synchronized Object[] createStoreOrder(StandInClientConnection connection, StoreOrderData order) throws ClientCommandException {
        DynamicAccessorBase accessor = new DynamicAccessorBase(connection.getSimulator());
        for (StoreOrderRequirement offer : order.offerRequirements.values()) {
            for (RecipeFieldRequirementOptionData filter : (List<RecipeFieldRequirementOptionData>) offer.getFieldFilters()) {
                if (offer.getName() != null || !"uid".equals(filter.getField())) continue;
                UPObject item = connection.getSimulator().getObjects().get((String) filter.getValue());
                if (item == null) throw new ClientCommandException("No item " + filter.getValue());
                ((StoreOrderRequirementData) offer).name = accessor.inReturningReadOnlyContext(item.getReference(), o -> o.getCoreAspect().getNameOrNichname());
            }
        }
        order.storeOrderKey = "order-" + nextId++;
        order.characterKey = CharacterAspect.getPublicCharId(connection.characterUid());
        if (order.transactions == null) order.transactions = 0L;
        if (order.storeOrderState == null) order.storeOrderState = StoreOrder.StoreOrderState.Active;
        storeOrders.put(order.storeOrderKey, order);
        return new Object[0];
    }

    /** Only the character's own orders can be deleted. */
    private synchronized Object[] deleteStoreOrder(StandInClientConnection connection, String key) throws ClientCommandException {
        StoreOrderData order = storeOrders.get(key);
        if (order == null || !order.characterKey.equals(CharacterAspect.getPublicCharId(connection.characterUid())))
            throw new ClientCommandException("No store order " + key);
        storeOrders.remove(key);
        return new Object[0];
    }

    private Map<String, String> currenciesOf(StandInClientConnection connection) {
        return currencies.computeIfAbsent(connection.characterUid(), uid -> new LinkedHashMap<>());
    }

    /**
     * A currency is the name of something in the game world; its image is that thing's icon. The
     * answer is the image, or empty when nothing there has the name (nothing is added then).
     */
    private synchronized String addCurrency(StandInClientConnection connection, String name) throws ClientCommandException {
        if (currenciesOf(connection).containsKey(name)) throw new ClientCommandException(name + " is already a currency");
        Simulator simulator = connection.getSimulator();
        DynamicAccessorBase accessor = new DynamicAccessorBase(simulator);
        for (UPObject object : new ArrayList<>(simulator.getObjects().values())) {
            String icon = accessor.inReturningReadOnlyContext(object.getReference(), o -> {
                UPPhysicalCoreAspect core = o.getAspect(UPPhysicalCoreAspect.class);
                return core != null && name.equals(core.getInfoName()) ? core.getIconKey() : null;
            });
            if (icon != null) {
                currenciesOf(connection).put(name, icon);
                return icon;
            }
        }
        return "";
    }

    /** The player's new order of the currencies the character has. */
    private synchronized Object[] setCurrencies(StandInClientConnection connection, CurrencyData data) throws ClientCommandException {
        Map<String, String> own = currenciesOf(connection), ordered = new LinkedHashMap<>();
        for (String name : data.currencyList) {
            if (!own.containsKey(name)) throw new ClientCommandException("No currency " + name);
            ordered.put(name, own.get(name));
        }
        own.clear();
        own.putAll(ordered);
        return new Object[0];
    }

    private synchronized Object[] removeCurrency(StandInClientConnection connection, String name) throws ClientCommandException {
        if (currenciesOf(connection).remove(name) == null) throw new ClientCommandException("No currency " + name);
        return new Object[0];
    }

    /** The character's currencies as the packets a joining client gets them in. */
    synchronized List<CurrencyPacket> currencyPackets(StandInClientConnection connection) {
        List<CurrencyPacket> packets = new ArrayList<>();
        currenciesOf(connection).forEach((name, image) -> {
            CurrencyPacket packet = new CurrencyPacket();
            packet.charID = connection.characterUid();
            packet.name = name;
            packet.image = image;
            packets.add(packet);
        });
        return packets;
    }
}
