// Stand-in for Immersive Portals `qouteall.imm_ptl.core.portal.PortalLike`: the common type of things rendered as portals.
package qouteall.imm_ptl.core.portal;

public interface PortalLike {
}
