// Stand-in for Immersive Portals `qouteall.imm_ptl.core.ducks.IEPlayerMoveC2SPacket`: the dimension a player move packet was sent from.
package qouteall.imm_ptl.core.ducks;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public interface IEPlayerMoveC2SPacket {
    ResourceKey<Level> getPlayerDimension();

    void setPlayerDimension(ResourceKey<Level> dimension);
}
