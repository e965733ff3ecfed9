// Stand-in for Minecraft `net.minecraft.network.protocol.game.ClientGamePacketListener`: the client side's handler of
// game packets (a type the mod and a mixin name; the stand-in client mirrors the server without packets).
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
