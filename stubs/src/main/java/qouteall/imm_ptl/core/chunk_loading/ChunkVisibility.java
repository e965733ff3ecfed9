// Stand-in for Immersive Portals `qouteall.imm_ptl.core.chunk_loading.ChunkVisibility`: which chunk loaders a player gets, its own and those seen through portals.
package qouteall.imm_ptl.core.chunk_loading;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.portal.global_portals.GlobalPortalStorage;

public class ChunkVisibility {
    private static final Map<ServerPlayer, Set<ChunkLoader>> ADDITIONAL = new IdentityHashMap<>();
    private static final TicketType<UUID> TICKET = TicketType.m_9462_("imm_ptl", UUID::compareTo);

    /**
     * Portals around pos: entity portals within radiusChunks chunks that pass the predicate, then
     * global portals whose origin is within globalRadius chunks.
     */
    public static List<Portal> getNearbyPortals(ServerLevel world, Vec3 pos, Predicate<Portal> predicate,
                                                int radiusChunks, int globalRadius) {
        List<Portal> result = new ArrayList<>();
        double range = radiusChunks * 16.0D;
        AABB box = new AABB(pos.f_82479_ - range, pos.f_82480_ - range, pos.f_82481_ - range,
                pos.f_82479_ + range, pos.f_82480_ + range, pos.f_82481_ + range);
        result.addAll(world.m_6443_(Portal.class, box, predicate));
        double globalRange = globalRadius * 16.0D;
        for (Portal portal : GlobalPortalStorage.get(world).data) {
            if (portal.getOriginPos().m_82557_(pos) <= globalRange * globalRange) {
                result.add(portal);
            }
        }
        return result;
    }

    /** The loader for what the player sees through the portal: around its destination. */
    public static ChunkLoader getGeneralDirectPortalLoader(ServerPlayer player, Portal portal) {
        int radius = Math.max(1, player.f_8924_.m_6846_().m_11312_() / 2);
        return new ChunkLoader(new DimensionalChunkPos(portal.dimensionTo,
                new ChunkPos(BlockPos.m_274446_(portal.destination))), radius);
    }

    /** Adds a loader for the player; its chunks stay loaded (a region ticket) until it is removed. */
    public static void addAdditionalLoader(ServerPlayer player, ChunkLoader loader) {
        if (ADDITIONAL.computeIfAbsent(player, p -> new LinkedHashSet<>()).add(loader)) {
            ServerLevel level = player.f_8924_.m_129880_(loader.center().dimension());
            if (level != null) {
                level.m_7726_().m_8387_(TICKET, loader.center().pos(), loader.radius(), player.m_20148_());
            }
        }
    }

    public static void removeAdditionalLoader(ServerPlayer player, ChunkLoader loader) {
        Set<ChunkLoader> loaders = ADDITIONAL.get(player);
        if (loaders != null && loaders.remove(loader)) {
            ServerLevel level = player.f_8924_.m_129880_(loader.center().dimension());
            if (level != null) {
                level.m_7726_().m_8438_(TICKET, loader.center().pos(), loader.radius(), player.m_20148_());
            }
            if (loaders.isEmpty()) {
                ADDITIONAL.remove(player);
            }
        }
    }

    /** Forget every player's additional loaders (a new game boot in the same process). */
    public static void reset() {
        ADDITIONAL.clear();
    }
}
