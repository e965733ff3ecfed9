// Stand-in for Palladium `net.threetag.palladium.client.screen.power.PowerTab`: one tab (one held power) of the powers screen.
package net.threetag.palladium.client.screen.power;

import net.minecraft.client.gui.GuiGraphics;
import net.threetag.palladium.power.IPowerHolder;

public abstract class PowerTab {
    protected final PowersScreen screen;
    protected final IPowerHolder powerHolder;

    protected PowerTab(PowersScreen screen, IPowerHolder powerHolder) {
        this.screen = screen;
        this.powerHolder = powerHolder;
    }

    public IPowerHolder getPowerHolder() {
        return powerHolder;
    }

    /** Draws the tab's content in the 234x169 inner area whose top-left is (x, y). */
    public abstract void drawContents(GuiGraphics graphics, int x, int y, int mouseX, int mouseY, float partialTick);

    public abstract void drawTooltips(GuiGraphics graphics, int mouseX, int mouseY, int width, int height, float partialTick, boolean overlay);

    public abstract void scroll(double dragX, double dragY);

    /** The ability node under the mouse (inner-area coordinates), or null. */
    public abstract TreeAbilityWidget getAbilityHoveredOver(int mouseX, int mouseY, int x, int y);
}
