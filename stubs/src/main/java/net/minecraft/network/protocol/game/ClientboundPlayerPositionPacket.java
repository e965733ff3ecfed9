// Stand-in for Minecraft `net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket`: the server moves the
// client's player; Immersive Portals adds the dimension it applies in (a mixin's argument; nothing sends one here).
package net.minecraft.network.protocol.game;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import qouteall.imm_ptl.core.ducks.IEPlayerPositionLookS2CPacket;

/**
 * Carries no position and is no Packet, unlike Minecraft's.
 */
public class ClientboundPlayerPositionPacket implements IEPlayerPositionLookS2CPacket {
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
