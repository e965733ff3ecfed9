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
        return nearest(level, projectile, from, to, area, filter, -1.0D, Double.MAX_VALUE);
    }

    /**
     * getEntityHitResult with a range: as above, each box grown by the entity's pick radius, and
     * only hits closer to from than sqrt(maxDistanceSqr).
     */
    public static EntityHitResult m_150175_(Level level, Entity projectile, Vec3 from, Vec3 to, AABB area, Predicate<Entity> filter, float maxDistanceSqr) {
        return nearest(level, projectile, from, to, area, filter, 0.0D, maxDistanceSqr);
    }

    /** inflate < 0 means the fixed 0.3 margin; otherwise the target's pick radius is used. */
    private static EntityHitResult nearest(Level level, Entity projectile, Vec3 from, Vec3 to, AABB area,
                                           Predicate<Entity> filter, double inflate, double maxDistanceSqr) {
        double best = maxDistanceSqr;
        Entity bestEntity = null;
        Vec3 bestPoint = null;
        for (Entity candidate : level.m_6249_(projectile, area, filter)) {
            double grow = inflate < 0.0D ? 0.3D : candidate.m_6143_();
            AABB box = candidate.m_20191_().m_82400_(grow);
            Vec3 point;
            if (contains(box, from)) {
                point = from;
            } else {
                Optional<Vec3> clip = box.m_82371_(from, to);
                if (clip.isEmpty()) {
                    continue;
                }
                point = clip.get();
            }
            double distance = from.m_82557_(point);
            if (distance < best) {
                best = distance;
                bestEntity = candidate;
                bestPoint = point;
            }
        }
        return bestEntity == null ? null : new EntityHitResult(bestEntity, bestPoint);
    }

    private static boolean contains(AABB box, Vec3 point) {
        return point.f_82479_ >= box.f_82288_ && point.f_82479_ < box.f_82291_
                && point.f_82480_ >= box.f_82289_ && point.f_82480_ < box.f_82292_
                && point.f_82481_ >= box.f_82290_ && point.f_82481_ < box.f_82293_;
    }
}
