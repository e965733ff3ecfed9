// Stand-in for Minecraft `net.minecraft.world.effect.MobEffects`: the vanilla effects the mod names.
package net.minecraft.world.effect;

public class MobEffects {
    /** Slowness: lowers movement speed (LivingEntity applies it to the movement-speed attribute). */
    public static final MobEffect f_19597_ = new MobEffect("minecraft:slowness", false);
    /** Haste. */
    public static final MobEffect f_19596_ = new MobEffect("minecraft:haste", true);
    /** Mining fatigue. */
    public static final MobEffect f_19599_ = new MobEffect("minecraft:mining_fatigue", false);
    /** Strength: raises attack damage. */
    public static final MobEffect f_19600_ = new MobEffect("minecraft:strength", true);
    /** Regeneration: heals over time. */
    public static final MobEffect f_19605_ = new MobEffect("minecraft:regeneration", true);
    /** Resistance: lowers damage taken. */
    public static final MobEffect f_19606_ = new MobEffect("minecraft:resistance", true);
    /** Invisibility. */
    public static final MobEffect f_19609_ = new MobEffect("minecraft:invisibility", true);
    /** Weakness: lowers attack damage. */
    public static final MobEffect f_19613_ = new MobEffect("minecraft:weakness", false);
    /** Saturation. */
    public static final MobEffect f_19618_ = new MobEffect("minecraft:saturation", true);
    /** Glowing. */
    public static final MobEffect f_19619_ = new MobEffect("minecraft:glowing", false);
    /** Levitation: lifts the entity. */
    public static final MobEffect f_19620_ = new MobEffect("minecraft:levitation", false);
    /** Slow falling: no fall damage, slow descent. */
    public static final MobEffect f_19591_ = new MobEffect("minecraft:slow_falling", true);
    /** Darkness. */
    public static final MobEffect f_216964_ = new MobEffect("minecraft:darkness", false);

    /** Forces the constants above to exist (MobEffect.byId calls it). */
    static void init() {
    }
}
