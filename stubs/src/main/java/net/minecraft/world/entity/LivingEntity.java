// Stand-in for Minecraft `net.minecraft.world.entity.LivingEntity`: health, the damage path (Forge events), falls, effects, attributes, equipment, item use.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
    private static final UUID SLOWNESS_ID = UUID.fromString("7107de5e-7ce8-4030-940e-514c1f160890");
    private static final UUID STRENGTH_ID = UUID.fromString("648d7064-6a60-4f59-8abe-c2c23a6dd7a9");
    private static final UUID WEAKNESS_ID = UUID.fromString("22653b89-116e-49dc-9b6b-9971489b5be5");

    private final Map<Attribute, AttributeInstance> attributes;
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorption;
    private float lastHurt;
    private boolean dead;
    private ItemStack useItem = ItemStack.f_41583_;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private int useItemRemaining;

    /** yBodyRot: body rotation. */
    public float f_20883_;
    /** yBodyRotO: body rotation at the start of the tick. */
    public float f_20884_;
    /** yHeadRotO: head rotation at the start of the tick. */
    public float f_20886_;
    /** deathTime: ticks since death. */
    public int f_20919_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.get(type);
        if (supplier == null) {
            supplier = defaultAttributes().m_22265_();
        }
        this.attributes = supplier.createInstances();
        this.health = m_21233_();
    }

    /** The attributes used when none were registered for this entity's type (subclasses add theirs). */
    protected AttributeSupplier.Builder defaultAttributes() {
        return createLivingAttributes();
    }

    /** The attributes every living entity has. */
    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.f_22276_).add(Attributes.f_22278_).add(Attributes.f_22279_);
    }

    // ---- health ------------------------------------------------------------------------------

    /** getHealth */
    public float m_21223_() {
        return health;
    }

    /** setHealth: clamped to 0..max health. */
    public void m_21153_(float value) {
        health = Math.max(0.0F, Math.min(value, m_21233_()));
    }

    /** getMaxHealth (the max-health attribute). */
    public float m_21233_() {
        AttributeInstance max = m_21051_(Attributes.f_22276_);
        return max == null ? 20.0F : (float) max.getValue();
    }

    /** heal: adds health (only while alive). */
    public void m_5634_(float amount) {
        // No LivingHealEvent is posted, so a heal can't be changed or canceled here, unlike Forge.
        if (m_21223_() > 0.0F) {
            m_21153_(m_21223_() + amount);
        }
    }

    /** getAbsorptionAmount: extra hearts taken before health. */
    public float m_6103_() {
        return absorption;
    }

    /** setAbsorptionAmount */
    public void m_7911_(float amount) {
        absorption = Math.max(0.0F, amount);
    }

    public boolean isDeadOrDying() {
        return m_21223_() <= 0.0F;
    }

    /** isAlive: not removed and health above 0. */
    @Override
    public boolean m_6084_() {
        return !m_213877_() && m_21223_() > 0.0F;
    }

    // ---- attributes --------------------------------------------------------------------------

    /** getAttribute: this entity's instance, or null when it lacks the attribute. */
    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.get(attribute);
    }

    /** The attribute's value after modifiers (its default when the entity lacks it). */
    public double getAttributeValue(Attribute attribute) {
        AttributeInstance instance = m_21051_(attribute);
        // A missing attribute gives its default here; Minecraft's attribute map throws
        // IllegalArgumentException instead.
        return instance == null ? attribute.getDefaultValue() : instance.getValue();
    }

    // ---- the damage path ---------------------------------------------------------------------

    /**
     * hurt: LivingAttackEvent (canceled: nothing), invulnerability, the damage cooldown (a hit during the
     * cooldown only deals what exceeds the last hit), then LivingHurtEvent, absorption, LivingDamageEvent, and
     * health lowers; at 0 the entity dies.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_().f_46443_ || m_213877_() || isDeadOrDying()) {
            return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) {
            return false;
        }
        if (m_6673_(source)) {
            return false;
        }
        float dealt;
        if (f_19802_ > 10) {
            if (amount <= lastHurt) {
                return false;
            }
            dealt = amount - lastHurt;
            lastHurt = amount;
        } else {
            dealt = amount;
            lastHurt = amount;
            f_19802_ = 20;
        }
        actuallyHurt(source, dealt);
        Entity attacker = source.m_7639_();
        if (attacker != null && source.getDirectEntity() == attacker && attacker != this) {
            m_147240_(0.4D, attacker.m_20185_() - m_20185_(), attacker.m_20189_() - m_20189_());
        }
        f_19864_ = true;
        // There is no totem check before death here, unlike Minecraft.
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    /** Hurt and damage events, absorption, then health. */
    protected void actuallyHurt(DamageSource source, float amount) {
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) {
            return;
        }
        amount = hurt.getAmount();
        if (amount <= 0.0F) {
            return;
        }
        // No armour, Resistance or enchantment reduction is applied here; Minecraft applies them
        // between LivingHurtEvent and absorption.
        float absorbed = Math.min(amount, m_6103_());
        m_7911_(m_6103_() - absorbed);
        amount -= absorbed;
        LivingDamageEvent damage = new LivingDamageEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(damage)) {
            return;
        }
        amount = damage.getAmount();
        if (amount > 0.0F) {
            m_21153_(m_21223_() - amount);
        }
    }

    /** Death: the entity stops using items; non-players are removed after 20 ticks. */
    protected void die(DamageSource source) {
        // No LivingDeathEvent is posted and no loot drops here, unlike Forge and Minecraft.
        if (dead) {
            return;
        }
        dead = true;
        m_5810_();
    }

    /** Undoes a death (Forge's revive also clears the removal). */
    @Override
    public void revive() {
        super.revive();
        dead = false;
        if (m_21223_() <= 0.0F) {
            m_21153_(m_21233_());
        }
    }

    /** knockback(strength, dx, dz): pushes away from (dx, dz), scaled down by knockback resistance. */
    public void m_147240_(double strength, double dx, double dz) {
        // No LivingKnockBackEvent is posted here, unlike Forge.
        strength *= 1.0D - getAttributeValue(Attributes.f_22278_);
        if (strength <= 0.0D) {
            return;
        }
        f_19864_ = true;
        double length = Math.sqrt(dx * dx + dz * dz);
        // A near-zero direction leaves the motion untouched here; Minecraft still halves the
        // horizontal motion.
        if (length < 1.0E-4D) {
            return;
        }
        Vec3 motion = m_20184_();
        double nx = dx / length * strength;
        double nz = dz / length * strength;
        m_20334_(motion.f_82479_ / 2.0D - nx, m_20096_() ? Math.min(0.4D, motion.f_82480_ / 2.0D + strength) : motion.f_82480_,
                motion.f_82481_ / 2.0D - nz);
    }

    // ---- falling -----------------------------------------------------------------------------

    /** A landing after a fall (from Entity.m_6478_): LivingFallEvent; unless canceled, (distance - 3) * multiplier fall damage. */
    @Override
    protected void onFallLanded(float distance) {
        if (m_9236_().f_46443_) {
            return;
        }
        LivingFallEvent event = new LivingFallEvent(this, distance, 1.0F);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return;
        }
        if (m_21124_(MobEffects.f_19591_) != null) {
            return;
        }
        // Jump Boost does not shorten falls here; Minecraft subtracts one per level from the
        // distance.
        int damage = (int) Math.ceil((event.getDistance() - 3.0F) * event.getDamageMultiplier());
        if (damage > 0) {
            m_6469_(m_269291_().fall(), damage);
        }
    }

    // ---- effects -----------------------------------------------------------------------------

    /** addEffect: adds or merges (a stronger or longer instance wins). */
    public boolean m_7292_(MobEffectInstance instance) {
        return m_147207_(instance, null);
    }

    /** addEffect(instance, source entity). */
    public boolean m_147207_(MobEffectInstance instance, Entity source) {
        MobEffectInstance current = effects.get(instance.getEffect());
        if (current == null) {
            // A copy with ambient false is stored and no MobEffectEvent is posted; Minecraft
            // stores the given instance and Forge posts the events.
            MobEffectInstance copy = new MobEffectInstance(instance.getEffect(), instance.m_19557_(), instance.m_19564_(),
                    false, instance.isVisible());
            effects.put(instance.getEffect(), copy);
            updateEffectModifiers();
            return true;
        }
        boolean changed = current.update(instance);
        if (changed) {
            updateEffectModifiers();
        }
        return changed;
    }

    /** getEffect, or null. */
    public MobEffectInstance m_21124_(MobEffect effect) {
        return effects.get(effect);
    }

    /** removeEffect */
    public boolean m_21195_(MobEffect effect) {
        boolean removed = effects.remove(effect) != null;
        if (removed) {
            updateEffectModifiers();
        }
        return removed;
    }

    /** removeAllEffects */
    public boolean m_21219_() {
        boolean any = !effects.isEmpty();
        effects.clear();
        updateEffectModifiers();
        return any;
    }

    /** getActiveEffects */
    public Collection<MobEffectInstance> m_21220_() {
        return Collections.unmodifiableCollection(effects.values());
    }

    /** Effects that act through attributes: slowness on movement speed, strength and weakness on attack damage. */
    private void updateEffectModifiers() {
        MobEffectInstance slowness = effects.get(MobEffects.f_19597_);
        setModifier(Attributes.f_22279_, SLOWNESS_ID, "Slowness effect",
                slowness == null ? 0.0D : -0.15D * (slowness.m_19564_() + 1), AttributeModifier.Operation.MULTIPLY_TOTAL);
        MobEffectInstance strength = effects.get(MobEffects.f_19600_);
        setModifier(Attributes.ATTACK_DAMAGE, STRENGTH_ID, "Strength effect",
                strength == null ? 0.0D : 3.0D * (strength.m_19564_() + 1), AttributeModifier.Operation.ADDITION);
        MobEffectInstance weakness = effects.get(MobEffects.f_19613_);
        setModifier(Attributes.ATTACK_DAMAGE, WEAKNESS_ID, "Weakness effect",
                weakness == null ? 0.0D : -4.0D * (weakness.m_19564_() + 1), AttributeModifier.Operation.ADDITION);
    }

    private void setModifier(Attribute attribute, UUID id, String name, double amount, AttributeModifier.Operation operation) {
        AttributeInstance instance = m_21051_(attribute);
        if (instance == null) {
            return;
        }
        instance.m_22120_(id);
        if (amount != 0.0D) {
            instance.m_22118_(new AttributeModifier(id, name, amount, operation));
        }
    }

    /** Applies and counts down the active effects. */
    private void tickEffects() {
        boolean expired = false;
        for (Iterator<MobEffectInstance> it = effects.values().iterator(); it.hasNext();) {
            MobEffectInstance instance = it.next();
            applyEffectTick(instance);
            // Expiry posts no MobEffectEvent.Expired here; in Forge a canceled Expired event keeps
            // the effect.
            if (!instance.tick()) {
                it.remove();
                expired = true;
            }
        }
        if (expired) {
            updateEffectModifiers();
        }
    }

    private void applyEffectTick(MobEffectInstance instance) {
        MobEffect effect = instance.getEffect();
        int amplifier = instance.m_19564_();
        if (effect == MobEffects.f_19605_) {
            int interval = 50 >> amplifier;
            if (interval <= 0 || instance.m_19557_() % interval == 0) {
                m_5634_(1.0F);
            }
        } else if (effect == MobEffects.f_19620_) {
            Vec3 motion = m_20184_();
            m_20334_(motion.f_82479_, motion.f_82480_ + (0.05D * (amplifier + 1) - motion.f_82480_) * 0.2D, motion.f_82481_);
        }
    }

    // ---- equipment ---------------------------------------------------------------------------

    /** getItemBySlot */
    public ItemStack m_6844_(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.f_41583_);
    }

    /** setItemSlot */
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack == null ? ItemStack.f_41583_ : stack);
    }

    /** getItemInHand */
    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    /** setItemInHand */
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    /** getMainHandItem */
    public ItemStack m_21205_() {
        return m_21120_(InteractionHand.MAIN_HAND);
    }

    /** getOffhandItem */
    public ItemStack m_21206_() {
        return m_21120_(InteractionHand.OFF_HAND);
    }

    /** getMainArm */
    public HumanoidArm m_5737_() {
        // Always right here; Minecraft's players and mobs can be left-handed.
        return HumanoidArm.RIGHT;
    }

    /** isFallFlying: no elytra in the stand-in game. */
    public boolean m_21255_() {
        return false;
    }

    /** swing(hand, sendToSwingingEntity): the arm-swing animation (the stand-in draws no arm swing). */
    public void m_21011_(InteractionHand hand, boolean broadcast) {
    }

    // ---- item use ----------------------------------------------------------------------------

    /** startUsingItem: posts LivingEntityUseItemEvent.Start, then the hand's item ticks until its use duration ends. */
    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || isUsingItem()) {
            return;
        }
        if (MinecraftForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Start(this, stack))) {
            return;
        }
        useItem = stack;
        usedHand = hand;
        // Forge takes the duration from the Start event and does not start at 0 or less; this stub
        // uses the item's duration as is.
        useItemRemaining = stack.m_41720_().m_8105_(stack);
    }

    /** stopUsingItem (releaseUsingItem): the use ends without finishing. */
    public void m_5810_() {
        useItem = ItemStack.f_41583_;
        useItemRemaining = 0;
    }

    public boolean isUsingItem() {
        return !useItem.m_41619_();
    }

    private void tickItemUse() {
        if (!isUsingItem()) {
            return;
        }
        // Only the identical stack keeps the use going here; Minecraft also continues when Forge's
        // canContinueUsing accepts the new stack.
        if (m_21120_(usedHand) != useItem) {
            m_5810_();
            return;
        }
        ItemStack stack = useItem;
        stack.m_41720_().m_5929_(m_9236_(), this, stack, useItemRemaining);
        if (!isUsingItem()) {
            return;
        }
        if (--useItemRemaining <= 0) {
            InteractionHand hand = usedHand;
            // No Tick or Finish use event is posted here, unlike Forge.
            ItemStack result = stack.m_41720_().m_5922_(stack, m_9236_(), this);
            m_5810_();
            if (result != stack || stack.m_41619_()) {
                m_21008_(hand, result.m_41619_() ? ItemStack.f_41583_ : result);
            }
        }
    }

    // ---- sight and bodies ----------------------------------------------------------------------

    /** hasLineOfSight: no block between the eyes (within 128 blocks). */
    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != m_9236_()) {
            return false;
        }
        Vec3 from = m_146892_();
        Vec3 to = other.m_146892_();
        if (from.m_82554_(to) > 128.0D) {
            return false;
        }
        return m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .m_6662_() == HitResult.Type.MISS;
    }

    /** setYBodyRot */
    public void m_5618_(float yaw) {
        f_20883_ = yaw;
    }

    /** isPickable: rays and projectiles hit living entities that are not removed. */
    @Override
    public boolean m_6087_() {
        return !m_213877_();
    }

    /** isPushable: alive living entities can be pushed. */
    @Override
    public boolean m_6094_() {
        return m_6084_() && !m_5833_();
    }

    /** pushEntities: pushes pushable entities overlapping this one. */
    protected void m_6138_() {
        List<Entity> others = m_9236_().m_6249_(this, m_20191_(), e -> e.m_6094_());
        for (Entity other : others) {
            m_7334_(other);
        }
    }

    // ---- ticking -----------------------------------------------------------------------------

    /** tick: LivingTickEvent (canceled: nothing else), base tick, then effects, item use, movement and pushing on the server. */
    @Override
    public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) {
            return;
        }
        f_20884_ = f_20883_;
        f_20886_ = m_6080_();
        super.m_8119_();
        if (m_9236_().f_46443_) {
            return;
        }
        if (isDeadOrDying()) {
            tickDeath();
            return;
        }
        tickEffects();
        tickItemUse();
        aiStep();
        travel();
        if (!m_20159_()) {
            m_6138_();
        }
    }

    /** Counts ticks since death; non-players are removed after 20. */
    protected void tickDeath() {
        f_20919_++;
        if (f_20919_ >= 20 && !m_213877_() && removeWhenDead()) {
            m_142687_(RemovalReason.KILLED);
        }
    }

    protected boolean removeWhenDead() {
        return true;
    }

    /** Hook for mob behaviour (Mob adds its simple target chasing). */
    protected void aiStep() {
    }

    /** Whether gravity and motion apply this tick (players override for flying and spectating). */
    protected boolean hasPhysics() {
        return !m_20159_();
    }

    /** What is left of the horizontal motion after a tick on the ground (block friction 0.6 times the air's 0.91). */
    protected static final double GROUND_FRICTION = 0.6D * 0.91D;

    /**
     * Moves by the motion, then applies gravity and drag to the motion (landings after a fall reach onFallLanded
     * through m_6478_).
     */
    protected void travel() {
        if (!hasPhysics()) {
            return;
        }
        m_6478_(MoverType.SELF, m_20184_());
        Vec3 after = m_20184_();
        // Ground friction is 0.6 on every block here; Minecraft uses the friction of the block
        // underneath, such as ice.
        double friction = m_20096_() ? GROUND_FRICTION : 0.91D;
        double dy = m_20068_() ? after.f_82480_ : after.f_82480_ - 0.08D;
        m_20334_(after.f_82479_ * friction, dy * 0.98D, after.f_82481_ * friction);
    }

    // ---- save and load -----------------------------------------------------------------------

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", m_21223_());
        tag.m_128350_("AbsorptionAmount", m_6103_());
        tag.m_128405_("DeathTime", f_20919_);
        if (!effects.isEmpty()) {
            ListTag list = new ListTag();
            for (MobEffectInstance instance : effects.values()) {
                list.add(instance.m_19555_(new CompoundTag()));
            }
            tag.m_128365_("ActiveEffects", list);
        }
        ListTag attributeList = new ListTag();
        for (AttributeInstance instance : attributes.values()) {
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("Name", instance.getAttribute().getId());
            entry.m_128347_("Base", instance.getBaseValue());
            attributeList.add(entry);
        }
        tag.m_128365_("Attributes", attributeList);
        saveEquipment(tag);
    }

    /** Writes the worn and held items (players keep theirs in the inventory instead). */
    protected void saveEquipment(CompoundTag tag) {
        // One "Equipment" list keyed by slot name is written here; Minecraft's mobs write
        // "ArmorItems" and "HandItems".
        ListTag list = new ListTag();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            CompoundTag entry = m_6844_(slot).m_41739_(new CompoundTag());
            entry.m_128359_("Slot", slot.name());
            list.add(entry);
        }
        tag.m_128365_("Equipment", list);
    }

    protected void loadEquipment(CompoundTag tag) {
        ListTag list = tag.m_128437_("Equipment", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            try {
                m_8061_(EquipmentSlot.valueOf(entry.m_128461_("Slot")), ItemStack.m_41712_(entry));
            } catch (IllegalArgumentException ignored) {
                // unknown slot name
            }
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        ListTag attributeList = tag.m_128437_("Attributes", 10);
        for (int i = 0; i < attributeList.size(); i++) {
            CompoundTag entry = attributeList.m_128728_(i);
            for (AttributeInstance instance : attributes.values()) {
                if (instance.getAttribute().getId().equals(entry.m_128461_("Name"))) {
                    instance.setBaseValue(entry.m_128459_("Base"));
                }
            }
        }
        m_7911_(tag.m_128457_("AbsorptionAmount"));
        effects.clear();
        ListTag list = tag.m_128437_("ActiveEffects", 10);
        for (int i = 0; i < list.size(); i++) {
            MobEffectInstance instance = MobEffectInstance.m_19560_(list.m_128728_(i));
            if (instance != null) {
                effects.put(instance.getEffect(), instance);
            }
        }
        updateEffectModifiers();
        if (tag.m_128441_("Health")) {
            m_21153_(tag.m_128457_("Health"));
        }
        f_20919_ = tag.m_128451_("DeathTime");
        dead = m_21223_() <= 0.0F;
        loadEquipment(tag);
    }

}
