// Stand-in for Palladium `net.threetag.palladium.client.screen.power.TreeAbilityWidget`: one ability node in a power's tree.
package net.threetag.palladium.client.screen.power;

import net.minecraft.client.gui.GuiGraphics;
import net.threetag.palladium.power.ability.AbilityInstance;

public class TreeAbilityWidget {
    public static final int SIZE = 26;

    private final TreePowerTab tab;
    private final AbilityInstance ability;
    private final int x;
    private final int y;

    public TreeAbilityWidget(TreePowerTab tab, AbilityInstance ability, int x, int y) {
        this.tab = tab;
        this.ability = ability;
        this.x = x;
        this.y = y;
    }

    public AbilityInstance getAbility() {
        return ability;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public boolean isMouseOver(int scrollX, int scrollY, int mouseX, int mouseY) {
        int left = scrollX + x;
        int top = scrollY + y;
        return mouseX >= left && mouseX < left + SIZE && mouseY >= top && mouseY < top + SIZE;
    }

    public void draw(GuiGraphics graphics, int scrollX, int scrollY) {
        int left = scrollX + x;
        int top = scrollY + y;
        int color = ability.isEnabled() ? 0xFF55FF55 : ability.isUnlocked() ? 0xFFFFFFFF : 0xFF555555;
        graphics.m_280509_(left, top, left + SIZE, top + SIZE, color);
    }

    /** The tooltip: title and state, at the node offset by (x, y). */
    public void drawHover(GuiGraphics graphics, int x, int y, float fade, int width, int height) {
        int left = x + this.x + SIZE + 2;
        int top = y + this.y;
        String state = ability.isEnabled() ? "enabled" : ability.isUnlocked() ? "unlocked" : "locked";
        graphics.m_280509_(left, top, left + 120, top + 20, 0xC0000000);
        graphics.m_280056_(tab.font(), ability.getConfiguration().getTitle() + " (" + state + ")", left + 2, top + 2, 0xFFFFFF, false);
    }
}
