// Stand-in for Minecraft `net.minecraft.server.packs.resources.SimplePreparableReloadListener`: a reload in two steps, prepare then apply.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
    /** prepare: reads what the reload needs (off the main thread in the game). */
    protected abstract T m_5944_(ResourceManager resources, ProfilerFiller profiler);

    /** apply: takes the prepared data into use. */
    protected abstract void m_5787_(T prepared, ResourceManager resources, ProfilerFiller profiler);

    /** Runs one reload, prepare then apply, on the calling thread (nothing is profiled). */
    @Override
    public final void reloadNow(ResourceManager resources) {
        ProfilerFiller profiler = new ProfilerFiller() {
        };
        m_5787_(m_5944_(resources, profiler), resources, profiler);
    }
}
