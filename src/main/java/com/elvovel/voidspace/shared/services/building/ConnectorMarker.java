/*
 * Parses a vector marker's type label into a connector label, type and tag options, and decides
 * whether two connectors may join. fromMarker returns null for labels that are not connectors;
 * Construction skips those.
 */
package com.elvovel.voidspace.shared.services.building;

import com.elvovel.common.shared.util.Dev;
import com.elvovel.html5engine.shared.abstractFramework.MarkerVector;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConnectorMarker {

    /**
     * For example, "Connector[pipe](A){size=2}{locked}" yields label "pipe", type A and options
     * text "size=2}{locked".
     */
    static final Pattern pattern = Pattern.compile("Connector\\[([a-zA-Z0-9_.-]+)]\\(([ABXN])\\)(?:\\{(.*)})?");
    final String connectorLabel;
    final ConnectorType type;
    final Map<String, String> options;

    public MarkerVector marker;

    public String getTagValue(String key) {
        return options.get(key);
    }

    public boolean hasTag(String key) {
        return options.containsKey(key);
    }

    public static ConnectorMarker fromMarker(MarkerVector marker) {

        String typeLabel = marker.getTypeLabel();
        if (typeLabel == null)
            return null;

        ConnectorMarker connectorMarker;
        // The special "docking-port" label maps to label "docking", type DOCKING and no options.
        if ("docking-port".equals(typeLabel)) {
            connectorMarker = new ConnectorMarker("docking", ConnectorType.DOCKING, Collections.emptyMap());
        } else {
            Matcher matcher = pattern.matcher(typeLabel);
            if (!matcher.matches())
                return null;

            String connectorLabel = matcher.group(1);
            String typeString = matcher.group(2);

            Map<String, String> options = null;
            String optionsString = matcher.group(3);
            if (optionsString != null) {
                // Tags are split on "}{". A tag without '=' maps to "true"; "size=2" maps size to
                // 2, and "a=b=c" maps a to b.
                String[] tags = optionsString.split("}\\{");
                for (String tag : tags) {
                    if (options == null)
                        options = new HashMap<>();

                    String[] eq = tag.split("=");
                    if (eq.length == 1)
                        options.put(tag, "true");
                    else
                        options.put(eq[0], eq[1]);
                }
            }

            Map<String, String> finalOptions;
            if (options == null)
                finalOptions = Collections.emptyMap();
            else
                finalOptions = Collections.unmodifiableMap(options);

            // The pattern admits only A, B, X or N, and each is a ConnectorType constant.
            ConnectorType type = ConnectorType.valueOf(typeString);

            connectorMarker = new ConnectorMarker(connectorLabel, type, finalOptions);
        }
        connectorMarker.marker = marker;
        return connectorMarker;
    }

    public String getConnectorLabel() {
        return connectorLabel;
    }

    public ConnectorType getType() {
        return type;
    }

    public ConnectorMarker(String connectorLabel, ConnectorType type, Map<String, String> options) {
        this.connectorLabel = Dev.checkNotNull(connectorLabel);
        this.type = Dev.checkNotNull(type);
        this.options = options;
    }

    public boolean isCompatible(ConnectorMarker marker) {

        if (marker == null)
            return false;

        if (!marker.connectorLabel.equals(this.connectorLabel))
            return false;

        // Both labels must match and each type must accept the other, so A with B passes but N
        // with A fails.
        return marker.type.isCompatible(this.type) && this.type.isCompatible(marker.type);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ConnectorMarker that = (ConnectorMarker) o;
        return type == that.type && connectorLabel.equals(that.connectorLabel);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, connectorLabel);
    }
}
