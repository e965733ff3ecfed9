// Stand-in for Minecraft `net.minecraft.world.entity.projectile.ProjectileUtil`: ray picks of the entities along a segment (box tests).
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /**
     * getEntityHitResult: the nearest entity (other than the projectile, matching the filter,
     * within the search box) whose box, grown by 0.3, the segment from..to crosses; null if none.
     */
    public static EntityHitResult m_37304_(Level level, Entity projectile, Vec3 from, Vec3 to, AABB area, Predicate<Entity> filter) {
        return m_150175_(level, projectile, from, to, area, filter, 0.3F);
    }

    /** getEntityHitResult with each candidate's box grown by inflate instead of 0.3. */
    public static EntityHitResult m_150175_(Level level, Entity projectile, Vec3 from, Vec3 to, AABB area, Predicate<Entity> filter, float inflate) {
        double best = Double.MAX_VALUE;
        Entity bestEntity = null;
        Vec3 bestPoint = null;
        for (Entity candidate : level.m_6249_(projectile, area, filter)) {
            AABB box = candidate.m_20191_().m_82400_(inflate);
            // a box that holds from is not entered on the way, so it is no hit
            Optional<Vec3> clip = box.m_82371_(from, to);
            if (clip.isEmpty()) {
                continue;
            }
            Vec3 point = clip.get();
            double distance = from.m_82557_(point);
            if (distance < best) {
                best = distance;
                bestEntity = candidate;
                bestPoint = point;
            }
        }
        return bestEntity == null ? null : new EntityHitResult(bestEntity, bestPoint);
    }
}
