// Stand-in for Palladium `net.threetag.palladium.util.property.FloatProperty`: a decimal-number property.
package net.threetag.palladium.util.property;

import com.google.gson.JsonElement;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

public class FloatProperty extends PalladiumProperty<Float> {
    public FloatProperty(String key) {
        super(key);
    }

    @Override
    public Float fromJSON(JsonElement json) {
        return json.getAsFloat();
    }

    @Override
    public Tag toNBT(Float value) {
        CompoundTag tag = new CompoundTag();
        tag.m_128350_("v", value);
        return tag;
    }

    @Override
    public Float fromNBT(Tag tag) {
        return ((CompoundTag) tag).m_128457_("v");
    }
}
