// Stand-in for Simple Voice Chat `de.maxhenkel.voicechat.api.ServerLevel`: wraps a Minecraft server level.
package de.maxhenkel.voicechat.api;

public interface ServerLevel {
    /** The wrapped net.minecraft.server.level.ServerLevel. */
    Object getServerLevel();
}
