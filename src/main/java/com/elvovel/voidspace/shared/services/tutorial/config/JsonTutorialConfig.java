/*
 * Builds a fixed list of tutorial stages from JSON, by default the classpath file tutorial.json.
 * The text is parsed, handed to JsonTutorialParser, which parses and links the stages, and each
 * resulting stage id is checked against a pattern before the list is kept. The build and add
 * methods of TutorialConfig do nothing here, so the list never changes after construction.
 */
package com.elvovel.voidspace.shared.services.tutorial.config;

import com.badlogic.gdx.Gdx;
import com.elvovel.gamecomponents.client.tutorial.TutorialConfig;
import com.elvovel.gamecomponents.client.tutorial.entities.TutorialStage;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.json.shared.parser.JSONParserFactory;
import com.elvovel.json.shared.parser.ParseException;

import java.util.List;

public class JsonTutorialConfig implements TutorialConfig {
	/**
	 * Ids must be one or more letters, digits, slashes, backslashes, underscores, hyphens, colons
	 * or dots.
	 */
	private static final String VALID_TUTORIAL_STAGE_NAME = "^[0-9A-Za-z/_\\-\\\\:.]+$";

	private final List<TutorialStage> stages;

	public JsonTutorialConfig() {
		this(Gdx.files.classpath("tutorial.json").readString());
	}
	
	public JsonTutorialConfig(String jsonConfigData) {
		Object object = getConfigFromResource(jsonConfigData);
		if (!(object instanceof JSONObject)) {
			throw new RuntimeException("Expected root-level element in tutorial.json to be JSONObject, got " + 
					(object == null ? "null" : object.getClass().getName()));
		}
		JsonTutorialParser parser = new JsonTutorialParser();
		parser.parse((JSONObject) object);
		// This must run after parse and before getStages, because it builds the stage list from
		// the configs that parse collected.
		parser.buildStageTransitionGraph();
		stages = parser.getStages();
		
		for (TutorialStage stage : stages) {
			if (!stage.getId().matches(VALID_TUTORIAL_STAGE_NAME)) {
				throw new RuntimeException("Unable to register Tutorial Stage: id " + stage.getId() +
						" has improper format (must match regex: "+ VALID_TUTORIAL_STAGE_NAME + ")");
			}
		}
	}

	/**
	 * A ParseException is printed and turned into a null result, which the constructor then
	 * rejects with a message ending in null.
	 */
	private Object getConfigFromResource(String configString) {
		Object object = null;
		try {
			object = JSONParserFactory.getParser().parse(configString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return object;
	}
	
	@Override
	public List<TutorialStage> getTutorialStages() {
		return stages;
	}
	
	@Override
	public void buildTutorialStages(String root) {
		// do nothing, this is a static tutorial
	}

	@Override
	public void addTutorialElement(String tutorialId, Object data) {
		// do nothing, this is a static tutorial
	}
	
}
