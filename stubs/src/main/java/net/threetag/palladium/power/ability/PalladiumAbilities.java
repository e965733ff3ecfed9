// Stand-in for Palladium `net.threetag.palladium.power.ability.Abilities`: Palladium's own ability types that power packs use.
package net.threetag.palladium.power.ability;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.PowerManager;
import net.threetag.palladium.util.property.FloatProperty;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.StringProperty;

public class PalladiumAbilities {
    /** Registers Palladium's types into Ability.REGISTRY (idempotent). */
    public static void register() {
        put("dummy", new Ability());
        put("energy_beam", new EnergyBeamAbility());
        put("projectile", new ProjectileAbility());
        ForgeRegistries.ENTITY_TYPES.getKey(net.threetag.palladium.entity.CustomProjectile.TYPE); // registers palladium:custom_projectile
        put("command", new CommandAbility());
        // State-only here: their effect lives in systems this host does not model (rendering,
        // damage immunity by source, glowing, the ability wheel UI); conditions still read their state.
        put("invisibility", new Ability());
        put("damage_immunity", new Ability());
        put("entity_glow", new Ability());
        put("ability_wheel", new Ability());
    }

    private static void put(String path, Ability ability) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("palladium", path);
        if (!Ability.REGISTRY.containsKey(id)) {
            Ability.REGISTRY.register(id, ability);
        }
    }

    /** A list of command strings. */
    static final class CommandListProperty extends PalladiumProperty<List<String>> {
        CommandListProperty(String key) {
            super(key);
        }

        @Override
        public List<String> fromJSON(JsonElement json) {
            List<String> list = new ArrayList<>();
            if (json.isJsonArray()) {
                json.getAsJsonArray().forEach(e -> list.add(e.getAsString()));
            } else {
                list.add(json.getAsString());
            }
            return list;
        }

        @Override
        public Tag toNBT(List<String> value) {
            ListTag list = new ListTag();
            value.forEach(s -> list.add(StringTag.m_129297_(s)));
            CompoundTag tag = new CompoundTag();
            tag.m_128365_("v", list);
            return tag;
        }

        @Override
        public List<String> fromNBT(Tag tag) {
            ListTag list = ((CompoundTag) tag).m_128437_("v", 8);
            List<String> out = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                out.add(list.m_128778_(i));
            }
            return out;
        }
    }

    /**
     * palladium:command: runs commands as the entity on first tick, each tick and last tick. The
     * forms power packs use are understood: "tag @s add|remove T", "execute if|unless entity
     * @s[tag=T] run ...", "ability lock|unlock @s POWER ABILITY"; others are logged and skipped.
     */
    public static final class CommandAbility extends Ability {
        static final PalladiumProperty<List<String>> FIRST = new CommandListProperty("first_tick_commands");
        static final PalladiumProperty<List<String>> TICK = new CommandListProperty("commands");
        static final PalladiumProperty<List<String>> LAST = new CommandListProperty("last_tick_commands");

        CommandAbility() {
            withProperty(FIRST, List.of());
            withProperty(TICK, List.of());
            withProperty(LAST, List.of());
        }

        @Override
        public void firstTick(LivingEntity entity, AbilityInstance entry, IPowerHolder holder, boolean enabled) {
            run(entity, entry.getProperty(FIRST));
        }

        @Override
        public void tick(LivingEntity entity, AbilityInstance entry, IPowerHolder holder, boolean enabled) {
            if (enabled) {
                run(entity, entry.getProperty(TICK));
            }
        }

        @Override
        public void lastTick(LivingEntity entity, AbilityInstance entry, IPowerHolder holder, boolean enabled) {
            run(entity, entry.getProperty(LAST));
        }

        private static void run(LivingEntity entity, List<String> commands) {
            if (entity.m_9236_().f_46443_) {
                return;
            }
            for (String command : commands) {
                execute(entity, command.startsWith("/") ? command.substring(1) : command);
            }
        }

        static void execute(LivingEntity entity, String command) {
            String[] parts = command.trim().split("\\s+");
            if (parts.length >= 4 && parts[0].equals("tag") && parts[1].equals("@s")) {
                if (parts[2].equals("add")) {
                    entity.m_19880_().add(parts[3]);
                } else if (parts[2].equals("remove")) {
                    entity.m_20137_(parts[3]);
                }
                return;
            }
            if (parts.length >= 6 && parts[0].equals("execute") && parts[2].equals("entity") && parts[4].equals("run")
                    && parts[3].startsWith("@s[tag=") && parts[3].endsWith("]")) {
                String tag = parts[3].substring(7, parts[3].length() - 1);
                boolean has = entity.m_19880_().contains(tag);
                if (parts[1].equals("if") ? has : !has) {
                    execute(entity, String.join(" ", List.of(parts).subList(5, parts.length)));
                }
                return;
            }
            if (parts.length >= 5 && parts[0].equals("ability") && parts[2].equals("@s")) {
                AbilityInstance target = new AbilityReference(ResourceLocation.m_135820_(parts[3]), parts[4]).getEntry(entity);
                if (target != null) {
                    target.setBought(parts[1].equals("unlock"));
                }
                return;
            }
            // Palladium passes each command to the server's command dispatcher, so any valid
            // command runs; this stub acts only on the three forms matched above and skips the
            // rest.
            PowerManager.LOGGER.warn("palladium:command: command not modelled, skipped: {}", command);
        }
    }

    /** palladium:projectile: on activation shoots entity_type (loaded with entity_data) from the eyes. */
    public static final class ProjectileAbility extends Ability {
        static final PalladiumProperty<String> ENTITY_TYPE = new StringProperty("entity_type");
        static final PalladiumProperty<Float> VELOCITY = new FloatProperty("velocity");
        static final PalladiumProperty<Float> INACCURACY = new FloatProperty("inaccuracy");
        static final PalladiumProperty<CompoundTag> ENTITY_DATA = new PalladiumProperty<>("entity_data") {
            @Override
            public CompoundTag fromJSON(JsonElement json) {
                return toTag(json.getAsJsonObject());
            }

            @Override
            public Tag toNBT(CompoundTag value) {
                return value.m_6426_();
            }

            @Override
            public CompoundTag fromNBT(Tag tag) {
                return (CompoundTag) tag;
            }
        };

        ProjectileAbility() {
            withProperty(ENTITY_TYPE, "minecraft:snowball");
            withProperty(VELOCITY, 1.5F);
            withProperty(INACCURACY, 0.0F);
            withProperty(ENTITY_DATA, new CompoundTag());
        }

        @Override
        public void firstTick(LivingEntity entity, AbilityInstance entry, IPowerHolder holder, boolean enabled) {
            if (!enabled || entity.m_9236_().f_46443_) {
                return;
            }
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(ResourceLocation.m_135820_(entry.getProperty(ENTITY_TYPE)));
            Entity projectile = type == null ? null : type.m_20615_(entity.m_9236_());
            if (projectile == null) {
                PowerManager.LOGGER.warn("palladium:projectile: unknown entity type {}", entry.getProperty(ENTITY_TYPE));
                return;
            }
            CompoundTag data = projectile.m_20240_(new CompoundTag());
            CompoundTag extra = entry.getProperty(ENTITY_DATA);
            for (String key : extra.m_128431_()) {
                data.m_128365_(key, extra.m_128423_(key).m_6426_());
            }
            projectile.m_20258_(data);
            Vec3 eyes = entity.m_20299_(1.0F);
            projectile.m_146884_(eyes);
            Vec3 look = entity.m_20252_(1.0F);
            if (projectile instanceof Projectile p) {
                p.m_5602_(entity);
                p.m_6686_(look.f_82479_, look.f_82480_, look.f_82481_, entry.getProperty(VELOCITY), entry.getProperty(INACCURACY));
            } else {
                projectile.m_20256_(look.m_82490_(entry.getProperty(VELOCITY)));
            }
            entity.m_9236_().m_7967_(projectile);
        }

        /** JSON object to NBT: whole numbers as ints, others as floats, strings, booleans, nested objects and lists. */
        static CompoundTag toTag(JsonObject json) {
            CompoundTag tag = new CompoundTag();
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                Tag value = toTag(e.getValue());
                if (value != null) {
                    tag.m_128365_(e.getKey(), value);
                }
            }
            return tag;
        }

        private static Tag toTag(JsonElement json) {
            if (json.isJsonObject()) {
                return toTag(json.getAsJsonObject());
            }
            if (json.isJsonArray()) {
                ListTag list = new ListTag();
                json.getAsJsonArray().forEach(e -> {
                    Tag t = toTag(e);
                    if (t != null) {
                        list.add(t);
                    }
                });
                return list;
            }
            if (json.isJsonPrimitive()) {
                var p = json.getAsJsonPrimitive();
                CompoundTag holder = new CompoundTag();
                if (p.isBoolean()) {
                    holder.m_128379_("v", p.getAsBoolean());
                } else if (p.isNumber()) {
                    double d = p.getAsDouble();
                    if (d == Math.rint(d) && !p.getAsString().contains(".")) {
                        holder.m_128405_("v", (int) d);
                    } else {
                        holder.m_128350_("v", (float) d);
                    }
                } else {
                    holder.m_128359_("v", p.getAsString());
                }
                return holder.m_128423_("v");
            }
            return null;
        }
    }
}
