// Stand-in for Simple Voice Chat `de.maxhenkel.voicechat.api.VoicechatServerApi`: server-side voice queries and sending.
package de.maxhenkel.voicechat.api;

import java.util.Collection;
import java.util.UUID;
import java.util.function.Predicate;

import de.maxhenkel.voicechat.api.config.ConfigAccessor;
import de.maxhenkel.voicechat.api.packets.LocationalSoundPacket;

public interface VoicechatServerApi {
    /** The proximity range in blocks. */
    double getVoiceChatDistance();

    ConfigAccessor getServerConfig();

    /** Wraps a net.minecraft.server.level.ServerLevel. */
    ServerLevel fromServerLevel(Object level);

    Position createPosition(double x, double y, double z);

    Collection<ServerPlayer> getPlayersInRange(ServerLevel level, Position position, double range,
                                               Predicate<ServerPlayer> filter);

    /** The connection of the online player with this id, or null. */
    VoicechatConnection getConnectionOf(UUID playerId);

    void sendLocationalSoundPacketTo(VoicechatConnection connection, LocationalSoundPacket packet);
}
