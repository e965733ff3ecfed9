// Stand-in for Palladium `net.threetag.palladium.power.IPowerHolder`: one power held by one entity, with its ability instances and energy bars.
package net.threetag.palladium.power;

import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.threetag.palladium.power.energybar.EnergyBar;

public interface IPowerHolder {
    Power getPower();

    LivingEntity getEntity();

    /** The handler that owns this holder (null for a detached holder). */
    PowerHandler getHandler();

    /** Ability instances by ability key, in the power's order. */
    Map<String, AbilityInstance> getAbilities();

    /** Energy bars by name. */
    Map<String, EnergyBar> getEnergyBars();

    void tick();

    CompoundTag toNBT(boolean toDisk);

    void fromNBT(CompoundTag tag);
}
