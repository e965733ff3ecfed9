// Stand-in for Minecraft `net.minecraft.network.protocol.game.ClientGamePacketListener`: the client side's handler of
// game packets (each hook does nothing unless the client's listener overrides it).
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
    default void handleCustomPayload(ClientboundCustomPayloadPacket packet) {
    }

    default void m_5682_(ClientboundPlayerPositionPacket packet) {
    }

    default void handleSetEntityMotion(ClientboundSetEntityMotionPacket packet) {
    }
}
