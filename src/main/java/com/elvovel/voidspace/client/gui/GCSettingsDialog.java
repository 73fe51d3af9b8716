/*
 * Builds a tabbed settings window. A left column, or a horizontal strip of tabs in portrait
 * fullscreen, switches the right-hand area between pages for general, graphics, audio, controls,
 * networking and UI options. Each tab exists twice, once in each layout, and both copies run the
 * same page builder. Every builder makes a fresh Table seeded from ClientConfiguration,
 * ClientActions or the game UI and passes it to display, which replaces the page already showing.
 * Controls write back through configuration setters or toggles as the user changes them, and
 * positionOnResize moves mainArea between the two layouts and carries the selected tab across.
 */
package com.elvovel.voidspace.client.gui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.common.shared.util.NumberFormat;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.common.DropdownNavigationExtension;
import com.elvovel.gamecomponents.client.common.SliderNavigationExtension;
import com.elvovel.gamecomponents.client.elements.GCSlider;
import com.elvovel.gamecomponents.client.elements.GCSwitch;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5EScrollablePane;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.client.framework.uicomponents.H5EDropDown;
import com.elvovel.html5engine.client.framework.uicomponents.H5EInputBox;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;
import com.elvovel.voidspace.client.ClientActions;
import com.elvovel.voidspace.client.ClientConfiguration;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.client.VoidspaceGraphicsEngine;

import java.util.Arrays;
import java.util.List;

public class GCSettingsDialog extends GCWindow {
    /**
     * Recreated on every visit to the General page. It is kept in a field so onFirstOpen can reach
     * the instance that was built before the first open.
     */
    private GCSwitch tutorialToggleSwitch;

    /**
     * Vertical gap in layout units, used under grouped rows and above the last controls of several
     * pages.
     */
    private final int rowPadding = 20;
    /**
     * True until open runs once. While it is true, openGeneral leaves the tutorial switch unwired
     * so that onFirstOpen can seed and wire it.
     */
    private boolean firstOpen = true;

    private final H5ELayer layer;
    private final GameClient gameClient;
    private final ClientConfiguration clientConfiguration;
    private final ClientActions clientActions;
    private final SliderNavigationExtension sliderNavigation;
    /**
     * The skin that all elements for this window are constructed upon.
     */
    protected final Skin skin;
    /**
     * Root table inside the window. positionOnResize empties it and refills it with either
     * leftArea or portraitTabs, followed by rightArea.
     */
    private final Table mainArea;
    private final Table leftArea;
    /**
     * Holds the current page; display clears and refills it.
     */
    private final Table rightArea;
    /**
     * Horizontal strip of text-only tabs for the portrait layout. It is placed in mainArea only by
     * positionOnResize, never by the constructor.
     */
    private final H5EScrollablePane portraitTabs;
    /**
     * Portrait copies of the tabs. addSetting adds them in the same order as buttons, so both
     * groups share indexes.
     */
    private final ButtonGroup<H5EButton> portraitButtons;
    private final H5EButton btnGeneral;
    private final H5EButton btnGraphics;
    private final H5EButton btnAudio;
    private final H5EButton btnControls;
    private final H5EButton btnNetworking;
    private final H5EButton btnUi;
    /**
     * Landscape tabs. Exactly one can be checked, and the minimum count of 1 stops a click from
     * unchecking the current tab.
     */
    private final ButtonGroup<H5EButton> buttons;

    public GCSettingsDialog(H5ELayer layer, GameClient client) {
        super(layer, 900, 600);
        // The layer must be non-null, since every control in this window is built in it.
        this.layer = Dev.checkNotNull(layer);
        this.gameClient = client;
        clientConfiguration = ClientConfiguration.getInstance();
        clientActions = gameClient.getClientActions();

        setId("settings-window");
        setTitle("Settings");
        defaults().left().top();
        setFullscreenOnMobile(true);
        enableNavigation(); // enable ui nav support
        //lend slider support to the sliders that need it
        sliderNavigation = navigation.addExtension(new SliderNavigationExtension(navigation, 0.05f));
        navigation.addExtension(new DropdownNavigationExtension(navigation));
        this.skin = getSkin();

        this.mainArea = add(new Table(layer.getEngine().getSkin())).left().top().growY().growX().getActor();
        this.mainArea.setBackground("settings-background");

        // The landscape layout uses left/top alignment, growY, width 225 and padLeft 50.
        // positionOnResize reapplies the same values in its landscape branch, so change them in
        // both places.
        this.leftArea = this.mainArea.add(new Table()).left().top().growY().width(225f).getActor();
        this.rightArea = this.mainArea.add(new Table()).left().top().grow().getActor();
        this.rightArea.top().left();
        this.rightArea.padLeft(50);

        // Landscape tab column, with 36 units of padding below the last tab.
        VerticalGroup verticalGroup = leftArea.add(new VerticalGroup()).padBottom(36f).growY().left().getActor();

        this.portraitTabs = new H5EScrollablePane(layer);
        // Disables vertical scrolling only, so the portrait tab strip scrolls sideways.
        this.portraitTabs.setScrollingDisabled(false, true);
        this.portraitTabs.setOverscroll(false, false);
        this.portraitButtons = new ButtonGroup<>();
        // Only one portrait tab can be checked at a time, and it can't be unchecked by clicking it
        // again.
        this.portraitButtons.setMaxCheckCount(1);
        this.portraitButtons.setMinCheckCount(1);

        // The int is how far left, in pixels, each tab's icon is shifted by addSetting's drawable.
        // UI Settings reuses the graphics icon.
        this.btnGeneral = addSetting("General", "settings-general-image", 65, this::openGeneral);
        this.btnGraphics = addSetting("Graphics", "settings-graphics-image", 60, this::openGraphics);
        this.btnAudio = addSetting("Audio", "settings-audio-image", 75, this::openAudio);
        this.btnControls = addSetting("Controls", "settings-controls-image", 58, this::openControls);
        this.btnNetworking = addSetting("Networking", "settings-network-image", 46, this::openNetworking);
        this.btnUi = addSetting("UI Settings", "settings-graphics-image", 51, this::openUi);

        H5EButton[] buttonArray = new H5EButton[]{btnGeneral, btnGraphics, btnAudio, btnControls, btnNetworking, btnUi};

        // Each landscape tab gets a 75 by 30 icon cell aligned right, which the offset then moves
        // left.
        for (H5EButton btn : buttonArray) {
            verticalGroup.addActor(btn);
            verticalGroup.grow();
            btn.getImageCell().width(75f).height(30f).align(Align.right);
        }

        this.buttons = new ButtonGroup<>(buttonArray);
        this.buttons.setMaxCheckCount(1);
        this.buttons.setMinCheckCount(1);
        // Checks the General tab, the first in the array, as the starting selection.
        this.buttons.getButtons().get(0).setChecked(true);
    }

    /**
     * Creates one tab in both layouts and returns the landscape button for the constructor to
     * place. The portrait copy is added straight to portraitTabs and portraitButtons, so those two
     * must exist before this is called. Both copies run the same callable, so a page opens the
     * same way from either layout.
     */
    public H5EButton addSetting(String name, String style, int offset, Callable0Args callable) {
        H5EButton setting = ButtonBuilder.inLayer(this.layer)
                .withStyle("button-settings")
                .withText(name)
                .withTextColor(Color.valueOf("e9af4a"))
                .withForegroundDrawable(new TextureRegionDrawable(layer.getEngine().getSkin().getSprite(style)) {
                    @Override
                    public void draw(Batch batch, float x, float y, float width, float height) {
                        // Tints through the batch colour, then draws the icon offset pixels left
                        // of its cell. With offset 65, an icon whose cell starts at x = 300 is
                        // drawn at x = 235.
                        batch.setColor(Color.valueOf("e9af4a"));
                        super.draw(batch, x - offset, y, width, height);
                    }
                }).build();
        setting.addButtonListener(callable);

        H5EButton portraitSetting = ButtonBuilder.inLayer(this.layer).withStyle("tab-button2")
                .withText(name).build();
        portraitSetting.addButtonListener(callable);
        portraitTabs.add(portraitSetting);
        portraitButtons.add(portraitSetting);

        return setting;
    }

    /**
     * Only one page is shown at a time. Every open method ends here with a newly built table, so a
     * revisited page always reflects the current values.
     */
    private void display(Table setting) {
        rightArea.clearChildren();
        rightArea.add(setting).growX().padTop(5);
    }

    /**
     * Rows are a label on the left and a control on the right, in two columns. The UI scale row
     * spans both columns and uses its own nested table.
     */
    private void openGraphics() {
        Table setting = new Table();

        setting.add(new Label("Dustfield", skin)).growX().left();

        GCSwitch dustfieldSwitch = new GCSwitch(layer);
        // The switch is seeded before its listener is attached. Because the listener toggles
        // rather than sets, the switch and the stored value stay in step only if they start equal.
        dustfieldSwitch.setChecked(clientConfiguration.getDustField());
        dustfieldSwitch.addButtonListener(clientConfiguration::toggleDustfield);

        setting.add(dustfieldSwitch).right();
        setting.row();

        setting.add(new Label("Effects", skin)).growX().left();

        GCSwitch effectsSwitch = new GCSwitch(layer);
        effectsSwitch.setChecked(clientConfiguration.getEffects());
        effectsSwitch.addButtonListener(clientConfiguration::toggleEffects);

        setting.add(effectsSwitch).right();
        setting.row();

        setting.add(new Label("Particles", skin)).growX().left();

        // The dropdown is seeded from the stored particle setting and reports each change straight
        // to setMaxParticles. The options run from None upward.
        List<String> options = Arrays.asList("None", "Very Low", "Low", "Medium", "High");
        H5EDropDown particleMenu = new H5EDropDown(options, this.layer);
        particleMenu.setSelected(clientConfiguration.getParticles());
        particleMenu.addDropDownTextHandler(clientConfiguration::setMaxParticles);

        setting.add(particleMenu).right();
        setting.row();

        setting.add(new Label("Dynamic Lighting", skin)).growX().left();

        // Same pattern as the particle menu, using getRays and setMaxRays for lighting.
        List<String> lightOptions = Arrays.asList("None", "Low Resolution", "Medium Resolution", "High Resolution");
        H5EDropDown lightMenu = new H5EDropDown(lightOptions, this.layer);
        lightMenu.setSelected(clientConfiguration.getRays());
        lightMenu.addDropDownTextHandler(clientConfiguration::setMaxRays);

        setting.add(lightMenu).right();
        setting.row();

        Table uiScaleTable = setting.add(new Table()).growX().padBottom(rowPadding).colspan(2).getActor();
        uiScaleTable.add(new Label("UI Scale", skin)).growX();

        // The scale is read from the graphics engine, not the configuration, so it shows the scale
        // currently applied.
        float currentScale = gameClient.getGraphicsEngine().getUiScale();

        // The label text comes from NumberFormat's decimalFormat with an argument of 2. The three
        // buttons below refresh it the same way.
        final Label scaleLabel = uiScaleTable.add(new Label(NumberFormat.getDefaultInstance().decimalFormat(currentScale, 2), skin)).right().padRight(5).getActor();
        scaleLabel.setColor(Color.GRAY);

        final float scaleMin = 0.5f;
        final float scaleMax = 3f;
        final GCSlider scaleSlider = uiScaleTable.add(new GCSlider(layer)).right().getActor();
        // Range 0.5 to 3.0 in steps of 0.1. Moving the slider changes nothing until Apply is
        // pressed.
        scaleSlider.setRange(scaleMin, scaleMax, 0.1F);
        scaleSlider.setValue(currentScale);

        H5EButton applyScaleButton = ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Apply").build();
        // Stores the scale, then rebuilds this whole page through openGraphics, which rereads the
        // scale from the engine for the new slider and label.
        applyScaleButton.addButtonListener(() -> {
            clientConfiguration.setUiScale(scaleSlider.getValue());
            openGraphics();
            scaleLabel.setText(NumberFormat.getDefaultInstance().decimalFormat(scaleSlider.getValue(), 2));
        });
        uiScaleTable.add(applyScaleButton);

        H5EButton subtractScaleButton = ButtonBuilder.inLayer(layer).withStyle("button-minimap-zoom-out").build();
        subtractScaleButton.addButtonListener(() -> {
            // Moves the slider by 0.2, two slider steps, without applying it. The label is then
            // refreshed from the slider's resulting value, so 1.00 becomes 0.80.
            scaleSlider.setValue(scaleSlider.getValue() - 0.2f);
            scaleLabel.setText(NumberFormat.getDefaultInstance().decimalFormat(scaleSlider.getValue(), 2));
        });
        uiScaleTable.add(subtractScaleButton);

        H5EButton addScaleButton = ButtonBuilder.inLayer(layer).withStyle("button-minimap-zoom-in").build();
        addScaleButton.addButtonListener(() -> {
            // Same as the minus button in the other direction: 1.00 becomes 1.20, and nothing is
            // applied until Apply.
            scaleSlider.setValue(scaleSlider.getValue() + 0.2f);
            scaleLabel.setText(NumberFormat.getDefaultInstance().decimalFormat(scaleSlider.getValue(), 2));
        });
        uiScaleTable.add(addScaleButton);

        setting.row();

        setting.add(new Label("Toggle Fullscreen", skin)).growX().left();
        GCSwitch fullSwitch = new GCSwitch(layer);
        // Fullscreen state is read from ClientActions, and changes go back through ClientActions.
        fullSwitch.setChecked(clientActions.getFullscreen());
        fullSwitch.addButtonListener(clientActions::toggleFullscreen);
        setting.add(fullSwitch).right();
        setting.row();

        setting.add(new Label("Toggle Motion Blur", skin)).growX().left();
        GCSwitch motionBlurSwitch = new GCSwitch(layer);
        // The state is read from ClientActions, but the toggle is sent to ClientConfiguration; the
        // bloom row below does the same.
        motionBlurSwitch.setChecked(clientActions.getMotionBlurEffect());
        motionBlurSwitch.addButtonListener(clientConfiguration::toggleMotionBlur);
        setting.add(motionBlurSwitch).right();
        setting.row();

        setting.add(new Label("Toggle Bloom", skin)).growX().left();
        GCSwitch bloomSwitch = new GCSwitch(layer);
        bloomSwitch.setChecked(clientActions.getBloomEffect());
        bloomSwitch.addButtonListener(clientConfiguration::toggleBloom);
        setting.add(bloomSwitch).right();
        setting.row();

        // Appends three more rows to this same table, ahead of the graphics test button.
        uiCacheSettings(setting);

        H5EButton testGraphicsBtn = ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Run Graphics Test").build();
        // The test is started through ClientActions; the button spans both columns under the last
        // row.
        testGraphicsBtn.addButtonListener(clientActions::startGraphicsTest);
        setting.add(testGraphicsBtn).colspan(2).left().padTop(rowPadding);

        display(setting);
    }

    /**
     * Adds the caching switch, the periodic-update switch and the interval slider, which form a
     * chain. Periodic update is usable only while caching is on, and the interval only while both
     * are on. Every change writes its value to the configuration and then calls
     * applyUiCacheSettings so it takes effect at once.
     */
    private void uiCacheSettings(Table pTable) {
        GCSwitch uiCaching = new GCSwitch(layer);
        GCSwitch uiCachingPeriodicUpdate = new GCSwitch(layer);
        GCSlider updatePeriod = new GCSlider(layer);
        Label updatePeriodDescriptionLabel = new Label("Never Update", skin);

        pTable.add(new Label("UI Caching", skin)).growX().left();
        uiCaching.setChecked(clientConfiguration.isUiCachingEnabled());
        uiCaching.addButtonListener(() -> {
            boolean enabled = uiCaching.isChecked();
            // Recomputes both dependents from the new state. Turning caching off disables the
            // periodic switch and the slider but leaves the periodic switch's checked value as it
            // was.
            uiCachingPeriodicUpdate.setDisabled(!uiCaching.isChecked());
            updatePeriod.setDisabled(!uiCaching.isChecked() || !uiCachingPeriodicUpdate.isChecked());
            clientConfiguration.setUiCachingEnabled(enabled);
            clientConfiguration.applyUiCacheSettings();
        });
        pTable.add(uiCaching).right();
        pTable.row();

        pTable.add(new Label("UI Cache Periodic Update", skin)).growX().left();
        uiCachingPeriodicUpdate.setChecked(clientConfiguration.isUiPeriodicUpdateEnabled());
        uiCachingPeriodicUpdate.addButtonListener(() -> {
            boolean enabled = uiCachingPeriodicUpdate.isChecked();
            // Only the slider depends on this switch. It is enabled again only when caching is
            // also on.
            updatePeriod.setDisabled(!uiCaching.isChecked() || !uiCachingPeriodicUpdate.isChecked());
            clientConfiguration.setUiCachePeriodicUpdate(enabled);
            clientConfiguration.applyUiCacheSettings();
        });
        pTable.add(uiCachingPeriodicUpdate).right();
        pTable.row();

        pTable.add(new Label("UI Cache Update Interval", skin)).growX().left();
        // The interval is in frames, from 2 to 600.
        updatePeriod.setRange(2,600);
        updatePeriod.setValue(clientConfiguration.getUiPeriodicUpdatePeriod());
        // Replaces the "Never Update" placeholder with the stored interval before any change event
        // can occur.
        updatePeriodDescriptionLabel.setText(intToUpdatePeriodString(clientConfiguration.getUiPeriodicUpdatePeriod()));
        updatePeriod.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // The float slider value is truncated to whole frames, so 30.0 becomes 30 and the
                // label shows "Every 30 Frames".
                int value = (int)updatePeriod.getValue();
                updatePeriodDescriptionLabel.setText(intToUpdatePeriodString(value));
                clientConfiguration.setUiCacheUpdatePeriod(value);
                clientConfiguration.applyUiCacheSettings();
            }
        });

        // Sets the initial enabled state from the seeded switches, because the listeners above run
        // only on later changes.
        uiCachingPeriodicUpdate.setDisabled(!uiCaching.isChecked());
        updatePeriod.setDisabled(!uiCaching.isChecked() || !uiCachingPeriodicUpdate.isChecked());

        // Stacks the slider above its description in the right-hand column.
        Table firstRowTable = new Table();
        firstRowTable.add(updatePeriod);
        firstRowTable.row();
        firstRowTable.add(updatePeriodDescriptionLabel);
        pTable.add(firstRowTable);
        pTable.row();

    }

    /**
     * Narrows the engine type so callers such as openControls get a VoidspaceGraphicsEngine. The
     * cast throws if the window belongs to another engine type.
     */
    @Override
    public VoidspaceGraphicsEngine getEngine() {
        return (VoidspaceGraphicsEngine) super.getEngine();
    }

    /**
     * Builds the interval caption; 120 gives "Every 120 Frames".
     */
    private String intToUpdatePeriodString(int pUpdatePeriod) {
        return "Every " + pUpdatePeriod + " Frames";
    }

    /**
     * Builds three rows with the same pattern for master, music and sound effects. Each has a 0 to
     * 100 slider bound to a numeric input box, a navigation step of 5, and a mute toggle. Slider
     * changes write the volume straight to the configuration. Muting disables and greys the slider
     * but leaves the stored volume untouched.
     */
    private void openAudio() {
        Table setting = new Table();

        setting.add(new Label("Master Volume", skin)).growX().left();
        setting.row();

        final H5EInputBox masterField = new H5EInputBox(layer);
        masterField.setTypeNumber();
        final GCSlider masterSlider = new GCSlider(layer);
        masterSlider.attachInputBox(masterField);
        masterSlider.setRange(0, 100, 1);
        sliderNavigation.addStepSize(masterSlider, 5);
        masterSlider.setValue(clientConfiguration.getMasterVolume());
        masterSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                clientConfiguration.setMasterVolume(masterSlider.getValue());
                // Marks the change event as handled after writing the volume.
                event.handle();
            }
        });

        final H5EButton checkMaster = ButtonBuilder.inLayer(layer).withStyle("default-checkable").withText("Mute").build();
        checkMaster.setChecked(clientConfiguration.getMasterMute());
        checkMaster.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Runs the base click handling first. It then stores isChecked as the mute flag
                // and mirrors it onto the slider: disabled and greyed when muted, white when not.
                super.clicked(event, x, y);
                clientConfiguration.setMasterMute(checkMaster.isChecked());
                masterSlider.setDisabled(checkMaster.isChecked());

                if (checkMaster.isChecked()) {
                    masterSlider.setColor(Color.LIGHT_GRAY);
                } else {
                    masterSlider.setColor(Color.WHITE);
                }

                event.handle();
            }
        });

        // Sets the initial tint and disabled state from the stored mute state. The click listener
        // runs only when the user clicks.
        masterSlider.setDisabled(checkMaster.isChecked());
        if (checkMaster.isChecked()) {
            masterSlider.setColor(Color.LIGHT_GRAY);
        } else {
            masterSlider.setColor(Color.WHITE);
        }

        setting.add(masterSlider).growX().padRight(10);
        setting.add(masterField).width(45).padRight(10);
        setting.add(checkMaster);
        setting.row().padTop(rowPadding);

        setting.add(new Label("Music", skin)).left();
        setting.row();

        H5EInputBox musicField = new H5EInputBox(layer);
        musicField.setTypeNumber();
        final GCSlider musicSlider = new GCSlider(layer);
        musicSlider.attachInputBox(musicField);
        musicSlider.setRange(0, 100, 1);
        sliderNavigation.addStepSize(musicSlider, 5);
        musicSlider.setValue(clientConfiguration.getMusicVolume());
        musicSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                clientConfiguration.setMusicVolume(musicSlider.getValue());
                event.handle();
            }
        });

        final H5EButton checkMusic = ButtonBuilder.inLayer(layer).withStyle("default-checkable").withText("Mute").build();
        checkMusic.setChecked(clientConfiguration.getMusicMute());
        checkMusic.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Same handling as the master mute, for the music volume.
                clientConfiguration.setMusicMute(checkMusic.isChecked());
                musicSlider.setDisabled(checkMusic.isChecked());

                if (checkMusic.isChecked()) {
                    musicSlider.setColor(Color.LIGHT_GRAY);
                } else {
                    musicSlider.setColor(Color.WHITE);
                }

                event.handle();
            }
        });

        musicSlider.setDisabled(checkMusic.isChecked());
        if (checkMusic.isChecked()) {
            musicSlider.setColor(Color.LIGHT_GRAY);
        } else {
            musicSlider.setColor(Color.WHITE);
        }

        setting.add(musicSlider).growX().padRight(10);
        setting.add(musicField).width(45).padRight(10);
        setting.add(checkMusic);
        setting.row().padTop(rowPadding);

        setting.add(new Label("Sound Effect", skin)).left();
        setting.row();

        H5EInputBox effectField = new H5EInputBox(layer);
        effectField.setTypeNumber();
        final GCSlider effectSlider = new GCSlider(layer);
        effectSlider.attachInputBox(effectField);
        effectSlider.setRange(0, 100, 1);
        sliderNavigation.addStepSize(effectSlider, 5);
        effectSlider.setValue(clientConfiguration.getSfxVolume());
        effectSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                clientConfiguration.setSFXVolume(effectSlider.getValue());
                event.handle();
            }
        });

        final H5EButton checkEffects = ButtonBuilder.inLayer(layer).withStyle("default-checkable").withText("Mute").build();
        checkEffects.setChecked(clientConfiguration.getSfxMute());
        checkEffects.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                clientConfiguration.setSfxMute(checkEffects.isChecked());
                effectSlider.setDisabled(checkEffects.isChecked());

                if (checkEffects.isChecked()) {
                    // The sound-effect row greys with GRAY, where the other two rows use
                    // LIGHT_GRAY.
                    effectSlider.setColor(Color.GRAY);
                } else {
                    effectSlider.setColor(Color.WHITE);
                }

                event.handle();
            }
        });

        effectSlider.setDisabled(checkEffects.isChecked());
        if (checkEffects.isChecked()) {
            effectSlider.setColor(Color.GRAY);
        } else {
            effectSlider.setColor(Color.WHITE);
        }

        setting.add(effectSlider).growX().padRight(10);
        setting.add(effectField).width(45).padRight(10);
        setting.add(checkEffects);
        setting.row().padTop(rowPadding);

        final H5EButton advancedEffectsCheck = ButtonBuilder.inLayer(layer).withStyle("default-checkable").withText("Advanced Audio Effects").build();
        advancedEffectsCheck.setChecked(clientConfiguration.getAdvancedEffects());
        // Stores the checkbox's checked state as the advanced-audio flag on each click.
        advancedEffectsCheck.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                clientConfiguration.setAdvancedAudioEffects(advancedEffectsCheck.isChecked());
                event.handle();
            }
        });
        // Spans the slider, input box and mute columns so the checkbox sits on its own row.
        setting.add(advancedEffectsCheck).colspan(3);

        display(setting);
    }

    /**
     * Puts the on-screen controls toggle at the top. Below it, a BindingTable built from the game
     * controls' binding data spans both columns and grows to fill the page.
     */
    private void openControls() {
        Table setting = new Table();

        setting.add(new Label("Onscreen Controls", skin)).growX().left();
        GCSwitch screenSwitch = new GCSwitch(layer);
        screenSwitch.setChecked(clientConfiguration.getOnscreenControls());
        screenSwitch.addButtonListener(clientConfiguration::toggleOnScreenControls);
        setting.add(screenSwitch).right();
        setting.row();

        setting.add(new BindingTable(layer, gameClient.getGameControls().getBindingData(), getEngine())).growX().growY().colspan(2);
        display(setting);
    }

    private void openNetworking() {
        Table setting = new Table();

        // The ping runs through ClientActions; the label next to the button starts empty.
        H5EButton btnPing = ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Ping Server").build();
        Label ping = new Label("", skin);
        btnPing.addButtonListener(clientActions::ping);
        setting.add(btnPing).left();
        setting.add(ping);

        setting.row();
        setting.add(new Label("Toggle Fake Lag", skin)).left();

        GCSwitch lagSwitch = new GCSwitch(layer);
        // No stored state seeds this switch, so it starts unchecked each time the page is built.
        lagSwitch.addButtonListener(clientActions::toggleFakeLag);
        setting.add(lagSwitch).right();
        setting.row();

        setting.add(new Label("Toggle Sync-Only Mode", skin)).growX().left();
        GCSwitch syncSwitch = new GCSwitch(layer);
        // Seeded from the configuration before the toggle is attached, as with the graphics
        // switches.
        syncSwitch.setChecked(clientConfiguration.getSyncOnly());
        syncSwitch.addButtonListener(clientConfiguration::toggleSyncOnlyMode);
        setting.add(syncSwitch).right();
        setting.row();

        H5EButton btnInfo = ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Network Info").build();
        Label info = new Label("", skin);
        btnInfo.addButtonListener(() -> {
            //TODO this needs to be implemented
            info.setText("Not Implemented");
        });
        setting.add(btnInfo).left();
        setting.add(info);
        display(setting);
    }

    /**
     * After the first open, the tutorial switch is seeded and wired here. Before that, onFirstOpen
     * seeds and wires the instance this method left in tutorialToggleSwitch.
     */
    private void openGeneral() {
        Table setting = new Table();

        setting.add(new Label("Toggle Tutorial", skin)).left().growX();

        tutorialToggleSwitch = new GCSwitch(layer);
        if (!firstOpen) {
            tutorialToggleSwitch.setChecked(clientActions.getTutorialState());
            tutorialToggleSwitch.addButtonListener(clientActions::toggleTutorial);
        }
        setting.add(tutorialToggleSwitch);
        setting.row();

        H5EButton resetQuestBtn = ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Reset Starter Quest").build();
        // Resets the tutorial and the starter quest together.
        resetQuestBtn.addButtonListener(() -> {
            clientActions.resetTutorial();
            clientActions.resetQuest();
        });
        setting.add(resetQuestBtn).left();

        H5EButton resetSettingsBrn = ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Reset to Factory Settings").build();
        // Performs the same two resets as the quest button, then resets all settings.
        resetSettingsBrn.addButtonListener(() -> {
            clientActions.resetTutorial();
            clientActions.resetQuest();
            clientActions.resetAllSettings();
        });
        setting.row();
        setting.add(resetSettingsBrn).left();

        display(setting);

        setting.row();
    }

    /**
     * Each row sits in its own nested table so its label grows and its control stays on the right.
     * Most values are read from the live game UI rather than the configuration.
     */
    private void openUi() {
        Table setting = new Table();

        Table tableUiToggle = setting.add(new Table()).growX().getActor();
        tableUiToggle.add(new Label("User Interface", skin)).growX();
        GCSwitch interfaceSwitch = new GCSwitch(layer);
        interfaceSwitch.setChecked(clientConfiguration.getUserInterface());
        interfaceSwitch.addButtonListener(clientConfiguration::toggleUserInterface);
        tableUiToggle.add(interfaceSwitch).right();
        setting.row();

        Table mobileModeTable = setting.add(new Table()).padBottom(rowPadding).growX().getActor();
        mobileModeTable.add(new Label("Mobile Mode", skin)).growX();
        GCSwitch mobileSwitch = mobileModeTable.add(new GCSwitch(layer)).right().getActor();
        mobileSwitch.setChecked(gameClient.getGameUI().isMobileMode());
        mobileSwitch.addButtonListener(() -> {
            clientConfiguration.setMobileUiMode(mobileSwitch.isChecked());
            // Rebuilds the page after the mode change so every row is read again from the game UI.
            openUi();
        });
        setting.row();

        Table minimapToggleTable = setting.add(new Table()).growX().getActor();
        minimapToggleTable.add(new Label("Show Mini Map", skin)).left().growX();
        GCSwitch toggleMinimapSidebar = new GCSwitch(layer);
        // Seeded from the minimap actor's visibility. Each flip sends the new state to the
        // configuration.
        toggleMinimapSidebar.setChecked(gameClient.getGameUI().getMiniMapActor().isVisible());
        toggleMinimapSidebar.addButtonListener(() -> clientConfiguration.setMinimapVisible(toggleMinimapSidebar.isChecked()));
        minimapToggleTable.add(toggleMinimapSidebar);
        setting.row();

        Table minimapSizeTable = setting.add(new Table()).growX().getActor();
        minimapSizeTable.add(new Label("Mini Map Size", skin)).growX();
        GCSlider minimapSlider = minimapSizeTable.add(new GCSlider(layer)).right().getActor();
        sliderNavigation.addStepSize(minimapSlider, 0.05f);
        // Range 0.5 to 4.0 in 0.05 steps, seeded from the minimap's current scale. The value is
        // applied only by the Apply button.
        minimapSlider.setRange(0.5F, 4.0F, 0.05F);
        minimapSlider.setValue(gameClient.getGameUI().getMiniMapActor().getActorScale());

        H5EButton applyMinimapSizeButton = ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Apply").build();
        minimapSizeTable.add(applyMinimapSizeButton).right();
        setting.row();

        Table minimapAutoTable = setting.add(new Table()).padBottom(rowPadding).growX().getActor();
        minimapAutoTable.add(new Label("Mini Map Auto Size", skin)).growX();
        GCSwitch autoSizeSwitch = minimapAutoTable.add(new GCSwitch(layer)).right().getActor();
        autoSizeSwitch.setChecked(gameClient.getGameUI().getMiniMapActor().isAutoScaling());
        // Apply sends only the slider value as the minimap scale. The auto-size switch reports
        // separately, so Apply doesn't change auto sizing.
        applyMinimapSizeButton.addButtonListener(() -> clientConfiguration.setMinimapScale(minimapSlider.getValue()));
        autoSizeSwitch.addButtonListener(() -> clientConfiguration.setMinimapAutoSize(autoSizeSwitch.isChecked()));
        setting.row();

        Table questTable = setting.add(new Table()).padBottom(rowPadding).growX().getActor();
        questTable.add(new Label("Show Quest Sidebar", skin)).left().growX();
        GCSwitch toggleQuestSidebar = new GCSwitch(layer);
        // The switch shows the sidebar as on when its controller is not disabled.
        toggleQuestSidebar.setChecked(!gameClient.getGameUI().sidebarController.isDisabled());
        toggleQuestSidebar.addButtonListener(() -> clientConfiguration.setQuestSidebarEnabled(toggleQuestSidebar.isChecked()));
        questTable.add(toggleQuestSidebar);
        setting.row();

        H5EButton advancedUiButton = ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Open Advanced Settings").build();
        // Swaps the page in place; the Go Back button in openUiAdvanced returns here through
        // openUi.
        advancedUiButton.addButtonListener(this::openUiAdvanced);
        setting.add(advancedUiButton).left();

        display(setting);
    }

    /**
     * Builds a sub-page of the UI tab. It is reached only from openUi's button and returns there
     * through Go Back.
     */
    private void openUiAdvanced() {
        Table setting = new Table();

        final H5ELabel title = new H5ELabel(layer);
        title.setFontScale(1f);
        title.setText("Advanced User Interface Settings");
        setting.add(title).growX().padBottom(rowPadding);
        setting.row();

        Table fixedResolutionTable = setting.add(new Table()).growX().getActor();
        fixedResolutionTable.add(new Label("Fixed UI Resolution", skin)).growX();
        final GCSwitch scaleSwitch = fixedResolutionTable.add(new GCSwitch(layer)).right().getActor();
        scaleSwitch.setChecked(gameClient.getGraphicsEngine().isUiResolutionFixed());
        // Each flip sends the switch's new state straight to fixUiResolution.
        scaleSwitch.addButtonListener(() -> clientConfiguration.fixUiResolution(scaleSwitch.isChecked()));
        setting.row();

        final Table uiResolutionTable = setting.add(new Table()).growX().padBottom(rowPadding).getActor();
        uiResolutionTable.add(new Label("UI Resolution", skin)).growX();
        // The resolution slider works in multiples of 412. Its range is 1.0 to 1280 / 412, about
        // 3.11, in 0.1 steps.
        final float sliderMin = 412;
        final float sliderMax = 1280;
        final GCSlider resolutionSlider = uiResolutionTable.add(new GCSlider(layer)).right().getActor();
        resolutionSlider.setRange(1F, (sliderMax / sliderMin), 0.1F);
        sliderNavigation.addStepSize(resolutionSlider, 0.1f);
        float currentResolution = gameClient.getGraphicsEngine().getUiResolution();
        // Converts the current resolution to the slider's scale, so 824 shows as 2.0.
        resolutionSlider.setValue(currentResolution / sliderMin);

        final H5EButton applyResolutionButton = ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Apply").build();
        // Converts back and truncates to an int. A value of 2.5 gives 1030, and 2.55 gives (int)
        // 1050.6 = 1050.
        applyResolutionButton.addButtonListener(() -> clientConfiguration.setUiResolution((int) (resolutionSlider.getValue() * sliderMin)));
        uiResolutionTable.add(applyResolutionButton);
        setting.row();

        final H5EButton setPrefModeButton = ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Detect Preferred UI Mode").build();
        // Asks the game UI to choose its preferred mode itself; no value from this page is passed.
        setPrefModeButton.addButtonListener(() -> gameClient.getGameUI().setPrefUiMode());
        setting.add(setPrefModeButton).left().padBottom(rowPadding);
        setting.row();

        final H5EButton goBackButton = ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Go Back").build();
        goBackButton.addButtonListener(this::openUi);
        setting.add(goBackButton).left();

        display(setting);
    }

    /**
     * Runs onFirstOpen before the base open, then positions the window proportionally at 0.5 on
     * each axis.
     */
    @Override
    public void open() {
        onFirstOpen();
        super.open();
        positionProportionally(0.5f, 0.5f);
    }

    /**
     * Wires the tutorial switch once: it seeds it from the tutorial state, attaches the toggle and
     * clears firstOpen. After that, openGeneral wires each new switch itself. tutorialToggleSwitch
     * is assigned only by openGeneral, so that page must be built before the first open or this
     * dereference fails.
     */
    private void onFirstOpen() {
        if (firstOpen) {
            tutorialToggleSwitch.setChecked(clientActions.getTutorialState());
            tutorialToggleSwitch.addButtonListener(clientActions::toggleTutorial);
            firstOpen = false;
        }
    }

    /**
     * Rebuilds mainArea for the window's current shape on each resize.
     */
    @Override
    protected void positionOnResize() {
        super.positionOnResize();

        mainArea.clearChildren();

        //If height > width, display on mobile view
        if (getEngine().getWidth() <= getEngine().getHeight() && isFullscreen()) {
            mainArea.setBackground("purchase-dialog-subpanel");
            mainArea.add(portraitTabs).left().top().growX();
            mainArea.row();
            mainArea.add(rightArea).left().top().grow();
            rightArea.top().left();
            rightArea.padLeft(15);
            rightArea.padRight(15);
            // Carries the landscape selection over to the matching portrait tab. The shared index
            // works because addSetting built the two groups in the same order.
            this.portraitButtons.getButtons().get(buttons.getCheckedIndex()).setChecked(true);
        } else {
            mainArea.setBackground("settings-background");
            // Same width and padding as the constructor's landscape layout. padRight is reset
            // because the portrait branch sets it to 15.
            mainArea.add(leftArea).left().top().growY().width(225f);
            mainArea.add(rightArea).left().top().grow();
            rightArea.top().left();
            rightArea.padLeft(50);
            rightArea.padRight(0);
            // The reverse carry-over, from the checked portrait tab to the matching landscape tab.
            this.buttons.getButtons().get(portraitButtons.getCheckedIndex()).setChecked(true);
        }
    }
}
