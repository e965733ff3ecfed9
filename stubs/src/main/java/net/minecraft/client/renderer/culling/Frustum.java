// Stand-in for Minecraft `net.minecraft.client.renderer.culling.Frustum`: the view volume (named only in a mixin signature; the stand-in culls nothing).
package net.minecraft.client.renderer.culling;

public class Frustum {
}
