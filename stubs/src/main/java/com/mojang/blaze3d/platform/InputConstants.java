// Stand-in for Minecraft (Mojang libraries) `com.mojang.blaze3d.platform.InputConstants`: the kinds of input a key mapping reads.
package com.mojang.blaze3d.platform;

public class InputConstants {
    /**
     * This stub lacks SCANCODE, which Minecraft's enum has between these two.
     */
    public enum Type {
        KEYSYM,
        MOUSE
    }
}
