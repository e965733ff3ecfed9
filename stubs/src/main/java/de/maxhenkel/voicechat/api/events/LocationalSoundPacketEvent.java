// Stand-in for Simple Voice Chat `de.maxhenkel.voicechat.api.events.LocationalSoundPacketEvent`: a positional voice packet is about to reach a player.
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.packets.LocationalSoundPacket;

public interface LocationalSoundPacketEvent extends Event {
    VoicechatServerApi getVoicechat();

    LocationalSoundPacket getPacket();

    /** What produced the sound: "proximity" for players talking, "plugin" for sounds sent by plugins. */
    String getSource();

    VoicechatConnection getSenderConnection();

    VoicechatConnection getReceiverConnection();
}
