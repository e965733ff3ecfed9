// Stand-in for Palladium `net.threetag.palladium.util.property.BooleanProperty`: a true/false property.
package net.threetag.palladium.util.property;

import com.google.gson.JsonElement;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

public class BooleanProperty extends PalladiumProperty<Boolean> {
    public BooleanProperty(String key) {
        super(key);
    }

    @Override
    public Boolean fromJSON(JsonElement json) {
        return json.getAsBoolean();
    }

    @Override
    public Tag toNBT(Boolean value) {
        CompoundTag tag = new CompoundTag();
        tag.m_128379_("v", value);
        return tag;
    }

    @Override
    public Boolean fromNBT(Tag tag) {
        return ((CompoundTag) tag).m_128471_("v");
    }
}
