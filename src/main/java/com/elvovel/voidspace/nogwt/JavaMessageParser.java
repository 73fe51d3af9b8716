/*
 * Splits a chat message into a linked chain of TextComponent pieces: each URL becomes its own
 * piece carrying a LinkTextAction, and the text around it stays plain. The components list is
 * reused scratch space, cleared on entry and in finally, so one instance must not parse on two
 * threads at once.
 */
package com.elvovel.voidspace.nogwt;

import com.elvovel.voidspace.client.chat.LinkTextAction;
import com.elvovel.voidspace.client.chat.MessageParser;
import com.elvovel.voidspace.client.chat.TextComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JavaMessageParser implements MessageParser {
    private static final Pattern URL_PATTERN = Pattern.compile("(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]");

    private final List<TextComponent> components = new ArrayList<>();

    @Override
    public TextComponent parse(String message) {
        components.clear();
        try {
            // Splits the message into plain text parts and link parts
            Matcher matcher = URL_PATTERN.matcher(message);
            int lastOutputIndex = 0;
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                if (start - lastOutputIndex > 0) {
                    push(message.substring(lastOutputIndex, start));
                }
                String part = message.substring(start, end);
                push(part).setAction(new LinkTextAction(part));

                lastOutputIndex = end;
            }
            // Pushes any trailing text, or the whole message when nothing was pushed, so an empty
            // message still yields one empty component.
            if (lastOutputIndex < message.length() || components.isEmpty()) push(message.substring(lastOutputIndex));

            // Links each piece to the one after it, so the first component heads the whole chain.
            for (int i = 1; i < components.size(); i++) {
                components.get(i - 1).setNextComponent(components.get(i));
            }
            if(components.size()== 0) return null;
            return components.get(0);
        } finally {
            components.clear();
        }
    }

    private TextComponent push(String message) {
        TextComponent component = new TextComponent(message);
        this.components.add(component);
        return component;
    }
}
