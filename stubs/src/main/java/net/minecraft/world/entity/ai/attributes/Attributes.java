// Stand-in for Minecraft `net.minecraft.world.entity.ai.attributes.Attributes`: the vanilla attributes the game uses.
package net.minecraft.world.entity.ai.attributes;

/**
 * Only four of Minecraft's attributes.
 */
public class Attributes {
    /** Max health. */
    public static final Attribute f_22276_ = new Attribute("minecraft:generic.max_health", 20.0D, 1.0D, 1024.0D);
    /** Knockback resistance (1 = immune to knockback). */
    public static final Attribute f_22278_ = new Attribute("minecraft:generic.knockback_resistance", 0.0D, 0.0D, 1.0D);
    /** Movement speed. */
    public static final Attribute f_22279_ = new Attribute("minecraft:generic.movement_speed", 0.7D, 0.0D, 1024.0D);
    /** Attack damage (host use: a player's or mob's melee hit; the mod does not name it). */
    public static final Attribute ATTACK_DAMAGE = new Attribute("minecraft:generic.attack_damage", 2.0D, 0.0D, 2048.0D);
}
