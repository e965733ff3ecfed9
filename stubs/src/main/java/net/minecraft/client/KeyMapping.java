// Stand-in for Minecraft `net.minecraft.client.KeyMapping`: a named key binding with a held state and a count of unconsumed presses.
package net.minecraft.client;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final InputConstants.Type type;
    private final int keyCode;
    private final String category;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.type = type;
        this.keyCode = keyCode;
        this.category = category;
        ALL.put(name, this);
    }

    /** The mapping with that name (e.g. "key.jump", "key.calrarex.toggle_suit"), or null. */
    public static KeyMapping byName(String name) {
        return ALL.get(name);
    }

    /** The key goes down: held, and one more click to consume (what the keyboard handler does). */
    public void press() {
        isDown = true;
        clickCount++;
    }

    /** The key goes up. */
    public void release() {
        isDown = false;
    }

    /** consumeClick: true once per press not yet consumed */
    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** isDown */
    public boolean m_90857_() {
        return isDown;
    }

    /** setDown */
    public void m_7249_(boolean down) {
        isDown = down;
    }

    /** getCategory */
    public String m_90858_() {
        return category;
    }

    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return name + "(" + type + " " + keyCode + ", " + category + ")";
    }
}
