// Stand-in for Minecraft `net.minecraft.world.entity.ai.attributes.Attribute`: a numeric entity property with a default and bounds.
package net.minecraft.world.entity.ai.attributes;

/**
 * Minecraft's Attribute is abstract, and RangedAttribute holds the bounds.
 */
public class Attribute {
    private final String id;
    private final double defaultValue;
    private final double min;
    private final double max;

    public Attribute(String id, double defaultValue, double min, double max) {
        this.id = id;
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
    }

    public String getId() {
        return id;
    }

    public double getDefaultValue() {
        return defaultValue;
    }

    /** Clamps a computed value into the attribute's bounds. */
    public double sanitize(double value) {
        return Double.isNaN(value) ? min : Math.max(min, Math.min(max, value));
    }

    @Override
    public String toString() {
        return id;
    }
}
