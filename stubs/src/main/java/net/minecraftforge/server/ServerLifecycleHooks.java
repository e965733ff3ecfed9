// Stand-in for Forge `net.minecraftforge.server.ServerLifecycleHooks`: the running server; the server stand-in sets it on start and clears it on stop.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    public static void setCurrentServer(MinecraftServer server) {
        currentServer = server;
    }
}
