// Stand-in for Palladium `net.threetag.palladium.power.ability.AbilityConfiguration`: one ability key of a power, as its JSON configures it.
package net.threetag.palladium.power.ability;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;
import net.threetag.palladium.condition.Condition;
import net.threetag.palladium.power.PowerManager;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.PropertyManager;

public class AbilityConfiguration {
    private final String id;
    private final Ability ability;
    private final String typeName;
    private final PropertyManager propertyManager;
    private final List<Condition> unlockingConditions;
    private final List<Condition> enablingConditions;
    private final String title;
    private final boolean hidden;
    private double[] guiPosition;

    public AbilityConfiguration(String id, Ability ability, String typeName, PropertyManager propertyManager,
                                List<Condition> unlocking, List<Condition> enabling, String title, boolean hidden) {
        this.id = id;
        this.ability = ability;
        this.typeName = typeName;
        this.propertyManager = propertyManager;
        this.unlockingConditions = unlocking;
        this.enablingConditions = enabling;
        this.title = title;
        this.hidden = hidden;
    }

    /** The ability key inside its power (e.g. "astral_shield"). */
    public String getId() {
        return id;
    }

    public Ability getAbility() {
        return ability;
    }

    /** The type as the JSON names it (an unknown type runs as a dummy). */
    public String getTypeName() {
        return typeName;
    }

    public <T> T get(PalladiumProperty<T> property) {
        return propertyManager.get(property);
    }

    public PropertyManager getPropertyManager() {
        return propertyManager;
    }

    public List<Condition> getUnlockingConditions() {
        return unlockingConditions;
    }

    public List<Condition> getEnablingConditions() {
        return enablingConditions;
    }

    public String getTitle() {
        return title;
    }

    /** The node position in the power tree ("gui_position": [x, y]), or null. */
    public double[] getGuiPosition() {
        return guiPosition;
    }

    public boolean isHidden() {
        return hidden;
    }

    /** The first key condition among the enabling ones, or null when no key drives the ability. */
    public Condition.Key getKeyCondition() {
        for (Condition condition : enablingConditions) {
            if (condition instanceof Condition.Key key) {
                return key;
            }
        }
        return null;
    }

    public static AbilityConfiguration fromJSON(ResourceLocation powerId, String key, JsonObject json) {
        String typeName = json.has("type") ? json.get("type").getAsString() : "palladium:dummy";
        ResourceLocation typeId = ResourceLocation.m_135820_(typeName.contains(":") ? typeName : "palladium:" + typeName);
        Ability ability = typeId != null && Ability.REGISTRY.containsKey(typeId) ? Ability.REGISTRY.getValue(typeId) : null;
        // An unknown or missing type falls back to palladium:dummy here with only a warning,
        // unlike Palladium, which rejects the ability with a JSON parse error.
        if (ability == null) {
            PowerManager.LOGGER.warn("Power {}: ability {} has unknown type {}; it runs as palladium:dummy", powerId, key, typeName);
            ability = Ability.REGISTRY.getValue(ResourceLocation.fromNamespaceAndPath("palladium", "dummy"));
        }
        PropertyManager properties = ability.getPropertyManager().copy();
        for (Map.Entry<PalladiumProperty<?>, Object> e : new ArrayList<>(ability.getPropertyManager().values().entrySet())) {
            JsonElement value = json.get(e.getKey().getKey());
            if (value != null && !value.isJsonNull()) {
                try {
                    set(properties, e.getKey(), value);
                } catch (RuntimeException ex) {
                    PowerManager.LOGGER.warn("Power {}: ability {} property {} unreadable: {}", powerId, key, e.getKey().getKey(), ex.toString());
                }
            }
        }
        List<Condition> unlocking = new ArrayList<>();
        List<Condition> enabling = new ArrayList<>();
        if (json.has("conditions") && json.get("conditions").isJsonObject()) {
            JsonObject conditions = json.getAsJsonObject("conditions");
            unlocking.addAll(Condition.listFromJSON(conditions.get("unlocking")));
            enabling.addAll(Condition.listFromJSON(conditions.get("enabling")));
        }
        String title = key;
        if (json.has("title")) {
            JsonElement t = json.get("title");
            title = t.isJsonPrimitive() ? t.getAsString()
                    : t.isJsonObject() && t.getAsJsonObject().has("translate") ? t.getAsJsonObject().get("translate").getAsString() : t.toString();
        }
        boolean hidden = json.has("hidden") && json.get("hidden").getAsBoolean();
        AbilityConfiguration configuration = new AbilityConfiguration(key, ability, typeName, properties, unlocking, enabling, title, hidden);
        if (json.has("gui_position") && json.get("gui_position").isJsonArray() && json.getAsJsonArray("gui_position").size() == 2) {
            configuration.guiPosition = new double[] {json.getAsJsonArray("gui_position").get(0).getAsDouble(),
                    json.getAsJsonArray("gui_position").get(1).getAsDouble()};
        }
        return configuration;
    }

    private static <T> void set(PropertyManager properties, PalladiumProperty<T> property, JsonElement value) {
        properties.set(property, property.fromJSON(value));
    }
}
