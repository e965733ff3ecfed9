// Stand-in for Palladium `net.threetag.palladium.power.Power`: a power definition parsed from data/<ns>/palladium/powers/<id>.json.
package net.threetag.palladium.power;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;
import net.threetag.palladium.power.ability.AbilityConfiguration;
import net.threetag.palladium.power.energybar.EnergyBar;

public class Power {
    private final ResourceLocation id;
    private final String name;
    private final Map<String, AbilityConfiguration> abilities;
    private final Map<String, EnergyBar.Configuration> energyBars;

    public Power(ResourceLocation id, String name, Map<String, AbilityConfiguration> abilities,
                 Map<String, EnergyBar.Configuration> energyBars) {
        this.id = id;
        this.name = name;
        this.abilities = abilities;
        this.energyBars = energyBars;
    }

    public ResourceLocation getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Map<String, AbilityConfiguration> getAbilities() {
        return Collections.unmodifiableMap(abilities);
    }

    public Map<String, EnergyBar.Configuration> getEnergyBars() {
        return Collections.unmodifiableMap(energyBars);
    }

    /** Parses a power JSON: "name", "abilities" {key: {type, conditions {unlocking, enabling}, properties...}}, "energy_bars". */
    public static Power fromJSON(ResourceLocation id, JsonObject json) {
        String name = id.toString();
        if (json.has("name")) {
            JsonElement n = json.get("name");
            name = n.isJsonPrimitive() ? n.getAsString()
                    : n.isJsonObject() && n.getAsJsonObject().has("translate") ? n.getAsJsonObject().get("translate").getAsString() : n.toString();
        }
        Map<String, AbilityConfiguration> abilities = new LinkedHashMap<>();
        if (json.has("abilities") && json.get("abilities").isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("abilities").entrySet()) {
                if (!e.getValue().isJsonObject() || !e.getValue().getAsJsonObject().has("type")) {
                    PowerManager.LOGGER.warn("Power {}: ability entry {} has no type; skipped", id, e.getKey());
                    continue;
                }
                abilities.put(e.getKey(), AbilityConfiguration.fromJSON(id, e.getKey(), e.getValue().getAsJsonObject()));
            }
        }
        Map<String, EnergyBar.Configuration> bars = new LinkedHashMap<>();
        JsonElement barsJson = json.get("energy_bars");
        if (barsJson != null && barsJson.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : barsJson.getAsJsonObject().entrySet()) {
                bars.put(e.getKey(), EnergyBar.Configuration.fromJSON(e.getKey(), e.getValue().getAsJsonObject()));
            }
        } else if (barsJson != null && barsJson.isJsonArray()) {
            for (JsonElement e : barsJson.getAsJsonArray()) {
                JsonObject bar = e.getAsJsonObject();
                String barName = bar.get("name").getAsString();
                bars.put(barName, EnergyBar.Configuration.fromJSON(barName, bar));
            }
        }
        return new Power(id, name, abilities, bars);
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
