// Stand-in for Minecraft `net.minecraft.client.gui.screens.Screen`: a titled full-window UI holding widgets, opened by Minecraft.setScreen.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    /** title */
    protected final Component f_96539_;
    /** minecraft */
    protected Minecraft f_96541_;
    /** font */
    protected Font f_96547_;
    /** width */
    public int f_96543_;
    /** height */
    public int f_96544_;

    private final List<AbstractWidget> widgets = new ArrayList<>();
    private AbstractWidget focused;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    public Component title() {
        return f_96539_;
    }

    /** init(minecraft, width, height): sizes the screen and builds its widgets */
    public final void init(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_232761_();
    }

    /** init: subclasses add their widgets here */
    protected void m_7856_() {
    }

    /** rebuildWidgets */
    protected void m_232761_() {
        m_169413_();
        m_7856_();
    }

    /** clearWidgets */
    protected void m_169413_() {
        widgets.clear();
        focused = null;
    }

    /** addRenderableWidget */
    protected <T extends AbstractWidget> T m_142416_(T widget) {
        widgets.add(widget);
        return widget;
    }

    /** setInitialFocus */
    protected void m_264313_(AbstractWidget widget) {
        setFocused(widget);
    }

    private void setFocused(AbstractWidget widget) {
        if (focused != null) focused.setFocused(false);
        focused = widget;
        if (widget != null) widget.setFocused(true);
    }

    public List<AbstractWidget> widgets() {
        return widgets;
    }

    /** render: draws the widgets */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : List.copyOf(widgets)) widget.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /** renderBackground: darkens the world behind the screen */
    public void m_280273_(GuiGraphics graphics) {
        graphics.m_280509_(0, 0, f_96543_, f_96544_, 0xC0101010);
    }

    /** onClose */
    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    /** isPauseScreen */
    public boolean m_7043_() {
        return true;
    }

    /** mouseScrolled: the base screen ignores the wheel */
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Minecraft's Screen passes the scroll to the child under the mouse; this stub always
        // returns false.
        return false;
    }

    /** mouseClicked: the first widget under the mouse takes the click (and the focus) */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (AbstractWidget widget : List.copyOf(widgets)) {
            if (widget.mouseClicked(mouseX, mouseY, button)) {
                setFocused(widget);
                return true;
            }
        }
        return false;
    }

    /** charTyped: goes to the focused widget */
    public boolean charTyped(char c) {
        return focused != null && focused.charTyped(c);
    }
}
