// Stand-in for Minecraft `net.minecraft.world.entity.Mob`: a living entity with a simple AI: it walks to its target and hits it when close.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Mob extends LivingEntity {
    private boolean noAi;
    private LivingEntity target;
    private int attackCooldown;

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    /** createMobAttributes: the living attributes plus attack damage. */
    public static AttributeSupplier.Builder m_21552_() {
        return LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE);
    }

    @Override
    protected AttributeSupplier.Builder defaultAttributes() {
        return m_21552_();
    }

    /** setNoAi */
    public void m_21557_(boolean noAi) {
        this.noAi = noAi;
    }

    /** getTarget, or null. */
    public LivingEntity m_5448_() {
        return target;
    }

    /** setTarget */
    public void m_6710_(LivingEntity target) {
        this.target = target;
    }

    /** removeWhenFarAway: whether the mob despawns far from players (the stand-in never despawns). */
    public boolean m_6785_(double distanceSqr) {
        return true;
    }

    /** Walks straight toward the target (on the ground) at its movement speed and hits it (once a second) within 2 blocks. */
    @Override
    protected void aiStep() {
        if (attackCooldown > 0) {
            attackCooldown--;
        }
        if (noAi) {
            return;
        }
        if (target != null && (!target.m_6084_() || target.m_9236_() != m_9236_() || target.m_5833_())) {
            target = null;
        }
        if (target == null) {
            return;
        }
        // Minecraft steers mobs by goals and path navigation, while this stub turns and walks
        // straight at the target, hitting at most once per 20 ticks.
        Vec3 to = target.m_20182_().m_82546_(m_20182_());
        double horizontal = Math.sqrt(to.f_82479_ * to.f_82479_ + to.f_82481_ * to.f_82481_);
        float yaw = (float) (Math.toDegrees(Math.atan2(to.f_82481_, to.f_82479_)) - 90.0D);
        m_146922_(yaw);
        m_5616_(yaw);
        m_5618_(yaw);
        if (horizontal > 1.2D && m_20096_()) {
            // Added to the motion, so a push carries; ground friction holds a walk at movement speed x 0.3 blocks
            // a tick.
            double step = getAttributeValue(Attributes.f_22279_) * 0.3D * (1.0D - GROUND_FRICTION);
            Vec3 motion = m_20184_();
            m_20334_(motion.f_82479_ + to.f_82479_ / horizontal * step, motion.f_82480_, motion.f_82481_ + to.f_82481_ / horizontal * step);
        }
        if (m_20280_(target) <= 4.0D && attackCooldown <= 0) {
            attackCooldown = 20;
            m_21011_(net.minecraft.world.InteractionHand.MAIN_HAND, true);
            target.m_6469_(m_269291_().mobAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (noAi) {
            tag.m_128379_("NoAI", true);
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        m_21557_(tag.m_128471_("NoAI"));
    }
}
