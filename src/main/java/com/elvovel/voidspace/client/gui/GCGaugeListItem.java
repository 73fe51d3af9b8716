/*
 * Builds a list row for one gauge, with its icons and name on the left and a progress bar ranging
 * from 0 to 100 showing custom text. The bar's style comes from the gauge colour. It sits either
 * beside the name or, when twoRow is set, on a second row. The nested handler ignores selection
 * changes.
 */
package com.elvovel.voidspace.client.gui;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.elvovel.gamecomponents.client.elements.GCListItem;
import com.elvovel.gamecomponents.client.elements.GCListItemActionHandler;
import com.elvovel.html5engine.client.framework.H5EIcon;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;
import com.elvovel.html5engine.client.framework.uicomponents.H5EProgressBar;
import com.elvovel.voidspace.client.GaugeData;

import java.util.ArrayList;
import java.util.List;

public class GCGaugeListItem extends GCListItem {

    /**
     * Holds only the icons actually created; keys that are empty strings are skipped, so this can
     * be shorter than the key list.
     */
    private final List<H5EIcon> itemIcons = new ArrayList<>();
    private H5ELabel itemLabel;
    private final String categoryTag;
    private final H5EProgressBar progressBar;

    public GCGaugeListItem(H5ELayer layer, GCGaugeListItem.GCGaugeListItemHandler handler, GaugeData gaugeData, boolean twoRow){
        super(layer, handler);

        this.center();
        Table imageTextTable = new Table();
        this.add(imageTextTable).left();
        // Add icon(s)
        if (gaugeData != null){
            List<String> iconKeyList = gaugeData.getIconKeys();
            for (int i = 0; i < iconKeyList.size(); i++){
                if(!iconKeyList.get(i).isEmpty()) {
                    H5EIcon newIcon = H5EIcon.fromSpriteType(layer, iconKeyList.get(i), Scaling.fit, Align.left);
                    // Every icon is shown in a fixed 24 by 24 cell.
                    imageTextTable.add(newIcon).left().height(24).width(24);
                    itemIcons.add(newIcon);
                }
            }

            // When there is exactly one key and it is not empty, a spacer cell the size of that
            // icon is added after the icon and name table.
            if (iconKeyList.size() == 1 && !itemIcons.isEmpty()) {
                this.add().width(itemIcons.get(0).getWidth()).height(itemIcons.get(0).getHeight());
            }
        }


        // Add name
        if (gaugeData.name != null){
            this.itemLabel = new H5ELabel(gaugeData.name, layer);
            imageTextTable.add(itemLabel).left().padLeft(10);
        }
        this.categoryTag = gaugeData.getCategory();
        // RED and GREEN choose coloured bar styles; any other colour falls back to the default
        // horizontal style.
        if(gaugeData.getGaugeColor() == GaugeData.GaugeColor.RED){
            this.progressBar = new H5EProgressBar(layer,"default-horizontal-red");
        } else if(gaugeData.getGaugeColor() == GaugeData.GaugeColor.GREEN){
            this.progressBar = new H5EProgressBar(layer,"default-horizontal-green");
        }
        else {
            this.progressBar = new H5EProgressBar(layer, "default-horizontal");
        }
        progressBar.setDisplayMode(H5EProgressBar.DisplayMode.LABEL_CUSTOM);
        // With a 0 to 100 range, gauge values are shown as percentages of a full bar.
        progressBar.setRange(0, 100);
        progressBar.setValue(gaugeData.value);
        setBarText(gaugeData.text);
        // Without twoRow, the bar table is added to the right of the icon and name on the same
        // row.
        if(twoRow){
            this.row();
        }
        Table barTable = this.add(new Table()).right().growX().colspan(3).getActor();
        barTable.add(progressBar).width(250);
        barTable.align(Align.right);

    }

    public void setBarValue(float value){
        progressBar.setValue(value);
    }
    public void setBarText(String text){
        // Null text is shown as an empty label rather than passed to the bar.
        if(text==null) text = "";
        progressBar.updateProgressText(text);
    }
    public float getBarValue(){
        return progressBar.getValue();
    }


    public static class GCGaugeListItemHandler extends GCListItemActionHandler<GCListItem> {
        /**
         * Selecting a gauge row has no effect.
         */
        @Override
        protected void onSelectionUpdate(GCListItem newItemSelection){
        }
    }
}
