/*
 * Shows a fixed sidebar that lists the player's other characters as buttons, each switching to
 * that character, followed by an Add Character button. Every open clears the list, shows a loading
 * indicator inside the scroll pane and asks the application manager for the characters
 * asynchronously. On success the list is rebuilt without the character from the last join config.
 * On failure the error is logged and the sidebar closes. Only the window's children take touches,
 * and the user cannot close it.
 */
package com.elvovel.voidspace.client.gui;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.elvovel.common.shared.log.Logger;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.common.StyleFactory;
import com.elvovel.gamecomponents.client.elements.GCLoadingIndicator;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5EScrollablePane;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.client.VoidspaceCharacterInfo;

import java.util.List;

public class GCCharcterSwitchSidebar extends GCWindow {

    protected static final int BUTTON_PAD_HOR = 10;
    protected static final int BUTTON_PAD_VERT = 4;
    /**
     * Names longer than this are shortened to this many characters before trimming, with ".." in
     * the middle.
     */
    protected static final int MAX_NAME_LENGTH = 30;

    private final Logger logger = Logger.getLogger(getClass());

    private final GameClient gameClient;
    private final H5ELayer layer;
    private final H5EScrollablePane scrollablePane;

    private final GCLoadingIndicator loadingIndicator;

    public GCCharcterSwitchSidebar(H5ELayer layer, GameClient gameClient) {
        super(layer, 350, 200, "clear-window");

        this.padTop(10);
        this.setMovable(false);
        this.setPackOnOpen(true);

        this.setCloseButtonEnabled(false);
        this.setCloseable(false);

        // Together with childrenOnly touchability, empty parts of the window let clicks through
        // and only the buttons react.
        this.setClickThrough(true);
        this.setTouchable(Touchable.childrenOnly);

        this.setBackground(StyleFactory.INSTANCE.panelStyleDarkBorderSemiTransparent);

        this.top();

        this.gameClient = gameClient;
        this.layer = layer;

        this.add(new H5ELabel("SWITCH CHARACTER", layer, StyleFactory.INSTANCE.labelBoldDefault));
        this.row();

        scrollablePane = new H5EScrollablePane(layer);
        this.add(scrollablePane).grow();
        scrollablePane.getContent().top();


        loadingIndicator = new GCLoadingIndicator(layer);
    }



    @Override
    public void open() {
        super.open();
        // Buttons from a previous open are removed before the load starts, so stale characters
        // never show under the indicator.
        clearList();
        loadingIndicator.activate(scrollablePane.getContent());
        gameClient.applicationManager.loadCharacters(chars -> {
            loadingIndicator.deactivate();
            // The list is cleared again when the result arrives, so it holds only this load's
            // buttons.
            clearList();

            // The current character comes from the last join config, so that config and its
            // characterInfo must be set before open() runs.
            VoidspaceCharacterInfo currentChar = gameClient.applicationManager.getLastJoinConfig().characterInfo;

            for (VoidspaceCharacterInfo characterInfo : chars) {
                // The current character is skipped by comparing charId with equals, so it never
                // appears as a switch target.
                if (currentChar.charId.equals(characterInfo.charId)) continue;

                addToList(characterInfo);
            }

            // The Add Character button always comes last and is added even when no other character
            // exists.
            addAddCharButtonToList();
        }, (err) -> {
            logger.error("Error loading characters: "+err);
            close();
        });
    }

    private void addToList(VoidspaceCharacterInfo characterInfo) {
        String name = characterInfo.name;
        // Example with MAX_NAME_LENGTH 30: firstPart is 14 and secondPart is 14, so a 40-character
        // name keeps its first 14 and last 14 characters joined by "..", which gives 30
        // characters. Trimming either part can make the result shorter.
        if(name.length()>MAX_NAME_LENGTH){
            int firstPart = (MAX_NAME_LENGTH-2)/2;
            int secondPart = MAX_NAME_LENGTH-2-firstPart; //-2 for the ".." separator
            name = name.substring(0, firstPart).trim()+".."+name.substring(name.length()-secondPart).trim();
        }

        // The shared StyleFactory style is copied so that setting the font does not change every
        // other button that uses it.
        ImageTextButton.ImageTextButtonStyle buttonStyle = new ImageTextButton.ImageTextButtonStyle(StyleFactory.INSTANCE.buttonStyleBlueYellowNoPadding);
        buttonStyle.font = StyleFactory.INSTANCE.font;
        H5EButton button =  ButtonBuilder.inLayer(layer)
            .withStyle(buttonStyle)
            .withButtonListener(() -> gameClient.applicationManager.switchCharacter(characterInfo))
            .build();

        button.setRawText(name);
        button.pad(BUTTON_PAD_VERT,BUTTON_PAD_HOR,BUTTON_PAD_VERT,BUTTON_PAD_HOR);

        Table content = scrollablePane.getContent();
        content.row();
        content.add(button).fillX().padTop(5);
    }

    private void addAddCharButtonToList() {
        ImageTextButton.ImageTextButtonStyle buttonStyle = new ImageTextButton.ImageTextButtonStyle(StyleFactory.INSTANCE.buttonStyleYellowPadding);
        buttonStyle.font = StyleFactory.INSTANCE.font;

        H5EButton button = ButtonBuilder.inLayer(layer)
            .withStyle(buttonStyle)
            .withButtonListener(gameClient.applicationManager::toAddCharacterScreen)
            .build();

        button.pad(BUTTON_PAD_VERT,BUTTON_PAD_HOR,BUTTON_PAD_VERT,BUTTON_PAD_HOR);
        button.setRawText("Add Character");

        Table content = scrollablePane.getContent();
        content.row();
        content.add(button).fillY().padTop(5);
    }

    private void clearList() {
        scrollablePane.getContent().clearChildren();
    }
}
