// Stand-in for Minecraft `net.minecraft.world.item.CreativeModeTabs`: keys of the vanilla creative tabs the mod names.
package net.minecraft.world.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class CreativeModeTabs {
    /** The vanilla combat tab. */
    public static final ResourceKey<CreativeModeTab> f_256797_ =
            ResourceKey.m_135785_(Registries.f_279569_, ResourceLocation.fromNamespaceAndPath("minecraft", "combat"));
}
