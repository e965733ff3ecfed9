// Stand-in for Minecraft `net.minecraft.network.chat.Component`: chat text (literal or translated), with its parts.
package net.minecraft.network.chat;

public interface Component {
    /** The plain text, translated with the current language, parts appended. */
    String getString();

    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent m_237115_(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    /** Translated text whose %s / %1$s slots take {@code args} (components by their text). */
    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    /** Empty text to append parts to. */
    static MutableComponent m_237119_() {
        return new MutableComponent("", null, new Object[0]);
    }
}
