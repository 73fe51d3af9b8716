/*
 * Build-mode window whose controls forward to BuildingService. The top row rotates or clears the
 * current building, the middle row is a scrolling recipe list, and the bottom row cancels or
 * confirms. Clicking a recipe creates a building at the cursor, converted into game-layer
 * coordinates. recipeMap links each recipe to its list item so that removeRecipe can find the
 * widget to take out.
 */
package com.elvovel.voidspace.shared.services.building;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.elvovel.gamecomponents.client.elements.GCList;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.voidspace.client.VoidspaceGraphicsEngine;

import java.util.LinkedHashMap;
import java.util.Map;

public class BuildModeMenu extends GCWindow {

    /**
     * Step passed to rotateBuilding: Left sends +45 and Right sends -45.
     */
    public static final int BASE_ROTATION = 45;
    private final Map<BuildingRecipe,BuildingRecipeListItem> recipeMap = new LinkedHashMap<>();
    private final BuildingService buildingService;
    private final GCList<BuildingRecipeListItem> recipeList;


    public BuildModeMenu(H5ELayer layer, BuildingService buildingService) {
        super(layer, 500, 800, "ui2-window");
        this.buildingService = buildingService;

        setTitle("BUILD MODE");

        // Closing the window cancels building, just as the Cancel button does.
        onClose.registerHandler(buildingService::cancelBuilding);

        // Buttons
        defaults().uniformX();
        H5EButton turnLeft = new H5EButton("Left", layer);
        turnLeft.addButtonListener(() -> buildingService.rotateBuilding(BASE_ROTATION));
        add(turnLeft);
        H5EButton delete = new H5EButton("Delete", layer);
        delete.addButtonListener(buildingService::clearCurrentBuilding);
        add(delete);
        H5EButton turnRight = new H5EButton("Right", layer);
        turnRight.addButtonListener(() -> buildingService.rotateBuilding(BASE_ROTATION*-1));
        add(turnRight);
        row();

        // Recipe List
        recipeList = new GCList<>(layer,1,true);
        // Spans all three button columns.
        add(recipeList).colspan(3).grow().maxWidth(450);
        row();

        H5EButton cancel = new H5EButton("Cancel", layer);
        cancel.addButtonListener(buildingService::cancelBuilding);
        add(cancel);
        // The empty cell keeps Cancel in the first column and Confirm in the third.
        add(); // Fill with empty space
        H5EButton confirm = new H5EButton("Confirm", layer);
        confirm.addButtonListener(buildingService::confirmBuilding);
        add(confirm);

    }

    @Override
    public void open() {
        // Validating first makes the layout sizes known before the window is opened and
        // positioned.
        validate();
        super.open(true);
        positionProportionally(0.25f,0.75f);
    }

    public void addRecipe(BuildingRecipe recipe) {
        BuildingRecipeListItem listItem = new BuildingRecipeListItem(getLayer(),this,recipe);
        recipeList.addItem(listItem);
        recipeMap.put(recipe,listItem);
        // Re-layout and pack so the window grows to fit the new row.
        invalidate();
        pack();
    }

    public void removeRecipe(BuildingRecipe recipe) {
        // An unknown recipe is a no-op. Unlike addRecipe, this does not repack the window.
        BuildingRecipeListItem listItem = recipeMap.remove(recipe);
        if (listItem != null) {
            recipeList.removeItem(listItem);
        }
    }

    public void clearRecipes() {
        recipeList.clear();
        recipeMap.clear();
    }

    void onRecipeClick(BuildingRecipe recipe) {
        // Gdx.input reports screen pixels with y measured down from the top, and
        // screenToStageCoordinates turns them into the game layer's stage space, so the building
        // lands under the cursor. This assumes the engine is a VoidspaceGraphicsEngine.
        final Vector2 location = ((VoidspaceGraphicsEngine)getEngine()).getGameLayer().screenToStageCoordinates(new Vector2(Gdx.input.getX(),Gdx.input.getY()));
        buildingService.createBuilding(recipe, location);
    }

}
