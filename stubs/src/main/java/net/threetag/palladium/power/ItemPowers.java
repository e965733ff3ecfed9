// Stand-in for Palladium's item powers (`net.threetag.palladium.power.ItemPowerManager`, data/<ns>/palladium/item_powers/*.json): powers an entity holds while an item sits in a slot.
package net.threetag.palladium.power;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import top.theillusivec4.curios.api.CuriosApi;

public class ItemPowers {
    /** {"slot": "curios:darkhold" | "mainhand" | "offhand" | "head" | "chest" (or a list), "item": id, "power": id (or a list)}. */
    record Entry(List<String> slots, ResourceLocation item, List<ResourceLocation> powers) {
    }

    private static final List<Entry> ENTRIES = new ArrayList<>();

    static void load(Map<ResourceLocation, JsonObject> files) {
        ENTRIES.clear();
        for (Map.Entry<ResourceLocation, JsonObject> file : files.entrySet()) {
            try {
                JsonObject json = file.getValue();
                ENTRIES.add(new Entry(strings(json.get("slot")), ResourceLocation.m_135820_(json.get("item").getAsString()),
                        strings(json.get("power")).stream().map(ResourceLocation::m_135820_).toList()));
            } catch (RuntimeException e) {
                PowerManager.LOGGER.error("Item power {} unreadable", file.getKey(), e);
            }
        }
    }

    private static List<String> strings(JsonElement json) {
        List<String> out = new ArrayList<>();
        if (json == null) {
            return out;
        }
        if (json.isJsonArray()) {
            json.getAsJsonArray().forEach(e -> out.add(e.getAsString()));
        } else {
            out.add(json.getAsString());
        }
        return out;
    }

    /** The powers the entity's equipped items give it now. */
    static Set<ResourceLocation> powersFor(LivingEntity entity) {
        Set<ResourceLocation> powers = new LinkedHashSet<>();
        for (Entry entry : ENTRIES) {
            Item item = ForgeRegistries.ITEMS.getValue(entry.item());
            if (item == null) {
                continue;
            }
            for (String slot : entry.slots()) {
                if (inSlot(entity, slot, item)) {
                    powers.addAll(entry.powers());
                    break;
                }
            }
        }
        return powers;
    }

    private static boolean inSlot(LivingEntity entity, String slot, Item item) {
        if (slot.startsWith("curios:")) {
            String id = slot.substring(7);
            return CuriosApi.getCuriosInventory(entity).map(inventory -> inventory.findFirstCurio(item)
                    .filter(result -> id.equals(result.slotContext().identifier())).isPresent()).orElse(false);
        }
        ItemStack stack = switch (slot) {
            case "mainhand" -> entity.m_21205_();
            case "offhand" -> entity.m_21206_();
            case "head" -> entity.m_6844_(EquipmentSlot.HEAD);
            case "chest" -> entity.m_6844_(EquipmentSlot.CHEST);
            default -> ItemStack.f_41583_;
        };
        return !stack.m_41619_() && stack.m_41720_() == item;
    }
}
