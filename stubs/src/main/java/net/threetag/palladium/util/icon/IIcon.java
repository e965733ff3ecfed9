// Stand-in for Palladium `net.threetag.palladium.util.icon.IIcon`: what an ability shows in the power screen and bar.
package net.threetag.palladium.util.icon;

import net.minecraft.resources.ResourceLocation;

public interface IIcon {
    /** The icon as written in power JSON: a texture path ("ns:textures/....png") or an item id. */
    String serialize();

    static IIcon parse(String value) {
        ResourceLocation id = ResourceLocation.m_135820_(value);
        if (id == null) {
            return new ItemIcon(ResourceLocation.fromNamespaceAndPath("minecraft", "barrier"));
        }
        return value.endsWith(".png") ? new TexturedIcon(id) : new ItemIcon(id);
    }
}
