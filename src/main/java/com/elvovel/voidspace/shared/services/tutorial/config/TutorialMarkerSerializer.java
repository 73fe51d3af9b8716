/*
 * Turns a JSON object describing one tutorial marker into a TutorialMarkerConfig, and refuses to
 * serialize in the other direction. deserialize accepts only TutorialMarkerConfig as the target
 * class. It always copies "object" and "description", and copies "icon", "button" and "type" only
 * when their keys are present, so an absent optional key leaves the config's own default.
 */
package com.elvovel.voidspace.shared.services.tutorial.config;

import com.elvovel.gamecomponents.client.tutorial.entities.TutorialMarkerStyle;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.json.shared.serialization.SerializationException;
import com.elvovel.json.shared.serialization.Serializer;

/**
 * Serializes tutorial marker from json
 * <pre>
 * Example json:
 *
 * "marker": {
 *      "object": "#cockpit",
 *      "type": "arrow",
 *      "button": "true|false",
 *      "icon": "big-lever-off",
 *      "description": "Turn the lever to position \"Auto\"."
 *  }
 *
 * </pre>
 */
public class TutorialMarkerSerializer implements Serializer {
    @Override
    public Object serialize(Object element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public <T> T deserialize(Object element, Class<T> clazz) {
        if (clazz == null)
            throw new SerializationException("Type cannot be null");

        // Any other target class is rejected, including subclasses, because the check compares
        // classes by identity.
        if (clazz != TutorialMarkerConfig.class)
            throw new IllegalArgumentException("Unable to deserialize object " + element + " with class "
                    + element.getClass() + " to class " + clazz + " using TutorialMarkerSerializer");

        JSONObject object = (JSONObject) element;

        TutorialMarkerConfig marker = new TutorialMarkerConfig();
        marker.setObjectId((String) object.get("object"));
        marker.setDescription((String) object.get("description"));

        if (object.containsKey("icon")) {
            marker.setIcon((String) object.get("icon"));
        }
        if (object.containsKey("button")) {
            Object buttonObject = object.get("button");
            // Only the exact lowercase string "true" sets the flag; "True", "false" and other
            // types leave it untouched. A JSON boolean is taken as is.
            if (buttonObject instanceof String && "true".equals(buttonObject)) {
                marker.setHasOkButton(true);
            } else if (buttonObject instanceof Boolean) {
                marker.setHasOkButton((Boolean) buttonObject);
            }
        }
        if (object.containsKey("type")) {
            String type = (String) object.get("type");
            // The style name is upper-cased before Enum.valueOf, so "arrow" maps to ARROW. A name
            // with no matching constant makes valueOf throw IllegalArgumentException.
            marker.setStyle(TutorialMarkerStyle.valueOf(type.toUpperCase()));
        }
        return (T) marker;
    }
}
