// Stand-in for Palladium `net.threetag.palladium.util.property.PalladiumProperties`: properties Palladium keeps on every entity.
package net.threetag.palladium.util.property;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

public class PalladiumProperties {
    /** The superpowers an entity holds, in order (what /superpower and SuperpowerUtil edit). */
    public static final PalladiumProperty<List<ResourceLocation>> SUPERPOWER_IDS = new PalladiumProperty<>("superpowers") {
        @Override
        public List<ResourceLocation> fromJSON(JsonElement json) {
            List<ResourceLocation> ids = new ArrayList<>();
            json.getAsJsonArray().forEach(e -> ids.add(ResourceLocation.m_135820_(e.getAsString())));
            return ids;
        }

        @Override
        public Tag toNBT(List<ResourceLocation> value) {
            CompoundTag tag = new CompoundTag();
            ListTag list = new ListTag();
            for (ResourceLocation id : value) {
                list.add(StringTag.m_129297_(id.toString()));
            }
            tag.m_128365_("ids", list);
            return tag;
        }

        @Override
        public List<ResourceLocation> fromNBT(Tag tag) {
            List<ResourceLocation> ids = new ArrayList<>();
            ListTag list = ((CompoundTag) tag).m_128437_("ids", 8);
            for (int i = 0; i < list.size(); i++) {
                ResourceLocation id = ResourceLocation.m_135820_(list.m_128778_(i));
                if (id != null) {
                    ids.add(id);
                }
            }
            return ids;
        }
    };
}
