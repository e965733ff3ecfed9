// Stand-in for Minecraft `net.minecraft.ChatFormatting`: the chat colours the mod uses, with their section-sign codes.
package net.minecraft;

public enum ChatFormatting {
    DARK_AQUA('3'),
    GOLD('6'),
    GRAY('7'),
    DARK_GRAY('8'),
    RED('c');

    private final char code;

    ChatFormatting(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
