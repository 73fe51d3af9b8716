/*
 * Keeps tutorial progress on the local device in a libGDX Preferences store named "tutorial".
 * Completed stage ids are held as one delimited string under "completedStages", and the on/off
 * toggle is a boolean under "enabled". Every write is flushed at once, so it persists without a
 * later save. Callbacks are invoked synchronously before the request methods return.
 */
package com.elvovel.voidspace.shared.services.tutorial.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.util.Strings;
import com.elvovel.gamecomponents.client.tutorial.TutorialManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Tutorial manager implementation for single player mode. The information is stored locally in preferences by using
 * {@link Preferences} class.
 */
public class VoidspaceSingleplayerTutorialManager implements TutorialManager {

    /**
     * Stage ids must not contain this separator, or one id would be read back as several.
     */
    private static final String DELIMITER = ";";

    private final Preferences preferences = Gdx.app.getPreferences("tutorial");

    @Override
    public void addCompletedStage(String stageId) {
        // Passing through a HashSet drops duplicates, so re-adding a completed stage stores the
        // same set, though its written order may change.
        Set<String> stages = new HashSet<>(readCompletedStages());
        stages.add(stageId);

        preferences.putString("completedStages", Strings.join(stages, DELIMITER));
        preferences.flush();
    }

    protected List<String> readCompletedStages() {
        List<String> list = new ArrayList<>();
        // A missing key yields "", which splits into one empty element; the emptiness check
        // filters it out, so an empty list is returned.
        for (String s : preferences.getString("completedStages", "").split(DELIMITER)) {
            if (Strings.isNotEmpty(s))
                list.add(s);
        }
        return list;
    }

    @Override
    public void requestCompletedStages(Callable1Args<Boolean> toggleCallback, Callable1Args<List<String>> stageCallback) {
        // The tutorial counts as enabled until it is explicitly turned off.
        toggleCallback.call(preferences.getBoolean("enabled", true));
        stageCallback.call(readCompletedStages());
    }

    @Override
    public void setTutorialToggleStatus(boolean status) {
        preferences.putBoolean("enabled", status);
        preferences.flush();
    }

    @Override
    public void resetCompletedStages(Callable0Args callable) {
        // Only the stage list is removed; the "enabled" toggle keeps its value.
        preferences.remove("completedStages");
        preferences.flush();
        callable.call();
    }
}
