// Stand-in for Immersive Portals `qouteall.imm_ptl.core.render.CrossPortalEntityRenderer`: entity-render hooks of portal views.
package qouteall.imm_ptl.core.render;

import com.mojang.blaze3d.vertex.PoseStack;

import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.render.context_management.PortalRendering;

public class CrossPortalEntityRenderer {
    /** Called by the level renderer before it renders entities; inside a portal pass it sets that portal's clip plane. */
    public static void onBeginRenderingEntities(PoseStack matrixStack) {
        if (PortalRendering.getRenderingPortal() instanceof Portal portal) {
            FrontClipping.updateInnerClipping(portal);
        }
    }
}
