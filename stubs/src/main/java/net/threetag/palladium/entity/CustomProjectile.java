// Stand-in for Palladium `net.threetag.palladium.entity.CustomProjectile`: the configurable projectile Palladium's projectile abilities shoot (damage, gravity, size, lifetime, looks).
package net.threetag.palladium.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

public class CustomProjectile extends ThrowableProjectile {
    /** palladium:custom_projectile, the type power packs' projectile abilities name. */
    public static final EntityType<CustomProjectile> TYPE = Registry.register(BuiltInRegistries.f_256780_,
            new ResourceLocation("palladium", "custom_projectile"), EntityType.Builder.<CustomProjectile>m_20704_(
                    CustomProjectile::new, MobCategory.MISC).m_20699_(0.25F, 0.25F).m_20712_("custom_projectile"));
    public float damage = 3.0F;
    public float gravity = 0.03F;
    public EntityDimensions dimensions;
    public float knockbackStrength = 0.0F;
    public boolean preventShooterInteraction = false;
    public int lifetime = 60 * 20;
    public float explosionRadius = 0.0F;
    /** Command text run on an entity / block hit (no command system here: kept and saved only). */
    public String commandOnEntityHit;
    public String commandOnBlockHit;
    public final List<Appearance> appearances = new ArrayList<>();

    public CustomProjectile(EntityType<? extends CustomProjectile> type, Level level) {
        super(type, level);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_9236_().f_46443_ && f_19797_ >= lifetime) {
            m_146870_();
        }
    }

    @Override
    protected float m_7139_() {
        return gravity;
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return dimensions != null ? dimensions : super.m_6972_(pose);
    }

    @Override
    protected boolean m_5603_(Entity target) {
        if (preventShooterInteraction && target == m_19749_()) {
            return false;
        }
        return super.m_5603_(target);
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        if (m_9236_().f_46443_) {
            return;
        }
        Entity target = result.m_82443_();
        if (damage > 0.0F) {
            target.m_6469_(m_269291_().m_269104_(this, m_19749_()), damage);
        }
        if (knockbackStrength > 0.0F && target instanceof LivingEntity living) {
            var push = m_20184_().m_82541_();
            living.m_147240_(knockbackStrength, -push.f_82479_, -push.f_82481_);
        }
        m_146870_();
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        super.m_8060_(result);
        if (!m_9236_().f_46443_) {
            m_146870_();
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128350_("Damage", damage);
        tag.m_128350_("Gravity", gravity);
        tag.m_128350_("KnockbackStrength", knockbackStrength);
        tag.m_128379_("PreventShooterInteraction", preventShooterInteraction);
        tag.m_128405_("Lifetime", lifetime);
        tag.m_128350_("ExplosionRadius", explosionRadius);
        if (dimensions != null) {
            CompoundTag size = new CompoundTag();
            size.m_128350_("Width", dimensions.f_20377_);
            size.m_128350_("Height", dimensions.f_20378_);
            tag.m_128365_("Size", size);
        }
        if (commandOnEntityHit != null) {
            tag.m_128359_("CommandOnEntityHit", commandOnEntityHit);
        }
        if (commandOnBlockHit != null) {
            tag.m_128359_("CommandOnBlockHit", commandOnBlockHit);
        }
        ListTag list = new ListTag();
        for (Appearance appearance : appearances) {
            list.add(appearance.toNBT());
        }
        tag.m_128365_("Appearances", list);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("Damage")) {
            damage = tag.m_128457_("Damage");
        }
        if (tag.m_128441_("Gravity")) {
            gravity = tag.m_128457_("Gravity");
        }
        if (tag.m_128441_("KnockbackStrength")) {
            knockbackStrength = tag.m_128457_("KnockbackStrength");
        }
        if (tag.m_128441_("PreventShooterInteraction")) {
            preventShooterInteraction = tag.m_128471_("PreventShooterInteraction");
        }
        if (tag.m_128441_("Lifetime")) {
            lifetime = tag.m_128451_("Lifetime");
        }
        if (tag.m_128441_("ExplosionRadius")) {
            explosionRadius = tag.m_128457_("ExplosionRadius");
        }
        if (tag.m_128441_("Size")) {
            CompoundTag size = tag.m_128469_("Size");
            dimensions = EntityDimensions.m_20395_(size.m_128457_("Width"), size.m_128457_("Height"));
            m_6210_();
        }
        commandOnEntityHit = tag.m_128441_("CommandOnEntityHit") ? tag.m_128461_("CommandOnEntityHit") : null;
        commandOnBlockHit = tag.m_128441_("CommandOnBlockHit") ? tag.m_128461_("CommandOnBlockHit") : null;
        if (tag.m_128441_("Appearances")) {
            appearances.clear();
            ListTag list = tag.m_128437_("Appearances", 10);
            for (int i = 0; i < list.size(); i++) {
                Appearance appearance = Appearance.fromNBT(list.m_128728_(i));
                if (appearance != null) {
                    appearances.add(appearance);
                }
            }
        }
    }

    /** How the projectile looks (drawn by CustomProjectileRenderer). */
    public abstract static class Appearance {
        protected final CompoundTag data;

        protected Appearance(CompoundTag data) {
            this.data = data.m_6426_();
        }

        public abstract String getType();

        public CompoundTag toNBT() {
            CompoundTag tag = data.m_6426_();
            tag.m_128359_("Type", getType());
            return tag;
        }

        static Appearance fromNBT(CompoundTag tag) {
            return switch (tag.m_128461_("Type")) {
                case "item" -> new ItemAppearance(tag);
                case "laser" -> new LaserAppearance(tag);
                default -> null;
            };
        }
    }

    /** Shows an item ("Item": item id). */
    public static class ItemAppearance extends Appearance {
        public ItemAppearance(CompoundTag data) {
            super(data);
        }

        @Override
        public String getType() {
            return "item";
        }
    }

    /** A glowing beam segment ("Thickness", "Color" as #RRGGBB). */
    public static class LaserAppearance extends Appearance {
        public LaserAppearance(CompoundTag data) {
            super(data);
        }

        @Override
        public String getType() {
            return "laser";
        }

        public float getThickness() {
            return data.m_128441_("Thickness") ? data.m_128457_("Thickness") : 0.1F;
        }

        public int getColor() {
            String color = data.m_128461_("Color");
            try {
                return color.startsWith("#") ? Integer.parseInt(color.substring(1), 16) : 0xFFFFFF;
            } catch (NumberFormatException e) {
                return 0xFFFFFF;
            }
        }
    }
}
