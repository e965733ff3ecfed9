// Stand-in for Forge `net.minecraftforge.event.entity.player.PlayerInteractEvent`: a player's click; the game posts one of the subtypes.
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;

public class PlayerInteractEvent extends PlayerEvent {
    /**
     * Forge exposes getHand(), getPos() and more; this stub has no getters.
     */
    private final InteractionHand hand;

    protected PlayerInteractEvent(Player player, InteractionHand hand) {
        super(player);
        this.hand = hand;
    }

    /** Right click with an item in the air; canceling skips the item's use. */
    public static class RightClickItem extends PlayerInteractEvent {
        public RightClickItem(Player player, InteractionHand hand) {
            super(player, hand);
        }

        @Override
        public boolean isCancelable() {
            return true;
        }
    }

    /** Right click on a block; canceling skips the block's and the item's use. */
    public static class RightClickBlock extends PlayerInteractEvent {
        private final BlockPos pos;

        public RightClickBlock(Player player, InteractionHand hand, BlockPos pos) {
            super(player, hand);
            this.pos = pos;
        }

        @Override
        public boolean isCancelable() {
            return true;
        }
    }
}
