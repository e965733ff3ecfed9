// Stand-in for Minecraft `net.minecraft.world.damagesource.DamageSources`: the factory of damage sources (Entity.m_269291_() returns one).
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    /** playerAttack: a player's melee hit. */
    public DamageSource m_269075_(Player player) {
        return new DamageSource(DamageTypes.PLAYER_ATTACK, player, player);
    }

    /** indirectMagic: magic delivered by one entity on behalf of another. */
    public DamageSource m_269104_(Entity direct, Entity causing) {
        return new DamageSource(DamageTypes.INDIRECT_MAGIC, direct, causing);
    }

    /** freeze: cold damage with no entity. */
    public DamageSource m_269109_() {
        return new DamageSource(DamageTypes.FREEZE);
    }

    /** magic: magic damage with no entity. */
    public DamageSource m_269425_() {
        return new DamageSource(DamageTypes.MAGIC);
    }

    /** Falling (host use: LivingEntity's landing). */
    public DamageSource fall() {
        return new DamageSource(DamageTypes.f_268671_);
    }

    /** A mob's melee hit (host use). */
    public DamageSource mobAttack(LivingEntity mob) {
        return new DamageSource(DamageTypes.MOB_ATTACK, mob, mob);
    }
}
