// Stand-in for Forge `net.minecraftforge.registries.ForgeRegistries`: the item and entity-type registries and their keys.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Blocks;

public class ForgeRegistries {
    public static final ForgeRegistry<Item> ITEMS = RegistryManager.registry(Keys.ITEMS);
    static {
        // Vanilla's block items are there before any mod's items.
        Blocks.registerItems(ITEMS);
    }
    public static final ForgeRegistry<EntityType<?>> ENTITY_TYPES = RegistryManager.registry(Keys.ENTITY_TYPES);

    public static class Keys {
        public static final ResourceKey<Registry<Item>> ITEMS =
                ResourceKey.m_135788_(ResourceLocation.fromNamespaceAndPath("minecraft", "item"));
        public static final ResourceKey<Registry<EntityType<?>>> ENTITY_TYPES =
                ResourceKey.m_135788_(ResourceLocation.fromNamespaceAndPath("minecraft", "entity_type"));
    }
}
