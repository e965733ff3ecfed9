// Stand-in for Minecraft `net.minecraft.network.protocol.Packet`: a message to a client or server packet listener (a type
// the mod names; the stand-in client mirrors the server without packets).
package net.minecraft.network.protocol;

public interface Packet<T> {
}
