package com.elvovel.vsdata.shared;

/**
 * One chapter of a book: its title and its text.
 */
public class BookChapterData {
    public String name;
    public String content;

    public BookChapterData() {
    }

    public BookChapterData(String name, String content) {
        this.name = name;
        this.content = content;
    }
}
