// Stand-in for Minecraft `net.minecraft.client.color.item.ItemColor`: the tint of an item stack's texture layer.
package net.minecraft.client.color.item;

import net.minecraft.world.item.ItemStack;

@FunctionalInterface
public interface ItemColor {
    /** getColor: -1 leaves the layer untinted */
    int m_92671_(ItemStack stack, int tintIndex);
}
