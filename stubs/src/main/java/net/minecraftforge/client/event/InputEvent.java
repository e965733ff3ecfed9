// Stand-in for Forge `net.minecraftforge.client.event.InputEvent`: client input posted before the game acts on it; both subtypes cancelable.
package net.minecraftforge.client.event;

import net.minecraft.world.InteractionHand;
import net.minecraftforge.eventbus.api.Event;

public class InputEvent extends Event {
    /** The attack, use or pick key fires; canceling stops the action, setSwingHand(false) stops the arm swing. */
    public static class InteractionKeyMappingTriggered extends InputEvent {
        private final boolean attack;
        private final boolean useItem;
        private final InteractionHand hand;
        private boolean swingHand = true;

        public InteractionKeyMappingTriggered(boolean attack, boolean useItem, InteractionHand hand) {
            this.attack = attack;
            this.useItem = useItem;
            this.hand = hand;
        }

        public boolean isAttack() {
            return attack;
        }

        public boolean isUseItem() {
            return useItem;
        }

        public void setSwingHand(boolean value) {
            swingHand = value;
        }

        public boolean shouldSwingHand() {
            return swingHand;
        }

        @Override
        public boolean isCancelable() {
            return true;
        }
    }

    /** The mouse wheel turns outside screens; canceling keeps the hotbar from scrolling. */
    public static class MouseScrollingEvent extends InputEvent {
        private final double scrollDelta;

        public MouseScrollingEvent(double scrollDelta) {
            this.scrollDelta = scrollDelta;
        }

        public double getScrollDelta() {
            return scrollDelta;
        }

        @Override
        public boolean isCancelable() {
            return true;
        }
    }
}
