/*
 * Shows a fixed, click-through panel of on-screen gauges on the left of the screen, laid out in at
 * most two rows. It has one button that minimises the panel and another that opens the gauge
 * dialog. gaugeDataList is the source for every gauge: displayGauges rebuilds all GCOnScreenGauge
 * widgets from it. addUpdateGauge and removeGauge change that list and then rebuild, and
 * updatePosition resizes the panel to the screen and rebuilds. The constructor opens the window
 * itself.
 */
package com.elvovel.voidspace.client.gui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TooltipManager;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.elvovel.common.shared.math.UPMath;
import com.elvovel.gamecomponents.client.windows.GCTextTooltip;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.voidspace.client.GaugeData;
import com.elvovel.voidspace.client.services.ClientGaugeService;
import com.elvovel.voidspace.shared.VoidspaceSimulator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GCGaugeSideBar extends GCWindow {

    private final VoidspaceSimulator simulator;
    private static final String DEFAULT_STYLE = "clear-window";
    private static final float DEFAULT_Y_PROPORTION = 1;
    private final ImageButton minimizeButton;
    private final ImageButton gaugesButton;
    private final Table mainTable;
    private final Table rowOne;
    private final Table rowTwo;
    /**
     * The caller's list is kept by reference rather than copied, so adding and removing gauges
     * here also changes the caller's list.
     */
    private List<GaugeData> gaugeDataList;
    /**
     * Gap in pixels between the top of the screen and the top of the panel, used by
     * updatePosition.
     */
    private int maxHeightFromTop = 450;
    private final List<GCOnScreenGauge> screenGauges = new ArrayList<>();
    private boolean toggledOn = true;

    public GCGaugeSideBar(H5ELayer layer, VoidspaceSimulator simulator, int width, int height, List<GaugeData> gaugeDataList, ClientGaugeService gaugeService){
        super(layer, width, height, DEFAULT_STYLE);
        this.simulator = simulator;
        setMovable(false);
        setPackOnOpen(false);
        setCloseButtonEnabled(false);
        setCloseable(false);
        setClickThrough(true);
        padLeft(5);
        this.minimizeButton = new ImageButton(layer.getEngine().getSkin(), "btn-arrow-left");
        this.minimizeButton.align(Align.left);
        this.minimizeButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
            GCGaugeSideBar.this.toggleButton();
            TooltipManager.getInstance().hideAll();
            // Handling the event stops the click from reaching actors behind this click-through
            // window.
            event.handle();
            }
        });
        this.minimizeButton.addListener(new GCTextTooltip("Toggle sidebar", layer.getEngine().getSkin()));
        this.add(this.minimizeButton).top().left();
        this.gaugesButton = new ImageButton(layer.getEngine().getSkin(), "btn-ellipsis");
        this.gaugesButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                gaugeService.openGaugeDialog();
                TooltipManager.getInstance().hideAll();
                event.handle();
            }
        });
        this.add(this.gaugesButton).top().left();
        this.gaugesButton.addListener(new GCTextTooltip("Gauges", layer.getEngine().getSkin()));
        this.row();

        // The gauge table spans both button columns of the header row.
        this.mainTable = this.add(new Table()).top().left().grow().colspan(2).getActor();
        this.mainTable.align(Align.topLeft);
        this.rowOne = mainTable.add(new Table()).top().left().grow().width(mainTable.getWidth()).height(mainTable.getHeight()/2).getActor();
        this.mainTable.row();
        this.rowTwo = mainTable.add(new Table()).top().left().grow().getActor();
        if (gaugeDataList != null) this.gaugeDataList = gaugeDataList;
        this.open();
    }

    /**
     * Adds a new gauge or updates the value of an existing one.
     */
    public void addUpdateGauge(GaugeData gaugeData){
        // Gauges are matched by key. A match only updates its value, with no rebuild, so a changed
        // name or colour is not shown.
        for (GCOnScreenGauge gcGauge : screenGauges){
            if(gcGauge.getKey().equals(gaugeData.getKey())){
                gcGauge.setValue(gaugeData.value);
                return;
            }
        }
        // A new gauge is appended to the data list and the whole panel is rebuilt.
        gaugeDataList.add(gaugeData);
        displayGauges();
    }

    public void removeGauge(GaugeData gaugeData){
        if(gaugeData == null){
            return;
        }

        boolean displayGauges = false;

        Iterator<GCOnScreenGauge> it = this.screenGauges.iterator();
        while(it.hasNext()){
            GCOnScreenGauge gcGauge = it.next();
            // The data list is scanned once for each on-screen gauge, so matching data entries are
            // removed only when at least one gauge is on screen.
            Iterator<GaugeData> it2 = gaugeDataList.iterator();
            while(it2.hasNext()){
                GaugeData gData = it2.next();
                if(gData.getKey().equals(gaugeData.getKey())){
                    it2.remove();
                }
            }
            if(gcGauge.getKey().equals(gaugeData.getKey())){
                gcGauge.remove();
                it.remove();
                displayGauges = true;
            }
        }
        // The panel is rebuilt only when a displayed gauge with the key was actually removed.
        if(displayGauges){
            displayGauges();
        }
    }

    private void displayGauges(){
        this.mainTable.clear();
        screenGauges.clear();
        int minWidth = 30;
        // Spacing scales with engine width; for example, an engine 820 pixels wide gives a padding
        // of 20.
        int padding = this.getLayer().getEngine().getWidth()/41;
        // The flag is true when the UI is not in mobile mode, and only then does each gauge get a
        // tooltip with its name.
        boolean mobileMode = !simulator.getGameClient().getGameUI().isMobileMode();

        boolean secondRow = false;
        for (int i = 0; i < gaugeDataList.size(); i++){

            // Each gauge takes minWidth plus padding. With a padding of 20 and a window 200 wide,
            // a row break is inserted before the fourth gauge because 50 times 4 exceeds 190. Only
            // one break happens, so every later gauge stays on the second row.
            if (((padding + minWidth)*(i+1)) > this.getWidth() - 10 && !secondRow){ //gauge width + padding, with a 10px margin on the window
                mainTable.row();
                secondRow = true;
            }
            GCOnScreenGauge gaugeItem = new GCOnScreenGauge(getLayer(), gaugeDataList.get(i), mobileMode);
            if (mobileMode) gaugeItem.addListener(new GCTextTooltip(gaugeDataList.get(i).name, this.getSkin()));
            gaugeItem.setWidth(minWidth);
            gaugeItem.pack();
            this.mainTable.add(gaugeItem).top().left().padRight(padding).padTop(5).align(Align.left);
            screenGauges.add(gaugeItem);
        }
        this.mainTable.pack();
    }

    private void toggleButton(){
        toggle();
    }

    public void toggle(){
        toggledOn = !toggledOn;
        String buttonStyle;
        if(toggledOn){
            buttonStyle = "btn-arrow-left";
        }
        else{
            buttonStyle = "btn-gauge-sidebar";
        }
        this.minimizeButton.setStyle(getLayer().getEngine().getSkin().get(buttonStyle, ImageButton.ImageButtonStyle.class));
        // The gauges and the dialog button are hidden, but the minimize button stays visible so
        // the panel can be shown again.
        this.mainTable.setVisible(toggledOn);
        this.gaugesButton.setVisible(toggledOn);
    }

    public void setMaxHeightFromTop( int maxHeightFromTop ){
        this.maxHeightFromTop = maxHeightFromTop;
    }

    public void updatePosition(int width, int height) {
        // Portrait screens give the panel a quarter of the width and landscape screens a fifth;
        // both give it half the height.
        if(width<height) {
            this.setWidth(width/4);
            this.setHeight(height/2);
        }
        else {
            this.setWidth(width/5);
            this.setHeight(height/2);
        }
        // height times zero is 0, so the distance is maxHeightFromTop whenever that value is not
        // negative.
        float distanceFromTop = UPMath.max(height * 0.0F, this.maxHeightFromTop);

        // With y counted from the bottom: if height is 1080, the panel is 540 tall and
        // maxHeightFromTop is 450, then y is 1080 minus 450 minus 540, which is 90.
        this.setPosition(
                1,
                height - distanceFromTop - getHeight()
        );
        this.capRight();
        // The gauges are rebuilt because the row break depends on the new width.
        displayGauges();
    }



    @Override
    public void open() {
        super.open();
    }

}
