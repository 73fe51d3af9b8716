/*
 * Turns the JSON stage tree of a tutorial into flat TutorialStage objects. parse walks the
 * top-level stages map and recurses through each stage's next-stages, recording every stage config
 * by id together with its depth, sibling index and parent. buildStageTransitionGraph then links
 * each stage to its first child and its next sibling. Calls must go parse,
 * buildStageTransitionGraph, getStages, since each one reads the state that the previous one
 * leaves in the configs and stages fields.
 */
package com.elvovel.voidspace.shared.services.tutorial.config;

import com.elvovel.gamecomponents.client.tutorial.entities.TutorialMarker;
import com.elvovel.gamecomponents.client.tutorial.entities.TutorialStage;
import com.elvovel.json.shared.JSONArray;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.json.shared.serialization.SerializerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JsonTutorialParser {
	private Map<String, TutorialStageConfig> configs;
	private Set<TutorialStage> stages;

	/**
	 * Registers the marker and stage serializers with the static SerializerFactory so that
	 * deserialize can build the config classes.
	 */
	public JsonTutorialParser() {
		SerializerFactory.registerSerializer(TutorialMarkerConfig.class, new TutorialMarkerSerializer());
		SerializerFactory.registerSerializer(TutorialStageConfig.class, new TutorialStageSerializer());
	}

	public String parseTutorialStage(String id, Object object, TutorialStageConfig parent, int level, int index) {
		TutorialStageConfig stage = SerializerFactory.deserialize(object, TutorialStageConfig.class);

		if (id != null) {
			stage.setId(id);
		}

		// Children are parsed and registered before this stage is validated or stored, so their
		// ids enter configs ahead of their parent's id.
		stage.setNextStages(parseNestedStages(stage, level, (JSONObject) object));
		
		// validate parsed data
		if (stage.getId() == null)
			throw new TutorialConfigParseException("invalid tutorial stage id: please set the 'id' property", level, index, object);
		for (TutorialMarkerConfig marker : stage.getMarkers()) {
			if (marker.getDescription() == null)
				throw new TutorialConfigParseException("invalid tutorial marker: 'description' property not set", level, index, object);
			if (marker.getObjectId() == null)
				throw new TutorialConfigParseException("invalid tutorial marker: 'object' property not set", level, index, object);
		}
		
		// inject internal trigger if okButton is present
		for (TutorialMarkerConfig tutorialMarkerConfig : stage.getMarkers()) {
			// At most one skip-button objective is added, however many markers have an ok button,
			// and getMarkerCollection gives each such marker the same trigger string.
			if (tutorialMarkerConfig.hasOkButton()) {
				stage.getObjectives().add(getInternalTriggerForSkipButton(stage.getId()));
				break;
			}
		}
		
		stage.setIndex(index);
		stage.setLevel(level);
		stage.setParent(parent);
		// Ids must be unique across the whole tree, not just among siblings, because every level
		// shares one configs map.
		if (configs.containsKey(stage.getId())) {
			throw new TutorialConfigParseException("duplicate Stage ID ("+stage.getId()+")", level, index, object);
		}
		configs.put(stage.getId(), stage);
		return stage.getId();
	}

	private List<String> parseNestedStages(TutorialStageConfig parent, int level, JSONObject jsonObject) {
		List<String> nextStageList = new ArrayList<>();

		if (jsonObject.containsKey("next-stages")) {
			Object nextStagesObject = jsonObject.get("next-stages");
			if (nextStagesObject instanceof JSONObject) {
				// When next-stages is an object, each key becomes the child's id and the index
				// follows key iteration order. When it is an array, each child must carry its own
				// id property.
				int i = 0;
				for (String stageId : ((JSONObject) nextStagesObject).keySet()) {
					String nextTutorialStageId = parseTutorialStage(stageId, ((JSONObject) nextStagesObject).get(stageId), parent, level + 1, i);
					nextStageList.add(nextTutorialStageId);
					i++;
				}
			} else if (nextStagesObject instanceof JSONArray){
				JSONArray nextStagesJArray = (JSONArray) nextStagesObject;
				for (int i = 0; i < nextStagesJArray.size(); i++) {
					String nextTutorialStageId = parseTutorialStage(null, nextStagesJArray.get(i), parent, level + 1, i);
					nextStageList.add(nextTutorialStageId);
				}
			}
		}

		return nextStageList;
	}

	public void parse(JSONObject config) {
		this.configs = new HashMap<>();
		final JSONObject rootObject = (JSONObject) config.get("stages");
		int index = 0;
		for (String stageId : rootObject.keySet()) {
			parseTutorialStage(stageId, rootObject.get(stageId), null, 0, index);
			index++;
		}
	}
	
	public void buildStageTransitionGraph() {
		stages = new HashSet<>();
		for (TutorialStageConfig config : configs.values()) {
		
			// construct the stages
			TutorialStage stage = new TutorialStage();
			stage.setId(config.getId());
			// Depth from the top level becomes the priority: top-level stages get 0 and their
			// children get 1.
			stage.setPriority(config.getLevel());
			stage.addMarkers(getMarkerCollection(config));
			stage.setNextStages(Collections.emptyList());
			stage.setObjectives(config.getObjectives());
			stage.setActiveByDefault(config.isActiveDefault());
			
			// Next stages are the first child, then the following sibling. For example, if A has
			// next-stages [B, C] and B has child D, then A gets [B], B gets [D, C], and D and C
			// get none. Top-level stages have no parent, so they never link to a sibling.
			if (!config.getNextStages().isEmpty()) {
				stage.getNextStages().add(config.getNextStages().get(0));
			}
			
			if (config.getParent() != null) {
				List<String> stages = config.getParent().getNextStages();
				if (config.getIndex() + 1 < stages.size()) {
					stage.getNextStages().add(stages.get(config.getIndex() + 1));
				}
			}

			this.stages.add(stage);
		}
	}

	private List<TutorialMarker> getMarkerCollection(TutorialStageConfig config) {
		List<TutorialMarker> markers = new ArrayList<>();
		for (TutorialMarkerConfig markerConfig : config.getMarkers()) {
			TutorialMarker marker = new TutorialMarker();
			marker.setStyle(markerConfig.getStyle());
			marker.setObjectId(markerConfig.getObjectId());
			if (markerConfig.hasOkButton()) {
				marker.setTrigger(getInternalTriggerForSkipButton(config.getId()));
			}
			markers.add(marker);
		}

		return markers;
	}
	
	protected String getInternalTriggerForSkipButton(String name)
	{
		return "_internal_:skip-button:" + name;
	}

	public List<TutorialStage> getStages() {
		// Returns a copy, in the unspecified order of the backing HashSet.
		return new ArrayList<>(stages);
	}

	public static class TutorialConfigParseException extends RuntimeException {

		public TutorialConfigParseException(String message, int level, int index, Object object) {
			super("Unable to parse tutorial stage: " + message + ". Level: " + level + ", index: " + index + ", object: " + object);
		}

	}

}
