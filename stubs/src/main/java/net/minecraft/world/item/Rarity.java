// Stand-in for Minecraft `net.minecraft.world.item.Rarity`: item rarity (name colour).
package net.minecraft.world.item;

public enum Rarity {
    COMMON,
    UNCOMMON,
    RARE,
    EPIC
}
