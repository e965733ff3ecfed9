// Stand-in for Immersive Portals `qouteall.imm_ptl.core.render.PortalRenderer`: decides which portals are rendered each frame and runs one view pass per portal.
package qouteall.imm_ptl.core.render;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;

import qouteall.imm_ptl.core.ClientWorldLoader;
import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.portal.PortalLike;
import qouteall.imm_ptl.core.portal.global_portals.GlobalPortalStorage;
import qouteall.imm_ptl.core.render.context_management.PortalRendering;
import qouteall.imm_ptl.core.render.context_management.RenderStates;

public class PortalRenderer {
    /** Portals farther than this (blocks) from the camera are not rendered. */
    private static final double RENDER_RANGE = 64.0D;
    /** Render distance (chunks) of the view through a portal: how far portals seen through it are drawn. */
    private static final int PORTAL_RENDER_DISTANCE = 8;
    /** How many portals deep views may nest. */
    private static final int MAX_PORTAL_LAYER = 3;

    private static Vec3 cameraPos = Vec3.f_82478_;

    /** Posted on the Forge bus before a portal's view is rendered; canceling skips that portal. */
    public static class DoRenderPortalEvent extends Event {
        public final PortalLike portal;

        public DoRenderPortalEvent(PortalLike portal) {
            this.portal = portal;
        }

        @Override
        public boolean isCancelable() {
            return true;
        }
    }

    public static double getRenderRange() {
        return RENDER_RANGE;
    }

    /**
     * The portal argument is ignored in this stub, so every portal gets the same distance.
     */
    public static int getPortalRenderDistance(PortalLike portal) {
        return PORTAL_RENDER_DISTANCE;
    }

    /** True when the portal is hidden, out of the render range, or the camera is behind it. */
    public static boolean shouldSkipRenderingPortal(Portal portal, Supplier<Frustum> frustumSupplier) {
        if (!portal.isVisible()) {
            return true;
        }
        Vec3 origin = portal.getOriginPos();
        if (origin.m_82554_(cameraPos) > getRenderRange()) {
            return true;
        }
        return cameraPos.m_82546_(origin).m_82526_(portal.getNormal()) < 0.0D;
    }

    /**
     * Host entry point, called once per client frame after the main view: renders the view through
     * every portal of the level that is in range and not canceled, nesting into the destination's
     * client level when it is loaded. renderView draws one portal view (PortalRendering tells which).
     * Returns the portals rendered, outermost first.
     */
    public static List<Portal> renderPortals(Level level, Vec3 camera, Runnable renderView) {
        RenderStates.portalsRenderedThisFrame = 0;
        List<Portal> rendered = new ArrayList<>();
        renderLayer(level, camera, RENDER_RANGE, renderView, rendered, 0);
        return rendered;
    }

    /** Renders the portals within range of the camera; inside a portal view the range is that view's render distance. */
    private static void renderLayer(Level level, Vec3 camera, double range, Runnable renderView, List<Portal> rendered,
                                    int depth) {
        if (depth >= MAX_PORTAL_LAYER) {
            return;
        }
        List<Portal> portals = new ArrayList<>(level.m_6443_(Portal.class, new AABB(
                camera.f_82479_ - range, camera.f_82480_ - range, camera.f_82481_ - range,
                camera.f_82479_ + range, camera.f_82480_ + range, camera.f_82481_ + range),
                portal -> true));
        portals.addAll(GlobalPortalStorage.getGlobalPortals(level));
        for (Portal portal : portals) {
            if (PortalRendering.getRenderingPortal() == portal) {
                continue;
            }
            cameraPos = camera;
            if (shouldSkipRenderingPortal(portal, () -> null) || portal.getOriginPos().m_82554_(camera) > range) {
                continue;
            }
            if (MinecraftForge.EVENT_BUS.post(new DoRenderPortalEvent(portal))) {
                continue;
            }
            PortalRendering.pushPortalLayer(portal);
            try {
                RenderStates.portalsRenderedThisFrame++;
                rendered.add(portal);
                renderView.run();
                Level destination = clientLevel(level, portal);
                if (destination != null) {
                    double viewRange = Math.min(RENDER_RANGE, getPortalRenderDistance(portal) * 16.0D);
                    renderLayer(destination, portal.transformPoint(camera), viewRange, renderView, rendered, depth + 1);
                }
            } finally {
                PortalRendering.popPortalLayer();
            }
        }
    }

    private static Level clientLevel(Level current, Portal portal) {
        if (portal.dimensionTo == null || portal.dimensionTo.equals(current.m_46472_())) {
            return current;
        }
        if (!ClientWorldLoader.getIsInitialized()) {
            return null;
        }
        for (ClientLevel level : ClientWorldLoader.getClientWorlds()) {
            if (level.m_46472_().equals(portal.dimensionTo)) {
                return level;
            }
        }
        return null;
    }
}
