// Stand-in for Minecraft `net.minecraft.server.network.ServerGamePacketListenerImpl`: a server player's connection: moves in, teleports.
package net.minecraft.server.network;

import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    /** player */
    public final ServerPlayer f_9743_;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.f_9743_ = player;
    }

    /** teleport(x, y, z, yaw, pitch): the server moves the player; the client follows. */
    public void m_9774_(double x, double y, double z, float yaw, float pitch) {
        // Moves directly; Minecraft also sends the client a position packet.
        f_9743_.m_7678_(x, y, z, yaw, pitch);
        f_9743_.m_5616_(yaw);
        f_9743_.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
        f_9743_.f_19789_ = 0.0F;
    }

    /** handleMovePlayer: a mixin target; the stand-in client sends no move packets. */
    public void m_7185_(ServerboundMovePlayerPacket packet) {
    }
}
