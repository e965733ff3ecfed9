// Stand-in for Minecraft `net.minecraft.client.gui.Font`: text measuring with a fixed-advance glyph set (6 px, 9 px lines).
package net.minecraft.client.gui;

public class Font {
    /** width of a string in pixels */
    public int m_92895_(String text) {
        return text.codePointCount(0, text.length()) * 6;
    }

    /** plainSubstrByWidth: the longest prefix no wider than the width */
    public String m_92834_(String text, int width) {
        int fitted = 0;
        int used = 0;
        while (fitted < text.length()) {
            int cp = text.codePointAt(fitted);
            if (used + 6 > width) break;
            used += 6;
            fitted += Character.charCount(cp);
        }
        return text.substring(0, fitted);
    }
}
