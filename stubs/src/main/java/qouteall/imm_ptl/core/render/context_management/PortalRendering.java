// Stand-in for Immersive Portals `qouteall.imm_ptl.core.render.context_management.PortalRendering`: the stack of portals being rendered through.
package qouteall.imm_ptl.core.render.context_management;

import java.util.ArrayDeque;
import java.util.Deque;

import qouteall.imm_ptl.core.portal.PortalLike;

public class PortalRendering {
    private static final Deque<PortalLike> LAYERS = new ArrayDeque<>();

    /** True while a view through a portal is being rendered. */
    public static boolean isRendering() {
        return !LAYERS.isEmpty();
    }

    /** The innermost portal being rendered through, or null in the main view. */
    public static PortalLike getRenderingPortal() {
        return LAYERS.peek();
    }

    public static void pushPortalLayer(PortalLike portal) {
        LAYERS.push(portal);
    }

    public static void popPortalLayer() {
        LAYERS.pop();
    }
}
