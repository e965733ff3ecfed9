// Stand-in for Minecraft `net.minecraft.client.gui.GuiGraphics`: records what a screen draws (text, boxes, outlines, images) in screen coordinates.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

public class GuiGraphics {
    /** One drawn thing; x1/y1 to x2/y2 in screen pixels after the pose, text for strings, texture for images. */
    public record Drawn(String kind, int x1, int y1, int x2, int y2, int color, String text) {
        @Override
        public String toString() {
            return switch (kind) {
                case "text" -> "text \"" + text + "\" at " + x1 + "," + y1 + String.format(" #%08X", color);
                case "image" -> "image " + text + " " + x1 + "," + y1 + "-" + x2 + "," + y2;
                default -> kind + " " + x1 + "," + y1 + "-" + x2 + "," + y2 + String.format(" #%08X", color);
            };
        }
    }

    private final PoseStack pose = new PoseStack();
    /**
     * The stub keeps each draw in this list, while Minecraft sends it to a render buffer.
     */
    private final List<Drawn> drawn = new ArrayList<>();

    /** pose */
    public PoseStack m_280168_() {
        return pose;
    }

    public List<Drawn> drawn() {
        return drawn;
    }

    private int[] at(float x, float y) {
        Vector3f v = pose.m_85850_().m_252922_().transformPosition(new Vector3f(x, y, 0.0F));
        return new int[] {Math.round(v.x()), Math.round(v.y())};
    }

    private void box(String kind, int x1, int y1, int x2, int y2, int color, String text) {
        int[] a = at(Math.min(x1, x2), Math.min(y1, y2));
        int[] b = at(Math.max(x1, x2), Math.max(y1, y2));
        drawn.add(new Drawn(kind, a[0], a[1], b[0], b[1], color, text));
    }

    /** fill */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        if (x1 == x2 || y1 == y2) return;
        box("fill", x1, y1, x2, y2, color, null);
    }

    /** renderOutline */
    public void m_280637_(int x, int y, int width, int height, int color) {
        box("outline", x, y, x + width, y + height, color, null);
    }

    /** drawString: returns the x after the text */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return x;
        int[] a = at(x, y);
        int width = font.m_92895_(text);
        drawn.add(new Drawn("text", a[0], a[1], a[0] + width, a[1] + 8, color, text));
        return x + width + (shadow ? 1 : 0);
    }

    /** drawCenteredString(String) */
    public void m_280137_(Font font, String text, int centerX, int y, int color) {
        m_280056_(font, text, centerX - font.m_92895_(text) / 2, y, color, true);
    }

    /** drawCenteredString(Component) */
    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        m_280137_(font, text.getString(), centerX, y, color);
    }

    /** blit: a texture region scaled into (x, y, width, height) */
    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth,
            int vHeight, int texWidth, int texHeight) {
        // Only the texture name and the destination rectangle are recorded, and u, v, the region
        // and texture sizes are ignored, whereas Minecraft samples that region of the texture.
        box("image", x, y, x + width, y + height, 0xFFFFFFFF, String.valueOf(texture));
    }
}
