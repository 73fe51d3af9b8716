/*
 * Runs a short rating flow in one window whose content table is rebuilt for each step. Opening
 * always rebuilds the star step, so a reopened dialog starts over. A star press reports the rating
 * through onRating at once, then picks the next step. At GOOD_RATING or above, on a client that
 * can rate, a prompt offers rating on the named store. Below GOOD_RATING, the window closes and a
 * GCWhatIsWrongDialog tied to onProblem opens. Any other case just closes. "Not now" and "Never"
 * report a null rating, and "Never" also sets neverShowAgain.
 */
package com.elvovel.gamecomponents.client.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;
import com.elvovel.vsdata.shared.GameRatingData;
import com.elvovel.vsdata.shared.ProblemData;
import com.elvovel.vsdata.shared.RatingClientInfo;

/**
 * Asks the player to rate the game from 1 to 5 stars. High ratings are invited to rate on the
 * platform's store (when the platform can), low ones to say what is wrong; "Not now" and "Never"
 * decline, the latter for good.
 */
public class GCGameRatingDialog extends GCWindow {
    /**
     * Lowest star count that counts as good: 4 and 5 are good, 1 to 3 are not.
     */
    public static final int GOOD_RATING = 4;

    private final H5ELayer layer;
    private final RatingClientInfo clientInfo;
    private final Callable1Args<GameRatingData> onRating;
    private final Callable0Args onRateOnPlatform;
    private final Callable1Args<ProblemData> onProblem;
    private final Table content = new Table();

    public GCGameRatingDialog(H5ELayer layer, RatingClientInfo clientInfo, Callable1Args<GameRatingData> onRating,
                              Callable0Args onRateOnPlatform, Callable1Args<ProblemData> onProblem) {
        super(layer, 420, 240);
        this.layer = layer;
        this.clientInfo = clientInfo;
        this.onRating = onRating;
        this.onRateOnPlatform = onRateOnPlatform;
        this.onProblem = onProblem;
        setTitle("Enjoying the game?");
        add(content).grow();
    }

    @Override
    public void open() {
        // The star step is rebuilt before the window opens, and the window is then centred.
        showStars();
        super.open();
        positionProportionally(0.5f, 0.5f);
    }

    private void showStars() {
        content.clearChildren();
        H5ELabel caption = new H5ELabel("How would you rate the game?", layer);
        caption.setWrap(true);
        // The caption spans the five star columns, so the buttons line up beneath it.
        content.add(caption).growX().colspan(5).pad(5).row();
        for (int stars = 1; stars <= 5; stars++) {
            // A fresh final copy on each pass lets every button's lambda keep its own star count.
            final int rating = stars;
            H5EButton button = ButtonBuilder.inLayer(layer).withDefaultStyle().withText(stars + "*").withButtonListener(() -> rate(rating)).build();
            content.add(button).pad(2);
        }
        content.row();
        Table decline = new Table();
        decline.add(ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Not now").withButtonListener(() -> submit(null, false)).build()).pad(3);
        decline.add(ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Never").withButtonListener(() -> submit(null, true)).build()).pad(3);
        // The decline buttons span the star row and sit at its right end.
        content.add(decline).colspan(5).right();
    }

    private void submit(Integer rating, boolean neverShowAgain) {
        GameRatingData data = new GameRatingData();
        data.rating = rating;
        data.neverShowAgain = neverShowAgain;
        // Close is called before the callback, so onRating runs with the dialog already closed.
        close();
        onRating.call(data);
    }

    private void rate(int rating) {
        GameRatingData data = new GameRatingData();
        data.rating = rating;
        data.neverShowAgain = false;
        // The rating is reported before any follow-up step, so it is sent even if the player then
        // ignores the store prompt.
        onRating.call(data);
        content.clearChildren();
        // The store prompt needs a rating of 4 or 5, client info present and canRate exactly TRUE.
        // A null canRate counts as no, so 5 stars with canRate null reach the last branch and just
        // close.
        if (rating >= GOOD_RATING && clientInfo != null && Boolean.TRUE.equals(clientInfo.canRate)) {
            H5ELabel caption = new H5ELabel("Thank you! Would you rate us on " + clientInfo.displayStoreName + "?", layer);
            caption.setWrap(true);
            // The caption now spans the two columns used by the buttons below it.
            content.add(caption).growX().colspan(2).pad(5).row();
            content.add(ButtonBuilder.inLayer(layer).withDefaultStyle().withText("No, thanks").withButtonListener(() -> close()).build()).pad(3);
            content.add(ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Rate").withButtonListener(() -> {
                close();
                onRateOnPlatform.call();
            }).build()).pad(3);
        } else if (rating < GOOD_RATING) {
            close();
            // The problem dialog gets the onProblem callback, so the player's report goes to the
            // same handler given at construction.
            new GCWhatIsWrongDialog(layer, "", "No, thanks", onProblem, null).open();
        } else {
            close();
        }
    }
}
