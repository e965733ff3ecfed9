// Stand-in for Minecraft `net.minecraft.client.multiplayer.ClientPacketListener`: the client's packet handler (a mixin target).
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;

public class ClientPacketListener {
    /** handleMovePlayer: a mixin target; the stand-in client mirrors the server without packets. */
    public void m_5682_(ClientboundPlayerPositionPacket packet) {
    }
}
