// Stand-in for Minecraft `net.minecraft.core.particles.ParticleTypes`: the vanilla particles the mod spawns.
// The mod names them only by field; each one's id here is "minecraft:" + that field name (the vanilla id is not
// derivable from the mod's calls).
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public class ParticleTypes {
    public static final SimpleParticleType f_123745_ = type("f_123745_");
    public static final SimpleParticleType f_123771_ = type("f_123771_");
    public static final SimpleParticleType f_123789_ = type("f_123789_");
    public static final SimpleParticleType f_123799_ = type("f_123799_");
    public static final SimpleParticleType f_123809_ = type("f_123809_");
    public static final SimpleParticleType f_123810_ = type("f_123810_");
    public static final SimpleParticleType f_175830_ = type("f_175830_");
    public static final SimpleParticleType f_235898_ = type("f_235898_");

    private static SimpleParticleType type(String name) {
        return new SimpleParticleType(new ResourceLocation("minecraft", name));
    }
}
