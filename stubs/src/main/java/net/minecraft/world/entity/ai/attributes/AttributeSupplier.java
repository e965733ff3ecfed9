// Stand-in for Minecraft `net.minecraft.world.entity.ai.attributes.AttributeSupplier`: the attributes (and base values) an entity type has.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeSupplier {
    private final Map<Attribute, Double> bases;

    private AttributeSupplier(Map<Attribute, Double> bases) {
        this.bases = Collections.unmodifiableMap(new LinkedHashMap<>(bases));
    }

    public Map<Attribute, Double> getBases() {
        return bases;
    }

    /** A fresh set of instances with these base values. */
    public Map<Attribute, AttributeInstance> createInstances() {
        Map<Attribute, AttributeInstance> out = new LinkedHashMap<>();
        bases.forEach((attribute, base) -> out.put(attribute, new AttributeInstance(attribute, base)));
        return out;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Map<Attribute, Double> bases = new LinkedHashMap<>();

        /** add(attribute): with its default value. */
        public Builder add(Attribute attribute) {
            bases.put(attribute, attribute.getDefaultValue());
            return this;
        }

        /** add(attribute, base). */
        public Builder m_22268_(Attribute attribute, double base) {
            bases.put(attribute, base);
            return this;
        }

        /** build. */
        public AttributeSupplier m_22265_() {
            return new AttributeSupplier(bases);
        }
    }
}
