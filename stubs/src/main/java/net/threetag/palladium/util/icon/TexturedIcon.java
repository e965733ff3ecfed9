// Stand-in for Palladium `net.threetag.palladium.util.icon.TexturedIcon`: an icon drawn from a texture.
package net.threetag.palladium.util.icon;

import net.minecraft.resources.ResourceLocation;

public class TexturedIcon implements IIcon {
    private final ResourceLocation texture;

    public TexturedIcon(ResourceLocation texture) {
        this.texture = texture;
    }

    @Override
    public String serialize() {
        return texture.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TexturedIcon other && texture.equals(other.texture);
    }

    @Override
    public int hashCode() {
        return texture.hashCode();
    }

    @Override
    public String toString() {
        return "texture " + texture;
    }
}
