// Stand-in for Forge `net.minecraftforge.fml.loading.FMLEnvironment`: the physical side of this process.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

/**
 * Forge sets dist from the launch target; this stub fixes it to CLIENT.
 */
public class FMLEnvironment {
    /** The example host runs client and integrated server in one process. */
    public static Dist dist = Dist.CLIENT;
}
