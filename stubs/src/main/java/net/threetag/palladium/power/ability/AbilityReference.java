// Stand-in for Palladium `net.threetag.palladium.power.ability.AbilityReference`: names an ability by (power id, ability key) and finds an entity's instance of it.
package net.threetag.palladium.power.ability;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.PowerHandler;
import net.threetag.palladium.power.PowerManager;

public class AbilityReference {
    private final ResourceLocation powerId;
    private final String abilityKey;

    public AbilityReference(ResourceLocation powerId, String abilityKey) {
        this.powerId = powerId;
        this.abilityKey = abilityKey;
    }

    /** The entity's instance, or null when it does not hold the power or the power has no such key. */
    public AbilityInstance getEntry(Entity entity) {
        PowerHandler handler = PowerManager.getPowerHandler(entity).orElse(null);
        if (handler == null) {
            return null;
        }
        IPowerHolder holder = handler.getPowerHolders().get(powerId);
        return holder == null ? null : holder.getAbilities().get(abilityKey);
    }

    @Override
    public String toString() {
        return powerId + "#" + abilityKey;
    }
}
