/*
 * Contract for registering tutorial elements by id, building stages from a config string, and
 * returning them as a list.
 */
package com.elvovel.gamecomponents.client.tutorial;

import com.elvovel.gamecomponents.client.tutorial.entities.TutorialStage;

import java.util.List;

public interface TutorialConfig {

    void addTutorialElement(String id, Object data);

    void buildTutorialStages(String config);

    List<TutorialStage>getTutorialStages();
}
