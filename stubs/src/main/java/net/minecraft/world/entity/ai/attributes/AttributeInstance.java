// Stand-in for Minecraft `net.minecraft.world.entity.ai.attributes.AttributeInstance`: one entity's value of an attribute with its modifiers.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AttributeInstance {
    private final Attribute attribute;
    private double baseValue;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();

    public AttributeInstance(Attribute attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public Attribute getAttribute() {
        return attribute;
    }

    public double getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(double value) {
        this.baseValue = value;
    }

    /** addPermanentModifier: adds a modifier; a second one with the same UUID is refused. */
    public void m_22118_(AttributeModifier modifier) {
        if (modifiers.containsKey(modifier.getId())) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        modifiers.put(modifier.getId(), modifier);
    }

    /** removeModifier(UUID): takes the modifier off if present. */
    public void m_22120_(UUID id) {
        modifiers.remove(id);
    }

    /** The value after modifiers: base + additions, times (1 + base multipliers), times each total multiplier. */
    public double getValue() {
        // Recomputed on every call, whereas Minecraft caches the value until the base or a
        // modifier changes.
        double value = baseValue;
        for (AttributeModifier modifier : modifiers.values()) {
            if (modifier.getOperation() == AttributeModifier.Operation.ADDITION) {
                value += modifier.getAmount();
            }
        }
        double result = value;
        for (AttributeModifier modifier : modifiers.values()) {
            if (modifier.getOperation() == AttributeModifier.Operation.MULTIPLY_BASE) {
                result += value * modifier.getAmount();
            }
        }
        for (AttributeModifier modifier : modifiers.values()) {
            if (modifier.getOperation() == AttributeModifier.Operation.MULTIPLY_TOTAL) {
                result *= 1.0D + modifier.getAmount();
            }
        }
        return attribute.sanitize(result);
    }
}
