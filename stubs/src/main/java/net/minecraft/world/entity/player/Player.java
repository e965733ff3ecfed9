// Stand-in for Minecraft `net.minecraft.world.entity.player.Player`: a player body: profile, inventory, abilities, cooldowns, food, experience, messages.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final FoodData foodData = new FoodData();
    private final List<String> messages = new ArrayList<>();

    /** experienceLevel */
    public int f_36078_;
    /** totalExperience */
    public int f_36079_;
    /** experienceProgress (0..1 toward the next level) */
    public float f_36080_;
    /** inventoryMenu: the player's own inventory screen. */
    public final InventoryMenu f_36095_ = new InventoryMenu();
    /** containerMenu: the open screen (the inventory when none). */
    public AbstractContainerMenu f_36096_ = f_36095_;

    protected Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.profile = profile;
        setUUID(profile.getId());
        setEyeHeight(standingEyeHeight());
    }

    private float standingEyeHeight() {
        return m_6144_() ? 1.27F : 1.62F;
    }

    /** refreshDimensions: players' eyes sit at 1.62 (1.27 while sneaking). */
    @Override
    public void m_6210_() {
        super.m_6210_();
        setEyeHeight(standingEyeHeight());
    }

    /** The offline-mode UUID for a name (stable across sessions). */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    @Override
    protected AttributeSupplier.Builder defaultAttributes() {
        return LivingEntity.createLivingAttributes().m_22268_(Attributes.f_22279_, 0.1D).m_22268_(Attributes.ATTACK_DAMAGE, 1.0D);
    }

    /** getGameProfile */
    public GameProfile m_36316_() {
        return profile;
    }

    /** getName: the player's name. */
    @Override
    public Component m_7755_() {
        return Component.m_237113_(profile.getName());
    }

    /** getInventory */
    public Inventory m_150109_() {
        return inventory;
    }

    /** getAbilities */
    public Abilities m_150110_() {
        return abilities;
    }

    /** getCooldowns */
    public ItemCooldowns m_36335_() {
        return cooldowns;
    }

    /** getFoodData */
    public FoodData m_36324_() {
        return foodData;
    }

    /** isSpectator: decided by the game mode (ServerPlayer; client players by their mirrored mode). */
    @Override
    public boolean m_5833_() {
        // Abstract in Minecraft; here always false unless a subclass overrides it.
        return false;
    }

    /** onUpdateAbilities: sends the abilities to the client (the stand-in client reads them directly). */
    public void m_6885_() {
    }

    /** canHarmPlayer: no teams, so players may always hurt each other. */
    public boolean m_7099_(Player other) {
        // Minecraft checks teams and friendly fire; this stub always allows it.
        return true;
    }

    /** displayClientMessage: chat (false) or the action bar (true); printed and kept in the player's message log. */
    public void m_5661_(Component message, boolean actionBar) {
        // Minecraft's Player does nothing here; this stub logs and prints the line.
        String line = (actionBar ? "[action bar] " : "[chat] ") + message.getString();
        messages.add(line);
        System.out.println(line);
    }

    /** playNotifySound: a sound only this player hears; printed. */
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Empty in Minecraft's Player; this stub prints the sound.
        System.out.println("[sound] " + sound);
    }

    /** drop(stack, throwRandomly): throws the stack from the eyes as an item entity. */
    public ItemEntity m_36176_(ItemStack stack, boolean throwRandomly) {
        if (stack.m_41619_()) {
            return null;
        }
        // throwRandomly is ignored and no pickup delay is set, unlike Minecraft, which sets one.
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3D, m_20189_(), stack);
        item.m_20256_(m_20154_().m_82490_(0.3D));
        if (!m_9236_().f_46443_) {
            m_9236_().m_7967_(item);
        }
        return item;
    }

    /** Host use: the /xp command (levels may be negative; the level stays at least 0). */
    public void giveExperienceLevels(int levels) {
        f_36078_ = Math.max(0, f_36078_ + levels);
        if (f_36078_ == 0) {
            f_36080_ = 0.0F;
            f_36079_ = 0;
        }
    }

    // ---- equipment lives in the inventory -----------------------------------------------------

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        switch (slot) {
            case MAINHAND:
                return inventory.getSelected();
            case OFFHAND:
                return inventory.f_35976_.get(0);
            default:
                return inventory.armor.get(slot.getIndex());
        }
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        ItemStack value = stack == null ? ItemStack.f_41583_ : stack;
        switch (slot) {
            case MAINHAND:
                inventory.f_35974_.set(inventory.f_35977_, value);
                break;
            case OFFHAND:
                inventory.f_35976_.set(0, value);
                break;
            default:
                inventory.armor.set(slot.getIndex(), value);
        }
        inventory.m_6596_();
    }

    @Override
    protected void saveEquipment(CompoundTag tag) {
    }

    @Override
    protected void loadEquipment(CompoundTag tag) {
    }

    // ---- host actions --------------------------------------------------------------------------

    /**
     * Host use: a right-click with the hand's item: PlayerInteractEvent.RightClickItem (canceled: nothing), unless
     * the item is on cooldown, then the item's use.
     */
    public InteractionResultHolder<ItemStack> useItem(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || cooldowns.m_41519_(stack.m_41720_())) {
            return InteractionResultHolder.pass(stack);
        }
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(this, hand))) {
            return InteractionResultHolder.pass(stack);
        }
        InteractionResultHolder<ItemStack> result = stack.m_41720_().m_7203_(m_9236_(), this, hand);
        ItemStack after = result.getObject();
        if (after != stack || stack.m_41619_()) {
            m_21008_(hand, after == null || after.m_41619_() ? ItemStack.f_41583_ : after);
        }
        if (result.getResult() == InteractionResultHolder.Result.SUCCESS) {
            m_21011_(hand, true);
        }
        return result;
    }

    /** Host use: a melee hit: AttackEntityEvent (canceled: nothing), then damage by the attack-damage attribute. */
    public boolean attack(Entity target) {
        // Unlike Minecraft's attack, no criticals, knockback, sweep or attack-strength scaling
        // apply.
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this, target))) {
            return false;
        }
        m_21011_(InteractionHand.MAIN_HAND, true);
        return target.m_6469_(m_269291_().m_269075_(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
    }

    // ---- ticking -------------------------------------------------------------------------------

    /** tick: PlayerTickEvent START and END around the living tick; cooldowns count down. */
    @Override
    public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        // Unlike Minecraft, food data does not tick, so hunger never changes.
        super.m_8119_();
        cooldowns.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    /** Flying players and spectators ignore gravity. */
    @Override
    protected boolean hasPhysics() {
        return super.hasPhysics() && !abilities.f_35935_ && !m_5833_();
    }

    @Override
    protected boolean removeWhenDead() {
        return false;
    }

    // ---- save and load -------------------------------------------------------------------------

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128365_("Inventory", inventory.m_36026_(new net.minecraft.nbt.ListTag()));
        tag.m_128405_("SelectedItemSlot", inventory.f_35977_);
        tag.m_128405_("XpLevel", f_36078_);
        tag.m_128405_("XpTotal", f_36079_);
        tag.m_128350_("XpP", f_36080_);
        foodData.m_38719_(tag);
        abilities.m_35945_(tag);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        inventory.m_36035_(tag.m_128437_("Inventory", 10));
        inventory.f_35977_ = tag.m_128451_("SelectedItemSlot");
        f_36078_ = tag.m_128451_("XpLevel");
        f_36079_ = tag.m_128451_("XpTotal");
        f_36080_ = tag.m_128457_("XpP");
        foodData.m_38715_(tag);
        abilities.m_35950_(tag);
    }
}
