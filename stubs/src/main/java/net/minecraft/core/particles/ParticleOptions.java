// Stand-in for Minecraft `net.minecraft.core.particles.ParticleOptions`: a particle kind with its settings
// (toString gives its id and settings, for printing).
package net.minecraft.core.particles;

public interface ParticleOptions {
}
