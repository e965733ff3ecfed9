// Stand-in for Minecraft `net.minecraft.world.item.Items`: the vanilla items the mod names.
package net.minecraft.world.item;

public class Items {
    /** The vanilla item the strange armour is repaired with. */
    public static final Item f_151049_ = new Item(new Item.Properties());
}
