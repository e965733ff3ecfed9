// Stand-in for playerAnimator `dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry`: animations from assets/<ns>/player_animation/<name>.json on the class path.
package dev.kosmx.playerAnim.minecraftApi;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonParser;

import dev.kosmx.playerAnim.core.data.KeyframeAnimation;

import net.minecraft.resources.ResourceLocation;

public class PlayerAnimationRegistry {
    private static final Map<ResourceLocation, Optional<KeyframeAnimation>> CACHE = new HashMap<>();

    public static Optional<KeyframeAnimation> getAnimationOptional(ResourceLocation id) {
        // Each id is read from the class path once and the result, empty included, stays cached;
        // the real registry loads from resources on reload.
        return CACHE.computeIfAbsent(id, PlayerAnimationRegistry::load);
    }

    private static Optional<KeyframeAnimation> load(ResourceLocation id) {
        String path = "assets/" + id.m_135827_() + "/player_animation/" + id.m_135815_() + ".json";
        try (InputStream in = PlayerAnimationRegistry.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                return Optional.empty();
            }
            return Optional.of(KeyframeAnimation.fromJSON(id.toString(),
                    JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()));
        } catch (Exception e) {
            return Optional.empty();
        }
    }
}
