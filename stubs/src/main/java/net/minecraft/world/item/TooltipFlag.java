// Stand-in for Minecraft `net.minecraft.world.item.TooltipFlag`: whether advanced tooltips are shown.
package net.minecraft.world.item;

public interface TooltipFlag {
    /** The flag for normal tooltips (host use). */
    TooltipFlag NORMAL = () -> false;
    /** The flag for advanced (F3+H) tooltips (host use). */
    TooltipFlag ADVANCED = () -> true;

    boolean isAdvanced();
}
