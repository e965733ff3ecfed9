// Stand-in for Minecraft `net.minecraft.tags.DamageTypeTags`: the damage-type tags the mod tests.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public class DamageTypeTags {
    private static final ResourceKey<Registry<DamageType>> DAMAGE_TYPE =
            ResourceKey.m_135788_(new ResourceLocation("minecraft", "damage_type"));

    /** Damage that goes through invulnerability (as the host's Entity and the mod's compat checks read it). */
    public static final TagKey<DamageType> f_268738_ =
            TagKey.create(DAMAGE_TYPE, new ResourceLocation("minecraft", "bypasses_invulnerability"));
}
