// Stand-in for Curios' inventory implementation: a living entity's curio slots, each a list of equipped and cosmetic stacks.
package top.theillusivec4.curios.common;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public class CuriosInventory implements ICuriosItemHandler {
    private final LivingEntity wearer;
    private final Map<String, ICurioStacksHandler> curios = new LinkedHashMap<>();

    public CuriosInventory(LivingEntity wearer, Map<String, Integer> slots) {
        this.wearer = wearer;
        slots.forEach((id, count) -> curios.put(id, new StacksHandler(count)));
    }

    @Override
    public Map<String, ICurioStacksHandler> getCurios() {
        return Collections.unmodifiableMap(curios);
    }

    @Override
    public Optional<ICurioStacksHandler> getStacksHandler(String identifier) {
        return Optional.ofNullable(curios.get(identifier));
    }

    @Override
    public Optional<SlotResult> findFirstCurio(Item item) {
        for (Map.Entry<String, ICurioStacksHandler> entry : curios.entrySet()) {
            IDynamicStackHandler stacks = entry.getValue().getStacks();
            for (int i = 0; i < stacks.getSlots(); i++) {
                ItemStack stack = stacks.getStackInSlot(i);
                if (stack.m_150930_(item)) {
                    // The visible flag is always true here, unlike Curios, where it follows the
                    // slot's render toggle.
                    return Optional.of(new SlotResult(new SlotContext(entry.getKey(), wearer, i, false, true), stack));
                }
            }
        }
        return Optional.empty();
    }

    @Override
    public Tag writeTag() {
        CompoundTag tag = new CompoundTag();
        curios.forEach((id, handler) -> {
            CompoundTag slotTag = new CompoundTag();
            slotTag.m_128365_("Stacks", writeStacks(handler.getStacks()));
            slotTag.m_128365_("Cosmetics", writeStacks(handler.getCosmeticStacks()));
            tag.m_128365_(id, slotTag);
        });
        return tag;
    }

    @Override
    public void readTag(Tag tag) {
        if (!(tag instanceof CompoundTag compound)) {
            return;
        }
        curios.forEach((id, handler) -> {
            CompoundTag slotTag = compound.m_128469_(id);
            readStacks(handler.getStacks(), slotTag.m_128437_("Stacks", 10));
            readStacks(handler.getCosmeticStacks(), slotTag.m_128437_("Cosmetics", 10));
        });
    }

    private static ListTag writeStacks(IDynamicStackHandler stacks) {
        ListTag list = new ListTag();
        for (int i = 0; i < stacks.getSlots(); i++) {
            ItemStack stack = stacks.getStackInSlot(i);
            if (!stack.m_41619_()) {
                CompoundTag entry = stack.m_41739_(new CompoundTag());
                entry.m_128405_("Slot", i);
                list.add(entry);
            }
        }
        return list;
    }

    private static void readStacks(IDynamicStackHandler stacks, ListTag list) {
        for (int i = 0; i < stacks.getSlots(); i++) {
            stacks.setStackInSlot(i, ItemStack.f_41583_);
        }
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            int slot = entry.m_128451_("Slot");
            if (slot >= 0 && slot < stacks.getSlots()) {
                stacks.setStackInSlot(slot, ItemStack.m_41712_(entry));
            }
        }
    }

    private static final class StacksHandler implements ICurioStacksHandler {
        private final Stacks stacks;
        private final Stacks cosmetics;

        /**
         * The slot count stays the one given when the inventory was built, unlike Curios, whose
         * slot counts change with slot modifiers.
         */
        StacksHandler(int count) {
            this.stacks = new Stacks(count);
            this.cosmetics = new Stacks(count);
        }

        @Override
        public int getSlots() {
            return stacks.getSlots();
        }

        @Override
        public IDynamicStackHandler getStacks() {
            return stacks;
        }

        @Override
        public IDynamicStackHandler getCosmeticStacks() {
            return cosmetics;
        }
    }

    private static final class Stacks implements IDynamicStackHandler {
        private final ItemStack[] items;

        Stacks(int count) {
            items = new ItemStack[count];
            java.util.Arrays.fill(items, ItemStack.f_41583_);
        }

        @Override
        public int getSlots() {
            return items.length;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return items[slot];
        }

        @Override
        public void setStackInSlot(int slot, ItemStack stack) {
            items[slot] = stack == null ? ItemStack.f_41583_ : stack;
        }
    }
}
