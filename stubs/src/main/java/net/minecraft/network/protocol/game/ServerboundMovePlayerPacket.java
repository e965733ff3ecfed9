// Stand-in for Minecraft `net.minecraft.network.protocol.game.ServerboundMovePlayerPacket`: the client reports its
// player's move; Immersive Portals adds the dimension it is in (a mixin's argument; nothing sends one here).
package net.minecraft.network.protocol.game;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import qouteall.imm_ptl.core.ducks.IEPlayerMoveC2SPacket;

/**
 * Carries no position and is no Packet, unlike Minecraft's.
 */
public class ServerboundMovePlayerPacket implements IEPlayerMoveC2SPacket {
    private ResourceKey<Level> playerDimension;

    @Override
    public ResourceKey<Level> getPlayerDimension() {
        return playerDimension;
    }

    @Override
    public void setPlayerDimension(ResourceKey<Level> dimension) {
        this.playerDimension = dimension;
    }
}
