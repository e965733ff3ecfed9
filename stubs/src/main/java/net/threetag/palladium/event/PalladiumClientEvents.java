// Stand-in for Palladium `net.threetag.palladium.event.PalladiumClientEvents`: Palladium's own client event hooks.
package net.threetag.palladium.event;

import java.util.function.BiConsumer;

import net.minecraft.resources.ResourceLocation;
import net.threetag.palladium.client.model.animation.PalladiumAnimation;

public class PalladiumClientEvents {
    /** Listeners receive the animation registry callback (id, animation). */
    public static final RegisterAnimationsEvent REGISTER_ANIMATIONS = new RegisterAnimationsEvent();

    @FunctionalInterface
    public interface RegisterAnimations {
        void register(BiConsumer<ResourceLocation, PalladiumAnimation> registry);
    }

    public static final class RegisterAnimationsEvent {
        /** Palladium's animation registry is open for the whole session, so the listener runs at once. */
        public void register(RegisterAnimations listener) {
            listener.register(PalladiumAnimation::register);
        }
    }
}
