// Stand-in for Minecraft `net.minecraft.world.entity.projectile.Projectile`: an entity with an owner that flies, detects hits along its path and reacts to them.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.ProjectileImpactEvent;

public abstract class Projectile extends Entity {
    private UUID ownerUUID;
    private Entity cachedOwner;
    private boolean leftOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    /** setOwner */
    public void m_5602_(Entity owner) {
        cachedOwner = owner;
        ownerUUID = owner == null ? null : owner.m_20148_();
    }

    /** getOwner: the owner entity, looked up by UUID in this level when not cached (also on the client mirror). */
    public Entity m_19749_() {
        if (cachedOwner != null && !cachedOwner.m_213877_()) {
            return cachedOwner;
        }
        cachedOwner = null;
        if (ownerUUID == null) {
            return null;
        }
        if (m_9236_() instanceof ServerLevel level) {
            cachedOwner = level.m_8791_(ownerUUID);
        } else {
            // Minecraft returns null here on a client level; this stub scans its entities.
            for (Entity entity : m_9236_().entities()) {
                if (ownerUUID.equals(entity.m_20148_())) {
                    cachedOwner = entity;
                }
            }
        }
        return cachedOwner;
    }

    @Override
    public void m_8119_() {
        if (!leftOwner) {
            leftOwner = checkLeftOwner();
        }
        super.m_8119_();
    }

    /** The projectile has left its owner once its swept box no longer touches the owner. */
    private boolean checkLeftOwner() {
        Entity owner = m_19749_();
        // Minecraft also counts anything riding with the owner; this stub tests only the owner's
        // box.
        return owner == null || !owner.m_20191_().m_82381_(m_20191_().m_82369_(m_20184_()).m_82400_(1.0D));
    }

    /**
     * shoot: sets the motion to the direction (normalised, spread by the inaccuracy) times the
     * velocity and turns the projectile to face it.
     */
    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        // A fresh Random each call; Minecraft uses the entity's own random source.
        java.util.Random random = new java.util.Random();
        Vec3 direction = new Vec3(x, y, z).m_82541_();
        direction = new Vec3(direction.f_82479_ + random.nextGaussian() * 0.0075D * inaccuracy,
                direction.f_82480_ + random.nextGaussian() * 0.0075D * inaccuracy,
                direction.f_82481_ + random.nextGaussian() * 0.0075D * inaccuracy).m_82490_(velocity);
        m_20256_(direction);
        m_37283_();
        f_19859_ = m_146908_();
        f_19860_ = m_146909_();
    }

    /** updateRotation: faces the direction of motion. */
    protected void m_37283_() {
        Vec3 motion = m_20184_();
        double horizontal = Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_);
        if (motion.m_82556_() > 0.0D) {
            // Minecraft blends from the previous rotation; this stub snaps to the motion.
            m_146926_((float) Math.toDegrees(-Math.atan2(motion.f_82480_, horizontal)));
            m_146922_((float) Math.toDegrees(-Math.atan2(motion.f_82479_, motion.f_82481_)));
        }
    }

    /**
     * canHitEntity: alive, pickable, not a spectator, and not its owner (nor what the owner rides)
     * until the projectile has left the owner.
     */
    protected boolean m_5603_(Entity target) {
        if (!target.m_6084_() || target.m_5833_() || !target.m_6087_()) {
            return false;
        }
        Entity owner = m_19749_();
        return owner == null || leftOwner || root(owner) != root(target);
    }

    private static Entity root(Entity entity) {
        Entity root = entity;
        while (root.m_20202_() != null) {
            root = root.m_20202_();
        }
        return root;
    }

    /** onHit: passes the hit to onHitEntity or onHitBlock. */
    protected void m_6532_(HitResult result) {
        if (result.m_6662_() == HitResult.Type.ENTITY) {
            m_5790_((EntityHitResult) result);
        } else if (result.m_6662_() == HitResult.Type.BLOCK) {
            m_8060_((BlockHitResult) result);
        }
    }

    /** onHitEntity */
    protected void m_5790_(EntityHitResult result) {
    }

    /** onHitBlock */
    protected void m_8060_(BlockHitResult result) {
    }

    /**
     * One tick of flight: finds the first block or pickable entity on the path of this tick's motion,
     * posts Forge's ProjectileImpactEvent and, unless it is canceled, calls onHit; then moves by
     * the motion, slows it by the drag and pulls it down by the gravity.
     */
    protected void tickFlight(double gravity, double drag) {
        Vec3 from = m_20182_();
        Vec3 motion = m_20184_();
        Vec3 to = from.m_82549_(motion);
        HitResult hit = m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.m_6662_() != HitResult.Type.MISS) {
            to = hit.m_82450_();
        }
        // Only pickable entities stand in a projectile's way (visual anchors such as the mod's
        // effect entities are not pickable); canHitEntity chooses among them.
        EntityHitResult entityHit = ProjectileUtil.m_37304_(m_9236_(), this, from, to,
                m_20191_().m_82369_(motion).m_82400_(1.0D), target -> target.m_6087_() && m_5603_(target));
        if (entityHit != null) {
            hit = entityHit;
        }
        if (hit.m_6662_() != HitResult.Type.MISS && !MinecraftForge.EVENT_BUS.post(new ProjectileImpactEvent(this, hit))) {
            m_6532_(hit);
        }
        if (m_213877_()) {
            return;
        }
        motion = m_20184_();
        double x = m_20185_() + motion.f_82479_;
        double y = m_20186_() + motion.f_82480_;
        double z = m_20189_() + motion.f_82481_;
        m_37283_();
        motion = motion.m_82490_(drag);
        if (!m_20068_()) {
            motion = motion.m_82520_(0.0D, -gravity, 0.0D);
        }
        m_20256_(motion);
        m_6034_(x, y, z);
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (ownerUUID != null) {
            tag.m_128362_("Owner", ownerUUID);
        }
        if (leftOwner) {
            tag.m_128379_("LeftOwner", true);
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128403_("Owner")) {
            ownerUUID = tag.m_128342_("Owner");
            cachedOwner = null;
        }
        leftOwner = tag.m_128471_("LeftOwner");
    }
}
