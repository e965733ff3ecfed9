// Stand-in for Forge `net.minecraftforge.event.entity.player.AttackEntityEvent`: a player attacks an entity; canceling stops the attack.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class AttackEntityEvent extends PlayerEvent {
    /**
     * Forge also has getTarget().
     */
    private final Entity target;

    public AttackEntityEvent(Player player, Entity target) {
        super(player);
        this.target = target;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }
}
