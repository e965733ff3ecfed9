// Stand-in for Minecraft `net.minecraft.server.players.PlayerList`: the players on the server.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    private int viewDistance = 10;

    /** getPlayer by UUID, or null. */
    public ServerPlayer m_11259_(UUID uuid) {
        for (ServerPlayer player : players) {
            if (player.m_20148_().equals(uuid)) return player;
        }
        return null;
    }

    /** getPlayers: the live list, in join order. */
    public List<ServerPlayer> m_11314_() {
        return players;
    }

    /** getViewDistance, in chunks. */
    public int m_11312_() {
        return viewDistance;
    }

    /** Stand-in: a player logs in / out (MinecraftServer.joinPlayer / leavePlayer). */
    public void add(ServerPlayer player) {
        players.add(player);
    }

    public void remove(ServerPlayer player) {
        players.remove(player);
    }
}
