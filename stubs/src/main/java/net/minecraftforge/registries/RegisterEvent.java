// Stand-in for Forge `net.minecraftforge.registries.RegisterEvent`: posted on the mod bus once per registry; register() fills that registry only.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {
    private final ResourceKey<? extends Registry<?>> registryKey;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey) {
        this.registryKey = registryKey;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }

    /** Registers the supplied object when this event is for that registry; otherwise does nothing. */
    public <T> void register(ResourceKey<? extends Registry<T>> key, ResourceLocation name, Supplier<T> valueSupplier) {
        // A key no registry has yet makes one, so the loader posts its own RegisterEvent next.
        ForgeRegistry<T> registry = RegistryManager.registry(key);
        if (key.m_135782_().equals(registryKey.m_135782_())) {
            registry.register(name, valueSupplier.get());
        }
    }
}
