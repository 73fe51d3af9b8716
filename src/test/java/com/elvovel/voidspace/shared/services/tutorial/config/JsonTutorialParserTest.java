/*
 * Parses a small tutorial config from JSON text and checks the stage graph built from it. A stage
 * with next-stages leads first to its first child, each child leads to its next sibling, and the
 * last child leads nowhere. The test calls parse and then buildStageTransitionGraph before reading
 * stages by id, and it also checks the skip trigger that a button marker adds and the default
 * flag.
 */
package com.elvovel.voidspace.shared.services.tutorial.config;

import com.elvovel.gamecomponents.client.tutorial.entities.TutorialStage;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.json.shared.parser.JSONParserFactory;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class JsonTutorialParserTest {

    @Test
    public void nestedStagesLeadToFirstChildThenNextSibling() throws Exception {
        // The flags default and button are the string "true" rather than JSON booleans, and the
        // assertions on the intro stage show the parser accepts them.
        JSONObject config = (JSONObject) JSONParserFactory.getParser().parse(
                "{\"stages\": {\"intro\": {\"objective\": \"window:inventory\", \"default\": \"true\","
                        + " \"marker\": {\"object\": \"#cockpit\", \"description\": \"Look\", \"button\": \"true\"},"
                        + " \"next-stages\": [{\"id\": \"a\", \"objective\": \"x\"}, {\"id\": \"b\", \"objective\": \"y\"}]}}}");
        JsonTutorialParser parser = new JsonTutorialParser();
        parser.parse(config);
        parser.buildStageTransitionGraph();

        // Stages are keyed by id, so a repeated id would overwrite an earlier stage; the size of 3
        // shows intro, a and b were all kept.
        Map<String, TutorialStage> stages = new HashMap<>();
        for (TutorialStage stage : parser.getStages()) {
            stages.put(stage.getId(), stage);
        }
        assertEquals(3, stages.size());
        assertEquals("a", stages.get("intro").getNextStages().get(0));
        assertEquals("b", stages.get("a").getNextStages().get(0));
        assertTrue(stages.get("b").getNextStages().isEmpty());
        // The OK button of the marker adds the stage's internal skip trigger to its objectives.
        assertTrue(stages.get("intro").getObjectives().contains("_internal_:skip-button:intro"));
        assertTrue(stages.get("intro").isActiveByDefault());
    }
}
