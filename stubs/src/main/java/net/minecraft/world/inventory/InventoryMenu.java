// Stand-in for Minecraft `net.minecraft.world.inventory.InventoryMenu`: the player's own inventory screen (always open on the server).
package net.minecraft.world.inventory;

public class InventoryMenu extends AbstractContainerMenu {
}
