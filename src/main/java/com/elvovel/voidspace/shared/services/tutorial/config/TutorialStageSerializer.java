/*
 * Builds a TutorialStageConfig from a JSON object: the id, an optional single objective, an
 * optional active-by-default flag, and a marker list drawn from both the "marker" object and the
 * "markers" array. Marker entries are not parsed here; they are handed to the JSON serialization
 * library, typed as TutorialMarkerConfig. Like the marker serializer, it only deserializes, and
 * serialize always throws.
 */
package com.elvovel.voidspace.shared.services.tutorial.config;

import com.elvovel.json.shared.JSONArray;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.json.shared.serialization.SerializationException;
import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.json.shared.serialization.Serializer;
import com.elvovel.json.shared.serialization.SerializerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Serialize tutorial stage from json
 * <pre>
 * Example json:
 * {
 *    "id": "open-ror-battery-dialog",
 *    "objective": "window:battery:ROR Battery",
 *    "default": "true|false",
 *    "marker": { ... },
 *    "markers": [ { ... }, { ... } ]
 * }
 * </pre>
 */
public class TutorialStageSerializer implements Serializer {
    @Override
    public Object serialize(Object element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public <T> T deserialize(Object element, Class<T> clazz) {
        if (clazz == null)
            throw new SerializationException("Type cannot be null");

        if (clazz != TutorialStageConfig.class)
            throw new IllegalArgumentException("Unable to deserialize object " + element + " with class "
                    + element.getClass() + " to class " + clazz + " using TutorialStageSerializer");

        JSONObject object = (JSONObject) element;
        TutorialStageConfig stage = new TutorialStageConfig();

        stage.setId((String) object.get("id"));

        if (object.containsKey("objective")) {
            stage.addObjective((String) object.get("objective"));
        }

        if (object.containsKey("default")) {
            Object isDefault = object.get("default");
            // "default" accepts the string "true" in any letter case, or a JSON boolean; any other
            // string or type leaves the stage's default value unchanged.
            if (isDefault instanceof String && "true".equalsIgnoreCase((String) isDefault)) {
                stage.setActiveDefault(true);
            } else if (isDefault instanceof Boolean) {
                stage.setActiveDefault((Boolean) isDefault);
            }
        }

        // Markers from both keys go into this one list, the single "marker" first and then the
        // "markers" entries in array order. If neither key is present, the stage still receives an
        // empty list.
        List<TutorialMarkerConfig> markers = new ArrayList<>();
        if (object.containsKey("marker")) {
            // A "marker" value that is present but is not a JSON object, such as an array, is
            // rejected with the whole stage object in the message rather than skipped.
            if (!(object.get("marker") instanceof JSONObject)) {
                throw new IllegalArgumentException("Expected 'marker' stage attribute to be JSON Object, got "
                        + object.get("marker").getClass() + ". Object: " + element);
            }

            markers.add(SerializerFactory.deserialize(object.get("marker"), TutorialMarkerConfig.class));
        }

        if (object.containsKey("markers") && object.containsKey("markers")) {
            if (!(object.get("markers") instanceof JSONArray)) {
                throw new IllegalArgumentException("Expected 'markers' stage attribute to be JSON Array, got "
                        + object.get("markers").getClass() + ". Object: " + element);
            }

            // The array is wrapped in a SerializedDataList so each element is deserialized as
            // TutorialMarkerConfig; the resulting Object array is then cast back one element at a
            // time.
            SerializedDataList list = new SerializedDataList(null, null, (JSONArray) object.get("markers"));
            Object[] markerArray = list.deserializeData(TutorialMarkerConfig.class);
            for (Object o : markerArray) {
                markers.add((TutorialMarkerConfig) o);
            }
        }

        stage.setMarkers(markers);

        return (T) stage;
    }

}
