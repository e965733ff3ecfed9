// Stand-in for Minecraft `net.minecraft.client.multiplayer.ServerData`: a multiplayer server entry (the stand-in plays single player).
package net.minecraft.client.multiplayer;

public class ServerData {
    /** ip */
    public final String f_105363_;

    public ServerData(String ip) {
        this.f_105363_ = ip;
    }
}
