/*
 * Builds the tutorial stages for one root name at a time by choosing a stage builder and passing
 * this config to its buildRootStage. Elements added earlier through addTutorialElement take
 * precedence: when the root has a stored element list, a DBTutorialStageBuilder is made from it;
 * otherwise the root is matched against a fixed set of built-in names. getTutorialStages returns
 * the live list, so its contents change whenever a different root is built.
 */
package com.elvovel.voidspace.shared.services.tutorial.config;

import com.elvovel.gamecomponents.client.tutorial.TutorialConfig;
import com.elvovel.gamecomponents.client.tutorial.entities.TutorialStage;
import com.elvovel.gefcommon.shared.elements.QuestObjectiveTutorialElement;
import com.elvovel.voidspace.shared.services.tutorial.config.starterConfigs.AssembleSolarArrayStageBuilder;
import com.elvovel.voidspace.shared.services.tutorial.config.starterConfigs.BuildCrowbarStageBuilder;
import com.elvovel.voidspace.shared.services.tutorial.config.starterConfigs.CollectSolarPartsStageBuilder;
import com.elvovel.voidspace.shared.services.tutorial.config.starterConfigs.CreateCuttingToolStageBuilder;
import com.elvovel.voidspace.shared.services.tutorial.config.starterConfigs.CreatePotatoGunStageBuilder;
import com.elvovel.voidspace.shared.services.tutorial.config.starterConfigs.CreateWelderStageBuilder;
import com.elvovel.voidspace.shared.services.tutorial.config.starterConfigs.DBTutorialStageBuilder;
import com.elvovel.voidspace.shared.services.tutorial.config.starterConfigs.ExperimentOldShipStageBuilder;
import com.elvovel.voidspace.shared.services.tutorial.config.starterConfigs.FetchEscapePodStageBuilder;
import com.elvovel.voidspace.shared.services.tutorial.config.starterConfigs.IStageBuilder;
import com.elvovel.voidspace.shared.services.tutorial.config.starterConfigs.LifeSupportMiningStageBuilder;
import com.elvovel.voidspace.shared.services.tutorial.config.starterConfigs.PatchUpHullStageBuilder;
import com.elvovel.voidspace.shared.services.tutorial.config.starterConfigs.ReleaseOxygenStageBuilder;
import com.elvovel.voidspace.shared.services.tutorial.config.starterConfigs.RepairFabricatorStageBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StarterTutorialConfig implements TutorialConfig {
	/**
	 * Kept across calls. A root with no stored elements and no matching name leaves this field as
	 * it was, so the builder from the previous call runs again; nothing is built only while no
	 * builder has yet been chosen.
	 */
	private IStageBuilder stageBuilder;
	/**
	 * Maps a tutorial id to the element list stored for it, and storing again under the same id
	 * replaces the earlier list.
	 */
	private final Map<String, List<QuestObjectiveTutorialElement>> dbTutorialElements = new HashMap<>(); 
	private final List<TutorialStage> stages = new ArrayList<>();
	
	@Override
	public List<TutorialStage> getTutorialStages() {
		return stages;
	}

	@Override
	public void buildTutorialStages(String root) {
		// Skips the rebuild when the last stage in the list already has the requested root as its
		// id; otherwise the list is cleared before any builder runs.
		if (!this.stages.isEmpty() && this.stages.get(this.stages.size()-1).getId().equals(root)) return;
		this.stages.clear();
		if (dbTutorialElements.containsKey(root)) {
			this.stageBuilder = new DBTutorialStageBuilder(root, dbTutorialElements.get(root));
		} else {
			switch(root) {
				case "experiment-old-ship":
					this.stageBuilder = new ExperimentOldShipStageBuilder();
					break;
				case "patch-up-hull":
					this.stageBuilder = new PatchUpHullStageBuilder();
					break;
				case "collect-solar":
					this.stageBuilder = new CollectSolarPartsStageBuilder();
					break;
				case "prototype-solar-array":
					this.stageBuilder = new AssembleSolarArrayStageBuilder();
					break;
				case "release-oxygen":
					this.stageBuilder = new ReleaseOxygenStageBuilder();
					break;
				case "crowbar":
					this.stageBuilder = new BuildCrowbarStageBuilder();
					break;
				case "life-support-mining":
					this.stageBuilder = new LifeSupportMiningStageBuilder();
					break;
				case "fetch-escape-pod":
					this.stageBuilder = new FetchEscapePodStageBuilder();
					break;
				case "repair-fabricator":
					this.stageBuilder = new RepairFabricatorStageBuilder();
					break;
				case "create-welder":
					this.stageBuilder = new CreateWelderStageBuilder();
					break;
				case "create-potato-gun":
					this.stageBuilder = new CreatePotatoGunStageBuilder();
					break;
				case "create-cutting-tool":
					this.stageBuilder = new CreateCuttingToolStageBuilder();
					break;
				default:
					break;
			}
		}
		if (this.stageBuilder != null) {
			this.stageBuilder.buildRootStage(this);
		}
	} 
	
	@Override
	public void addTutorialElement(String tutorialId, Object data) {
		// The cast checks only the List type, so elements of another type would only fail where
		// they are read as QuestObjectiveTutorialElement.
		dbTutorialElements.put(tutorialId, (List<QuestObjectiveTutorialElement>) data);
	}
}
