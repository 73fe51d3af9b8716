/*
 * Converts between URL text and chains of relative reference elements. parse splits the text on
 * "/" and walks the steps from last to first, building each element with the one already built as
 * its successor, so the element it returns is the first step. serialize walks the chain from head
 * to tail and dispatches each element to a type-specific overload. An aspect step followed by a
 * link step shares one path segment as "Name:link", and both directions handle that form.
 */
package com.elvovel.networking.framework.relativeReferences;

import com.elvovel.json.shared.serialization.SerializerFactory;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Class used to serialize/deserialize a relative reference to/from its String form.
 *
 * Reference URLs consist of a series of steps, each of which can be one of the following:
 * <ul>
 *     <li>Aspect reference: When the step is not preceded by a colon: AspectClassNameHere</li>
 *     <li>Single Link: When the step is preceded by a colon: :linkNameHere</li>
 *     <li>Multi Link: :linkNameHere[index]</li>
 *     <li>Map Link: :linkNameHere{key} (key must be a JSON value encoded text)</li>
 *     <li>Parent Reference: ..</li>
 * </ul>
 */
public class RelativeReferenceUrlSerializer {

    /**
     * Shared instance used by RelativeReferenceUrl for both parsing and serializing.
     */
    public static RelativeReferenceUrlSerializer INSTANCE = new RelativeReferenceUrlSerializer();

    protected RelativeReferenceUrlSerializer() {
    }


    public RelativeReference parse(String url) {
        RelativeReference current = null;

        // String.split drops trailing empty strings, so the length is zero only for text made of
        // slashes alone, such as "/" or "//".
        String[] parts = url.split("/");
        if (parts.length == 0) return null;

        List<String> partList = Arrays.asList(parts);
        // Reversing lets each new element take its already-built successor. Arrays.asList is
        // backed by the array, so the reversal reorders the parts in place.
        Collections.reverse(partList);


        for (String part : partList) {
            switch (part) {
                // Empty segments from a leading slash or a doubled slash add no element.
                case "":
                case ".":
                    // Ignore current directory marker
                    break;
                case "..":
                    // Parent reference
                    current = new RelativeParentReference(current);
                    break;
                default:
                    // Link or Aspect reference marker
                    int colonIndex = part.indexOf(":");
                    if (colonIndex > -1) {
                        // Trace of "Foo:bar[2]": colonIndex is 3, functionPart is "bar[2]" and
                        // part becomes "Foo". The link element is built first, and the aspect
                        // element then wraps it, so resolution selects Foo before following bar.
                        String functionPart;
                        if (colonIndex > 0) {
                            functionPart = part.substring(colonIndex + 1);
                            part = part.substring(0, colonIndex);
                        } else {
                            functionPart = part.substring(1);
                        }
                        if (functionPart.endsWith("]")) {
                            // Multi link
                            int bracketIndex = functionPart.indexOf("[");
                            String function = functionPart.substring(0, bracketIndex);
                            String indexStr = functionPart.substring(bracketIndex + 1, functionPart.length() - 1);
                            int index;
                            // ":items[]" and ":items[rnd]" both give -1, meaning a random pick;
                            // ":items[3]" gives 3, and non-numeric text makes Integer.parseInt
                            // throw NumberFormatException.
                            if (indexStr.isEmpty() || "rnd".equals(indexStr)) {
                                index = -1;
                            } else {
                                index = Integer.parseInt(indexStr);
                            }
                            current = new RelativeMultiLinkReference(current, function, index);
                        } else if (functionPart.endsWith("}")) {
                            // Map link
                            int bracketIndex = functionPart.indexOf("{");
                            String function = functionPart.substring(0, bracketIndex);
                            // The text between the braces is stored unchanged and is only decoded
                            // against the map's key class at resolve time.
                            String key = functionPart.substring(bracketIndex + 1, functionPart.length() - 1);
                            current = new RelativeMapLinkReference(current, function, key);
                        } else {
                            // Simple Link
                            current = new RelativeSingleLinkReference(current, functionPart);
                        }
                    }
                    // A plain name (colonIndex -1) or a name before a colon (colonIndex > 0) adds
                    // an aspect step; only a leading colon means a link step with no aspect step.
                    if (colonIndex != 0) {
                        // Aspect reference
                        current = new RelativeAspectReference(current, part);
                    }
                    break;
            }
        }


        return current;
    }

    /**
     * A null chain gives an empty string.
     */
    public String serialize(RelativeReference relativeReference) {
        StringBuilder sb = new StringBuilder();

        RelativeReference current = relativeReference;
        while (current != null) {
            serializeElement(sb, current);
            current = current.getNextChainElement();
        }

        return sb.toString();
    }

    protected void serializeElement(StringBuilder sb, RelativeReference reference) {
        boolean addSlash = false;

        if (reference instanceof RelativeAspectReference) {
            // No slash follows an aspect class name before a link, so a following link prints as "Name:link",
            // the form parse splits on the colon.
            serializeElement(sb, (RelativeAspectReference) reference);
            RelativeReference next = reference.getNextChainElement();
            addSlash = !(next instanceof RelativeSingleLinkReference
                    || next instanceof RelativeMultiLinkReference
                    || next instanceof RelativeMapLinkReference);
        } else if (reference instanceof RelativeSingleLinkReference) {
            serializeElement(sb, (RelativeSingleLinkReference) reference);
            addSlash = true;
        } else if (reference instanceof RelativeMultiLinkReference) {
            serializeElement(sb, (RelativeMultiLinkReference) reference);
            addSlash = true;
        } else if (reference instanceof RelativeMapLinkReference) {
            serializeElement(sb, (RelativeMapLinkReference) reference);
            addSlash = true;
        } else if (reference instanceof RelativeParentReference) {
            serializeElement(sb, (RelativeParentReference) reference);
            addSlash = true;
        }

        // No slash is written after the last element, so the output never ends in "/". Example:
        // parent, then aspect Foo, then multi link bar with index -1 serializes as
        // "../Foo:bar[rnd]".
        if (addSlash) {
            if (reference.getNextChainElement() != null) {
                sb.append("/");
            }
        }
    }

    protected void serializeElement(StringBuilder sb, RelativeAspectReference reference) {
        sb.append(reference.aspectClassName);
    }

    protected void serializeElement(StringBuilder sb, RelativeSingleLinkReference reference) {
        sb.append(":").append(reference.linkName);
    }

    protected void serializeElement(StringBuilder sb, RelativeMultiLinkReference reference) {
        sb.append(":").append(reference.linkName).append("[");
        if (reference.index == -1) {
            // -1 is written as "rnd", which parse maps back to -1.
            sb.append("rnd");
        } else {
            sb.append(reference.index);
        }
        sb.append("]");
    }

    protected void serializeElement(StringBuilder sb, RelativeMapLinkReference reference) {
        sb.append(":").append(reference.linkName).append("{");
        // A null or empty key writes empty braces, which resolve as a random pick; any other
        // stored key text goes through SerializerFactory.serialize before it is written.
        if ((reference.key != null) && !reference.key.isEmpty())
            sb.append(SerializerFactory.serialize(reference.key));
        sb.append("}");
    }

    protected void serializeElement(StringBuilder sb, RelativeParentReference reference) {
        sb.append("..");
    }

}
