// Stand-in for Minecraft `net.minecraft.network.chat.MutableComponent`: a component that parts and formatting can be added to.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    /** Adds {@code part} after this text. */
    public MutableComponent m_7220_(Component part) {
        siblings.add(part);
        return this;
    }

    /** Adds literal {@code text} after this text. */
    public MutableComponent m_130946_(String text) {
        return m_7220_(Component.m_237113_(text));
    }

    /** Applies a colour or format to this text (the stand-in prints plain text). */
    public MutableComponent m_130940_(ChatFormatting format) {
        return this;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(literal != null ? literal : translate());
        for (Component sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    /**
     * The translation with its slots filled. A key the language lacks shows as the key, followed by
     * its arguments in brackets when it has any.
     */
    private String translate() {
        Language language = Language.m_128107_();
        if (!language.has(key)) {
            // Minecraft shows a missing key alone; the bracketed arguments are this stub's.
            if (args.length == 0) return key;
            StringBuilder out = new StringBuilder(key).append('[');
            for (int i = 0; i < args.length; i++) out.append(i == 0 ? "" : ", ").append(text(args[i]));
            return out.append(']').toString();
        }
        String format = language.getOrDefault(key);
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            if (c != '%' || i + 1 >= format.length()) {
                out.append(c);
                continue;
            }
            char d = format.charAt(i + 1);
            if (d == '%') {
                out.append('%');
                i++;
            } else if (d == 's') {
                // Past the last argument this gives empty text; Minecraft shows the whole format
                // unfilled.
                out.append(next < args.length ? text(args[next]) : "");
                next++;
                i++;
            } else {
                int dollar = format.indexOf("$s", i);
                String digits = dollar > i ? format.substring(i + 1, dollar) : "";
                if (!digits.isEmpty() && digits.chars().allMatch(Character::isDigit)) {
                    int index = Integer.parseInt(digits) - 1;
                    out.append(index >= 0 && index < args.length ? text(args[index]) : "");
                    i = dollar + 1;
                } else {
                    out.append(c);
                }
            }
        }
        return out.toString();
    }

    private static String text(Object arg) {
        return arg instanceof Component component ? component.getString() : String.valueOf(arg);
    }

    @Override
    public String toString() {
        return getString();
    }
}
