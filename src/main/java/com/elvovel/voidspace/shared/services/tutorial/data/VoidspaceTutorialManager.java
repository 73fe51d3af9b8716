/*
 * Delegates tutorial progress to the server by issuing one command per call through the game
 * client's command service, with nothing stored locally. Each method returns without waiting, and
 * results arrive later through the success or error handler passed with the command. For writes
 * the success handler is empty and failures are only logged, so callers get no signal that a stage
 * or toggle was not saved. Only the request and reset methods hand results back to the caller.
 */
package com.elvovel.voidspace.shared.services.tutorial.data;

import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.log.Logger;
import com.elvovel.database.framework.shared.commands.simple.SimpleCommands;
import com.elvovel.gamecomponents.client.tutorial.TutorialManager;
import com.elvovel.voidspace.client.GameClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Voidspace implementation of tutorial manager. The data is stored on the server.
 */
public class VoidspaceTutorialManager implements TutorialManager {

    private final Logger logger = Logger.getLogger(VoidspaceTutorialManager.class);

    private final GameClient gameClient;

    public VoidspaceTutorialManager(GameClient gameClient) {
        this.gameClient = gameClient;
    }

    @Override
    public void addCompletedStage(String stageId) {
        // The empty lambda is the success handler; nothing local changes on confirmation.
        gameClient.getClientCommandService().execute(
                SimpleCommands.CMD_TutorialStageCompleted, stageId, () -> {
                },
                error -> logger.error("Unable to set tutorial stage " + stageId + " as completed", error)
        );
    }

    @Override
    public void requestCompletedStages(Callable1Args<Boolean> toggleCallback, Callable1Args<List<String>> stageCallback) {
        gameClient.getClientCommandService().execute(
                SimpleCommands.CMD_TutorialInformationRequest,
                response -> {
                    // The toggle callback is called before the stage callback, in the same order
                    // as the local implementation.
                    toggleCallback.call(response.isEnabled());
                    stageCallback.call(response.getCompletedStages());
                },
                error -> {
                    // On failure the toggle callback is never called, so the caller gets stage
                    // data but keeps whatever toggle state it had, and proceeds as if no stage
                    // were completed.
                    stageCallback.call(new ArrayList<>()); // Load tutorial in own way
                    logger.error("Unable to receive completed tutorial stages list from the server", error);
                }
        );
    }

    @Override
    public void setTutorialToggleStatus(boolean status) {
        // The error message includes the requested status, which is all that identifies the failed
        // change in the log.
        gameClient.getClientCommandService().execute(
                SimpleCommands.CMD_TutorialToggle, status, () -> {
                },
                error -> logger.error("Unable to set tutorial availability status to " + status, error)
        );
    }

    @Override
    public void resetCompletedStages(Callable0Args callback) {
        // The caller's callback serves as the success handler, so it runs only after the server
        // confirms the reset; on failure only a log entry is written.
        gameClient.getClientCommandService().execute(
                SimpleCommands.CMD_TutorialResetCompletedStages, callback,
                error -> logger.error("Unable to reset completed tutorial stages", error)
        );
    }
}
