/*
 * Wires the mod into the game when the loader constructs it. The item, entity and creative-tab
 * registers and the ability registration listener are attached to the mod event bus. Game rules,
 * the network channel and portal ticks are then set up by direct calls.
 */
package br.com.calrarex.strange;

import br.com.calrarex.strange.ability.StrangeAbilities;
import br.com.calrarex.strange.network.StrangeNetwork;
import br.com.calrarex.strange.registry.ModCreativeTabs;
import br.com.calrarex.strange.registry.ModEntities;
import br.com.calrarex.strange.registry.ModGameRules;
import br.com.calrarex.strange.registry.ModItems;
import br.com.calrarex.strange.service.PortalService;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegisterEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mod entry point: joins the registries, ability types, game rules, network channel and portal
 * ticks to the game once, when the loader constructs the mod.
 */
@Mod("strangearts")
public final class StrangeAddon {
    public static final String MOD_ID = "strangearts";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    public StrangeAddon() {
        // The loader fires its registry events on this bus, so every register and listener has to
        // be attached here, during construction, before those events run.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModItems.ITEMS.register(modBus);
        ModEntities.ENTITY_TYPES.register(modBus);
        ModCreativeTabs.TABS.register(modBus);
        modBus.addListener(RegisterEvent.class, StrangeAbilities::register);
        ModGameRules.init();
        StrangeNetwork.register();
        PortalService.initializePortalTicks();
    }
}
