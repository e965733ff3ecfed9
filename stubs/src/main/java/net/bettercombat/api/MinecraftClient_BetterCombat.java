// Stand-in for Better Combat `net.bettercombat.api.MinecraftClient_BetterCombat`: what its mixin adds to the client (the stand-in Minecraft implements it).
package net.bettercombat.api;

public interface MinecraftClient_BetterCombat {
    /** Drops the swing that is winding up, so its hit never lands. */
    void cancelUpswing();
}
