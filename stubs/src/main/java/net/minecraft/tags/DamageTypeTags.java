// Stand-in for Minecraft `net.minecraft.tags.DamageTypeTags`: the damage-type tags the mod tests.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;

public class DamageTypeTags {
    /** Damage that goes through invulnerability (as the host's Entity and the mod's compat checks read it). */
    public static final TagKey<DamageType> f_268738_ =
            TagKey.create(DamageTypes.REGISTRY, new ResourceLocation("minecraft", "bypasses_invulnerability"));
}
