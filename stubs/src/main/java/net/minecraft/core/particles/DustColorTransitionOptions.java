// Stand-in for Minecraft `net.minecraft.core.particles.DustColorTransitionOptions`: a dust particle fading from one colour to another.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustColorTransitionOptions extends DustParticleOptions {
    private final Vector3f toColor;

    public DustColorTransitionOptions(Vector3f fromColor, Vector3f toColor, float scale) {
        super(fromColor, scale);
        this.toColor = new Vector3f(toColor);
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.ROOT, "minecraft:dust_color_transition %.2f %.2f %.2f %.2f %.2f %.2f %.2f",
                color.x, color.y, color.z, scale, toColor.x, toColor.y, toColor.z);
    }
}
