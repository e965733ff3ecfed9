// Stand-in for Minecraft `net.minecraft.world.entity.monster.Zombie`: a plain hostile mob that walks to the nearest player and hits it.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Unlike Minecraft's zombie, it never burns in daylight or uses AI goals.
 */
public class Zombie extends PathfinderMob {
    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    @Override
    protected AttributeSupplier.Builder defaultAttributes() {
        return super.defaultAttributes().m_22268_(Attributes.f_22279_, 0.23D).m_22268_(Attributes.ATTACK_DAMAGE, 3.0D);
    }

    /** Targets the nearest living, non-spectating player within 35 blocks, then walks and hits as a mob does. */
    @Override
    protected void aiStep() {
        Player nearest = null;
        for (Player player : m_9236_().m_6907_()) {
            if (player.m_6084_() && !player.m_5833_() && m_20280_(player) < 35.0D * 35.0D
                    && (nearest == null || m_20280_(player) < m_20280_(nearest))) {
                nearest = player;
            }
        }
        m_6710_(nearest);
        super.aiStep();
    }
}
