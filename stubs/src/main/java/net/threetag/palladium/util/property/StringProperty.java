// Stand-in for Palladium `net.threetag.palladium.util.property.StringProperty`: a text property.
package net.threetag.palladium.util.property;

import com.google.gson.JsonElement;

import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public class StringProperty extends PalladiumProperty<String> {
    public StringProperty(String key) {
        super(key);
    }

    @Override
    public String fromJSON(JsonElement json) {
        return json.getAsString();
    }

    @Override
    public Tag toNBT(String value) {
        return StringTag.m_129297_(value);
    }

    @Override
    public String fromNBT(Tag tag) {
        return tag.m_7916_();
    }
}
