// Stand-in for Minecraft `net.minecraft.network.protocol.game.ServerboundMovePlayerPacket`: the client reports its
// player's position, rotation and ground contact; Immersive Portals adds the dimension it is in.
package net.minecraft.network.protocol.game;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import qouteall.imm_ptl.core.ducks.IEPlayerMoveC2SPacket;

public class ServerboundMovePlayerPacket implements IEPlayerMoveC2SPacket {
    private final double x;
    private final double y;
    private final double z;
    private final float yRot;
    private final float xRot;
    private final boolean onGround;
    private ResourceKey<Level> playerDimension;

    public ServerboundMovePlayerPacket(double x, double y, double z, float yRot, float xRot, boolean onGround) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
        this.onGround = onGround;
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

    public boolean onGround() {
        return onGround;
    }

    @Override
    public ResourceKey<Level> getPlayerDimension() {
        return playerDimension;
    }

    @Override
    public void setPlayerDimension(ResourceKey<Level> dimension) {
        this.playerDimension = dimension;
    }
}
