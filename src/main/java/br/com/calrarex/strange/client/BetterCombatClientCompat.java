package br.com.calrarex.strange.client;

import br.com.calrarex.strange.compat.CombatCastingState;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * While a cast uses the hands, Better Combat attacks are suppressed and its
 * attack animations are stopped.
 */
@Mod.EventBusSubscriber(modid = "strangearts", value = Dist.CLIENT)
public final class BetterCombatClientCompat {
    /**
     * UUIDs of players whose hands were busy casting on the previous client tick; comparing
     * against it makes the swing stop fire once per cast start, not every tick.
     */
    private static final java.util.Set<java.util.UUID> CASTING = new java.util.HashSet<>();
    private static java.lang.reflect.Method cancelUpswing;
    private static java.lang.reflect.Method stopAnimation;
    private static boolean resolved;

    private static boolean loaded() {
        return net.minecraftforge.fml.ModList.get().isLoaded("bettercombat");
    }

    /**
     * Cancels the attack key while the local player's hands are busy casting.
     * Better Combat is reached by reflection, so nothing here depends on it
     * being installed. Runs last, so the mod's own attack uses (the telekinesis throw) are not
     * cancelled as casts.
     */
    @SubscribeEvent(priority = net.minecraftforge.eventbus.api.EventPriority.LOWEST)
    public static void attackInput(net.minecraftforge.client.event.InputEvent.InteractionKeyMappingTriggered event) {
        var player = Minecraft.m_91087_().f_91074_;

        if (!loaded() || !event.isAttack() || player == null || !CombatCastingState.usesHands(player)) {
            return;
        }

        // Cancelling alone would still swing the arm; turning off the swing keeps the cast pose
        // unbroken.
        event.setSwingHand(false);
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void tick(net.minecraftforge.event.TickEvent.ClientTickEvent event) {
        if (event.phase != net.minecraftforge.event.TickEvent.Phase.START || !loaded()) {
            return;
        }

        var mc = Minecraft.m_91087_();
        var level = mc.f_91073_;

        // With no level loaded, old casting state is dropped so a rejoin starts fresh.
        if (level == null) {
            CASTING.clear();
            return;
        }

        // Reflection lookup runs once per session; if it fails the method fields stay null and
        // every later tick skips stopping animations.
        if (!resolved) {
            resolved = true;

            try {
                cancelUpswing = Class.forName("net.bettercombat.api.MinecraftClient_BetterCombat")
                        .getMethod("cancelUpswing");
                stopAnimation = Class.forName("net.bettercombat.client.animation.PlayerAttackAnimatable")
                        .getMethod("stopAttackAnimation", float.class);
            } catch (ReflectiveOperationException e) {
                org.slf4j.LoggerFactory.getLogger("StrangeArts")
                        .warn("Better Combat animation API unavailable", e);
            }
        }

        // Rebuilt from scratch each tick so players who stop casting or leave the level drop out
        // of CASTING.
        var active = new java.util.HashSet<java.util.UUID>();

        for (var player : level.m_6907_()) {
            if (CombatCastingState.usesHands(player)) {
                active.add(player.m_20148_());

                // Stop the swing only when the player starts casting.
                if (!CASTING.contains(player.m_20148_()) && stopAnimation != null) {
                    try {
                        // Only the local client has an upswing to cancel, so this call is limited
                        // to the player this client controls.
                        if (player == mc.f_91074_ && cancelUpswing != null) {
                            cancelUpswing.invoke(mc);
                        }

                        stopAnimation.invoke(player, 0F);
                    } catch (ReflectiveOperationException e) {
                        org.slf4j.LoggerFactory.getLogger("StrangeArts").warn("Could not release Better Combat swing", e);
                        // After one failed invoke the stop step is turned off for the rest of the
                        // session instead of logging every tick.
                        stopAnimation = null;
                    }
                }
            }
        }

        CASTING.clear();
        CASTING.addAll(active);
    }

}
