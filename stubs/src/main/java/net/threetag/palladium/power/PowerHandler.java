// Stand-in for Palladium `net.threetag.palladium.power.PowerHandler`: an entity's power holders, kept in step with its superpowers and saved in its persistent data.
package net.threetag.palladium.power;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class PowerHandler {
    /** Persistent-data key holding toNBT() (server writes it; the client copy reads it). */
    public static final String DATA_KEY = "PalladiumPowers";

    private final LivingEntity entity;
    private final boolean client;
    private final Map<ResourceLocation, IPowerHolder> holders = new LinkedHashMap<>();
    /** Saved holder data by power id, applied when that power's holder is (re)made. */
    private CompoundTag saved = new CompoundTag();
    private CompoundTag lastSynced;

    public PowerHandler(LivingEntity entity, boolean client) {
        this.entity = entity;
        this.client = client;
        if (!client) {
            CompoundTag data = entity.getPersistentData();
            if (data.m_128441_(DATA_KEY)) {
                fromNBT(data.m_128469_(DATA_KEY).m_6426_());
            }
        }
    }

    public LivingEntity getEntity() {
        return entity;
    }

    public Map<ResourceLocation, IPowerHolder> getPowerHolders() {
        return Collections.unmodifiableMap(holders);
    }

    /**
     * Server: adds holders for superpowers the entity gained and removes those it lost (ending
     * their enabled abilities). Client: reloads the holders from the synced data when it changed.
     */
    public void refresh() {
        if (client) {
            CompoundTag data = entity.getPersistentData().m_128469_(DATA_KEY);
            if (!data.equals(lastSynced)) {
                lastSynced = data.m_6426_();
                holders.clear();
                saved = data.m_6426_();
                for (String key : data.m_128431_()) {
                    addHolder(ResourceLocation.m_135820_(key));
                }
            }
            return;
        }
        List<ResourceLocation> wanted = new ArrayList<>(SuperpowerUtil.getSuperpowerIds(entity));
        for (ResourceLocation id : ItemPowers.powersFor(entity)) {
            if (!wanted.contains(id)) {
                wanted.add(id);
            }
        }
        for (ResourceLocation id : new ArrayList<>(holders.keySet())) {
            if (!wanted.contains(id) || PowerManager.getInstance(null).getPower(id) != holders.get(id).getPower()) {
                IPowerHolder holder = holders.remove(id);
                if (holder instanceof PowerHolder powerHolder) {
                    powerHolder.remove();
                }
                saved.m_128473_(id.toString());
            }
        }
        for (ResourceLocation id : wanted) {
            if (!holders.containsKey(id)) {
                addHolder(id);
            }
        }
    }

    private void addHolder(ResourceLocation id) {
        Power power = PowerManager.getInstance(null).getPower(id);
        if (power == null) {
            return;
        }
        PowerHolder holder = new PowerHolder(power, entity, this);
        holders.put(id, holder);
        if (saved.m_128441_(id.toString())) {
            holder.fromNBT(saved.m_128469_(id.toString()));
        }
    }

    /** Remakes every holder from the current power definitions, keeping the saved state. */
    void rebuild() {
        saved = toNBT();
        holders.clear();
        refresh();
    }

    /** One server tick of every held power; then the state is published for the client copy. */
    public void tick() {
        refresh();
        for (IPowerHolder holder : new ArrayList<>(holders.values())) {
            holder.tick();
        }
        save();
    }

    /** Writes the state to the entity's persistent data (what the client copy mirrors and the save keeps). */
    public void save() {
        if (!client) {
            entity.getPersistentData().m_128365_(DATA_KEY, toNBT());
        }
    }

    public CompoundTag toNBT() {
        CompoundTag tag = saved.m_6426_();
        holders.forEach((id, holder) -> tag.m_128365_(id.toString(), holder.toNBT(true)));
        return tag;
    }

    public void fromNBT(CompoundTag tag) {
        saved = tag.m_6426_();
        holders.forEach((id, holder) -> {
            if (tag.m_128441_(id.toString())) {
                holder.fromNBT(tag.m_128469_(id.toString()));
            }
        });
    }
}
