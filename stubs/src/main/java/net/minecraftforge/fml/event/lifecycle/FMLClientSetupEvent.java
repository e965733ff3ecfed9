// Stand-in for Forge `net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent`: mod-bus event for client-side setup, posted once after registries.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

/**
 * Forge offers enqueueWork(); not here.
 */
public class FMLClientSetupEvent extends Event {
}
