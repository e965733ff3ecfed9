// Stand-in for Minecraft `net.minecraft.world.entity.EntityType`: a kind of entity (factory, size, category), built by its Builder and found in the entity type registry.
package net.minecraft.world.entity;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    /** LIGHTNING_BOLT (registered as minecraft:lightning_bolt). */
    public static final EntityType<LightningBolt> f_20465_ = vanilla("lightning_bolt", Builder.<LightningBolt>m_20704_(LightningBolt::new, MobCategory.MISC)
            .m_20719_().m_20699_(0.0F, 0.0F).m_20702_(16).m_20717_(Integer.MAX_VALUE));
    /** PLAYER (registered as minecraft:player); players are made by the server, not by this type. */
    public static final EntityType<Player> PLAYER = vanilla("player", Builder.<Player>m_20704_((type, level) -> null, MobCategory.MISC)
            .m_20699_(0.6F, 1.8F).m_20702_(32).m_20717_(2));
    /** ITEM (registered as minecraft:item). */
    public static final EntityType<ItemEntity> ITEM = vanilla("item", Builder.<ItemEntity>m_20704_(ItemEntity::new, MobCategory.MISC)
            .m_20699_(0.25F, 0.25F).m_20702_(6).m_20717_(20));
    /** ZOMBIE (registered as minecraft:zombie). */
    public static final EntityType<net.minecraft.world.entity.monster.Zombie> ZOMBIE = vanilla("zombie",
            Builder.<net.minecraft.world.entity.monster.Zombie>m_20704_(net.minecraft.world.entity.monster.Zombie::new, MobCategory.MONSTER)
            .m_20699_(0.6F, 1.95F).m_20702_(8).m_20717_(3));
    /** ARROW (registered as minecraft:arrow). */
    public static final EntityType<net.minecraft.world.entity.projectile.Arrow> ARROW = vanilla("arrow",
            Builder.<net.minecraft.world.entity.projectile.Arrow>m_20704_(net.minecraft.world.entity.projectile.Arrow::new, MobCategory.MISC)
            .m_20699_(0.5F, 0.5F).m_20702_(4).m_20717_(20));

    private final EntityFactory<T> factory;
    private final MobCategory category;
    final EntityDimensions dimensions;
    private final boolean fireImmune;
    private final int clientTrackingRange;
    private final int updateInterval;
    private final String descriptionId;

    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, boolean fireImmune,
                      int clientTrackingRange, int updateInterval, String descriptionId) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.fireImmune = fireImmune;
        this.clientTrackingRange = clientTrackingRange;
        this.updateInterval = updateInterval;
        this.descriptionId = descriptionId;
    }

    /** Builds a vanilla type and registers it as minecraft:<id>. */
    private static <T extends Entity> EntityType<T> vanilla(String id, Builder<T> builder) {
        return Registry.register(BuiltInRegistries.f_256780_, new ResourceLocation("minecraft", id), builder.m_20712_(id));
    }

    /** create(level): a new entity of this type in the level (not yet added to it). */
    public T m_20615_(Level level) {
        return factory.create(this, level);
    }

    /** getKey: this type's registry name. */
    public static ResourceLocation m_20613_(EntityType<?> type) {
        return BuiltInRegistries.f_256780_.m_7981_(type);
    }

    /**
     * loadEntityRecursive: builds the entity named by the tag's "id", loads it from the tag,
     * passes it through the function (which typically adds it to the level) and does the same for
     * its "Passengers", which then ride it.
     */
    public static Entity m_20645_(CompoundTag tag, Level level, Function<Entity, Entity> onLoaded) {
        Entity entity = create(tag, level);
        if (entity == null) {
            return null;
        }
        entity = onLoaded.apply(entity);
        if (entity != null && tag.m_128425_("Passengers", 9)) {
            ListTag passengers = tag.m_128437_("Passengers", 10);
            for (int i = 0; i < passengers.size(); i++) {
                Entity passenger = m_20645_(passengers.m_128728_(i), level, onLoaded);
                if (passenger != null) {
                    passenger.m_7998_(entity, true);
                }
            }
        }
        return entity;
    }

    private static Entity create(CompoundTag tag, Level level) {
        if (!tag.m_128425_("id", 8)) {
            return null;
        }
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(tag.m_128461_("id")));
        if (type == null) {
            return null;
        }
        Entity entity = type.m_20615_(level);
        if (entity != null) {
            // An exception while loading propagates here; Minecraft catches a RuntimeException
            // from loading, logs it and gives null.
            entity.m_20258_(tag);
        }
        return entity;
    }

    @Override
    public String toString() {
        return "EntityType[" + descriptionId + "]";
    }

    /** Makes an entity of a type in a level (usually a constructor reference). */
    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    /** Collects a type's settings; m_20712_ builds it. */
    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6F, 1.8F);
        private boolean fireImmune;
        private int clientTrackingRange = 5;
        private int updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        /** of */
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        /** sized */
        public Builder<T> m_20699_(float width, float height) {
            dimensions = EntityDimensions.m_20395_(width, height);
            return this;
        }

        /** clientTrackingRange (in chunks) */
        public Builder<T> m_20702_(int range) {
            clientTrackingRange = range;
            return this;
        }

        /** updateInterval (ticks between position updates) */
        public Builder<T> m_20717_(int interval) {
            updateInterval = interval;
            return this;
        }

        /** fireImmune */
        public Builder<T> m_20719_() {
            fireImmune = true;
            return this;
        }

        /** build(id): the id is the registry path (used for the description id). */
        public EntityType<T> m_20712_(String id) {
            // The description id always takes the minecraft namespace here; Minecraft builds it
            // from the registry name, so a mod's type gets its own namespace.
            return new EntityType<>(factory, category, dimensions, fireImmune, clientTrackingRange, updateInterval, "entity.minecraft." + id);
        }
    }
}
