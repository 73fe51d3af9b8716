/*
 * Chat text action that carries one URL string, set at construction and only readable afterwards.
 */
package com.elvovel.voidspace.client.chat;

public class LinkTextAction implements TextAction {
    private final String url;

    public LinkTextAction(String url) {
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }
}
