// Stand-in for Minecraft `net.minecraft.core.registries.Registries`: the keys naming the registries.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * Only three registry keys exist here; the real class names every registry.
 */
public class Registries {
    /** Blocks. */
    public static final ResourceKey<Registry<Block>> f_256747_ = key("block");
    /** Dimensions (levels). */
    public static final ResourceKey<Registry<Level>> f_256858_ = key("dimension");
    /** Creative mode tabs. */
    public static final ResourceKey<Registry<CreativeModeTab>> f_279569_ = key("creative_mode_tab");

    private static <T> ResourceKey<Registry<T>> key(String name) {
        return ResourceKey.m_135788_(new ResourceLocation("minecraft", name));
    }
}
