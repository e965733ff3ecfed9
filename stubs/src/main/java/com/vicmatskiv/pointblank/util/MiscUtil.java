// Stand-in for Point Blank `com.vicmatskiv.pointblank.util.MiscUtil`: the level an entity is in.
package com.vicmatskiv.pointblank.util;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public final class MiscUtil {
    private MiscUtil() {
    }

    public static Level getLevel(Entity entity) {
        return entity.m_9236_();
    }
}
