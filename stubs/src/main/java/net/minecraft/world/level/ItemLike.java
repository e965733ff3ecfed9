// Stand-in for Minecraft `net.minecraft.world.level.ItemLike`: anything that names an item (items, blocks).
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    /** asItem: the item this stands for. */
    Item m_5456_();
}
