// Stand-in for Curios `top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler`: one slot type of an entity (equipped and cosmetic stacks).
package top.theillusivec4.curios.api.type.inventory;

public interface ICurioStacksHandler {
    int getSlots();

    IDynamicStackHandler getStacks();

    IDynamicStackHandler getCosmeticStacks();
}
