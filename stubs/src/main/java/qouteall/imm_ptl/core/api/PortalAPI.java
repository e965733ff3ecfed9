// Stand-in for Immersive Portals `qouteall.imm_ptl.core.api.PortalAPI`: spawning portals, reverse portals, global portals and chunk loaders.
package qouteall.imm_ptl.core.api;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import qouteall.imm_ptl.core.chunk_loading.ChunkLoader;
import qouteall.imm_ptl.core.chunk_loading.ChunkVisibility;
import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.portal.global_portals.GlobalPortalStorage;

public class PortalAPI {
    /** Adds the entity to the world of its level. */
    public static void spawnServerEntity(Entity entity) {
        entity.m_9236_().m_7967_(entity);
    }

    /**
     * A portal at the destination of the given one, leading back: it stands in the destination
     * dimension, faces the way an entity comes out, and undoes the rotation.
     */
    public static Portal createReversePortal(Portal portal) {
        ServerLevel level = (ServerLevel) portal.m_9236_();
        ServerLevel destinationLevel = portal.dimensionTo == null ? level
                : level.m_7654_().m_129880_(portal.dimensionTo);
        if (destinationLevel == null) {
            throw new IllegalStateException("Missing destination dimension " + portal.dimensionTo);
        }
        Entity created = portal.m_6095_().m_20615_(destinationLevel);
        if (!(created instanceof Portal reverse)) {
            throw new IllegalStateException("Cannot create a portal of type " + portal.m_6095_());
        }
        reverse.setOriginPos(portal.destination);
        reverse.setDestinationDimension(level.m_46472_());
        reverse.setDestination(portal.getOriginPos());
        reverse.setOrientationAndSize(portal.transformLocalVec(portal.axisW).m_82490_(-1.0D),
                portal.transformLocalVec(portal.axisH), portal.width, portal.height);
        reverse.setRotationTransformation(portal.rotation == null ? null : portal.rotation.getConjugated());
        reverse.specialShape = portal.specialShape == null ? null : portal.specialShape.mirroredX();
        reverse.portalTag = portal.portalTag;
        reverse.specificPlayerId = portal.specificPlayerId;
        reverse.renderingMergable = portal.renderingMergable;
        reverse.fuseView = portal.fuseView;
        reverse.doRenderPlayer = portal.doRenderPlayer;
        reverse.setTeleportable(portal.isTeleportable());
        return reverse;
    }

    public static void addGlobalPortal(ServerLevel level, Portal portal) {
        GlobalPortalStorage.get(level).addPortal(portal);
    }

    public static void addChunkLoaderForPlayer(ServerPlayer player, ChunkLoader loader) {
        ChunkVisibility.addAdditionalLoader(player, loader);
    }

    public static void removeChunkLoaderForPlayer(ServerPlayer player, ChunkLoader loader) {
        ChunkVisibility.removeAdditionalLoader(player, loader);
    }
}
