// Stand-in for Minecraft `net.minecraft.world.damagesource.DamageTypes`: keys of the damage types.
package net.minecraft.world.damagesource;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DamageTypes {
    /** The damage-type registry's key (host use). */
    public static final ResourceKey<Registry<DamageType>> REGISTRY =
            ResourceKey.m_135788_(ResourceLocation.fromNamespaceAndPath("minecraft", "damage_type"));

    /** Every key below by its id (filled as they are made, so it comes first). */
    private static final Map<ResourceLocation, ResourceKey<DamageType>> BY_ID = new HashMap<>();

    /** Falling onto the ground. */
    public static final ResourceKey<DamageType> f_268671_ = key("fall");
    // Types the mod names only by their field (fire, lava, drowning and the like); the ids are those field names,
    // which the host's /damage command takes.
    public static final ResourceKey<DamageType> f_268434_ = key("f_268434_");
    /**
     * Minecraft gives these keys their vanilla damage-type ids, not field names.
     */
    public static final ResourceKey<DamageType> f_268444_ = key("f_268444_");
    public static final ResourceKey<DamageType> f_268468_ = key("f_268468_");
    public static final ResourceKey<DamageType> f_268546_ = key("f_268546_");
    public static final ResourceKey<DamageType> f_268612_ = key("f_268612_");
    public static final ResourceKey<DamageType> f_268631_ = key("f_268631_");
    public static final ResourceKey<DamageType> f_268722_ = key("f_268722_");

    // The types DamageSources hands out (host use; the mod names them only through DamageSources).
    public static final ResourceKey<DamageType> GENERIC = key("generic");
    public static final ResourceKey<DamageType> MAGIC = key("magic");
    public static final ResourceKey<DamageType> INDIRECT_MAGIC = key("indirect_magic");
    public static final ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");
    public static final ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
    public static final ResourceKey<DamageType> FREEZE = key("freeze");

    private static ResourceKey<DamageType> key(String path) {
        ResourceKey<DamageType> key = ResourceKey.m_135785_(REGISTRY, ResourceLocation.fromNamespaceAndPath("minecraft", path));
        BY_ID.put(key.m_135782_(), key);
        return key;
    }

    /** The damage type with this id, or null (host use: the /damage command). */
    public static ResourceKey<DamageType> byId(ResourceLocation id) {
        return BY_ID.get(id);
    }
}
