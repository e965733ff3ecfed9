// Stand-in for Simple Voice Chat `de.maxhenkel.voicechat.api.packets.MicrophonePacket`: audio from a player's microphone.
package de.maxhenkel.voicechat.api.packets;

public interface MicrophonePacket {
    boolean isWhispering();

    /** A builder for a positional packet carrying this audio. */
    LocationalSoundPacket.Builder locationalSoundPacketBuilder();
}
