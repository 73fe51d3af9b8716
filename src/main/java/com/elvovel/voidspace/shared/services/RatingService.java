package com.elvovel.voidspace.shared.services;

import com.badlogic.gdx.Gdx;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.database.framework.shared.RatingStatus;
import com.elvovel.database.framework.shared.commands.simple.SimpleCommands;
import com.elvovel.gamecomponents.client.dialogs.GCGameRatingDialog;
import com.elvovel.gamecomponents.client.dialogs.GCWhatIsWrongDialog;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.networking.framework.services.ClearableService;
import com.elvovel.networking.framework.services.SimulatorInitializationAwareService;
import com.elvovel.networking.framework.services.TickAwareService;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.vsdata.shared.GameRatingData;
import com.elvovel.vsdata.shared.ProblemData;
import com.elvovel.vsdata.shared.RatingClientInfo;

/**
 * Prompts multiplayer clients for a game rating. It checks at most once per minute and only when
 * every timing rule below passes. The server's RatingStatus decides whether a prompt is allowed at
 * all.
 */
public class RatingService extends VoidspaceService implements ClearableService, SimulatorInitializationAwareService, TickAwareService {


    /**
     * Durations are int milliseconds. 7 days is 604,800,000 ms, which is still below
     * Integer.MAX_VALUE.
     */
    protected static final int MIN_TIME_SINCE_LAST_ATTEMPT = 1000 * 60 * 60 * 24 * 7; // 7 days / 1 week
    protected static final int MIN_TIME_SINCE_START = 1000 * 60 * 10; // 10 minutes
    protected static final int MIN_TIME_SINCE_LAST_MOVEMENT = 1000 * 60 * 2; // 2 minutes
    protected static final int MIN_TIME_SINCE_LAST_DAMAGE = 1000 * 60 * 5; // 5 minutes
    public static boolean autoRatingIsEnabled = true;

    private RatingStatus ratingStatus = new RatingStatus(false, null);
    private Long startTime;
    private boolean active;
    private Long lastCheckTime;
    private Long lastMovementTime;
    private Long lastDamageTime;

    private GCGameRatingDialog gameRatingDialog;
    private GCWhatIsWrongDialog problemDialog;

    public RatingService(Simulator simulator) {
        super(simulator);
    }

    @Override
    public void onSimulatorInitialization() {
        // Evaluated once here, so changing autoRatingIsEnabled later has no effect on this
        // session.
        active = UPUtils.isClient() && !getGameClient().isSinglePlayer() && autoRatingIsEnabled;
        if (active) {
            // The status arrives asynchronously. Until the server replies, the initial
            // RatingStatus(false, null) is what the checks see.
            Gdx.app.postRunnable(this::loadRatingStatus);
            startTime = System.currentTimeMillis();
        }
    }

    @Override
    public void doTick() {
        // If rating is not active, just ignore
        if (!active) return;

        // No need to check very often (e.g. 60 times per second), so check only once per minute
        var time = System.currentTimeMillis();
        // MINUTES is 60,000 ms. The first tick always checks because lastCheckTime starts null.
        if (lastCheckTime != null && time - lastCheckTime < MINUTES) return;
        lastCheckTime = time;

        // Check if we should open the rating dialog now
        checkOpenRatingDialog(time);
    }

    /**
     * now is in currentTimeMillis milliseconds. A null startTime means initialization never
     * activated the service, so nothing opens.
     */
    public void checkOpenRatingDialog(long now) {
        // Only run for multiplayer clients with auto rating enabled
        if (!active) return;

        // If the server has said it's not allowed, don't ask
        if (!ratingIsAllowed()) return;

        // Only ask if it's been longer than the min time since the start of the game
        if (startTime == null || now - startTime < MIN_TIME_SINCE_START) return;

        // Only ask after the minimum time has elapsed since the last attempt (prevent too frequent asking)
        if (ratingStatus.lastRatingAttempt != null && (now - ratingStatus.lastRatingAttempt < MIN_TIME_SINCE_LAST_ATTEMPT))
            return;

        // Only ask after the minimum time since last movement (don't spam the player while they're moving around)
        if (lastMovementTime != null && (now - lastMovementTime < MIN_TIME_SINCE_LAST_MOVEMENT)) return;

        // Only ask after the minimum time since last time I took damage (don't ask when player is in frustrating situation)
        if (lastDamageTime != null && (now - lastDamageTime < MIN_TIME_SINCE_LAST_DAMAGE)) return;

        openRatingDialogAndNotifyServer();
    }

    public void onDamageTaken() {
        lastDamageTime = System.currentTimeMillis();
    }

    public void onMovement() {
        lastMovementTime = System.currentTimeMillis();
    }

    private boolean ratingIsAllowed() {
        // A null status, or a flag that is not TRUE, counts as not allowed.
        return ratingStatus != null && ratingStatus.shouldShowRatingDialog == Boolean.TRUE;
    }

    /**
     * Opening clears shouldShowRatingDialog locally, so the next per-minute check cannot reopen
     * the dialog before the server answers.
     */
    public void openRatingDialogAndNotifyServer() {
        openRatingDialog();
        notifyServerThatRatingDialogWasOpened();
    }

    public void openRatingDialog() {
        // Open the main rating dialog
        if (gameRatingDialog == null) {
            // Built once and reused until clear() drops it.
            gameRatingDialog = new GCGameRatingDialog(getUILayer(), getRatingClientInfo(), this::submitRating, this::rateOnPlatform, this::submitProblem);
        }
        gameRatingDialog.open();
    }

    public void openProblemDialog() {
        // Open the "what is wrong" dialog
        if (problemDialog == null) {
            problemDialog = new GCWhatIsWrongDialog(getUILayer(), "", "Cancel", this::submitProblem, () -> {
            });
        }
        problemDialog.open();
    }

    /**
     * Does nothing when the app config provides no platform rating callback.
     */
    private void rateOnPlatform() {
        var triggerPlatformRating = getGameClient().applicationManager.getAppConfig().triggerPlatformRating;
        if (triggerPlatformRating != null) {
            triggerPlatformRating.call();
        }
    }

    /**
     * lastRatingAttempt is set locally before the request is sent. If the request fails, only a
     * warning is logged, and this session stays blocked for a week.
     */
    private void submitRating(GameRatingData ratingData) {
        var ratingClientInfo = getRatingClientInfo();

        // At first, just immediately prevent any other rating dialog from showing. Will be updated when the server responds.
        ratingStatus.shouldShowRatingDialog = false;

        // Record the current time (some predetermined time should pass before we try asking again)
        ratingStatus.lastRatingAttempt = System.currentTimeMillis();
        getGameClient().getClientCommandService().execute(SimpleCommands.CMD_SubmitRating,
            ratingClientInfo,
            ratingData,
            newStatus -> {
                ratingStatus = newStatus;
                onRatingStatusLoaded();
                // Declining with neverShowAgain and no rating gets its own message. Every other
                // submission reports success.
                if (ratingData.rating == null && ratingData.neverShowAgain) {
                    getGameClient().showSystemMessage("Rating popup will not be shown again");
                } else {
                    getGameClient().showSystemMessage("Rating submitted successfully");
                }
            },
            ex -> logger().warn("Error when submitting rating " + ratingData, ex));
    }

    private RatingClientInfo getRatingClientInfo() {
        return Dev.withDefault(getGameClient().applicationManager.getAppConfig().ratingClientInfo, DEFAULT_RATING_CLIENT_INFO);
    }

    protected static final RatingClientInfo DEFAULT_RATING_CLIENT_INFO = new RatingClientInfo("<None>", false);

    /**
     * Unlike submitRating, this does not touch lastRatingAttempt. Only the server reply can change
     * the waiting period.
     */
    private void submitProblem(ProblemData problemData) {
        var ratingClientInfo = getRatingClientInfo();

        // At first, just immediately prevent any other rating dialog from showing. Will be updated when the server responds.
        ratingStatus.shouldShowRatingDialog = false;

        getGameClient().getClientCommandService().execute(SimpleCommands.CMD_SubmitProblem,
            ratingClientInfo,
            problemData,
            newStatus -> {
                ratingStatus = newStatus;
                onRatingStatusLoaded();
                getGameClient().showSystemMessage("Feedback submitted successfully");
            },
            ex -> logger().warn("Error when submitting problem " + problemData, ex));
    }

    private void notifyServerThatRatingDialogWasOpened() {
        var ratingClientInfo = getRatingClientInfo();

        // At first, just immediately prevent any other rating dialog from showing. Will be updated when the server responds.
        ratingStatus.shouldShowRatingDialog = false;

        getGameClient().getClientCommandService().execute(SimpleCommands.CMD_NotifyRatingDialogOpened,
            ratingClientInfo,
            status -> {
                ratingStatus = status;
                onRatingStatusLoaded();
            },
            ex -> logger().warn("Error when notifying the server that the rating dialog was opened", ex));
    }

    public void loadRatingStatus() {
        var ratingClientInfo = getRatingClientInfo();
        if (ratingClientInfo == null) {
            return;
        }
        getGameClient().getClientCommandService().execute(SimpleCommands.CMD_GetRatingStatus,
            ratingClientInfo,
            status -> {
                ratingStatus = status;
                onRatingStatusLoaded();
            },
            ex -> logger().warn("Error when loading rating status", ex));
    }

    /**
     * Runs after every server reply that replaces ratingStatus.
     */
    private void onRatingStatusLoaded() {

    }

    /**
     * Only drops the dialogs, so the next open builds fresh ones. Rating status and timers are
     * kept.
     */
    @Override
    public void clear() {
        if (gameRatingDialog != null) {
            gameRatingDialog.close();
            gameRatingDialog = null;
        }

        if (problemDialog != null) {
            problemDialog.close();
            problemDialog = null;
        }
    }

    /**
     * Millisecond units. HOURS is 3,600,000 and DAYS is 86,400,000.
     */
    protected static final int HOURS = 1000 * 60 * 60;
    protected static final int MINUTES = 1000 * 60;
    protected static final int DAYS = 1000 * 60 * 60 * 24;
}
