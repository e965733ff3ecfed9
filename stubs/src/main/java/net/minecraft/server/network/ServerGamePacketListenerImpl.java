// Stand-in for Minecraft `net.minecraft.server.network.ServerGamePacketListenerImpl`: a server player's connection: packets out, moves in, teleports.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    /** Where sent packets go (the stand-in client installs its receiver here; null: they are only kept). */
    public static BiConsumer<ServerPlayer, Packet<?>> packetSink;

    /** player */
    public final ServerPlayer f_9743_;
    private final List<Packet<?>> sent = new ArrayList<>();
    private int teleports;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.f_9743_ = player;
    }

    /** send: hands the packet to the client side. */
    public void send(Packet<?> packet) {
        sent.add(packet);
        if (sent.size() > 256) {
            sent.remove(0);
        }
        if (packetSink != null) {
            packetSink.accept(f_9743_, packet);
        }
    }

    /** teleport(x, y, z, yaw, pitch): the server moves the player; the client follows. */
    public void m_9774_(double x, double y, double z, float yaw, float pitch) {
        teleports++;
        f_9743_.m_7678_(x, y, z, yaw, pitch);
        f_9743_.m_5616_(yaw);
        f_9743_.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
        f_9743_.f_19789_ = 0.0F;
    }

    /** handleMovePlayer: the client reports where its player moved; the server takes it over. */
    public void m_7185_(ServerboundMovePlayerPacket packet) {
        if (f_9743_.m_213877_()) {
            return;
        }
        f_9743_.m_7678_(packet.x(), packet.y(), packet.z(), packet.yRot(), packet.xRot());
        f_9743_.m_6853_(packet.onGround());
    }
}
