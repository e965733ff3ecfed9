// Stand-in for Forge `net.minecraftforge.common.util.ITeleporter`: how Entity.changeDimension places an entity in the destination level.
package net.minecraftforge.common.util;

import java.util.function.Function;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.portal.PortalInfo;

public interface ITeleporter {
    /** Places the entity; repositionEntity(true) would run the vanilla portal search, false keeps the given position. */
    default Entity placeEntity(Entity entity, ServerLevel currentWorld, ServerLevel destWorld, float yaw, Function<Boolean, Entity> repositionEntity) {
        return repositionEntity.apply(true);
    }

    /** Where the entity arrives; by default what the game would compute. */
    default PortalInfo getPortalInfo(Entity entity, ServerLevel destWorld, Function<ServerLevel, PortalInfo> defaultPortalInfo) {
        // Forge does this only for vanilla; others stay in place.
        return defaultPortalInfo.apply(destWorld);
    }
}
