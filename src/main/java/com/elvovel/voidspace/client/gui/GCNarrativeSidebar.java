/*
 * Shows narrative text in a fixed, click-through panel, with an optional image above it and a
 * Dismiss button below, and reveals the text one character per frame. setText rebuilds the whole
 * panel each time, registers the new Dismiss button with the tutorial system and leaves the label
 * empty. act then copies characters from textBlock through textBlockBuilder into the label and
 * plays a typing sound on alternate characters. Dismissal goes through the shared
 * GCSidebarController, either from the button or from the tutorial dismiss listener.
 */
package com.elvovel.voidspace.client.gui;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.elvovel.common.shared.util.ResourcesConfig;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.common.StyleFactory;
import com.elvovel.gamecomponents.client.elements.GCLabel;
import com.elvovel.gamecomponents.client.tutorial.TutorialDismissListener;
import com.elvovel.gamecomponents.client.tutorial.Tutorials;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.client.framework.GdxUtils;
import com.elvovel.html5engine.client.framework.H5EIcon;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.services.SoundEffectService;

public class GCNarrativeSidebar extends GCWindow{

    // Textures and other random assets...
    private static final String DEFAULT_STYLE = "dialogue-panel-background";
    /**
     * Audio URL of the typing sound played while text is revealed.
     */
    private static final String TEXT_SOUND_KEY = ResourcesConfig.getAudioUrl("sfx/ui/Typing_01.ogg");

    // Various UI elements...
    private GCLabel dialogueLabel;
    private H5EButton dismissBtn;
    private Table mainArea;

    /**
     * Full text to reveal; act compares the label's current length against it to find the next
     * character.
     */
    private String textBlock;
    private final StringBuilder textBlockBuilder = new StringBuilder();
    /**
     * Flips on each revealed character while a sound service exists, so the sound plays on the
     * first, third and fifth characters, and so on.
     */
    private boolean textSoundRegulator = true;

    private final H5ELayer layer;

    GCSidebarController controller;
    ServiceProvider<SoundEffectService> SERVICE_SOUND;

    public GCNarrativeSidebar(H5ELayer layer, GCSidebarController controller, VoidspaceSimulator simulator) {
        super(layer, 350, 300, "clear-window");

        this.layer = layer;
        this.controller = controller;
        padTop(0);

        setMovable(false);
        setPackOnOpen(true);
        setCloseButtonEnabled(false);
        setCloseable(false);

        // Touches pass through the window's empty area and reach only its children, such as the
        // Dismiss button.
        setClickThrough(true);
        this.setTouchable(Touchable.childrenOnly);

        // Builds an initial empty panel so that dialogueLabel and dismissBtn exist before the
        // first real text arrives.
        setText("", null);

        top().left();

        this.SERVICE_SOUND = ServiceProvider.forSimulator(simulator, SoundEffectService.class);

        // Touches that land on the panel are stopped and marked handled so they do not travel on
        // to actors behind it. Returning false means this listener gets no follow-up events for
        // that touch.
        this.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                event.stop();
                event.handle();
                return false;
            }
        });
    }

    public void setText(String text, H5EIcon image) {
        setText(text, image, false);
    }

    public void setText(String text, H5EIcon image, boolean isDismissHighlighted) {
        // The previous button's tutorial id is unregistered and cleared, so only the button built
        // below answers to that id.
        if(dismissBtn != null) {
            // "Remove" the dismiss object id because it's time has past!
            Tutorials.removeObject("button:sidebar:dismiss");
            dismissBtn.setUserObject("");
        }

        clearChildren();

        this.mainArea = add(new Table(layer.getEngine().getSkin())).grow().top().left().getActor();

        // Limit the image to a third of the panel's height
        if(image != null) {
            // With the window 300 high, an icon 150 high is drawn 100 high, while one 80 high
            // keeps its size.
            if(image.getHeight() > getHeight() / 3)
                mainArea.add(image).top().left().height(getHeight() / 3).align(Align.topLeft);
            else
                mainArea.add(image).top().left().align(Align.topLeft);
            mainArea.row();
        }
        
        mainArea.setBackground(DEFAULT_STYLE);

        this.dialogueLabel = new GCLabel(text, layer);
        mainArea.add(dialogueLabel).top().left().grow().getActor();

        // Set the dialogue label settings...
        this.textBlock = text;
        // The builder restarts empty so act rebuilds the new text from its first character.
        textBlockBuilder.setLength(0);
        dialogueLabel.setAlignment(Align.topLeft);
        dialogueLabel.setWrap(true);

        Skin skin = layer.getEngine().getSkin();
        Label.LabelStyle labelStyle = new Label.LabelStyle(skin.getFont("font-electrolize-small"), Color.WHITE);
        dialogueLabel.setStyle(labelStyle);

        /*
        Dismiss button...
         */
        mainArea.row();
        this.dismissBtn = ButtonBuilder.inLayer(layer)
                        .withDefaultStyle()
                        .withText("Dismiss")
                        .withFont(layer.getEngine().getSkin().getFont("default-small"))
                        .build();

        // Register as a tutorial element for highlighting...
        dismissBtn.setUserObject("button:sidebar:dismiss");
        Tutorials.registerObject(dismissBtn);

        dismissBtn.addButtonListener(this::dismissButtonClicked);
        dismissBtn.addListener(new TutorialDismissListener(() -> {
            if (controller != null) {
                controller.dismissNarrative(false);
            }
        }));
        mainArea.add(dismissBtn).right().bottom().width(100).height(40);

        // pack runs while the label still holds the full text, so the panel is sized for the whole
        // message before the label is cleared below.
        pack();

        // The "Press A" hint appears only when a gamepad is connected and the dismiss is
        // highlighted. It is added after pack, so this pack does not size for it.
        if(!Controllers.getControllers().isEmpty() && isDismissHighlighted) {
            mainArea.row();
            H5ELabel controllerDismiss = new H5ELabel("Press A", layer);
            controllerDismiss.setWrap(true);
            controllerDismiss.setWidth(dismissBtn.getWidth() + 50);
            controllerDismiss.setStyle(StyleFactory.INSTANCE.labelSmallElectrolize);
            controllerDismiss.setAlignment(Align.top);
            mainArea.add(controllerDismiss).right().bottom().width(100).height(20);
        }

        // Clear the text so it can be revealed letter by letter...
        dialogueLabel.setText("");

    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if(dialogueLabel == null)
            return;

        /*
        This builds the text little by little...
         */
        String currentText = dialogueLabel.getText().toString();
        // Each act call reveals exactly one character, whatever delta is. For "Hi!", the label
        // reads "H", "Hi", then "Hi!" over three frames, and it stops growing once the lengths
        // match.
        if(currentText.length() < textBlock.length()) {

            // Add the next character...
            textBlockBuilder.append(textBlock, currentText.length(), currentText.length() + 1);

            // Build to the correct length...
            dialogueLabel.setText(textBlockBuilder.toString());

            // On WebGL the text still reveals, but no sound plays and the regulator does not flip.
            if(GdxUtils.isType(Application.ApplicationType.WebGL))
                return;

            /*
            Play a sound...
             */
            // Play a sound every other letter
            SoundEffectService soundEffectService = SERVICE_SOUND.get();
            if (soundEffectService != null) {
                if(textSoundRegulator) {
                    // Plays at volume 0.4, with a pitch between 0.9 and 1.1 chosen at random for
                    // each sound.
                    soundEffectService.playObjectlessSound(TEXT_SOUND_KEY , 0.4f, (float) (Math.random() * .2f + .9f));
                    textSoundRegulator = false;
                } else {
                    textSoundRegulator = true;
                }
            }
        }
    }

    /**
     * Called by the Dismiss button's listener. It forwards to the controller without the false
     * argument that the tutorial listener passes.
     */
    public void dismissButtonClicked() {
        controller.dismissNarrative();
    }
}
