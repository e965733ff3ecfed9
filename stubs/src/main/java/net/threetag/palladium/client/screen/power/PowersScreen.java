// Stand-in for Palladium `net.threetag.palladium.client.screen.power.PowersScreen`: the powers screen, one tab per held power (252x196 window, 234x169 tree area).
package net.threetag.palladium.client.screen.power;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.threetag.palladium.PalladiumHost;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.PowerManager;

public class PowersScreen extends Screen {
    public static final int WINDOW_WIDTH = 252;
    public static final int WINDOW_HEIGHT = 196;

    private final List<PowerTab> tabs = new ArrayList<>();
    public PowerTab selectedTab;
    /** A screen drawn over the tree (e.g. a confirmation); null when none. */
    public Screen overlayScreen;

    public PowersScreen() {
        super(Component.m_237115_("gui.palladium.powers"));
    }

    @Override
    protected void m_7856_() {
        tabs.clear();
        selectedTab = null;
        if (f_96541_ != null && f_96541_.f_91074_ != null) {
            PowerManager.getPowerHandler(f_96541_.f_91074_).ifPresent(handler -> {
                for (IPowerHolder holder : handler.getPowerHolders().values()) {
                    tabs.add(new TreePowerTab(this, holder));
                }
            });
        }
        if (!tabs.isEmpty()) {
            selectedTab = tabs.get(0);
        }
    }

    Font font() {
        return f_96547_;
    }

    private int left() {
        return (f_96543_ - WINDOW_WIDTH) / 2;
    }

    private int top() {
        return (f_96544_ - WINDOW_HEIGHT) / 2;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = left();
        int y = top();
        graphics.m_280509_(x, y, x + WINDOW_WIDTH, y + WINDOW_HEIGHT, 0xFFC6C6C6);
        if (selectedTab == null) {
            graphics.m_280056_(f_96547_, "No powers", x + 9, y + 18, 0x404040, false);
        } else {
            graphics.m_280056_(f_96547_, selectedTab.getPowerHolder().getPower().getName(), x + 8, y + 6, 0x404040, false);
            selectedTab.drawContents(graphics, x + 9, y + 18, mouseX, mouseY, partialTick);
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_85837_(x + 9, y + 18, 0.0D);
            selectedTab.drawTooltips(graphics, mouseX - x - 9, mouseY - y - 18, f_96543_, f_96544_, partialTick, overlayScreen != null);
            graphics.m_280168_().m_85849_();
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /** A click on a tree node buys it (Palladium's unlock request, handled by the server in process). */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (selectedTab != null && overlayScreen == null) {
            TreeAbilityWidget widget = selectedTab.getAbilityHoveredOver((int) mouseX - left() - 9, (int) mouseY - top() - 18, 0, 0);
            if (widget != null && f_96541_ != null && f_96541_.f_91074_ != null) {
                PalladiumHost.requestUnlock(f_96541_.f_91074_.m_20148_(), selectedTab.getPowerHolder().getPower().getId(),
                        widget.getAbility().getConfiguration().getId());
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (selectedTab != null) {
            selectedTab.scroll(0.0D, delta * 16.0D);
            return true;
        }
        return false;
    }
}
