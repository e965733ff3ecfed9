// Stand-in for Simple Voice Chat `de.maxhenkel.voicechat.api.ServerPlayer`: wraps a Minecraft server player.
package de.maxhenkel.voicechat.api;

import java.util.UUID;

public interface ServerPlayer {
    UUID getUuid();

    ServerLevel getServerLevel();

    Position getPosition();
}
