// Stand-in for Minecraft `net.minecraft.client.particle.Particle`: a client particle (named only in a mixin signature).
package net.minecraft.client.particle;

public abstract class Particle {
}
