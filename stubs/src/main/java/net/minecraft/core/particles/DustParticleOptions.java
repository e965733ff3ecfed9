// Stand-in for Minecraft `net.minecraft.core.particles.DustParticleOptions`: a coloured dust particle of a size.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    protected final Vector3f color;
    protected final float scale;

    /** {@code color} is red, green, blue in 0..1; {@code scale} is clamped to 0.01..4. */
    public DustParticleOptions(Vector3f color, float scale) {
        this.color = new Vector3f(color);
        this.scale = Math.max(0.01F, Math.min(4.0F, scale));
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.ROOT, "minecraft:dust %.2f %.2f %.2f %.2f", color.x, color.y, color.z, scale);
    }
}
