// Stand-in for Minecraft `net.minecraft.world.item.TooltipFlag`: whether advanced tooltips are shown (a type the mod's
// hover-text hooks take).
package net.minecraft.world.item;

public interface TooltipFlag {
}
