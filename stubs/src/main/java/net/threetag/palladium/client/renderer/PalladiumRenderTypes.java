// Stand-in for Palladium `net.threetag.palladium.client.renderer.PalladiumRenderTypes`: Palladium's render types.
package net.threetag.palladium.client.renderer;

import net.minecraft.client.renderer.RenderType;

public class PalladiumRenderTypes {
    /** Additive glowing beams (the lightning state). */
    public static final RenderType LASER = RenderType.m_110502_();
}
