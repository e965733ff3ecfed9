// Stand-in for Minecraft `net.minecraft.client.multiplayer.ClientPacketListener`: the client's packet handler (a mixin target).
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;

public class ClientPacketListener {
    /** handleMovePlayer: the server placed the player; the client level is brought in line with the server at once */
    public void m_5682_(ClientboundPlayerPositionPacket packet) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft != null) minecraft.syncNow();
    }
}
