// Stand-in for Palladium `net.threetag.palladium.power.PowerHolder`: the default IPowerHolder (a superpower granted to an entity).
package net.threetag.palladium.power;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.threetag.palladium.power.ability.AbilityConfiguration;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.threetag.palladium.power.energybar.EnergyBar;

public class PowerHolder implements IPowerHolder {
    private final Power power;
    private final LivingEntity entity;
    private final PowerHandler handler;
    private final Map<String, AbilityInstance> abilities = new LinkedHashMap<>();
    private final Map<String, EnergyBar> energyBars = new LinkedHashMap<>();

    public PowerHolder(Power power, LivingEntity entity, PowerHandler handler) {
        this.power = power;
        this.entity = entity;
        this.handler = handler;
        for (EnergyBar.Configuration bar : power.getEnergyBars().values()) {
            energyBars.put(bar.name(), new EnergyBar(bar));
        }
        for (AbilityConfiguration configuration : power.getAbilities().values()) {
            AbilityInstance instance = new AbilityInstance(configuration, this);
            abilities.put(configuration.getId(), instance);
        }
        for (AbilityInstance instance : abilities.values()) {
            instance.getConfiguration().getAbility().init(instance, entity);
        }
    }

    @Override
    public Power getPower() {
        return power;
    }

    @Override
    public LivingEntity getEntity() {
        return entity;
    }

    @Override
    public PowerHandler getHandler() {
        return handler;
    }

    @Override
    public Map<String, AbilityInstance> getAbilities() {
        return Collections.unmodifiableMap(abilities);
    }

    @Override
    public Map<String, EnergyBar> getEnergyBars() {
        return Collections.unmodifiableMap(energyBars);
    }

    @Override
    public void tick() {
        for (EnergyBar bar : energyBars.values()) {
            bar.tick();
        }
        for (AbilityInstance instance : abilities.values()) {
            instance.tick(entity, this);
        }
    }

    /** Ends every enabled ability (the power is being taken away). */
    public void remove() {
        for (AbilityInstance instance : abilities.values()) {
            instance.remove(entity);
        }
    }

    @Override
    public CompoundTag toNBT(boolean toDisk) {
        CompoundTag tag = new CompoundTag();
        CompoundTag abilityTags = new CompoundTag();
        abilities.forEach((key, instance) -> abilityTags.m_128365_(key, instance.toNBT()));
        tag.m_128365_("Abilities", abilityTags);
        CompoundTag bars = new CompoundTag();
        energyBars.forEach((name, bar) -> bars.m_128365_(name, bar.toNBT()));
        tag.m_128365_("EnergyBars", bars);
        return tag;
    }

    @Override
    public void fromNBT(CompoundTag tag) {
        CompoundTag abilityTags = tag.m_128469_("Abilities");
        abilities.forEach((key, instance) -> {
            if (abilityTags.m_128441_(key)) {
                instance.fromNBT(abilityTags.m_128469_(key));
            }
        });
        CompoundTag bars = tag.m_128469_("EnergyBars");
        energyBars.forEach((name, bar) -> {
            if (bars.m_128441_(name)) {
                bar.fromNBT(bars.m_128469_(name));
            }
        });
    }
}
