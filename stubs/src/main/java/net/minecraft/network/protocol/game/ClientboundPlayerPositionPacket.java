// Stand-in for Minecraft `net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket`: the server moves the
// client's player (absolute position and rotation); Immersive Portals adds the dimension it applies in.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import qouteall.imm_ptl.core.ducks.IEPlayerPositionLookS2CPacket;

public class ClientboundPlayerPositionPacket implements Packet<ClientGamePacketListener>, IEPlayerPositionLookS2CPacket {
    private final double x;
    private final double y;
    private final double z;
    private final float yRot;
    private final float xRot;
    private ResourceKey<Level> playerDimension;

    public ClientboundPlayerPositionPacket(double x, double y, double z, float yRot, float xRot) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public double x() {
        return x;
    }

    public double y() {
        return y;
    }

    public double z() {
        return z;
    }

    public float yRot() {
        return yRot;
    }

    public float xRot() {
        return xRot;
    }

    @Override
    public ResourceKey<Level> getPlayerDimension() {
        return playerDimension;
    }

    @Override
    public void setPlayerDimension(ResourceKey<Level> dimension) {
        this.playerDimension = dimension;
    }

    @Override
    public void m_5797_(ClientGamePacketListener listener) {
        listener.m_5682_(this);
    }
}
