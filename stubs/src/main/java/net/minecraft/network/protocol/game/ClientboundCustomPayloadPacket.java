// Stand-in for Minecraft `net.minecraft.network.protocol.game.ClientboundCustomPayloadPacket`: a mod's bytes on a
// named channel, sent to the client (a mixin target; nothing sends one here).
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;

/**
 * Its handle ignores the listener; Minecraft's hands the packet to it.
 */
public class ClientboundCustomPayloadPacket implements Packet<ClientGamePacketListener> {
    /** The channel id. */
    private final ResourceLocation f_132029_;
    /** The payload. */
    private final FriendlyByteBuf f_132030_;

    public ClientboundCustomPayloadPacket(ResourceLocation identifier, FriendlyByteBuf data) {
        this.f_132029_ = identifier;
        this.f_132030_ = data;
    }

    /** handle: a mixin target; the stand-in client has no vanilla handler for custom payloads. */
    public void m_5797_(ClientGamePacketListener listener) {
    }
}
