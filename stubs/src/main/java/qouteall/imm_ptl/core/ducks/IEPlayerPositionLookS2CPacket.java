// Stand-in for Immersive Portals `qouteall.imm_ptl.core.ducks.IEPlayerPositionLookS2CPacket`: the dimension a player position packet applies to.
package qouteall.imm_ptl.core.ducks;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public interface IEPlayerPositionLookS2CPacket {
    ResourceKey<Level> getPlayerDimension();

    void setPlayerDimension(ResourceKey<Level> dimension);
}
