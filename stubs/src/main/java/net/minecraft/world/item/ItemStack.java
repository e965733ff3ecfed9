// Stand-in for Minecraft `net.minecraft.world.item.ItemStack`: an item with a count and an optional NBT tag.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemStack {
    /** f_41583_: the one empty stack. */
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null, 0);

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    /** isEmpty. */
    public boolean m_41619_() {
        return this == f_41583_ || item == null || count <= 0;
    }

    /** getItem (empty stacks give null). */
    public Item m_41720_() {
        // Minecraft gives Items.AIR for an empty stack, not null.
        return m_41619_() ? null : item;
    }

    /** is(Item). */
    public boolean m_150930_(Item other) {
        return !m_41619_() && item == other;
    }

    public int getCount() {
        return m_41619_() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != f_41583_) {
            this.count = count;
        }
    }

    /** shrink. */
    public void m_41774_(int amount) {
        setCount(count - amount);
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public int getMaxStackSize() {
        return item == null ? 64 : item.getMaxStackSize();
    }

    /** The NBT tag, or null (host use). */
    public CompoundTag getTag() {
        return tag;
    }

    /** copy. */
    public ItemStack m_41777_() {
        if (m_41619_()) {
            return f_41583_;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.tag = tag == null ? null : tag.m_6426_();
        return copy;
    }

    /** matches(a, b): same item, count and tag. */
    public static boolean m_41728_(ItemStack a, ItemStack b) {
        if (a.m_41619_() || b.m_41619_()) {
            return a.m_41619_() && b.m_41619_();
        }
        return a.item == b.item && a.count == b.count && java.util.Objects.equals(a.tag, b.tag);
    }

    /** save: writes id, Count and tag into the given compound and returns it. */
    public CompoundTag m_41739_(CompoundTag out) {
        ResourceLocation id = item == null ? null : ForgeRegistries.ITEMS.getKey(item);
        out.m_128359_("id", m_41619_() || id == null ? "minecraft:air" : id.toString());
        // Written as an int here; Minecraft writes Count as a byte.
        out.m_128405_("Count", getCount());
        if (tag != null && !m_41619_()) {
            out.m_128365_("tag", tag.m_6426_());
        }
        return out;
    }

    /** of(CompoundTag): reads what save wrote; unknown ids give f_41583_. */
    public static ItemStack m_41712_(CompoundTag in) {
        String idText = in.m_128461_("id");
        if (idText.isEmpty() || idText.equals("minecraft:air")) {
            return f_41583_;
        }
        Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(idText));
        if (item == null) {
            return f_41583_;
        }
        ItemStack stack = new ItemStack(item, in.m_128451_("Count"));
        if (in.m_128425_("tag", 10)) {
            stack.tag = in.m_128469_("tag").m_6426_();
        }
        return stack;
    }

    @Override
    public String toString() {
        return m_41619_() ? "empty" : count + " " + item;
    }
}
