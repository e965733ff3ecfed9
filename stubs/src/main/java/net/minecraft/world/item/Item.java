// Stand-in for Minecraft `net.minecraft.world.item.Item` (with Forge's additions): an item kind and its use hooks.
package net.minecraft.world.item;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.registries.ForgeRegistries;

public class Item implements ItemLike {
    private final int maxStackSize;
    private final Rarity rarity;
    private final boolean fireResistant;

    public Item(Item.Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.rarity = properties.rarity;
        this.fireResistant = properties.fireResistant;
    }

    @Override
    public Item m_5456_() {
        return this;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    /** The registry id (host use), null when unregistered. */
    public ResourceLocation getId() {
        return ForgeRegistries.ITEMS.getKey(this);
    }

    /** getDescriptionId: "item.<namespace>.<path>". */
    public String m_5524_() {
        ResourceLocation id = getId();
        return id == null ? "item.unregistered" : "item." + id.m_135827_() + "." + id.m_135815_();
    }

    /** use: right-click with this item; default does nothing. */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.pass(player.m_21120_(hand));
    }

    /** finishUsingItem: the use duration ran out; returns the stack left in the hand. */
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity user) {
        return stack;
    }

    /** onUseTick: every tick while the item is being used, with the ticks remaining. */
    public void m_5929_(Level level, LivingEntity user, ItemStack stack, int remaining) {
    }

    /** getUseDuration: ticks a use lasts (0: not a held use). */
    public int m_8105_(ItemStack stack) {
        return 0;
    }

    /** getUseAnimation. */
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.NONE;
    }

    /** appendHoverText: tooltip lines under the name. */
    public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
    }

    /** Forge: gives the client-side extensions (renderers, armour models); default none. */
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
    }

    @Override
    public String toString() {
        ResourceLocation id = getId();
        return id == null ? getClass().getSimpleName() : id.toString();
    }

    public static class Properties {
        int maxStackSize = 64;
        Rarity rarity = Rarity.COMMON;
        boolean fireResistant;

        /** stacksTo. */
        public Properties m_41487_(int size) {
            this.maxStackSize = size;
            return this;
        }

        /** rarity. */
        public Properties m_41497_(Rarity rarity) {
            this.rarity = rarity;
            return this;
        }

        /** fireResistant. */
        public Properties m_41486_() {
            this.fireResistant = true;
            return this;
        }
    }
}
