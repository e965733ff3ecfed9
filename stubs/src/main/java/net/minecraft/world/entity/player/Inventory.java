// Stand-in for Minecraft `net.minecraft.world.entity.player.Inventory`: a player's 36 main slots (0-8 hotbar), 4 armour slots and the off hand.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    /** Main slots 0..35; 0..8 is the hotbar. */
    public final List<ItemStack> f_35974_ = new ArrayList<>(Collections.nCopies(36, ItemStack.f_41583_));
    /** Armour 0 feet, 1 legs, 2 chest, 3 head (container slots 36..39). */
    public final List<ItemStack> armor = new ArrayList<>(Collections.nCopies(4, ItemStack.f_41583_));
    /** The off hand (container slot 40). */
    public final List<ItemStack> f_35976_ = new ArrayList<>(Collections.nCopies(1, ItemStack.f_41583_));
    /** selected: the hotbar slot in the main hand. */
    public int f_35977_;
    /** The player owning this inventory. */
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    private List<ItemStack> listFor(int slot) {
        if (slot < 36) {
            return f_35974_;
        }
        return slot < 40 ? armor : f_35976_;
    }

    private int indexFor(int slot) {
        if (slot < 36) {
            return slot;
        }
        return slot < 40 ? slot - 36 : slot - 40;
    }

    /** getContainerSize: 41 slots. */
    public int m_6643_() {
        return 41;
    }

    /** getItem */
    public ItemStack m_8020_(int slot) {
        if (slot < 0 || slot >= m_6643_()) {
            return ItemStack.f_41583_;
        }
        return listFor(slot).get(indexFor(slot));
    }

    /** removeItemNoUpdate: takes the whole stack out of a slot. */
    public ItemStack m_8016_(int slot) {
        ItemStack stack = m_8020_(slot);
        if (!stack.m_41619_()) {
            listFor(slot).set(indexFor(slot), ItemStack.f_41583_);
        }
        return stack;
    }

    /** The main-hand item (the selected hotbar slot). */
    public ItemStack getSelected() {
        return f_35977_ >= 0 && f_35977_ < 9 ? f_35974_.get(f_35977_) : ItemStack.f_41583_;
    }

    /**
     * add: puts the stack into the main slots, first onto matching stacks (same item, no tag), then into empty
     * slots. Returns true when all of it fit; what fit is taken out of the given stack.
     */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        // Unlike Minecraft, tagged stacks never merge, and the selected and off-hand slots get no
        // priority.
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            ItemStack there = f_35974_.get(i);
            if (!there.m_41619_() && there.m_41720_() == stack.m_41720_() && there.getTag() == null && stack.getTag() == null
                    && there.getCount() < there.getMaxStackSize()) {
                int moved = Math.min(stack.getCount(), there.getMaxStackSize() - there.getCount());
                there.grow(moved);
                stack.m_41774_(moved);
            }
        }
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                f_35974_.set(i, stack.m_41777_());
                stack.setCount(0);
            }
        }
        m_6596_();
        return stack.m_41619_();
    }

    /** clearContent */
    public void m_6211_() {
        Collections.fill(f_35974_, ItemStack.f_41583_);
        Collections.fill(armor, ItemStack.f_41583_);
        Collections.fill(f_35976_, ItemStack.f_41583_);
        m_6596_();
    }

    /** setChanged: marks the inventory for sync (the stand-in client reads the server's inventory directly). */
    public void m_6596_() {
    }

    /** save: each non-empty slot as a compound with its "Slot" byte (armour 100+, off hand 150). */
    public ListTag m_36026_(ListTag out) {
        for (int i = 0; i < f_35974_.size(); i++) {
            writeSlot(out, f_35974_.get(i), i);
        }
        for (int i = 0; i < armor.size(); i++) {
            writeSlot(out, armor.get(i), 100 + i);
        }
        for (int i = 0; i < f_35976_.size(); i++) {
            writeSlot(out, f_35976_.get(i), 150 + i);
        }
        return out;
    }

    private static void writeSlot(ListTag out, ItemStack stack, int slot) {
        if (!stack.m_41619_()) {
            CompoundTag tag = new CompoundTag();
            // Written as an int here; Minecraft writes the Slot as a byte.
            tag.m_128405_("Slot", slot);
            stack.m_41739_(tag);
            out.add(tag);
        }
    }

    /** load: replaces the contents with what save wrote. */
    public void m_36035_(ListTag in) {
        Collections.fill(f_35974_, ItemStack.f_41583_);
        Collections.fill(armor, ItemStack.f_41583_);
        Collections.fill(f_35976_, ItemStack.f_41583_);
        for (int i = 0; i < in.size(); i++) {
            CompoundTag tag = in.m_128728_(i);
            int slot = tag.m_128451_("Slot");
            ItemStack stack = ItemStack.m_41712_(tag);
            if (stack.m_41619_()) {
                continue;
            }
            if (slot >= 0 && slot < f_35974_.size()) {
                f_35974_.set(slot, stack);
            } else if (slot >= 100 && slot < 100 + armor.size()) {
                armor.set(slot - 100, stack);
            } else if (slot >= 150 && slot < 150 + f_35976_.size()) {
                f_35976_.set(slot - 150, stack);
            }
        }
        m_6596_();
    }
}
