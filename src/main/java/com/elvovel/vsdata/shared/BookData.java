package com.elvovel.vsdata.shared;

import java.util.ArrayList;
import java.util.List;

/**
 * A book with its chapters. id is null until the book has been saved. listOfChapters is never
 * null; ideas and markers are only filled in for books the reader may learn from.
 */
public class BookData {
    public Long id;
    public String name;
    public List<String> authors;
    public BookEditableMode editableMode;
    public Boolean editable;
    public List<BookChapterData> listOfChapters = new ArrayList<>();
    public List<IdeaData> listOfIdeas;
    public List<MapMarkerData> listOfMarkers;

    public BookData() {
    }

    public BookData(Long id, String name, BookEditableMode editableMode, Boolean editable, List<String> authors) {
        this.id = id;
        this.name = name;
        this.editableMode = editableMode;
        this.editable = editable;
        this.authors = authors;
    }
}
