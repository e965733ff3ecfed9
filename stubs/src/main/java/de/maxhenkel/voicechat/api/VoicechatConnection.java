// Stand-in for Simple Voice Chat `de.maxhenkel.voicechat.api.VoicechatConnection`: a player's voice connection.
package de.maxhenkel.voicechat.api;

public interface VoicechatConnection {
    ServerPlayer getPlayer();

    boolean isInGroup();

    Group getGroup();

    boolean isConnected();

    boolean isDisabled();
}
