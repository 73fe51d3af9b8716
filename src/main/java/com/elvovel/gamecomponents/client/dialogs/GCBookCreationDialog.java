/*
 * Shows a book in a 640 by 480 window: a scrollable column of chapter buttons on the left and, on
 * the right, the given media text area holding the current chapter. processBook copies the
 * chapters into a working list, fills the area's media, rebuilds the layout for edit or read mode
 * and shows chapter 0. Switching chapters, adding one and saving all write the area's text back
 * into that list first. save then builds a new BookData from the list and passes it to the
 * callback.
 */
package com.elvovel.gamecomponents.client.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.dialogs.invention.GCIdeaCategoryData;
import com.elvovel.gamecomponents.client.dialogs.invention.GCIdeasData;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5EScrollablePane;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.client.framework.uicomponents.H5EDropDown;
import com.elvovel.html5engine.client.framework.uicomponents.H5EInputBox;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;
import com.elvovel.vsdata.shared.BookChapterData;
import com.elvovel.vsdata.shared.BookData;
import com.elvovel.vsdata.shared.IdeaData;
import com.elvovel.vsdata.shared.MapMarkerData;
import com.elvovel.vsdata.shared.MapMarkerGroupData;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads or writes a book. The chapters are listed on the left, the chosen chapter's text in the
 * media text area on the right; the book's ideas and map markers are the area's media. An editable
 * book can be renamed, get chapters, have the player's ideas and markers attached (once
 * {@link #loadIdeas} / {@link #loadMarkers} delivered them) and be saved, which hands a copy of
 * the edited book to the save callback.
 */
public class GCBookCreationDialog extends GCWindow {

    public static final String UNKNOWN_ICON = "images/icons/unknown-icon-2.png";

    private final GCMediaTextArea textArea;
    private final Callable1Args<BookData> onSave;
    private final H5EInputBox nameInput;
    private final H5ELabel nameLabel;
    private final Table chapterList = new Table();
    private final H5EInputBox chapterNameInput;
    private final Table editorTools = new Table();
    private final Table attachTable = new Table();
    private BookData book;
    private final List<BookChapterData> chapters = new ArrayList<>();
    /**
     * Index into chapters of the chapter in the text area. -1 means none is shown yet, which makes
     * storeCurrentChapter write nothing.
     */
    private int currentChapter = -1;
    private final List<GCIdeasData.GCIdeaDataItem> availableIdeas = new ArrayList<>();
    private final List<MapMarkerData> availableMarkers = new ArrayList<>();

    public GCBookCreationDialog(H5ELayer layer, String title, GCMediaTextArea textArea, Callable1Args<BookData> onSave) {
        super(layer, 640, 480);
        this.textArea = textArea;
        this.onSave = onSave;
        setId("book");
        setTitle(title);
        top().left();

        nameInput = new H5EInputBox(layer);
        nameLabel = new H5ELabel("", layer, "label-bold");
        chapterNameInput = new H5EInputBox(layer);
        chapterList.top().left();
        attachTable.left();
    }

    /**
     * Shows the book, editable or read only as the book says.
     */
    public void processBook(BookData bookData) {
        this.book = bookData;
        chapters.clear();
        // Edits land in these copies, not in bookData's chapter objects.
        for (BookChapterData chapter : bookData.listOfChapters) chapters.add(new BookChapterData(chapter.name, chapter.content));
        // A book without chapters gets one empty "Chapter 1", so showChapter(0) has something to
        // show.
        if (chapters.isEmpty()) chapters.add(new BookChapterData("Chapter 1", ""));
        // Boolean.TRUE.equals treats a null editable flag as read only.
        boolean editable = Boolean.TRUE.equals(bookData.editable);

        GCIdeasData ideas = GCIdeasData.createNew();
        if (bookData.listOfIdeas != null) {
            for (IdeaData idea : bookData.listOfIdeas) {
                // Missing or empty icons fall back to UNKNOWN_ICON, and a null createdAt becomes
                // 0.
                ideas.add(idea.id, idea.name, idea.description, idea.icon == null || idea.icon.isEmpty() ? UNKNOWN_ICON : idea.icon,
                        idea.parentCategoryId, idea.createdAt == null ? 0 : idea.createdAt, idea.baseTimeToRunSecs);
            }
        }
        textArea.setEditable(editable);
        textArea.setMedia(ideas, null, bookData.listOfMarkers);
        nameInput.setText(bookData.name == null ? "" : bookData.name);
        nameLabel.setText(bookData.name == null ? "" : bookData.name);
        // Reset before showChapter(0). Otherwise storeCurrentChapter would write the text area's
        // old contents, still from the previous book, over a chapter of the new one.
        currentChapter = -1;
        build(editable);
        showChapter(0);
    }

    private void build(boolean editable) {
        // The whole layout is rebuilt for each book, since edit and read mode differ in the name
        // row, the chapter name input, the Add chapter button and the tools row.
        clearChildren();
        if (editable) {
            add(nameInput).growX().colspan(2).pad(4).row();
        } else {
            add(nameLabel).left().colspan(2).pad(4).row();
        }
        Table left = new Table();
        left.top();
        H5EScrollablePane chapterPane = new H5EScrollablePane(layer);
        chapterPane.add(chapterList).grow().top().left();
        left.add(chapterPane).grow().row();
        if (editable) {
            left.add(ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Add chapter").withButtonListener(this::addChapter).build()).pad(2);
        }
        add(left).width(160).growY().top().pad(4);

        Table right = new Table();
        right.top().left();
        if (editable) right.add(chapterNameInput).growX().pad(2).row();
        right.add(textArea).grow().row();
        if (editable) {
            editorTools.clearChildren();
            editorTools.add(attachTable).growX().left().row();
            editorTools.add(ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Save").withButtonListener(this::save).build()).right().pad(4);
            right.add(editorTools).growX();
            // Also called from loadIdeas and loadMarkers, so lists delivered before the book still
            // get their dropdowns here.
            rebuildAttachTools();
        }
        add(right).grow().top().pad(4);
        rebuildChapterList();
    }

    private void rebuildChapterList() {
        chapterList.clearChildren();
        for (int i = 0; i < chapters.size(); i++) {
            // Copied to a final local so that each button's lambda keeps its own index.
            final int index = i;
            H5EButton button = ButtonBuilder.inLayer(layer).withDefaultStyle().withText(chapters.get(i).name).withButtonListener(() -> showChapter(index)).build();
            // The button of the shown chapter is disabled, which marks it.
            button.setDisabled(i == currentChapter);
            chapterList.add(button).growX().pad(1).row();
        }
    }

    /**
     * Keeps the shown chapter's edits and shows another one.
     */
    private void showChapter(int index) {
        // Must run before currentChapter changes, since it writes to the chapter at the old index.
        storeCurrentChapter();
        currentChapter = index;
        BookChapterData chapter = chapters.get(index);
        chapterNameInput.setText(chapter.name == null ? "" : chapter.name);
        textArea.setText(chapter.content);
        rebuildChapterList();
    }

    private void storeCurrentChapter() {
        // Read-only books skip this, so the text area never overwrites a chapter. A blank chapter
        // name input keeps the old name.
        if (currentChapter < 0 || currentChapter >= chapters.size() || !textArea.isEditable()) return;
        BookChapterData chapter = chapters.get(currentChapter);
        chapter.content = textArea.getText();
        if (!chapterNameInput.getText().trim().isEmpty()) chapter.name = chapterNameInput.getText().trim();
    }

    private void addChapter() {
        // Named by position: with two chapters, the new one is "Chapter 3", even if earlier
        // chapters were renamed.
        chapters.add(new BookChapterData("Chapter " + (chapters.size() + 1), ""));
        showChapter(chapters.size() - 1);
    }

    /**
     * The player's ideas, offered for attaching to the book.
     */
    public void loadIdeas(GCIdeasData ideasData, GCIdeaCategoryData categoryData) {
        availableIdeas.clear();
        // The list is replaced wholesale, and the dropdown indices map straight onto its order.
        availableIdeas.addAll(ideasData.getItems());
        rebuildAttachTools();
    }

    /**
     * The player's map markers by group, offered for attaching to the book.
     */
    public void loadMarkers(List<MapMarkerGroupData> markerGroups) {
        availableMarkers.clear();
        for (MapMarkerGroupData group : markerGroups) {
            // Groups are flattened into one list in group order. Groups with null markers add
            // nothing.
            if (group.markers != null) availableMarkers.addAll(group.markers);
        }
        rebuildAttachTools();
    }

    private void rebuildAttachTools() {
        // Cleared first so that repeated loads replace the dropdowns rather than stack them.
        attachTable.clearChildren();
        if (!availableIdeas.isEmpty()) {
            List<String> names = new ArrayList<>();
            for (GCIdeasData.GCIdeaDataItem idea : availableIdeas) names.add(idea.name);
            H5EDropDown ideas = new H5EDropDown(names, layer);
            attachTable.add(ideas).growX().pad(2);
            attachTable.add(ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Attach idea").withButtonListener(() -> {
                int index = ideas.getSelectedIndex();
                // The dropdown index matches availableIdeas, since the names were added in the
                // same order. A negative index attaches nothing.
                if (index >= 0) textArea.addIdea(availableIdeas.get(index));
            }).build()).pad(2).row();
        }
        if (!availableMarkers.isEmpty()) {
            List<String> names = new ArrayList<>();
            for (MapMarkerData marker : availableMarkers) names.add(marker.name);
            H5EDropDown markers = new H5EDropDown(names, layer);
            attachTable.add(markers).growX().pad(2);
            attachTable.add(ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Attach marker").withButtonListener(() -> {
                int index = markers.getSelectedIndex();
                if (index >= 0) textArea.addMarker(availableMarkers.get(index));
            }).build()).pad(2).row();
        }
    }

    /**
     * Hands a copy of the edited book to the save callback.
     */
    private void save() {
        // Without a processed book, there is no id or flags to copy.
        if (book == null) return;
        // Pulls the shown chapter's pending edits into chapters before they are copied.
        storeCurrentChapter();
        // A blank name input keeps the book's previous name. The id, modes and authors come from
        // the loaded book.
        BookData saved = new BookData(book.id, nameInput.getText().trim().isEmpty() ? book.name : nameInput.getText().trim(),
                book.editableMode, book.editable, book.authors);
        for (BookChapterData chapter : chapters) saved.listOfChapters.add(new BookChapterData(chapter.name, chapter.content));
        saved.listOfIdeas = new ArrayList<>();
        // Ideas are read from the text area rather than from the loaded book, so attached ideas
        // are saved too. Each item's iconKey goes back into icon.
        for (GCIdeasData.GCIdeaDataItem item : textArea.getIdeas().getItems()) {
            IdeaData idea = new IdeaData();
            idea.id = item.id;
            idea.name = item.name;
            idea.description = item.description;
            idea.icon = item.iconKey;
            idea.parentCategoryId = item.parentCategoryId;
            idea.createdAt = item.createdAt;
            idea.baseTimeToRunSecs = item.baseTimeToRunSecs;
            saved.listOfIdeas.add(idea);
        }
        saved.listOfMarkers = new ArrayList<>(textArea.getMarkers());
        // The saved copy becomes the current book, so a later save starts from it, including its
        // name.
        book = saved;
        onSave.call(saved);
        // Refreshes the buttons with chapter names that storeCurrentChapter may have just taken
        // from the name input.
        rebuildChapterList();
    }
}
