package com.elvovel.voidspace.client.gui;

import com.elvovel.common.shared.log.Logger;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.common.shared.util.Strings;
import com.elvovel.common.shared.util.TextBuilder;

public class CommandTokenizer {

    private static final Logger log = Logger.getLogger(CommandTokenizer.class);

    /**
     * A generic utility method for tokenizing chat command input.<br>
     * Supports quotes and two or more adjacent spaces between tokens.<br>
     * Does *NOT* perform any logic to convert tokens to numbers, enumerations, etc.
     * @param command The raw text to split into tokens
     * @param prefix The chat command prefix to use for split
     * @param numTokens The exact number of tokens expected to be produced. Returns 'null' if tokenization produces more/less than expected tokens
     * @return Array of parsed String tokens or 'null' if chat command has incorrect format
     */
    protected static String[] tokenizeCommand(String command, String prefix, int numTokens) {
        // Empty input or prefix, input not starting with the prefix, or a non-positive count are
        // precondition failures rather than a null result.
        Dev.checkNotEmpty(command);
        Dev.checkNotEmpty(prefix);
        Dev.check(command.startsWith(prefix));
        Dev.check(numTokens > 0);

        final TextBuilder msg = new TextBuilder();
        msg.appendLine("Splitting input with prefix '" + prefix + "' into " + numTokens + " tokens");
        final String[] tokens = new String[numTokens];
        int tokenIdx = 0;
        boolean quotedToken = false;
        StringBuilder tokenBuilder = null;
        final int lastCharIdx = command.length() - 1;
        // Scanning starts right after the prefix, so a token may begin with no space after it. For
        // example, '/give  "Iron Ore" 5' with prefix "/give" and 2 tokens gives ["Iron Ore", "5"].
        for(int i=prefix.length();i<=lastCharIdx;i++) {
            final String ch = ""+command.charAt(i);
            boolean tokenReady = false;

            // Spaces outside a token are skipped, so runs of spaces count as one separator. Inside
            // quotes they are kept.
            if (ch.equals(" ")){
                if (tokenBuilder==null)
                    continue;
                else if (quotedToken)
                    tokenBuilder.append(ch);
                else
                    tokenReady = true;
            } else
            if (ch.equals("\"")) {
                // A quote may only open a token or close a quoted one. A closing quote ends the
                // token even if more text follows, and '""' yields an empty token.
                if (tokenBuilder==null) {
                    tokenBuilder = new StringBuilder();
                    quotedToken = true;
                } else if (quotedToken)
                    tokenReady = true;
                else {
                    msg.appendLine("Failure: quotes are only allowed to enclose tokens");
                    return null;
                }
            } else {
                if (tokenBuilder==null) {
                    tokenBuilder = new StringBuilder(ch);
                    quotedToken = false;
                } else if (quotedToken)
                    tokenBuilder.append(ch);
                else
                    tokenBuilder.append(ch);
            }

            // At the last character an unquoted token ends on its own, but an open quote there
            // makes the whole command fail.
            if (i==lastCharIdx && !tokenReady) {
                if(quotedToken) {
                    msg.appendLine("Failure: a quoted token without a closing quote detected");
                    return null;
                } else
                    tokenReady = true;
            }

            if (tokenReady){
                // Fails as soon as one token too many appears, before the array could overflow.
                if (tokenIdx >= tokens.length) {
                    msg.appendLine("Failure: discovered more tokens that expected");
                    return null;
                }
                tokens[tokenIdx] = tokenBuilder.toString();
                tokenBuilder = null;
                quotedToken = false;
                tokenIdx++;
            }
        } //for

        msg.appendLine("All extracted tokens: " + Strings.join(tokens, ", "));
        if (tokenIdx < tokens.length) {
            msg.appendLine("Failure: extracted less tokens that expected");
            return null;
        }

        // Only successful splits are logged. Failure messages are gathered but dropped.
        log.debug(msg.toString());
        return tokens;
    }

}
