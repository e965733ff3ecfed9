// Stand-in for Palladium `net.threetag.palladium.power.energybar.EnergyBar`: a named resource bar of a power (value 0..max).
package net.threetag.palladium.power.energybar;

import com.google.gson.JsonObject;

import net.minecraft.nbt.CompoundTag;

public class EnergyBar {
    /** A bar as the power JSON declares it: "energy_bars": {"chi": {"max": 100, "auto_increase_per_tick": 0.05}}. */
    public record Configuration(String name, int max, double autoIncreasePerTick, int start) {
        public static Configuration fromJSON(String name, JsonObject json) {
            int max = json.has("max") ? json.get("max").getAsInt() : 100;
            double auto = json.has("auto_increase_per_tick") ? json.get("auto_increase_per_tick").getAsDouble() : 0.0D;
            int start = json.has("start") ? json.get("start").getAsInt() : 0;
            return new Configuration(name, max, auto, start);
        }
    }

    private final Configuration configuration;
    private int value;
    private double partial;

    public EnergyBar(Configuration configuration) {
        this.configuration = configuration;
        this.value = Math.max(0, Math.min(configuration.max(), configuration.start()));
    }

    public int get() {
        return value;
    }

    public int getMax() {
        return configuration.max();
    }

    public void set(int value) {
        this.value = Math.max(0, Math.min(getMax(), value));
    }

    /** Adds (or, with a negative amount, consumes) energy, clamped to 0..max. */
    public void add(int amount) {
        set(value + amount);
    }

    public void tick() {
        if (configuration.autoIncreasePerTick() != 0.0D) {
            partial += configuration.autoIncreasePerTick();
            int whole = (int) partial;
            if (whole != 0) {
                partial -= whole;
                add(whole);
            }
        }
    }

    public CompoundTag toNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("Value", value);
        return tag;
    }

    public void fromNBT(CompoundTag tag) {
        set(tag.m_128451_("Value"));
    }

    @Override
    public String toString() {
        return configuration.name() + " " + value + "/" + getMax();
    }
}
