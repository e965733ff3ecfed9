// Stand-in for Minecraft `net.minecraft.world.item.crafting.Ingredient`: a set of items a recipe slot accepts.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.ItemLike;

public class Ingredient {
    private final List<ItemLike> items;

    private Ingredient(List<ItemLike> items) {
        this.items = items;
    }

    /** of(ItemLike...). */
    public static Ingredient m_43929_(ItemLike... items) {
        return new Ingredient(new ArrayList<>(List.of(items)));
    }
}
