// Stand-in for Curios `top.theillusivec4.curios.api.type.capability.ICuriosItemHandler`: an entity's curio slots by slot id.
package top.theillusivec4.curios.api.type.capability;

import java.util.Map;
import java.util.Optional;

import net.minecraft.nbt.Tag;
import net.minecraft.world.item.Item;

import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

public interface ICuriosItemHandler {
    /** Slot handlers by slot id, in a fixed order. */
    Map<String, ICurioStacksHandler> getCurios();

    Optional<ICurioStacksHandler> getStacksHandler(String identifier);

    /** The first equipped (not cosmetic) stack of the item, in slot order. */
    Optional<SlotResult> findFirstCurio(Item item);

    /** All equipped and cosmetic stacks, to be restored with readTag. */
    Tag writeTag();

    void readTag(Tag tag);
}
