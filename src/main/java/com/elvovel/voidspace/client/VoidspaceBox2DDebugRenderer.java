/*
 * Box2D debug renderer that also draws the rays recorded by RaycastRendererExtension after the
 * normal bodies, joints and contacts. Each ray is a coloured line whose endpoints are multiplied
 * by that ray's factor.
 */
package com.elvovel.voidspace.client;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.World;
import com.elvovel.voidspace.shared.RaycastRendererExtension;

import java.util.Collection;

/**
 * VoidspaceBox2DDebugRenderer is a custom implementation of the {@link Box2DDebugRenderer}. We're using a custom implementation
 * because we want to render extra stuff like raycasts.
 */
public class VoidspaceBox2DDebugRenderer extends Box2DDebugRenderer {

    public VoidspaceBox2DDebugRenderer(boolean drawBodies,
                                       boolean drawJoints,
                                       boolean drawAABBs,
                                       boolean drawInactiveBodies,
                                       boolean drawVelocities,
                                       boolean drawContacts) {
        super(drawBodies, drawJoints, drawAABBs, drawInactiveBodies, drawVelocities, drawContacts);
    }

    @Override
    public void render(World world, Matrix4 projMatrix) {
        // The standard debug drawing runs first, so the rays appear on top of it.
        super.render(world, projMatrix);

        // One Line batch covers all rays, with the colour switched per ray.
        renderer.begin(ShapeRenderer.ShapeType.Line);
        final Collection<RaycastRendererExtension.RayRender> rays = RaycastRendererExtension.getRays();
        for (RaycastRendererExtension.RayRender ray : rays) {
            renderer.setColor(ray.getColor());
            final Vector2 start = ray.getRayStart();
            final Vector2 end = ray.getRayEnd();
            // For example, with factor 10 a ray from (1, 2) to (3, 4) is drawn from (10, 20) to
            // (30, 40).
            renderer.line(start.x * ray.factor, start.y * ray.factor, end.x * ray.factor, end.y * ray.factor);
        }
        renderer.end();
    }
}
