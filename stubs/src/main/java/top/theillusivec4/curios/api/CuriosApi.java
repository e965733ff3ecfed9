// Stand-in for Curios `top.theillusivec4.curios.api.CuriosApi`: the curio inventory of an entity (players wear slots back, necklace and darkhold).
package top.theillusivec4.curios.api;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.LazyOptional;

import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.common.CuriosInventory;

public class CuriosApi {
    /** Slot ids and slot counts every player has. */
    private static final Map<String, Integer> PLAYER_SLOTS = new LinkedHashMap<>();
    private static final Map<LivingEntity, CuriosInventory> INVENTORIES = new WeakHashMap<>();

    static {
        PLAYER_SLOTS.put("back", 1);
        PLAYER_SLOTS.put("necklace", 1);
        PLAYER_SLOTS.put("darkhold", 1);
    }

    /** The entity's curio slots; empty for entities without slots (everything but players). */
    public static LazyOptional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        if (!(entity instanceof Player)) {
            return LazyOptional.empty();
        }
        CuriosInventory inventory = INVENTORIES.computeIfAbsent(entity, e -> new CuriosInventory(e, PLAYER_SLOTS));
        return LazyOptional.of(() -> inventory);
    }

    /**
     * Host entry point: puts the stack in the first empty slot of the given slot id (or the last
     * slot when all are full). Returns false when the entity has no such slot.
     */
    public static boolean equip(LivingEntity entity, String slotId, ItemStack stack) {
        ICurioStacksHandler handler = getCuriosInventory(entity).resolve()
                .flatMap(inventory -> inventory.getStacksHandler(slotId)).orElse(null);
        if (handler == null || handler.getSlots() == 0) {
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
        if (!(from instanceof Player) || !(to instanceof Player)) return;
        getCuriosInventory(from).ifPresent(source -> getCuriosInventory(to).ifPresent(target -> source.getCurios().forEach(
                (id, handler) -> target.getStacksHandler(id).ifPresent(copy -> {
                    for (int i = 0; i < handler.getSlots() && i < copy.getSlots(); i++) {
                        copy.getStacks().setStackInSlot(i, handler.getStacks().getStackInSlot(i).m_41777_());
                        copy.getCosmeticStacks().setStackInSlot(i, handler.getCosmeticStacks().getStackInSlot(i).m_41777_());
                    }
                }))));
    }

    /** Forget every entity's curios (a new game boot in the same process). */
    public static void reset() {
        INVENTORIES.clear();
    }
}
