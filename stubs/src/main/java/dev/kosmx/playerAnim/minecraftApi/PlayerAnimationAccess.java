// Stand-in for playerAnimator `dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess`: a client player's animation layers.
package dev.kosmx.playerAnim.minecraftApi;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import dev.kosmx.playerAnim.api.layered.IAnimation;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

public class PlayerAnimationAccess {
    private static final Map<AbstractClientPlayer, PlayerAssociatedAnimationData> DATA = new WeakHashMap<>();

    /** The player's layers, made from the registered factories the first time they are asked for. */
    public static PlayerAssociatedAnimationData getPlayerAssociatedData(AbstractClientPlayer player) {
        // Layers are built on the first request, from the factories registered by then; the real
        // library builds them when the player is created.
        return DATA.computeIfAbsent(player, p -> {
            PlayerAssociatedAnimationData data = new PlayerAssociatedAnimationData();
            for (PlayerAnimationFactory.FactoryHolder.Entry entry : PlayerAnimationFactory.ANIMATION_DATA_FACTORY.entries()) {
                IAnimation layer = entry.factory().invoke(p);
                if (layer != null) {
                    data.layers.put(entry.id(), layer);
                }
            }
            return data;
        });
    }

    public static final class PlayerAssociatedAnimationData {
        private final Map<ResourceLocation, IAnimation> layers = new LinkedHashMap<>();

        public IAnimation get(ResourceLocation id) {
            return layers.get(id);
        }

        public Map<ResourceLocation, IAnimation> layers() {
            return layers;
        }

        /** One client tick of every layer. */
        public void tick() {
            layers.values().forEach(IAnimation::tick);
        }
    }
}
