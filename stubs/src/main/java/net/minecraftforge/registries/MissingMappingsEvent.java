// Stand-in for Forge `net.minecraftforge.registries.MissingMappingsEvent`: ids a registry lacks (e.g. from an old save), offered for remapping.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

public class MissingMappingsEvent extends Event {
    private final ForgeRegistry<?> registry;
    private final List<Mapping<?>> mappings = new ArrayList<>();

    public MissingMappingsEvent(ForgeRegistry<?> registry, List<ResourceLocation> missing) {
        this.registry = registry;
        for (ResourceLocation id : missing) {
            mappings.add(new Mapping<>(id));
        }
    }

    /** The missing ids of that registry whose namespace is the given one. */
    @SuppressWarnings("unchecked")
    public <T> List<Mapping<T>> getMappings(ResourceKey<? extends Registry<T>> key, String namespace) {
        List<Mapping<T>> result = new ArrayList<>();
        if (!registry.getRegistryKey().m_135782_().equals(key.m_135782_())) {
            return result;
        }
        for (Mapping<?> mapping : mappings) {
            if (mapping.getKey().m_135827_().equals(namespace)) {
                result.add((Mapping<T>) mapping);
            }
        }
        return result;
    }

    List<Mapping<?>> getAllMappings() {
        return mappings;
    }

    public static class Mapping<T> {
        private final ResourceLocation key;
        private T target;

        Mapping(ResourceLocation key) {
            this.key = key;
        }

        public ResourceLocation getKey() {
            return key;
        }

        /**
         * Only remap is offered. Forge's Mapping also has ignore, warn and fail actions, so here
         * an id left unremapped simply stays unresolved.
         */
        public void remap(T target) {
            this.target = target;
        }

        T remapped() {
            return target;
        }
    }
}
