/*
 * Ties a map object to one clickable icon sprite: the constructor builds it via createSprite,
 * centres its origin and routes clicks to onUnpress, while update repositions it and destroy
 * detaches it.
 */
package com.elvovel.voidspace.shared.map;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.html5engine.client.framework.H5ESprite;

/**
 * An object shown on the map by a clickable icon sprite.
 */
public abstract class MapObject {
    private final MapObjectType type;

    private final H5ESprite mapIcon;

    public MapObject(MapObjectType type) {
        this.type = Dev.checkNotNull(type);
        // createSprite runs inside this constructor, before any subclass field initializers have
        // run.
        this.mapIcon = createSprite(type.spriteTypeKey);
        mapIcon.setOrigin(Align.center);
        mapIcon.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onUnpress();
                event.handle();
            }
        });
    }

    public H5ESprite getMapSprite() {
        return mapIcon;
    }

    public void update(float x, float y, float r) {
        // Place the map icon so that its origin lies at the given point
        mapIcon.setX(x - mapIcon.getOriginX());
        // A 32x32 icon has origin (16, 16), so update(100, 50, r) sets its corner to (84, 34).
        mapIcon.setY(y - mapIcon.getOriginY());
        // Only types flagged rotate, such as SHIP, follow r; the others keep their current
        // rotation.
        if (type.rotate) {
            mapIcon.setRotation(r);
        }
    }

    public void destroy() {
        mapIcon.remove();
    }

    public abstract H5ESprite createSprite(String type);
    public abstract void onUnpress();
}
