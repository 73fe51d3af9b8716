package com.elvovel.database.framework.shared;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's tutorial state: whether tutorials are on, and the stages already completed.
 */
public class TutorialUserInfo {
    private List<String> completedStages = new ArrayList<>();
    private Boolean enabled;

    public List<String> getCompletedStages() {
        return completedStages;
    }

    public void setCompletedStages(List<String> completedStages) {
        this.completedStages = completedStages;
    }

    public Boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }
}
