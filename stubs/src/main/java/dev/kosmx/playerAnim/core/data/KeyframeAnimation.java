// Stand-in for playerAnimator `dev.kosmx.playerAnim.core.data.KeyframeAnimation`: an animation file's data (length, looping, the raw moves).
package dev.kosmx.playerAnim.core.data;

import com.google.gson.JsonObject;

public record KeyframeAnimation(String name, int endTick, boolean isLoop, JsonObject data) {
    /** Reads the emotecraft-style file: {"name": ..., "emote": {"endTick": N, "isLoop": bool, "moves": [...]}}. */
    public static KeyframeAnimation fromJSON(String fallbackName, JsonObject json) {
        JsonObject emote = json.has("emote") ? json.getAsJsonObject("emote") : new JsonObject();
        String name = json.has("name") ? json.get("name").getAsString() : fallbackName;
        int end = emote.has("endTick") ? emote.get("endTick").getAsInt() : 20;
        boolean loop = emote.has("isLoop") && emote.get("isLoop").getAsString().equals("true");
        return new KeyframeAnimation(name, end, loop, json);
    }
}
