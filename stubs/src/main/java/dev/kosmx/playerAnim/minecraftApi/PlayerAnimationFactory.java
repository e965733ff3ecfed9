// Stand-in for playerAnimator `dev.kosmx.playerAnim.minecraftApi.PlayerAnimationFactory`: makes a player's animation layer; the holder keeps them by id and priority.
package dev.kosmx.playerAnim.minecraftApi;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import dev.kosmx.playerAnim.api.layered.IAnimation;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface PlayerAnimationFactory {
    FactoryHolder ANIMATION_DATA_FACTORY = new FactoryHolder();

    IAnimation invoke(AbstractClientPlayer player);

    final class FactoryHolder {
        record Entry(ResourceLocation id, int priority, PlayerAnimationFactory factory) {
        }

        private final List<Entry> factories = new ArrayList<>();

        /** Every player gets the factory's layer under id, stacked by priority. */
        public void registerFactory(ResourceLocation id, int priority, PlayerAnimationFactory factory) {
            factories.removeIf(e -> e.id().equals(id));
            factories.add(new Entry(id, priority, factory));
            factories.sort(Comparator.comparingInt(Entry::priority));
        }

        List<Entry> entries() {
            return factories;
        }
    }
}
