// Stand-in for Minecraft `net.minecraft.world.entity.PathfinderMob`: a mob that walks (the stand-in walks straight, see Mob).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/**
 * Adds nothing to Mob here, unlike Minecraft's path navigation.
 */
public class PathfinderMob extends Mob {
    public PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }
}
