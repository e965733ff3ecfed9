// Stand-in for Minecraft `net.minecraft.server.packs.resources.PreparableReloadListener`: something reloaded when resources change.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    /** Stand-in: runs the whole reload now, on the calling thread. */
    void reloadNow(ResourceManager resources);
}
