/*
 * Shows short status text in a grey box centred near the top of the message layer, then fades it
 * out after a delay. The constructor builds the container, label and background image and
 * registers a resize handler that narrows the box and places it again. setStatus is the entry
 * point: it checks the priority against the message still showing, can also raise a client
 * notification, replaces the text and schedules the fade. currentPriorityLevel and the container's
 * pending actions together decide whether a new message may replace the current one.
 */
package com.elvovel.voidspace.client.gui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.elvovel.common.shared.math.UPMath;
import com.elvovel.common.shared.util.Strings;
import com.elvovel.html5engine.client.framework.H5EContainer;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.client.VoidspaceGraphicsEngine;

/**
 * This is a GUI element that displays a text to the user - typically a short status
 * notification about what just happened.
 */
public class StatusMessage {

	private static final int WIDTH = 500;
	private static final int HEIGHT = 300;
	/**
	 * Seconds shown at full opacity before the fade starts; calculateDuration also adds it to its
	 * estimate.
	 */
	private static final float WAIT_TIME = 1.0f;
	/**
	 * Fractions of the layer's width and height where the box's centre is placed.
	 */
	private static final float PROPORTION_X = 0.5f;
	private static final float PROPORTION_Y = 0.95f;
	/**
	 * Smallest gap in pixels kept between the box's top edge and the top of the layer.
	 */
	private static final int MIN_PADDING_TOP = 60;

	/**
	 * This value is used to compare the priority between consequent status messages.<br>
	 * Only messages with equal or greater priority (than the current value) will be
	 * displayed.
	 *
	 * Some priority definitions:
	 * 0 - Informative
	 * 1 - Important bit of information
	 * 2 - Pressing issue requiring the user's attention
	 */
	private int currentPriorityLevel = 0;

	private static final float MESSAGE_ALPHA = 1.0F;

	private final GameClient gameClient;
	private final GameConsole gameConsole;

	private final H5EContainer background;
	private final H5ELabel textArea;
	private final Image backgroundImage;

	public StatusMessage(GameClient gameClient, GameConsole gameConsole) {
		this.gameClient = gameClient;
		this.gameConsole = gameConsole;

		VoidspaceGraphicsEngine graphicsEngine = gameClient.getGraphicsEngine();

		// Container
		H5ELayer layer = graphicsEngine.getMessageLayer();
		background = new H5EContainer(layer);
		layer.addActorToTop(background);
		background.setSize(WIDTH, HEIGHT);
		background.align(Align.center);
        background.setColor(Color.valueOf("#CCCCCC"));
		background.setTouchable(Touchable.disabled);

		positionProportionally(PROPORTION_X, PROPORTION_Y);
		capTop();

		// Text area
		textArea = new H5ELabel(layer);
		textArea.setOrigin(0, 0);
		textArea.setPosition(0, 0);
        textArea.setColor(Color.valueOf("#EEEEEE"));
		textArea.setAlignment(Align.center);
		textArea.setTouchable(Touchable.disabled);
		textArea.setWrap(true);
		textArea.setText("");
		textArea.setVisible(true);

		// Background image
		backgroundImage = new Image(graphicsEngine.getSkin(), "status-message-background");

		// The table has a text row, then an image row, then an empty cell that grows vertically
		// and keeps the content at the top.
		background.add(textArea).growX();
		background.row();
		background.add(backgroundImage).growX();
		background.row();
		background.add().growY();

		background.setVisible(true);

		gameClient.getGraphicsEngine().onResize.registerHandler(() -> {
			// Width is capped at 90% of the screen width, so a 400 px wide screen gives 360
			// instead of 500.
			int width = UPMath.min(WIDTH, (int) (gameClient.getGraphicsEngine().getWidth() * 0.9));
			background.setWidth(width);

			positionProportionally(PROPORTION_X, PROPORTION_Y);
			capTop();
		});
	}

	private void setText(String text) {
		textArea.setText(text);
		// Empty text hides the whole box.
		background.setVisible(!Strings.isEmpty(text));
		resetAlpha();
	}

	@Deprecated
	public void setStatus(String text, Integer durationMs, int priorityLevel, boolean showNotification) {
		Float duractionSecs = null;
		// A null duration stays null, so the overload computes one from the text; 2500 ms becomes
		// 2.5 s.
		if (durationMs != null) duractionSecs = durationMs / 1000f;

		setStatus(text, duractionSecs, priorityLevel, showNotification);
	}

	public void setStatus(String text) {
		setStatus(text, (Float)null, 1, false);
	}

	public synchronized void setStatus(String text, Float durationSecs, int priorityLevel, boolean showNotification) {
		// Empty text is ignored and leaves the current message and priority unchanged.
		if (Strings.isEmpty(text)) return;
		if (priorityLevel < 0) throw new IllegalArgumentException("Priority level can't be negative");

		if (durationSecs == null) {
			durationSecs = calculateDuration(text);
		}

		// A negative duration means the message never fades.
		if ((durationSecs < 0) && priorityLevel > 0) throw new IllegalArgumentException("Infinite duration is only allowed for messages of priority 0");

		// A lower priority message is dropped only while the current one still has a fade pending;
		// a non-fading message has no actions, so anything replaces it.
		if ((currentPriorityLevel > priorityLevel) && (background.getActions().size > 0)) return;

		if (showNotification) {
			int notificationTime = 10 * 1000;
			// The notification time is in milliseconds, capped at 10 s, and is 10 s for non-fading
			// messages.
			if (durationSecs >= 0) notificationTime = (int) UPMath.capMax(durationSecs * 1000, 10000);
			gameClient.showNotification("SYSTEM", text, notificationTime, false);
		}
		setText(text);
		currentPriorityLevel = priorityLevel;
		backgroundImage.setVisible(currentPriorityLevel > 1);

		// Cancels the previous message's fade so the new text gets its full time.
		background.clearActions();
		if (durationSecs >= 0) {
			background.addAction(Actions.delay(WAIT_TIME, Actions.fadeOut(durationSecs)));
		}

		// Restores full opacity that an interrupted fade may have lowered.
		resetAlpha();
	}

	private float calculateDuration(String message) {
		if (message == null) message = "";

		float duration = 1.0f; // A base value
		message = message.trim();
		// Collapsing whitespace makes split yield one entry per word.
		message = message.replaceAll("\\s+", " ");
		String[] words = message.split("\\s");
		int count = words.length;
		// "Ship docked at station" has 4 words: 1 + 1.6 + 1.0 = 3.6 s; the 12 s cap is reached at
		// 25 words.
		duration += count * 0.4f; // Presume the reader reads about 2.5 words per second
		duration += WAIT_TIME;

		duration = UPMath.cap(duration, 2.0f, 12.0f); // Cap the result in case of longer text

		return duration;
	}

	private void positionProportionally(float propX, float propY) {
		background.setOrigin(Align.center);
		background.setPosition(Math.round(background.getLayer().getWidth()*propX),
				Math.round(background.getLayer().getHeight()*propY), Align.center);
	}

	private void capTop() {
		// For a layer 800 high and a box 300 high, the centre at 760 puts the bottom at 610, so
		// the bottom is lowered to 800 - 300 - 60 = 440.
		final int newY = Math.min((int) (background.getLayer().getHeight() - background.getHeight() - MIN_PADDING_TOP), (int) background.getY());
		background.setY(newY);
	}

	private void resetAlpha() {
		UPUtils.setAlpha(background, MESSAGE_ALPHA);
	}

}
