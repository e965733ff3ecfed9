// Stand-in for Palladium `net.threetag.palladium.power.forge.AbilityEventHandler`: Palladium's Forge-event side of abilities (client render hook for invisibility).
package net.threetag.palladium.power.forge;

import net.minecraftforge.client.event.RenderLivingEvent;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.PowerManager;
import net.threetag.palladium.power.ability.AbilityInstance;

public class AbilityEventHandler {
    /** An entity with an enabled palladium:invisibility ability is not drawn. */
    public static void onRenderLiving(RenderLivingEvent.Pre<?, ?> event) {
        PowerManager.getPowerHandler(event.getEntity()).ifPresent(handler -> {
            for (IPowerHolder holder : handler.getPowerHolders().values()) {
                for (AbilityInstance instance : holder.getAbilities().values()) {
                    if (instance.isEnabled() && "palladium:invisibility".equals(instance.getConfiguration().getTypeName())) {
                        event.setCanceled(true);
                        return;
                    }
                }
            }
        });
    }
}
