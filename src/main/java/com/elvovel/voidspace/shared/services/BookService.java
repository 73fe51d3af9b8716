/*
 * Runs the client side of reading and writing books. openBook either builds a new one-chapter book
 * or loads the stored one through a client command, then opens a creation dialog whose save
 * callback sends the edited book back with CMD_SaveBook. When the book is editable, the dialog is
 * also filled with the character's ideas, grouped in their category tree, and with the character's
 * map markers, each fetched by its own command. Text areas made here send learn clicks back into
 * learnIdea, learnMarker and learnAll, which issue commands and show popups. Every open dialog is
 * tracked so that clear() can close them all.
 */
package com.elvovel.voidspace.shared.services;

import com.elvovel.common.shared.util.Strings;
import com.elvovel.database.framework.shared.IdeaCategoryData;
import com.elvovel.database.framework.shared.commands.simple.SimpleCommands;
import com.elvovel.gamecomponents.client.dialogs.GCBookCreationDialog;
import com.elvovel.gamecomponents.client.dialogs.GCMediaTextArea;
import com.elvovel.gamecomponents.client.dialogs.invention.GCIdeaCategoryData;
import com.elvovel.gamecomponents.client.dialogs.invention.GCIdeasData;
import com.elvovel.gamecomponents.client.dialogs.invention.GCSkillsData;
import com.elvovel.networking.framework.services.ClearableService;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.voidspace.shared.aspects.BookAspect;
import com.elvovel.vsdata.shared.BookChapterData;
import com.elvovel.vsdata.shared.BookData;
import com.elvovel.vsdata.shared.BookEditableMode;
import com.elvovel.vsdata.shared.IdeaData;
import com.elvovel.vsdata.shared.MapMarkerData;
import com.elvovel.vsdata.shared.MapMarkerGroupData;

import java.util.ArrayList;
import java.util.List;

public class BookService extends VoidspaceService implements ClearableService {

    private final ServiceProvider<PopupService> SERVICE_Popup = ServiceProvider.forService(this, PopupService.class);
    private final ServiceProvider<MapGraphicsService> SERVICE_Map = ServiceProvider.forService(this, MapGraphicsService.class);
    private final List<GCBookCreationDialog> dialogs = new ArrayList<>();

    public BookService(Simulator simulator) {
        super(simulator);
    }


    @Override
    public void clear() {
        // The loop runs over a copy because the onClose handler registered in openBookDialog
        // removes entries from dialogs.
        for (GCBookCreationDialog dialog : new ArrayList<>(dialogs)) {
            dialog.close(false);
        }
        dialogs.clear();
    }

    public void openBook(UPAspectReference<BookAspect> bookRef) {
        // Get book ID
        Long bookId = inReturningReadOnlyContext(bookRef, b -> b.FIELD_BookId.get());
        // A null id means the aspect has no stored book yet. A local book in author mode with one
        // empty "Chapter 1" is built and opened, and nothing is persisted until the dialog's save
        // callback runs.
        if (bookId == null) {
            BookData bookData = new BookData(null, "Book", BookEditableMode.AUTHOR, true, new ArrayList<>());
            bookData.listOfChapters.add(new BookChapterData("Chapter 1", ""));
            //create a new book
            openBookDialog(bookRef, bookData);
        } else {
            // Get book
            getServiceSimulator().getGameClient().getClientCommandService().execute(SimpleCommands.CMD_LoadBook, bookRef.getUid(), bookId, bookData -> openBookDialog(bookRef, bookData), ex -> {
                // When loading fails, the error is logged and a popup is shown, and no dialog
                // opens.
                logger().error("Error loading book", ex);
                SERVICE_Popup.get().createOKPopup("Error", "Error opening book");
            });
        }

    }

    private void openBookDialog(UPAspectReference<BookAspect> bookRef, BookData bookData) {
        // The equipment service's schematic viewer is closed before the book dialog appears. This
        // provider is created on each call, unlike the field providers.
        ServiceProvider.forService(this, EquipmentService.class).get().closeSchematicViewer();
        // Create dialog
        var dialog = new GCBookCreationDialog(getUILayer(), "Book", createTextArea(), newBookData -> {
            // Save book
            getServiceSimulator().getGameClient().getClientCommandService().execute(SimpleCommands.CMD_SaveBook, bookRef.getUid(), newBookData, savedData -> {
                // Book saved and don't need to do anything
            }, ex -> {
                logger().error("Error saving book", ex);
                SERVICE_Popup.get().createOKPopup("Error", "Error saving book");
            });
        });
        // The dialog stays in the list until it closes, and its own onClose handler removes that
        // same instance.
        dialogs.add(dialog);
        dialog.onClose.registerHandler(() -> dialogs.remove(dialog));
        dialog.positionProportionally(0.5f, 0.5f);
        dialog.open();
        dialog.processBook(bookData);

        // Load ideas and add them
        if (bookData.editable) {
            // Ideas and markers are requested separately and asynchronously, so either one can
            // arrive first or fail without affecting the other. Read-only books skip both
            // requests.
            loadIdeas(dialog);
            loadMapMarkers(dialog);
        }
    }

    public GCMediaTextArea createTextArea() {
        GCMediaTextArea textArea = new GCMediaTextArea(getUILayer());
        // The four listeners connect the text area's learn actions for ideas, skills, markers and
        // "all" to this service's methods.
        textArea.setListeners(this::learnIdea, this::learnSkill, this::learnMarker, this::learnAll);
        return textArea;
    }

    /**
     * One learn command is sent per idea and per marker, each on its own. A failure on one item
     * does not stop the others, and each success shows its own discovery popup.
     */
    public void learnAll(GCIdeasData ideasData, GCSkillsData skillsData, List<MapMarkerData> mapMarkerData) {
        for (int i = 0; i < ideasData.size(); i++) {
            learnIdea(ideasData.get(i));
        }
        for (MapMarkerData markerData : mapMarkerData) {
            learnMarker(markerData);
        }
    }

    /**
     * The idea's name is the command argument. On success, a discovery popup shows the idea's
     * icon, name and description. On failure, the error message is logged and shown.
     */
    public void learnIdea(GCIdeasData.GCIdeaDataItem ideaDataItem) {
        getServiceSimulator().getGameClient().getClientCommandService().execute(SimpleCommands.CMD_LearnIdea,
                ideaDataItem.name,
                () -> SERVICE_Popup.get().createDiscoveryPopup("Learned Idea", ideaDataItem.iconKey, ideaDataItem.name, ideaDataItem.description),
                error -> {
                    logger().error("Error learning idea", error);
                    SERVICE_Popup.get().createOKPopup("Error", "Error learning idea", error.getMessage());
                });
    }

    public void learnSkill(GCSkillsData.GCSkillDataItem skillDataItem) {
    }

    /**
     * The command is keyed by the marker id. Its success callback receives a uid and a marker,
     * which are placed on the map through the map service after the discovery popup.
     */
    public void learnMarker(MapMarkerData markerData) {
        getServiceSimulator().getGameClient().getClientCommandService().execute(SimpleCommands.CMD_LearnMapMarker,
                markerData.id,
                (uid,marker) -> {
                // An icon that is null or empty falls back to the default marker image.
                SERVICE_Popup.get().createDiscoveryPopup("Learned Marker", (markerData.icon == null || markerData.icon.equals("")) ? "images/map-indicators/marker1.png" : markerData.icon, markerData.name, markerData.description);
                SERVICE_Map.get().setCustomDataPoint(uid, marker);
                },
                error -> {
                    logger().error("Error learning marker", error);
                    SERVICE_Popup.get().createOKPopup("Error", "Error learning marker", error.getMessage());
                });
    }

    /**
     * All returned markers go into a single "Uncategorized" group keyed by the local character's
     * uid. A failure is ignored, which leaves the dialog without markers.
     */
    public void loadMapMarkers(GCBookCreationDialog dialog) {
        getServiceSimulator().getGameClient().getClientCommandService().execute(SimpleCommands.CMD_GetCharacterMapMarkers,
                markers -> {
                    List<MapMarkerGroupData> mapGroup = new ArrayList<>();
                    mapGroup.add(new MapMarkerGroupData(simulator.getLocalCharacterObject().getUid(),"Uncategorized",markers));
                    dialog.loadMarkers(mapGroup);
                },
                ex -> {
                    // Don't have to do anything if fails
                });
    }

    /**
     * Two commands run in a chain. The ideas are converted first, then the category tree is
     * fetched, and dialog.loadIdeas runs only when both succeed. A failure at either step logs the
     * error and shows the same popup.
     */
    public void loadIdeas(GCBookCreationDialog dialog) {
        getServiceSimulator().getGameClient().getClientCommandService().execute(SimpleCommands.CMD_GetIdeas, response -> {
            GCIdeaCategoryData categoryData = GCIdeaCategoryData.createNew();
            GCIdeasData ideasData = GCIdeasData.createNew();
            for (IdeaData i : response) {
                // An idea with an empty icon gets the unknown icon. A null createdAt is passed as
                // 0.
                String iconKey = "images/icons/unknown-icon-2.png";
                if (!Strings.isEmpty(i.icon)) {
                    iconKey = i.icon;
                }
                ideasData.add(i.id, i.name, i.description, iconKey, i.parentCategoryId, i.createdAt == null ? 0 : i.createdAt, i.baseTimeToRunSecs);
            }
            // need the categories so that it can load the icons
            getServiceSimulator().getGameClient().getClientCommandService().execute(SimpleCommands.CMD_ConstructItemIdeaCategoryGet, category -> {
                // Each top-level category is copied into categoryData, recursing through
                // getTreeInfo.
                for (IdeaCategoryData.IdeaCategoryDataItem item : (category.children)) {
                    getTreeInfo(item, categoryData);
                }
                dialog.loadIdeas(ideasData, categoryData);
            }, error -> {
                logger().error("Error loading ideas", error);
                SERVICE_Popup.get().createOKPopup("Error", "Error loading ideas");
            });
        }, error -> {
            logger().error("Error loading ideas", error);
            SERVICE_Popup.get().createOKPopup("Error", "Error loading ideas");
        });
    }

    //iterate through idea database for proper categories (gives icons)
    private void getTreeInfo(IdeaCategoryData.IdeaCategoryDataItem item, GCIdeaCategoryData dataItem) {
        // Each category is added under dataItem, and the method recurses into the new node only
        // for parent categories, so a leaf's children are never read. For example, a parent A
        // holding leaf B gives A at the top with B under A's new node.
        GCIdeaCategoryData newItem = dataItem.add(item.id, item.name, item.isParentCategory, item.description);
        if (item.isParentCategory) {
            for (IdeaCategoryData.IdeaCategoryDataItem subitem : (item.children)) {
                getTreeInfo(subitem, newItem);
            }
        }
    }
}
