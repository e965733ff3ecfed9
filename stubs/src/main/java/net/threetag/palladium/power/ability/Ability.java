// Stand-in for Palladium `net.threetag.palladium.power.ability.Ability`: an ability type (registered by id); powers configure it per ability key.
package net.threetag.palladium.power.ability;

import com.google.gson.JsonElement;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegistryManager;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.util.icon.IIcon;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.PropertyManager;

public class Ability {
    /** Ability types by id (palladium:abilities), filled through Forge's RegisterEvent and with Palladium's own types. */
    public static final ForgeRegistry<Ability> REGISTRY = RegistryManager.registry(
            ResourceKey.<Ability>m_135788_(ResourceLocation.fromNamespaceAndPath("palladium", "abilities")));

    public static final PalladiumProperty<IIcon> ICON = new PalladiumProperty<>("icon") {
        @Override
        public IIcon fromJSON(JsonElement json) {
            return IIcon.parse(json.isJsonObject() && json.getAsJsonObject().has("item")
                    ? json.getAsJsonObject().get("item").getAsString() : json.getAsString());
        }

        @Override
        public Tag toNBT(IIcon value) {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("icon", value.serialize());
            return tag;
        }

        @Override
        public IIcon fromNBT(Tag tag) {
            return IIcon.parse(((CompoundTag) tag).m_128461_("icon"));
        }
    };

    static {
        net.threetag.palladium.PalladiumHost.install();
    }

    final PropertyManager propertyManager = new PropertyManager();

    public Ability() {
        withProperty(ICON, IIcon.parse("minecraft:blaze_powder"));
    }

    public final <T> Ability withProperty(PalladiumProperty<T> property, T value) {
        propertyManager.register(property, value);
        return this;
    }

    public PropertyManager getPropertyManager() {
        return propertyManager;
    }

    /** The ability's text for Palladium's documentation pages, which the stand-in does not make. */
    public Ability setDocumentationDescription(String description) {
        return this;
    }

    public ResourceLocation getId() {
        return REGISTRY.getKey(this);
    }

    /** Called once when an entity gets an instance of this ability. */
    public void init(AbilityInstance entry, LivingEntity entity) {
    }

    /** The tick the ability becomes enabled. */
    public void firstTick(LivingEntity entity, AbilityInstance entry, IPowerHolder holder, boolean enabled) {
    }

    /** Every tick while the entity holds the ability. */
    public void tick(LivingEntity entity, AbilityInstance entry, IPowerHolder holder, boolean enabled) {
    }

    /** The tick the ability stops being enabled (also when its power is taken away). */
    public void lastTick(LivingEntity entity, AbilityInstance entry, IPowerHolder holder, boolean enabled) {
    }

    @Override
    public String toString() {
        ResourceLocation id = getId();
        return id != null ? id.toString() : getClass().getSimpleName();
    }
}
