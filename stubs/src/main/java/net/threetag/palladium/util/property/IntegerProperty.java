// Stand-in for Palladium `net.threetag.palladium.util.property.IntegerProperty`: a whole-number property.
package net.threetag.palladium.util.property;

import com.google.gson.JsonElement;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

public class IntegerProperty extends PalladiumProperty<Integer> {
    public IntegerProperty(String key) {
        super(key);
    }

    @Override
    public Integer fromJSON(JsonElement json) {
        return json.getAsInt();
    }

    @Override
    public Tag toNBT(Integer value) {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("v", value);
        return tag;
    }

    @Override
    public Integer fromNBT(Tag tag) {
        return ((CompoundTag) tag).m_128451_("v");
    }
}
