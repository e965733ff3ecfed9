// Stand-in for Minecraft `net.minecraft.sounds.SoundSource`: the volume category a sound plays in.
package net.minecraft.sounds;

public enum SoundSource {
    /**
     * Only PLAYERS here; Minecraft's enum also has MASTER, BLOCKS and the rest.
     */
    PLAYERS
}
