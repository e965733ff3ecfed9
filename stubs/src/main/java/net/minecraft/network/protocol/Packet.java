// Stand-in for Minecraft `net.minecraft.network.protocol.Packet`: a message to a client or server packet listener.
package net.minecraft.network.protocol;

public interface Packet<T> {
    /** Delivers this packet to {@code listener} (packets nobody reacts to do nothing). */
    default void m_5797_(T listener) {
    }
}
