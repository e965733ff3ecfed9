// Stand-in for Minecraft `net.minecraft.server.level.ServerChunkCache`: which chunks of a server level are loaded (players, spawn, tickets).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    /** Stand-in: the overworld keeps this many chunks around its spawn loaded. */
    public static final int SPAWN_RADIUS = 10;

    private final ServerLevel level;
    private final List<Ticket<?>> tickets = new ArrayList<>();

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /** addRegionTicket: keeps the chunks within distance of the center loaded until the ticket is removed. */
    public <T> void m_8387_(TicketType<T> type, ChunkPos center, int distance, T value) {
        // An equal ticket added twice is kept twice and needs two removals; Minecraft holds one
        // ticket for equal ones.
        tickets.add(new Ticket<>(type, center, distance, value));
    }

    /** removeRegionTicket: drops the matching ticket (same type, center, distance and value). */
    public <T> void m_8438_(TicketType<T> type, ChunkPos center, int distance, T value) {
        Iterator<Ticket<?>> it = tickets.iterator();
        while (it.hasNext()) {
            Ticket<?> ticket = it.next();
            if (ticket.matches(type, center, distance, value)) {
                it.remove();
                return;
            }
        }
    }

    /** getChunkNow: the chunk if it is loaded, else null. */
    public LevelChunk m_7131_(int chunkX, int chunkZ) {
        // A new LevelChunk on each call, so two calls never give the same object; Minecraft
        // returns the loaded chunk itself.
        return isLoaded(chunkX, chunkZ) ? new LevelChunk(level, new ChunkPos(chunkX, chunkZ)) : null;
    }

    /**
     * broadcastAndSend: sends an entity's packet to the players tracking it and to the entity itself.
     * The stand-in client reloads every mirrored entity from its server copy each tick, so the state
     * the packet carries reaches it without the packet; nothing else to do.
     */
    public void m_8394_(Entity entity, Packet<?> packet) {
    }

    /** Stand-in: a chunk is loaded near a player (view distance), around the overworld spawn, or under a ticket. */
    public boolean isLoaded(int chunkX, int chunkZ) {
        if (level.m_46472_().equals(ServerLevel.f_46428_)) {
            BlockPos spawn = level.m_220360_();
            if (Math.max(Math.abs((spawn.m_123341_() >> 4) - chunkX), Math.abs((spawn.m_123343_() >> 4) - chunkZ)) <= SPAWN_RADIUS) return true;
        }
        int view = level.m_7654_().m_6846_().m_11312_();
        for (ServerPlayer player : level.m_6907_()) {
            BlockPos pos = player.m_20183_();
            if (Math.max(Math.abs((pos.m_123341_() >> 4) - chunkX), Math.abs((pos.m_123343_() >> 4) - chunkZ)) <= view) return true;
        }
        for (Ticket<?> ticket : tickets) {
            if (Math.max(Math.abs(ticket.center.x - chunkX), Math.abs(ticket.center.z - chunkZ)) <= ticket.distance) return true;
        }
        return false;
    }

    private static final class Ticket<T> {
        final TicketType<T> type;
        final ChunkPos center;
        final int distance;
        final T value;

        Ticket(TicketType<T> type, ChunkPos center, int distance, T value) {
            this.type = type;
            this.center = center;
            this.distance = distance;
            this.value = value;
        }

        @SuppressWarnings("unchecked")
        boolean matches(TicketType<?> otherType, ChunkPos otherCenter, int otherDistance, Object otherValue) {
            return otherType == type && otherCenter.equals(center) && otherDistance == distance
                    && type.comparator().compare(value, (T) otherValue) == 0;
        }
    }
}
