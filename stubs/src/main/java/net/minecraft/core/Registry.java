// Stand-in for Minecraft `net.minecraft.core.Registry`: id <-> object for one kind of game object.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends HolderGetter<T> {
    /** The id of a registered object, or null. */
    ResourceLocation m_7981_(T value);

    /** The object under {@code id}, or null. */
    T get(ResourceLocation id);

    @Override
    default Optional<T> get(ResourceKey<T> key) {
        return Optional.ofNullable(get(key.m_135782_()));
    }

    /** Adds {@code value} under {@code id} to {@code registry}; returns the value. */
    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        ((Writable<V>) registry).put(id, value);
        return value;
    }

    /** A registry that {@link #register} can add to. */
    interface Writable<T> extends Registry<T> {
        void put(ResourceLocation id, T value);
    }
}
