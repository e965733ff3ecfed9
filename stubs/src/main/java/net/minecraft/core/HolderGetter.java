// Stand-in for Minecraft `net.minecraft.core.HolderGetter`: looks registry entries up by key.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

@FunctionalInterface
public interface HolderGetter<T> {
    /** The entry under {@code key}, if registered. */
    Optional<T> get(ResourceKey<T> key);
}
