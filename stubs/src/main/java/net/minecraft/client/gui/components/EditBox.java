// Stand-in for Minecraft `net.minecraft.client.gui.components.EditBox`: a one-line text field with a filter, a max length and a responder.
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int textColor = 0xE0E0E0;
    private Predicate<String> filter = Objects::nonNull;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** setValue: ignored when the filter rejects it; cut to the max length */
    public void m_94144_(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        changed();
    }

    /** getValue */
    public String m_94155_() {
        return value;
    }

    /** setMaxLength: also cuts the current value */
    public void m_94199_(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            changed();
        }
    }

    /** setTextColor */
    public void m_94202_(int color) {
        textColor = color;
    }

    public int textColor() {
        return textColor;
    }

    /** setResponder */
    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    /** setFilter */
    public void m_94153_(Predicate<String> filter) {
        this.filter = filter;
    }

    /** insertText at the end (the stand-in keeps the cursor at the end), within the max length and the filter */
    public void insertText(String text) {
        String joined = value + text;
        if (joined.length() > maxLength) joined = joined.substring(0, maxLength);
        if (!filter.test(joined)) return;
        value = joined;
        changed();
    }

    /** Deletes the last character (backspace). */
    public void deleteLast() {
        if (value.isEmpty()) return;
        String shorter = value.substring(0, value.length() - 1);
        if (!filter.test(shorter)) return;
        value = shorter;
        changed();
    }

    @Override
    public boolean charTyped(char c) {
        // Minecraft's EditBox refuses the section sign, and refuses input while unfocused, hidden
        // or not editable; this stub lets the section sign through and checks only f_93623_.
        if (!f_93623_ || c < ' ' || c == 127) return false;
        insertText(String.valueOf(c));
        return true;
    }

    @Override
    protected void onClick(double mouseX, double mouseY) {
        setFocused(true);
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_(), y = m_252907_();
        graphics.m_280509_(x - 1, y - 1, x + m_5711_() + 1, y + m_93694_() + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.m_280509_(x, y, x + m_5711_(), y + m_93694_(), 0xFF000000);
        graphics.m_280056_(font, font.m_92834_(value, m_5711_() - 8), x + 4, y + (m_93694_() - 8) / 2, textColor, true);
    }
}
