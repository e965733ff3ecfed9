// Stand-in for Forge `net.minecraftforge.eventbus.api.SubscribeEvent`: marks a listener method (one parameter, the event).
package net.minecraftforge.eventbus.api;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SubscribeEvent {
    /**
     * Forge also has receiveCanceled.
     */
    EventPriority priority() default EventPriority.NORMAL;
}
