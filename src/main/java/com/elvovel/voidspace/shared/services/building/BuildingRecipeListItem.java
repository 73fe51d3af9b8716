/*
 * One recipe row in the build menu: an icon on the left and, beside it, a column with the name
 * above a smaller, wrapped description. Clicking anywhere on the row calls the menu's
 * onRecipeClick with this row's recipe.
 */
package com.elvovel.voidspace.shared.services.building;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.elvovel.gamecomponents.client.elements.GCListItem;
import com.elvovel.gamecomponents.client.elements.GCListItemActionHandler;
import com.elvovel.html5engine.client.framework.H5EIcon;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;

public class BuildingRecipeListItem extends GCListItem {

    public BuildingRecipeListItem(H5ELayer layer, BuildModeMenu menu, BuildingRecipe recipe) {
        // The handler ignores the clicked item argument and uses the captured recipe.
        super(layer,new GCListItemActionHandler.SimpleHandler(item->menu.onRecipeClick(recipe)));

        pad(5f);

        String iconSpriteTypeKey = recipe.getIconSpriteType();
        // Only a null key falls back to the generic icon; an empty key is passed through
        // unchanged.
        if (iconSpriteTypeKey==null) iconSpriteTypeKey="images/icons/unknown-icon-2.png";
        this.left().top();
        H5EIcon icon = H5EIcon.fromSpriteType(layer,iconSpriteTypeKey, Scaling.fit,Align.center);
        add(icon).size(60);

        Table nameTable = new Table();
        nameTable.left().top(); // Ensures that the text does not vertical-center itself
        nameTable.defaults().left().top(); // Ensures that the text does not vertical-center itself
        // maxWidth caps the text column at 350, and growY lets it take the row's full height.
        add(nameTable).padLeft(5f).maxWidth(350f).growY();

        H5ELabel nameLabel = new H5ELabel(recipe.getName(),layer);
        nameTable.add(nameLabel);
        nameTable.row();

        H5ELabel textArea = new H5ELabel(recipe.getDescription(),layer);
        textArea.setFontScale(0.8f);
        textArea.setWrap(true);
        // The label width and its cell width are both 300, so the wrapped description measures its
        // height at that width instead of widening the row.
        textArea.setWidth(300f);
        nameTable.add(textArea).width(300f).growY();

    }
}
