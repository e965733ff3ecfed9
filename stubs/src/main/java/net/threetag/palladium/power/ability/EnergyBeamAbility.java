// Stand-in for Palladium `net.threetag.palladium.power.ability.EnergyBeamAbility` (palladium:energy_beam): a beam from the eyes that hurts what it hits while enabled.
package net.threetag.palladium.power.ability;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.util.EntityUtil;
import net.threetag.palladium.util.property.FloatProperty;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.Vec3Property;

public class EnergyBeamAbility extends Ability {
    public static final PalladiumProperty<Float> MAX_DISTANCE = new FloatProperty("max_distance").configurable("Beam range in blocks");
    public static final PalladiumProperty<Float> DAMAGE = new FloatProperty("damage").configurable("Damage per hit");
    /** Where the beam currently ends (instance property, drawn by the client). */
    public static final PalladiumProperty<Vec3> TARGET = new Vec3Property("target");

    public EnergyBeamAbility() {
        withProperty(MAX_DISTANCE, 30.0F);
        withProperty(DAMAGE, 5.0F);
    }

    @Override
    public void init(AbilityInstance entry, LivingEntity entity) {
        entry.getPropertyManager().register(TARGET, Vec3.f_82478_);
    }

    @Override
    public void tick(LivingEntity entity, AbilityInstance entry, IPowerHolder holder, boolean enabled) {
        if (!enabled || entity.m_9236_().f_46443_) {
            return;
        }
        HitResult hit = updateTargetPos(entity, entry, 1.0F);
        if (hit instanceof EntityHitResult entityHit && entityHit.m_82443_() != entity) {
            entityHit.m_82443_().m_6469_(entity.m_269291_().m_269104_(entity, entity), entry.getProperty(DAMAGE));
        }
    }

    /** Traces the beam (blocks, then the nearest entity before them), stores its end in TARGET and returns the hit. */
    public static HitResult updateTargetPos(LivingEntity shooter, AbilityInstance instance, float partialTicks) {
        Vec3 start = shooter.m_20299_(partialTicks);
        Vec3 end = start.m_82549_(EntityUtil.getLookVector(shooter, partialTicks).m_82490_(instance.getProperty(MAX_DISTANCE)));
        HitResult hit = shooter.m_9236_().m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, shooter));
        if (hit.m_6662_() != HitResult.Type.MISS) {
            end = hit.m_82450_();
        }
        EntityHitResult entityHit = ProjectileUtil.m_37304_(shooter.m_9236_(), shooter, start, end,
                shooter.m_20191_().m_82369_(end.m_82546_(start)).m_82400_(1.0D), (Entity e) -> e != shooter && e.m_6084_());
        if (entityHit != null) {
            hit = entityHit;
        }
        instance.setUniqueProperty(TARGET, hit.m_82450_());
        return hit;
    }
}
