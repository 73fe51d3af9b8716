/*
 * Turns changes in the local character's condition into the death screen and back. The three
 * character callbacks ignore every character except the local one. In single player they build a
 * DeathPacket and hand it to the client's packet handler; otherwise they only log.
 * processDeathPacket then acts on the state. Unconscious or dead disables action input and opens
 * the death screen; conscious clears the death layer, removes the fade and re-enables input. The
 * screen shows either a single-player game mode's own death window or the inner DeathScreenContent
 * window, whose buttons start a new game, give up, switch character or go to respawn selection.
 */
package com.elvovel.voidspace.client.services;

import com.badlogic.gdx.utils.Align;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.common.StyleFactory;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;
import com.elvovel.networking.framework.aspects.CharacterAspect;
import com.elvovel.networking.framework.services.ClearableService;
import com.elvovel.networking.framework.services.DeathService;
import com.elvovel.networking.framework.types.DestructionCause;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.client.VoidspaceGraphicsEngine;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.communication.packets.DeathPacket;
import com.elvovel.voidspace.shared.services.ClientMusicService;

public class ClientDeathService extends DeathService implements ClearableService {

    /**
     * Headline texts for the built-in death window, chosen by whether the character is
     * unconscious.
     */
    private static final String DEATH_MESSAGE_DEFAULT = "YOU DIED";
    private static final String UNCONSCIOUS_MESSAGE_DEFAULT = "YOU ARE UNCONSCIOUS";

    public ClientDeathService(Simulator simulator) {
        super(simulator);
    }

    @Override
    public void onCharacterUnconscious(UPObjectReference charRef, DestructionCause cause) {
        // Only the local character's state concerns this client; events for other characters are
        // dropped before logging.
        if (!simulator.getLocalCharacter().equals(charRef))
            return;

        logger().info("Local character fell unconscious. " + getCauseMessage(cause));
        reportInSinglePlayer(CharacterAspect.CharacterState.UNCONSCIOUS, cause);
    }

    @Override
    public void onCharacterConscious(UPObjectReference charRef) {
        if (!simulator.getLocalCharacter().equals(charRef))
            return;

        logger().info("Local character became conscious.");
        // Regaining consciousness has no cause, so the packet's cause stays null.
        reportInSinglePlayer(CharacterAspect.CharacterState.CONSCIOUS, null);
    }

    @Override
    public void onCharacterDeath(UPObjectReference charRef, DestructionCause cause) {
        if (!simulator.getLocalCharacter().equals(charRef))
            return;

        logger().info("Local character died. " + getCauseMessage(cause));
        reportInSinglePlayer(CharacterAspect.CharacterState.DEAD, cause);
    }

    /**
     * In single player there is no server to send the DeathPacket, so the client hands itself the
     * packet the server would send.
     */
    private void reportInSinglePlayer(CharacterAspect.CharacterState state, DestructionCause cause) {
        if (!gameClient().isSinglePlayer())
            return;
        DeathPacket packet = new DeathPacket();
        packet.state = state;
        packet.cause = cause;
        gameClient().getPacketHandler().handleNewPacket(packet);
    }

    public void processDeathPacket(DeathPacket packet) {
        // A null cause gives a null message, which later leaves out the Cause row.
        String causeMessage = getCauseMessage(packet.cause);

        // Unconscious and dead differ only in the flag passed to the screen; a state matching none
        // of the three branches changes nothing.
        if (packet.state == CharacterAspect.CharacterState.UNCONSCIOUS) {
            gameClient().getGameControls().deactivateActionInputs();
            showDeathScreen(causeMessage, true);
        } else if (packet.state == CharacterAspect.CharacterState.DEAD) {
            gameClient().getGameControls().deactivateActionInputs();
            showDeathScreen(causeMessage, false);
        } else if (packet.state == CharacterAspect.CharacterState.CONSCIOUS) {
            // Recovery undoes what showDeathScreen set up: the window elements are cleared, the
            // layer is hidden and the fade removed, then input is given back.
            H5ELayer deathUILayer = graphicsEngine().getDeathUILayer();
            deathUILayer.removeAllElements();
            deathUILayer.hide();
            graphicsEngine().removeDeathFadeout();
            gameClient().getGameControls().activateActionInputs();
        }
    }

    protected String getCauseMessage(DestructionCause cause) {
        // No cause yields null here instead of a call on a null reference.
        if (cause == null)
            return null;
        return cause.getMessage();
    }

    private GameClient gameClient() {
        // Relies on the simulator being a VoidspaceSimulator; the client is looked up on each
        // call, not cached.
        return ((VoidspaceSimulator) simulator).getGameClient();
    }

    private VoidspaceGraphicsEngine graphicsEngine() {
        return gameClient().getGraphicsEngine();
    }

    public void showDeathScreen(String message, boolean isUnconscious) {

        // With permadeath no fade, window or music is shown, though processDeathPacket has already
        // disabled action input before calling here.
        if (gameClient().getGameConfig().getPermaDeath()) {
            return; // no death screen with permadeath
        }

        // The fade is started only once, so an unconscious screen followed by death does not
        // restart it.
        if (!graphicsEngine().isDeathFade()) {
            graphicsEngine().startDeathFadeout();
        }

        H5ELayer deathUILayer = graphicsEngine().getDeathUILayer();
        // Old elements are removed first, so a repeated call, such as unconscious then dead,
        // leaves a single window on the layer.
        deathUILayer.removeAllElements();
        deathUILayer.show();

        GCWindow content = null;
        // A single-player game mode may supply its own window. If it supplies none, or the game is
        // multiplayer, the built-in window is created with the message.
        if (gameClient().isSinglePlayer() && gameClient().getSinglePlayerGameMode() != null)
            content = gameClient().getSinglePlayerGameMode().getDeathWindow();
        if (content == null)
            content = new DeathScreenContent(deathUILayer, message, isUnconscious);

        // Only the built-in window has a click guard to re-arm; a game mode's window is used as it
        // comes.
        if (content instanceof DeathScreenContent)
            ((DeathScreenContent) content).resetRespawnButton();
        deathUILayer.addActorToTop(content);
        content.positionProportionally(0.5f, 0.5f);
        content.open();

        // Music switches to the death category each time the screen is shown.
        ClientMusicService.getInstance().playCategory("death");
    }

    private void onSuicideButtonPressed() {
        // Fires the suicide event for the local character, with two false flags and an empty
        // argument array.
        gameClient().triggerEvent(simulator.getLocalCharacter(), CharacterAspect.EVENTTYPE_Suicide, false, false, new Object[0]);
    }

    @Override
    public void clear() {
        // clear returns without touching graphics when no game client is attached.
        if (gameClient() == null)
            return;
        //reset the graphics fade
        graphicsEngine().removeDeathFadeout();
    }

    /**
     * Built-in death window. It is an inner class so its button handlers can reach gameClient()
     * and onSuicideButtonPressed.
     */
    private class DeathScreenContent extends GCWindow {
        /**
         * Click guard: the first multiplayer press clears it, and later presses do nothing until
         * resetRespawnButton sets it again.
         */
        private boolean continueButtonActive = true;

        public DeathScreenContent(H5ELayer deathUILayer, String message, boolean isUnconscious) {
            // A 500 by 300 window on the death layer, using the clear window style.
            super(deathUILayer, 500, 300, StyleFactory.INSTANCE.windowStyleClear);

            String labelText;
            if (isUnconscious) {
                labelText = UNCONSCIOUS_MESSAGE_DEFAULT;
            } else {
                labelText = DEATH_MESSAGE_DEFAULT;
            }

            H5ELabel label = add(new H5ELabel(labelText, deathUILayer)).getActor();
            label.setFontScale(2);

            // There is no close button, so the player leaves this screen through one of the
            // buttons below or a later state change.
            setShowTitleBarOnFullscreen(false);
            setFullscreenOnMobile(true);
            setCloseButtonEnabled(false);

            // Example: cause message "Hull breach" adds a second row reading "Cause: Hull breach";
            // with no cause the row is omitted.
            if (message != null) {
                row();
                H5ELabel messageLabel = add(new H5ELabel("Cause: " + message, deathUILayer)).getActor();
                messageLabel.setFontScale(2);
            }
            row();
            if (isUnconscious) {
                String buttonText = "Give Up";
                // In single player both the label and the action change to starting a new game.
                if (gameClient().isSinglePlayer()) {
                    buttonText = "New Game";
                }
                H5EButton suicideButton = ButtonBuilder.inLayer(deathUILayer).withDefaultStyle()
                        .withText(buttonText)
                        .withButtonListener(() -> {
                            // Single player bypasses the click guard and launches a new game on
                            // every press.
                            if (gameClient().isSinglePlayer()) {
                                gameClient().getClientActions().launchSinglePlayer();
                                return;
                            }
                            // The guard is cleared before close and the suicide event, so a double
                            // click sends the event only once.
                            if (!continueButtonActive)
                                return;
                            continueButtonActive = false;
                            close();
                            onSuicideButtonPressed();
                        })
                        .build();
                this.add(suicideButton);
                // The switch-character option appears only for an unconscious character in
                // multiplayer; the dead branch does not offer it.
                if (!gameClient().isSinglePlayer()) {
                    row();
                    H5EButton btnBackToCharacterSelection = new H5EButton("Switch character", deathUILayer);
                    btnBackToCharacterSelection.addButtonListener(() -> gameClient().getClientActions().switchCharacter());
                    this.add(btnBackToCharacterSelection);
                }
            } else {
                String buttonText = "Continue";
                if (gameClient().isSinglePlayer()) {
                    buttonText = "New Game";
                }
                H5EButton continueButton = ButtonBuilder.inLayer(deathUILayer).withDefaultStyle()
                        .withText(buttonText)
                        .withButtonListener(() -> {
                            if (gameClient().isSinglePlayer()) {
                                gameClient().getClientActions().launchSinglePlayer();
                                return;
                            }
                            if (!continueButtonActive)
                                return;
                            continueButtonActive = false;
                            close();
                            // In multiplayer, death leads to respawn selection instead of a
                            // suicide event.
                            gameClient().applicationManager.toRespawnSelection();
                        })
                        .build();
                this.add(continueButton);

                // The long notice appears only for a death with no recorded cause; it is wrapped,
                // centered and given a width of 400.
                if (message == null) {
                    row();
                    String lblMessageText = "So you died. BUT, if you died without any obvious reason, there is an outstanding bug that can sometimes make it seem like you died but you actually didn't. Use the Switch Characters option first and then try to go to this character again just to make sure you're actually dead. We'll get this issue fixed - sorry for any inconvenience.";
                    H5ELabel deathMessage = new H5ELabel(lblMessageText, deathUILayer);
                    deathMessage.setWrap(true);
                    deathMessage.setAlignment(Align.center);
                    this.add(deathMessage).width(400).getActor();
                }
            }
            // Sizes the window to fit its rows once all of them are added.
            pack();
        }

        /**
         * Re-arms the click guard so the buttons respond again.
         */
        public void resetRespawnButton() {
            continueButtonActive = true;
        }
    }
}
