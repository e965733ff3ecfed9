// Stand-in for Palladium `net.threetag.palladium.power.ability.AbilityInstance`: one entity's state of one ability key (unlocked, enabled, key, cooldown, own properties).
package net.threetag.palladium.power.ability;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.threetag.palladium.condition.Condition;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.PropertyManager;
import net.threetag.palladium.util.property.SyncType;

public class AbilityInstance {
    private final AbilityConfiguration configuration;
    private final IPowerHolder holder;
    private final PropertyManager propertyManager = new PropertyManager();
    private boolean unlocked;
    private boolean enabled;
    private boolean bought;
    public boolean keyPressed;
    public int cooldown;
    public int maxCooldown;
    public int activationTimer;
    public int maxActivationTimer;

    public AbilityInstance(AbilityConfiguration configuration, IPowerHolder holder) {
        this.configuration = configuration;
        this.holder = holder;
    }

    public AbilityConfiguration getConfiguration() {
        return configuration;
    }

    public IPowerHolder getHolder() {
        return holder;
    }

    /** This instance's own properties (registered by the ability in init); they shadow the configuration's. */
    public PropertyManager getPropertyManager() {
        return propertyManager;
    }

    public <T> T getProperty(PalladiumProperty<T> property) {
        if (propertyManager.isRegistered(property)) {
            return propertyManager.get(property);
        }
        return configuration.get(property);
    }

    public <T> void setUniqueProperty(PalladiumProperty<T> property, T value) {
        propertyManager.set(property, value);
    }

    /** Sends the property to the clients; here the client copy reads the entity's synced power data. */
    public <T> void syncProperty(PalladiumProperty<T> property, LivingEntity entity, SyncType type) {
        if (type != SyncType.NONE) {
            syncState(entity);
        }
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Whether the buyable unlocking conditions have been paid for. */
    public boolean isBought() {
        return bought;
    }

    public void setBought(boolean bought) {
        this.bought = bought;
    }

    public void startCooldown(LivingEntity entity, int ticks) {
        this.cooldown = ticks;
        this.maxCooldown = ticks;
    }

    /** Writes the whole state at once, as a server-to-client state packet would. */
    public void setClientState(LivingEntity entity, IPowerHolder holder, boolean unlocked, boolean enabled,
                               int maxCooldown, int cooldown, int activationTimer, int maxActivationTimer) {
        this.unlocked = unlocked;
        this.enabled = enabled;
        this.maxCooldown = maxCooldown;
        this.cooldown = cooldown;
        this.activationTimer = activationTimer;
        this.maxActivationTimer = maxActivationTimer;
    }

    /** Publishes this entity's power state to its persistent data, which the client copy mirrors. */
    public void syncState(LivingEntity entity) {
        if (holder.getHandler() != null) {
            holder.getHandler().save();
        }
    }

    /**
     * One game tick: cooldown, unlocked state from the unlocking conditions, enabled state from the
     * enabling ones, then firstTick / tick / lastTick as the enabled state starts, stays or ends.
     */
    public void tick(LivingEntity entity, IPowerHolder holder) {
        if (cooldown > 0) {
            cooldown--;
        }
        unlocked = allActive(configuration.getUnlockingConditions(), entity, holder);
        boolean nowEnabled = unlocked && allActive(configuration.getEnablingConditions(), entity, holder);
        Ability ability = configuration.getAbility();
        if (nowEnabled && !enabled) {
            enabled = true;
            Condition.Key key = configuration.getKeyCondition();
            if (key != null && key.getCooldown() > 0) {
                startCooldown(entity, key.getCooldown());
            }
            ability.firstTick(entity, this, holder, true);
        } else if (!nowEnabled && enabled) {
            enabled = false;
            ability.lastTick(entity, this, holder, false);
        }
        ability.tick(entity, this, holder, enabled);
        Condition.Key key = configuration.getKeyCondition();
        if (key != null && key.getKeyType() == Condition.KeyType.ACTION) {
            // An action key enables the ability for the one tick after the press.
            keyPressed = false;
        }
    }

    private boolean allActive(java.util.List<Condition> conditions, LivingEntity entity, IPowerHolder holder) {
        for (Condition condition : conditions) {
            if (!condition.active(entity, this, holder)) {
                return false;
            }
        }
        return true;
    }

    /** Ends the ability when its power is taken away. */
    public void remove(LivingEntity entity) {
        if (enabled) {
            enabled = false;
            configuration.getAbility().lastTick(entity, this, holder, false);
        }
        keyPressed = false;
    }

    public CompoundTag toNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128379_("Unlocked", unlocked);
        tag.m_128379_("Enabled", enabled);
        tag.m_128379_("Bought", bought);
        tag.m_128379_("KeyPressed", keyPressed);
        tag.m_128405_("Cooldown", cooldown);
        tag.m_128405_("MaxCooldown", maxCooldown);
        tag.m_128405_("ActivationTimer", activationTimer);
        tag.m_128405_("MaxActivationTimer", maxActivationTimer);
        tag.m_128365_("Properties", propertyManager.toNBT());
        return tag;
    }

    /** Restores saved state; properties the instance registered are read back, others are re-registered from the configuration's types. */
    public void fromNBT(CompoundTag tag) {
        unlocked = tag.m_128471_("Unlocked");
        enabled = tag.m_128471_("Enabled");
        bought = tag.m_128471_("Bought");
        keyPressed = tag.m_128471_("KeyPressed");
        cooldown = tag.m_128451_("Cooldown");
        maxCooldown = tag.m_128451_("MaxCooldown");
        activationTimer = tag.m_128451_("ActivationTimer");
        maxActivationTimer = tag.m_128451_("MaxActivationTimer");
        CompoundTag properties = tag.m_128469_("Properties");
        for (var property : configuration.getPropertyManager().values().keySet()) {
            if (properties.m_128441_(property.getKey()) && !propertyManager.isRegistered(property)) {
                propertyManager.set(property, null);
            }
        }
        propertyManager.fromNBT(properties);
    }

    @Override
    public String toString() {
        return configuration.getId() + "[" + configuration.getTypeName() + "]";
    }
}
