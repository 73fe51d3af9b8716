/*
 * Pairs a planned building's sprite with its recipe and records whether it may be placed, showing
 * the state through the sprite's tint. Green means placeable, red means blocked and white means
 * placed, each at 0.6 alpha. PlannedBuildings switches these states on mouse moves and checks
 * isValid before committing.
 */
package com.elvovel.voidspace.shared.services.building;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.elvovel.html5engine.client.framework.H5ESprite;

public class PlannedConstruction extends Construction
{
    /**
     * Starts true; only setCantPlace clears it.
     */
    private boolean valid = true;
    public final BuildingRecipe recipe;

    public PlannedConstruction(BuildingRecipe recipe, H5ESprite sprite, Vector2 location)
    {
        super(sprite);
        this.recipe = recipe;
        sprite.setScale(recipe.getScale());
        // A centred origin makes later rotations turn the sprite about its middle.
        sprite.setOrigin(Align.center);
        setPosition(location);
    }

    public void setRotation(float rotation)
    {
        sprite.setRotation(rotation);
    }

    public void setPlacing()
    {
        sprite.setColor(Color.GREEN);
        // setColor copies the colour into the sprite, so lowering the sprite's own alpha leaves
        // the shared constant unchanged.
        sprite.getColor().a = 0.6f;
        valid = true;
    }

    public void setCantPlace()
    {
        sprite.setColor(Color.RED);
        sprite.getColor().a = 0.6f;
        valid = false;
    }

    public void setPlaced()
    {
        sprite.setColor(Color.WHITE);
        sprite.getColor().a = 0.6f;
        valid = true;
    }

    public boolean isValid()
    {
        return valid;
    }

    /**
     * Removes the sprite from its parent actor.
     */
    public void destroy()
    {
        sprite.remove();
    }

    @Override
    public String toString()
    {
        return "PlannedConstruction{" +
                "recipe=" + recipe +
                ", sprite=" + sprite +
                '}';
    }
}
