// Stand-in for Minecraft `net.minecraft.core.registries.BuiltInRegistries`: the game's registries, backed by Forge's registry maps.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegistryManager;

/**
 * Only the entity type and item registries exist here, each a view on a Forge registry; the real
 * class holds every built-in registry.
 */
public class BuiltInRegistries {
    /** Entity types. */
    public static final Registry<EntityType<?>> f_256780_ = backed(ResourceKey.m_135788_(new ResourceLocation("minecraft", "entity_type")));
    /** Items. */
    public static final Registry<Item> f_257033_ = backed(ResourceKey.m_135788_(new ResourceLocation("minecraft", "item")));

    private static <T> Registry<T> backed(ResourceKey<Registry<T>> key) {
        return new Registry.Writable<T>() {
            private ForgeRegistry<T> map() {
                return RegistryManager.registry(key);
            }

            @Override
            public ResourceLocation m_7981_(T value) {
                return map().getKey(value);
            }

            @Override
            public T get(ResourceLocation id) {
                return map().getValue(id);
            }

            @Override
            public void put(ResourceLocation id, T value) {
                map().register(id, value);
            }

            @Override
            public String toString() {
                return "Registry[" + key.m_135782_() + "]";
            }
        };
    }
}
