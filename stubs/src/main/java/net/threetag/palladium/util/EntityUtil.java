// Stand-in for Palladium `net.threetag.palladium.util.EntityUtil`: entity helpers.
package net.threetag.palladium.util;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class EntityUtil {
    /** The entity's unit look direction at this partial tick. */
    public static Vec3 getLookVector(Entity entity, float partialTicks) {
        return entity.m_20252_(partialTicks);
    }
}
