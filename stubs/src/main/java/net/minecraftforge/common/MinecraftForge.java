// Stand-in for Forge `net.minecraftforge.common.MinecraftForge`: the game-wide event bus.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

/**
 * Forge makes EVENT_BUS final.
 */
public class MinecraftForge {
    /** The game (FORGE) bus; the stand-in loader replaces it with a fresh one on each boot. */
    public static IEventBus EVENT_BUS = new EventBus("forge");
}
