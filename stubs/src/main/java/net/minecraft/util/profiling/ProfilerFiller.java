// Stand-in for Minecraft `net.minecraft.util.profiling.ProfilerFiller`: the profiler handed to reload listeners
// (nothing is profiled here; the mod only receives it).
package net.minecraft.util.profiling;

/**
 * Empty here; Minecraft's profiler has push and pop.
 */
public interface ProfilerFiller {
}
