// Stand-in for Minecraft `net.minecraft.world.level.GameRules`: named boolean/int rules, registered statically, valued per world.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;

public class GameRules {
    /**
     * Rules keep their registration order here, which is also the save order; Minecraft keeps them
     * sorted by name.
     */
    private static final Map<Key<?>, Type<?>> REGISTRY = new LinkedHashMap<>();

    /** Stand-in: the vanilla rules the stand-in game itself reads. */
    public static final Key<BooleanValue> DO_DAYLIGHT_CYCLE = m_46189_("doDaylightCycle", Category.UPDATES, BooleanValue.m_46250_(true));
    public static final Key<IntegerValue> RANDOM_TICK_SPEED = m_46189_("randomTickSpeed", Category.UPDATES, IntegerValue.create(3));

    private final Map<Key<?>, Value<?>> values = new LinkedHashMap<>();

    public GameRules() {
        for (Map.Entry<Key<?>, Type<?>> entry : REGISTRY.entrySet()) values.put(entry.getKey(), entry.getValue().factory.get());
    }

    /** register: a new rule with its name, category and type (default value). */
    public static <T extends Value<T>> Key<T> m_46189_(String name, Category category, Type<T> type) {
        Key<T> key = new Key<>(name, category);
        for (Key<?> existing : REGISTRY.keySet()) {
            if (existing.id.equals(name)) throw new IllegalStateException("Duplicate game rule registration for " + name);
        }
        REGISTRY.put(key, type);
        return key;
    }

    /** Stand-in: the rule's value object in this world. */
    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T getRule(Key<T> key) {
        Value<?> value = values.get(key);
        if (value == null) {
            // A rule registered after this world's rules were made starts at its default.
            value = REGISTRY.get(key).factory.get();
            values.put(key, value);
        }
        return (T) value;
    }

    /** getBoolean */
    public boolean m_46207_(Key<BooleanValue> key) {
        return getRule(key).m_46223_();
    }

    /** Stand-in: an int rule's value. */
    public int getInt(Key<IntegerValue> key) {
        return getRule(key).get();
    }

    /** Stand-in: the /gamerule command: sets the rule of that name from text; false if no such rule or bad value. */
    public boolean set(String name, String text) {
        for (Key<?> key : REGISTRY.keySet()) {
            if (key.id.equals(name)) return valueOf(key).parse(text);
        }
        return false;
    }

    /** Stand-in: the rule of that name as text, or null. */
    public String get(String name) {
        for (Key<?> key : REGISTRY.keySet()) {
            if (key.id.equals(name)) return valueOf(key).toString();
        }
        return null;
    }

    /** Stand-in: save to / load from the world's NBT (rule name -> text value). */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        for (Key<?> key : REGISTRY.keySet()) tag.m_128359_(key.id, valueOf(key).toString());
        return tag;
    }

    public void load(CompoundTag tag) {
        for (Key<?> key : REGISTRY.keySet()) {
            if (tag.m_128441_(key.id)) valueOf(key).parse(tag.m_128461_(key.id));
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Value<?> valueOf(Key<?> key) {
        return getRule((Key) key);
    }

    public static final class Key<T> {
        private final String id;
        private final Category category;

        Key(String id, Category category) {
            this.id = id;
            this.category = category;
        }

        /** Stand-in accessors. */
        public String id() {
            return id;
        }

        public Category category() {
            return category;
        }

        @Override
        public String toString() {
            return id;
        }
    }

    public static final class Type<T extends Value<T>> {
        private final Supplier<T> factory;

        Type(Supplier<T> factory) {
            this.factory = factory;
        }
    }

    /** Stand-in base of rule values. */
    public abstract static class Value<T extends Value<T>> {
        abstract boolean parse(String text);
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        BooleanValue(boolean value) {
            this.value = value;
        }

        /** create: a boolean rule type with that default. */
        public static Type<BooleanValue> m_46250_(boolean defaultValue) {
            return new Type<>(() -> new BooleanValue(defaultValue));
        }

        /** get */
        public boolean m_46223_() {
            return value;
        }

        @Override
        boolean parse(String text) {
            // Text other than "true" or "false" is refused and the value kept; Minecraft's loading
            // reads it with Boolean.parseBoolean, giving false.
            if (!text.equals("true") && !text.equals("false")) return false;
            value = Boolean.parseBoolean(text);
            return true;
        }

        @Override
        public String toString() {
            return Boolean.toString(value);
        }
    }

    /** Stand-in int rule (e.g. randomTickSpeed). */
    public static class IntegerValue extends Value<IntegerValue> {
        private int value;

        IntegerValue(int value) {
            this.value = value;
        }

        public static Type<IntegerValue> create(int defaultValue) {
            return new Type<>(() -> new IntegerValue(defaultValue));
        }

        public int get() {
            return value;
        }

        @Override
        boolean parse(String text) {
            try {
                // Bad text keeps the old value here; Minecraft's loading sets 0.
                value = Integer.parseInt(text.trim());
                return true;
            } catch (NumberFormatException ex) {
                return false;
            }
        }

        @Override
        public String toString() {
            return Integer.toString(value);
        }
    }

    public enum Category {
        PLAYER,
        UPDATES
    }
}
