// Stand-in for Minecraft `net.minecraft.core.Holder`: a reference to a registry entry.
package net.minecraft.core;

public interface Holder<T> {
    /** The entry. */
    T m_203334_();

    /** A holder of an entry that is already known. */
    static <T> Holder<T> direct(T value) {
        return () -> value;
    }
}
