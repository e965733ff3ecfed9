// Stand-in for Immersive Portals `qouteall.imm_ptl.core.portal.Mirror`: a portal that shows (and maps to) the reflection of its own side.
package qouteall.imm_ptl.core.portal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Mirror extends Portal {
    public Mirror(EntityType<?> type, Level level) {
        super(type, level);
    }

    /** Reflection across the mirror plane. */
    @Override
    public Vec3 transformPoint(Vec3 point) {
        Vec3 local = point.m_82546_(getOriginPos());
        return getOriginPos().m_82549_(transformLocalVec(local));
    }

    @Override
    public Vec3 transformLocalVec(Vec3 vector) {
        Vec3 normal = getNormal();
        return vector.m_82546_(normal.m_82490_(2.0D * vector.m_82526_(normal)));
    }
}
