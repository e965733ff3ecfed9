// Stand-in for Immersive Portals `qouteall.imm_ptl.core.teleportation.ServerTeleportationManager`: moves players between dimensions.
package qouteall.imm_ptl.core.teleportation;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ServerTeleportationManager {
    /** Puts the player at the position in the given dimension, keeping its rotation. */
    public void forceTeleportPlayer(ServerPlayer player, ResourceKey<Level> dimension, Vec3 position) {
        ServerLevel target = player.f_8924_.m_129880_(dimension);
        if (target == null) {
            return;
        }
        player.m_8999_(target, position.f_82479_, position.f_82480_, position.f_82481_,
                player.m_146908_(), player.m_146909_());
    }
}
