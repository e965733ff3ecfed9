// Stand-in for Minecraft `net.minecraft.network.syncher.EntityDataSerializer`: the kind of a synced entity value (how a value is copied).
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    /** Returns an independent copy of the value (immutable values are returned as they are). */
    default T copy(T value) {
        return value;
    }
}
