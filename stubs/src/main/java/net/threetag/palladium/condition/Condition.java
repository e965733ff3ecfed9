// Stand-in for Palladium's ability conditions (`net.threetag.palladium.condition.*`): the unlocking and enabling rules a power JSON gives each ability.
package net.threetag.palladium.condition;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.fml.ModList;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.PowerManager;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.threetag.palladium.power.ability.AbilityReference;

public abstract class Condition {
    private static final Set<String> WARNED = new HashSet<>();

    /** How a key condition reacts to its ability key. */
    public enum KeyType {
        ACTION, HELD, TOGGLE
    }

    protected final String type;

    protected Condition(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public abstract boolean active(LivingEntity entity, AbilityInstance entry, IPowerHolder holder);

    /** Non-null for the conditions fed by the ability's key (palladium:action, held, toggle, ability_wheel). */
    public KeyType getKeyType() {
        return null;
    }

    /** For palladium:ability_unlocked on the same power: that ability's key (the node this one hangs off). */
    public String getParentAbility() {
        return null;
    }

    /** Levels a buyable condition costs, -1 for the others. */
    public int getXpCost() {
        return -1;
    }

    public static List<Condition> listFromJSON(JsonElement json) {
        List<Condition> list = new ArrayList<>();
        if (json == null) {
            return list;
        }
        if (json.isJsonArray()) {
            json.getAsJsonArray().forEach(e -> list.add(fromJSON(e.getAsJsonObject())));
        } else if (json.isJsonObject()) {
            list.add(fromJSON(json.getAsJsonObject()));
        }
        return list;
    }

    public static Condition fromJSON(JsonObject json) {
        String type = json.has("type") ? json.get("type").getAsString() : "";
        if (!type.contains(":")) {
            type = "palladium:" + type;
        }
        switch (type) {
            case "palladium:action":
            case "palladium:ability_wheel":
                return new Key(type, KeyType.ACTION, json);
            case "palladium:held":
                return new Key(type, KeyType.HELD, json);
            case "palladium:toggle":
                return new Key(type, KeyType.TOGGLE, json);
            case "palladium:ability_unlocked":
                return new AbilityState(type, json, true);
            case "palladium:ability_enabled":
                return new AbilityState(type, json, false);
            case "palladium:experience_level_buyable":
                return new Buyable(type, json.has("xp_level") ? json.get("xp_level").getAsInt() : 0);
            case "palladium:not":
                return new Group(type, listFromJSON(json.get("conditions")), Group.Mode.NONE);
            case "palladium:or":
                return new Group(type, listFromJSON(json.get("conditions")), Group.Mode.ANY);
            case "palladium:and":
                return new Group(type, listFromJSON(json.get("conditions")), Group.Mode.ALL);
            case "palladium:true":
                return new Fixed(type, true);
            case "palladium:false":
                return new Fixed(type, false);
            case "palladium:has_tag": {
                String tag = json.get("tag").getAsString();
                return new Simple(type, (entity, entry, holder) -> entity.m_19880_().contains(tag));
            }
            case "palladium:mod_loaded": {
                String mod = json.get("mod_id").getAsString();
                return new Simple(type, (entity, entry, holder) -> ModList.get().isLoaded(mod));
            }
            case "palladium:crouching":
                return new Simple(type, (entity, entry, holder) -> entity.m_6144_());
            case "palladium:has_effect": {
                String effect = new ResourceLocation(json.get("effect").getAsString()).toString();
                return new Simple(type, (entity, entry, holder) -> {
                    MobEffect active = MobEffect.byId(effect);
                    return active != null && entity.m_21124_(active) != null;
                });
            }
            default:
                // moon_phase and any other condition this host does not model are never met.
                if (WARNED.add(type)) {
                    PowerManager.LOGGER.warn("Palladium condition type {} is not modelled; it counts as not met", type);
                }
                return new Fixed(type, false);
        }
    }

    private interface Check {
        boolean test(LivingEntity entity, AbilityInstance entry, IPowerHolder holder);
    }

    private static final class Simple extends Condition {
        private final Check check;

        Simple(String type, Check check) {
            super(type);
            this.check = check;
        }

        @Override
        public boolean active(LivingEntity entity, AbilityInstance entry, IPowerHolder holder) {
            return check.test(entity, entry, holder);
        }
    }

    private static final class Fixed extends Condition {
        private final boolean value;

        Fixed(String type, boolean value) {
            super(type);
            this.value = value;
        }

        @Override
        public boolean active(LivingEntity entity, AbilityInstance entry, IPowerHolder holder) {
            return value;
        }
    }

    /** A condition met while the ability's key state says so (AbilityInstance.keyPressed). */
    public static final class Key extends Condition {
        private final KeyType keyType;
        private final int cooldown;
        private final boolean needsEmptyHand;

        Key(String type, KeyType keyType, JsonObject json) {
            super(type);
            this.keyType = keyType;
            this.cooldown = json.has("cooldown") ? json.get("cooldown").getAsInt() : 0;
            this.needsEmptyHand = json.has("needs_empty_hand") && json.get("needs_empty_hand").getAsBoolean();
        }

        @Override
        public KeyType getKeyType() {
            return keyType;
        }

        /** Cooldown this key condition starts on activation (and waits for before a new press). */
        public int getCooldown() {
            return cooldown;
        }

        public boolean needsEmptyHand() {
            return needsEmptyHand;
        }

        @Override
        public boolean active(LivingEntity entity, AbilityInstance entry, IPowerHolder holder) {
            return entry.keyPressed;
        }
    }

    /** palladium:ability_unlocked / ability_enabled: another ability's state; power "null" or absent = same power. */
    private static final class AbilityState extends Condition {
        private final String ability;
        private final ResourceLocation power;
        private final boolean unlocked;

        AbilityState(String type, JsonObject json, boolean unlocked) {
            super(type);
            this.ability = json.get("ability").getAsString();
            String power = json.has("power") && !json.get("power").isJsonNull() ? json.get("power").getAsString() : "null";
            this.power = power.equals("null") ? null : ResourceLocation.m_135820_(power);
            this.unlocked = unlocked;
        }

        @Override
        public String getParentAbility() {
            return unlocked && power == null ? ability : null;
        }

        @Override
        public boolean active(LivingEntity entity, AbilityInstance entry, IPowerHolder holder) {
            AbilityInstance other = power == null ? holder.getAbilities().get(ability)
                    : new AbilityReference(power, ability).getEntry(entity);
            if (other == null) {
                return false;
            }
            return unlocked ? other.isUnlocked() : other.isEnabled();
        }
    }

    /** palladium:experience_level_buyable: met once bought (AbilityInstance.unlock via the power screen). */
    public static final class Buyable extends Condition {
        private final int levels;

        Buyable(String type, int levels) {
            super(type);
            this.levels = levels;
        }

        @Override
        public int getXpCost() {
            return levels;
        }

        @Override
        public boolean active(LivingEntity entity, AbilityInstance entry, IPowerHolder holder) {
            return entry.isBought();
        }
    }

    private static final class Group extends Condition {
        enum Mode { ALL, ANY, NONE }

        private final List<Condition> conditions;
        private final Mode mode;

        Group(String type, List<Condition> conditions, Mode mode) {
            super(type);
            this.conditions = conditions;
            this.mode = mode;
        }

        @Override
        public boolean active(LivingEntity entity, AbilityInstance entry, IPowerHolder holder) {
            for (Condition condition : conditions) {
                boolean on = condition.active(entity, entry, holder);
                if (mode == Mode.ALL && !on) {
                    return false;
                }
                if (mode == Mode.ANY && on) {
                    return true;
                }
                if (mode == Mode.NONE && on) {
                    return false;
                }
            }
            return mode != Mode.ANY;
        }
    }
}
