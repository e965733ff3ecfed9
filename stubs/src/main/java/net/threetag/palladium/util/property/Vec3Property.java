// Stand-in for Palladium `net.threetag.palladium.util.property.Vec3Property`: a position/vector property.
package net.threetag.palladium.util.property;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.phys.Vec3;

public class Vec3Property extends PalladiumProperty<Vec3> {
    public Vec3Property(String key) {
        super(key);
    }

    @Override
    public Vec3 fromJSON(JsonElement json) {
        JsonArray a = json.getAsJsonArray();
        return new Vec3(a.get(0).getAsDouble(), a.get(1).getAsDouble(), a.get(2).getAsDouble());
    }

    @Override
    public Tag toNBT(Vec3 value) {
        CompoundTag tag = new CompoundTag();
        tag.m_128347_("x", value.f_82479_);
        tag.m_128347_("y", value.f_82480_);
        tag.m_128347_("z", value.f_82481_);
        return tag;
    }

    @Override
    public Vec3 fromNBT(Tag tag) {
        CompoundTag c = (CompoundTag) tag;
        return new Vec3(c.m_128459_("x"), c.m_128459_("y"), c.m_128459_("z"));
    }
}
