package com.elvovel.voidspace.shared.services.quests;

import com.elvovel.common.shared.util.Dev;
import com.elvovel.gamecomponents.client.dialogs.quests.GCQuestListItem;
import com.elvovel.gamecomponents.client.dialogs.quests.GCQuestManager;
import com.elvovel.gamecomponents.client.dialogs.quests.GCQuestObjective;
import com.elvovel.gamecomponents.client.dialogs.quests.QuestManagementCapable;
import com.elvovel.gamecomponents.client.dialogs.quests.QuestState;
import com.elvovel.gamecomponents.client.tutorial.Tutorials;
import com.elvovel.gefcommon.shared.elements.Quest;
import com.elvovel.gefcommon.shared.elements.QuestObjective;
import com.elvovel.gefcommon.shared.elements.QuestObjectiveTutorialElement;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.networking.framework.communication.packets.QuestPacket;
import com.elvovel.networking.framework.services.ClearableService;
import com.elvovel.networking.framework.services.ObjectInitializationAwareService;
import com.elvovel.networking.framework.services.Service;
import com.elvovel.networking.framework.services.SimulatorInitializationAwareService;
import com.elvovel.voidspace.client.VoidspaceGraphicsEngine;
import com.elvovel.voidspace.client.services.ClientQuestService;
import com.elvovel.voidspace.shared.VoidspaceSimulator;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Client-side bridge between quest data and the quest dialog. On the server it never creates
 * questManager, so every UI call returns early.
 */
public class QuestManagerService extends Service implements SimulatorInitializationAwareService, ObjectInitializationAwareService, QuestManagementCapable, ClearableService {

	private VoidspaceGraphicsEngine engine;
	private GCQuestManager questManager;
	private boolean initialized = false;
	private final Map<String,Integer> uncompletedQuests = new HashMap<>();
	private final Map<String, Quest> quests = new HashMap<>();

	public final VoidspaceSimulator simulator;

	public QuestManagerService(VoidspaceSimulator simulator) {
        super(simulator);
        this.simulator = Dev.checkNotNull(simulator);
	}

	@Override
	public void onSimulatorInitialization() {
		// The engine is only needed for the UI, which exists only on the client. A non-null engine
		// makes repeated calls do nothing.
		if (UPUtils.isServer()) return;
		if (engine != null) return; //means we've already run once
		this.engine = Dev.checkNotNull(this.simulator.getGraphicsEngine());
	}

	@Override
	public void onAfterObjectInitialization() {
		// The flag is set before the server check, so the server also counts this as having run
		// once.
		if (initialized) return; //means we've already run once
		initialized = true;
		if (UPUtils.isServer()) return;
		// This needs onSimulatorInitialization to have set engine first; otherwise it throws here.
		final H5ELayer layer = Dev.checkNotNull(engine.getUILayer());
		this.questManager = new GCQuestManager(this, layer, 820, 600, this.simulator.getGameClient().getGameUI().sidebarController.getQuestSidebar());
		// populateQuests ignores calls until questManager exists, so the manager is created before
		// the load request is sent.
		QuestPacket packet = new QuestPacket();
		packet.actionType = QuestPacket.ActionType.LOAD;
		this.simulator.getGameClient().getPacketSystem().sendPacket(packet);
	}

	public void populateQuests(Collection<Quest> quests) {
		final GCQuestManager manager = this.questManager;
		if (manager == null) return;
		final List<GCQuestListItem> activeQuests = manager.getActiveQuests();
		// Take a snapshot of the completion values still on screen before the list is cleared. If
		// two active quests share a description, the later one wins.
		uncompletedQuests.clear();
		for (GCQuestListItem q : activeQuests) {
			uncompletedQuests.put(q.getDescription(), q.getQuestCompletion());
		}
		manager.clearQuests();
		this.quests.clear();
		if (quests != null) {
			for (Quest quest : quests) {
				this.quests.put(quest.getQuestDefKey(), quest);
				manager.addQuest(quest.getQuestDefKey(),
						quest.getName(),
						quest.getDescription(),
						toGCQuestObjectives(quest.getObjectives()),
						toGCQuestState(quest.getQuestState()),
						quest.getCurrentCompletion(), quest.getHelperUrl());
				// The progress tutorial fires only when an already listed quest now has a strictly
				// higher completion. For example, 2 then 3 fires it, while 3 then 3 or a newly
				// listed quest does not.
				if (uncompletedQuests.containsKey(quest.getDescription()) && uncompletedQuests.get(quest.getDescription()) < quest.getCurrentCompletion()) {
					Tutorials.trigger("quest:progress");
				}
				if (quest.getObjectives() != null) {
					for (QuestObjective objective : quest.getObjectives().values()) {
						List<QuestObjectiveTutorialElement> tutorialElements = objective.getTutorialElements();
						if (tutorialElements != null && !tutorialElements.isEmpty()) {
							String tutorialTrigger = objective.getTriggeredTutorial();
							// The default trigger is "<quest name>: <objective name>". It is
							// stored back on the objective so that later refreshes reuse the same
							// trigger id.
							if (tutorialTrigger == null) {
								tutorialTrigger = quest.getName() + ": " + objective.getName();
								objective.setTriggeredTutorial(tutorialTrigger);
							}
							Tutorials.addTutorialElements(tutorialTrigger, tutorialElements);
						}
					}
				}
			}
		}
		manager.refresh();
	}

	public void openQuestManager() {
		final GCQuestManager manager = this.questManager;
		if (manager == null) return;
		manager.open();
	}

	/**
	 * Any state not listed here maps to null.
	 */
	private static QuestState toGCQuestState(Quest.QuestState originalState) {
		switch (originalState) {
			case Complete:
				return QuestState.Complete;
			case Incomplete:
				return QuestState.Incomplete;
			case Abandoned:
				return QuestState.Abandoned;
			case Skipped:
				return QuestState.Skipped;
		}
		return null;
	}

	private static Map<String, GCQuestObjective> toGCQuestObjectives(Map<String, QuestObjective> originalObjectiveMap) {
		// A LinkedHashMap keeps the objectives in the order the source map iterates them.
		final Map<String, GCQuestObjective> objectiveMap = new LinkedHashMap<>();
		for (Map.Entry<String, QuestObjective> entry : originalObjectiveMap.entrySet()) {
			final QuestObjective objective = entry.getValue();
			objectiveMap.put(entry.getKey(), new GCQuestObjective(objective.getKey(), objective.getName(),
					objective.getHint(), objective.getRequiredCompletion(), objective.getCompletion()));
		}
		return objectiveMap;
	}

	@Override
	public void skipQuest(String questDefKey) {
		// This assumes the QuestService binding is a ClientQuestService. An unknown key passes
		// null on to the service.
		ClientQuestService questService = (ClientQuestService) this.getServiceSimulator().getServiceConfiguration().getBinding(QuestService.class);
		questService.markSkipped(this.quests.get(questDefKey));
	}

	@Override
	public void markActive(String questDefKey) {
		ClientQuestService questService = (ClientQuestService) this.getServiceSimulator().getServiceConfiguration().getBinding(QuestService.class);
		questService.markActive(this.quests.get(questDefKey));
	}

	@Override
	public void markCompleted(String questDefKey) {
		ClientQuestService questService = (ClientQuestService) this.getServiceSimulator().getServiceConfiguration().getBinding(QuestService.class);
		questService.markCompleted(this.quests.get(questDefKey));
	}

	@Override
	public void clear() {
		// This only closes the dialog. The cached quests and the completion snapshot are kept.
		if (this.questManager != null)
			questManager.close();
	}

}
