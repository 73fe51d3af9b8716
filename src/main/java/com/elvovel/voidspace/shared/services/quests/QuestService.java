/*
 * Declares the quest operations that a concrete service must implement on top of the Service base,
 * which it builds from a Simulator. Each operation takes a UPObjectReference and returns nothing.
 */
package com.elvovel.voidspace.shared.services.quests;

import com.elvovel.networking.framework.services.Service;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPObjectReference;

import java.util.List;

public abstract class QuestService extends Service {

	protected QuestService(Simulator simulator) {
		super(simulator);
	}

	public abstract void updateQuests(UPObjectReference cc);

	public abstract void getCurrentQuests(UPObjectReference cc);

	public abstract void updateIdeasObjective(UPObjectReference cc, List<String> items);

	public abstract void updateSkillsObjective(UPObjectReference cc, List<String> items);

	public abstract void restartNoobQuests(UPObjectReference cc);
}
