// Stand-in for Immersive Portals `qouteall.imm_ptl.core.render.context_management.RenderStates`: per-frame render state shared with other renderers.
package qouteall.imm_ptl.core.render.context_management;

import org.joml.Matrix4f;

public class RenderStates {
    /** How many portal views were rendered in the current frame (reset when a frame's portal pass starts). */
    public static int portalsRenderedThisFrame;
    /** The main view's projection matrix, saved for portal passes (written by whoever renders the main view). */
    public static Matrix4f basicProjectionMatrix;
}
