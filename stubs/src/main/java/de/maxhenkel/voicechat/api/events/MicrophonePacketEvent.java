// Stand-in for Simple Voice Chat `de.maxhenkel.voicechat.api.events.MicrophonePacketEvent`: a player's microphone audio reached the server.
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

public interface MicrophonePacketEvent extends Event {
    VoicechatServerApi getVoicechat();

    MicrophonePacket getPacket();

    /** The sender's connection, or null when the packet did not come from a player. */
    VoicechatConnection getSenderConnection();
}
