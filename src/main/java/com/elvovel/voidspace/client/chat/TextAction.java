package com.elvovel.voidspace.client.chat;

// Marker for actions attached to parsed chat text
public interface TextAction {
}
