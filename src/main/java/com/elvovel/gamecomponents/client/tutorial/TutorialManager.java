/*
 * Contract for recording completed tutorial stages by id, requesting or resetting them through
 * result callbacks, and switching the tutorial on or off.
 */
package com.elvovel.gamecomponents.client.tutorial;

import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.callable.Callable1Args;

import java.util.List;

public interface TutorialManager {
    void addCompletedStage(String id);
    void requestCompletedStages(Callable1Args<Boolean> onSuccess, Callable1Args<List<String>> onFail);
    void resetCompletedStages(Callable0Args onSuccess);
    void setTutorialToggleStatus(boolean enabled);

}
