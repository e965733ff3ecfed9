// Stand-in for Palladium `net.threetag.palladium.util.icon.ItemIcon`: an icon showing an item (by id).
package net.threetag.palladium.util.icon;

import net.minecraft.resources.ResourceLocation;

public class ItemIcon implements IIcon {
    private final ResourceLocation item;

    public ItemIcon(ResourceLocation item) {
        this.item = item;
    }

    @Override
    public String serialize() {
        return item.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemIcon other && item.equals(other.item);
    }

    @Override
    public int hashCode() {
        return item.hashCode();
    }

    @Override
    public String toString() {
        return "item " + item;
    }
}
