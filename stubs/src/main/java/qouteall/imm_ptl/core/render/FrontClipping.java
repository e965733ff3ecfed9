// Stand-in for Immersive Portals `qouteall.imm_ptl.core.render.FrontClipping`: the clip plane that hides what lies in front of a portal during its view pass.
package qouteall.imm_ptl.core.render;

import net.minecraft.world.phys.Vec3;

import qouteall.imm_ptl.core.portal.Portal;

public class FrontClipping {
    /** Plane (a, b, c, d): points with a*x + b*y + c*z + d >= 0 are kept; null when no uniform is set. */
    private static double[] clippingUniform;

    /** Clips to the far side of the portal's destination, so only what is behind the exit shows. */
    public static void updateInnerClipping(Portal portal) {
        Vec3 normal = portal.transformLocalVec(portal.getNormal()).m_82490_(-1.0D);
        Vec3 point = portal.destination;
        clippingUniform = new double[]{normal.f_82479_, normal.f_82480_, normal.f_82481_, -normal.m_82526_(point)};
    }

    /**
     * Does nothing in this stub, unlike the real class, which turns clipping off.
     */
    public static void disableClipping() {
    }

    public static void unsetClippingUniform() {
        clippingUniform = null;
    }
}
