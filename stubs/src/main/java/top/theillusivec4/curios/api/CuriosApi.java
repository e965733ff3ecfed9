// Stand-in for Curios `top.theillusivec4.curios.api.CuriosApi`: the curio inventory of an entity, with the slots its type
// gets from the data (curios/entities and curios/slots files) and, per slot, the items its tag curios:<slot> holds.
package top.theillusivec4.curios.api;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import com.google.gson.JsonElement;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.ServerData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.LazyOptional;

import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.common.CuriosInventory;

public class CuriosApi {
    /** Slot id -> slot count, from data/<ns>/curios/slots/<slot>.json ("size", 1 when absent). */
    private static final Map<String, Integer> SLOTS = new HashMap<>();
    /** Entity type id -> the slot ids its data/<ns>/curios/entities files give it, in file order. */
    private static final Map<ResourceLocation, Set<String>> ENTITY_SLOTS = new HashMap<>();
    /** Slot id -> the item ids of its tag, data/curios/tags/items/<slot>.json. */
    private static final Map<String, Set<ResourceLocation>> SLOT_ITEMS = new HashMap<>();
    private static final Map<LivingEntity, CuriosInventory> INVENTORIES = new WeakHashMap<>();
    private static boolean installed;

    /** The entity's curio slots; empty for entities whose type the data gives no declared slot. */
    public static LazyOptional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        CuriosInventory inventory = INVENTORIES.get(entity);
        if (inventory == null) {
            Map<String, Integer> slots = new LinkedHashMap<>();
            for (String slot : ENTITY_SLOTS.getOrDefault(EntityType.m_20613_(entity.m_6095_()), Set.of())) {
                if (SLOTS.containsKey(slot)) slots.put(slot, SLOTS.get(slot));
            }
            if (slots.isEmpty()) {
                return LazyOptional.empty();
            }
            inventory = new CuriosInventory(entity, slots);
            INVENTORIES.put(entity, inventory);
        }
        CuriosInventory found = inventory;
        return LazyOptional.of(() -> found);
    }

    /**
     * Host entry point: puts the stack in the first empty slot of the given slot id (or the last
     * slot when all are full). Returns false when the entity has no such slot or the slot's tag does not hold the item.
     */
    public static boolean equip(LivingEntity entity, String slotId, ItemStack stack) {
        ICurioStacksHandler handler = getCuriosInventory(entity).resolve()
                .flatMap(inventory -> inventory.getStacksHandler(slotId)).orElse(null);
        if (handler == null || handler.getSlots() == 0
                || !SLOT_ITEMS.getOrDefault(slotId, Set.of()).contains(stack.m_41720_().getId())) {
            return false;
        }
        int target = handler.getSlots() - 1;
        for (int i = 0; i < handler.getSlots(); i++) {
            if (handler.getStacks().getStackInSlot(i).m_41619_()) {
                target = i;
                break;
            }
        }
        handler.getStacks().setStackInSlot(target, stack);
        return true;
    }

    /** What Curios' sync packet does: the client copy of a player gets the stacks its server copy wears. */
    public static void sync(LivingEntity from, LivingEntity to) {
        getCuriosInventory(from).ifPresent(source -> getCuriosInventory(to).ifPresent(target -> source.getCurios().forEach(
                (id, handler) -> target.getStacksHandler(id).ifPresent(copy -> {
                    for (int i = 0; i < handler.getSlots() && i < copy.getSlots(); i++) {
                        copy.getStacks().setStackInSlot(i, handler.getStacks().getStackInSlot(i).m_41777_());
                        copy.getCosmeticStacks().setStackInSlot(i, handler.getCosmeticStacks().getStackInSlot(i).m_41777_());
                    }
                }))));
    }

    /** Forget every entity's curios (a new game boot in the same process); every started server reads the slot data. */
    public static void reset() {
        INVENTORIES.clear();
        if (!installed) {
            installed = true;
            MinecraftServer.START_HOOKS.add(server -> load(server.datapacks()));
        }
    }

    /** The slots, the entities' slots and the slot tags from the class path's and the datapack folders' data. */
    private static void load(List<Path> datapacks) {
        SLOTS.clear();
        ENTITY_SLOTS.clear();
        SLOT_ITEMS.clear();
        ServerData.forEachJson("curios/slots", datapacks,
                (id, json) -> SLOTS.put(id.m_135815_(), json.has("size") ? json.get("size").getAsInt() : 1));
        ServerData.forEachJson("curios/entities", datapacks, (id, json) -> json.getAsJsonArray("entities").forEach(
                type -> ENTITY_SLOTS.computeIfAbsent(new ResourceLocation(type.getAsString()), t -> new LinkedHashSet<>())
                        .addAll(json.getAsJsonArray("slots").asList().stream().map(JsonElement::getAsString).toList())));
        ServerData.forEachJson("tags/items", datapacks, (id, json) -> {
            if (id.m_135827_().equals("curios")) {
                Set<ResourceLocation> items = SLOT_ITEMS.computeIfAbsent(id.m_135815_(), slot -> new HashSet<>());
                if (json.has("replace") && json.get("replace").getAsBoolean()) items.clear();
                // Each entry is read as a plain item id, so "#" tag references and {"id": ...}
                // objects from Minecraft tag files are not resolved here.
                json.getAsJsonArray("values").forEach(item -> items.add(new ResourceLocation(item.getAsString())));
            }
        });
    }
}
