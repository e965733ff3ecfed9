// Stand-in for Palladium `net.threetag.palladium.client.screen.power.TreePowerTab`: a power shown as a draggable tree of ability nodes.
package net.threetag.palladium.client.screen.power;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.ability.AbilityInstance;

public class TreePowerTab extends PowerTab {
    private static final int GRID = 30;

    private double scrollX;
    private double scrollY;
    private int minX = Integer.MAX_VALUE;
    private int maxX = Integer.MIN_VALUE;
    private int minY = Integer.MAX_VALUE;
    private int maxY = Integer.MIN_VALUE;
    private final List<TreeAbilityWidget> entries = new ArrayList<>();
    /** Lines between a node and the node its unlocking depends on: {x1, y1, x2, y2}. */
    private final List<int[]> connections = new ArrayList<>();
    /** Darkening over the tree while a node is hovered (0..1). */
    public float fade;

    public TreePowerTab(PowersScreen screen, IPowerHolder holder) {
        super(screen, holder);
        int index = 0;
        for (AbilityInstance instance : holder.getAbilities().values()) {
            if (instance.getConfiguration().isHidden()) {
                continue;
            }
            double[] pos = instance.getConfiguration().getGuiPosition();
            int x = pos != null ? (int) Math.round(pos[0] * GRID) : (index % 6) * GRID;
            int y = pos != null ? (int) Math.round(pos[1] * GRID) : (index / 6) * GRID;
            entries.add(new TreeAbilityWidget(this, instance, x, y));
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x + TreeAbilityWidget.SIZE);
            minY = Math.min(minY, y);
            maxY = Math.max(maxY, y + TreeAbilityWidget.SIZE);
            index++;
        }
        if (entries.isEmpty()) {
            minX = maxX = minY = maxY = 0;
        }
        for (TreeAbilityWidget widget : entries) {
            for (String parent : parents(widget.getAbility())) {
                for (TreeAbilityWidget other : entries) {
                    if (other.getAbility().getConfiguration().getId().equals(parent)) {
                        connections.add(new int[] {other.getX() + 13, other.getY() + 13, widget.getX() + 13, widget.getY() + 13});
                    }
                }
            }
        }
        scroll(0.0D, 0.0D);
    }

    private static List<String> parents(AbilityInstance instance) {
        List<String> parents = new ArrayList<>();
        for (var condition : instance.getConfiguration().getUnlockingConditions()) {
            String parent = condition.getParentAbility();
            if (parent != null) {
                parents.add(parent);
            }
        }
        return parents;
    }

    Font font() {
        return screen.font();
    }

    @Override
    public void drawContents(GuiGraphics graphics, int x, int y, int mouseX, int mouseY, float partialTick) {
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_85837_(x, y, 0.0D);
        graphics.m_280509_(0, 0, 234, 169, 0xFF202020);
        int sx = Mth.m_14107_(scrollX);
        int sy = Mth.m_14107_(scrollY);
        for (int[] line : this.connections) {
            graphics.m_280509_(sx + Math.min(line[0], line[2]), sy + Math.min(line[1], line[3]),
                    sx + Math.max(line[0], line[2]) + 1, sy + Math.max(line[1], line[3]) + 1, 0xFFAAAAAA);
        }
        for (TreeAbilityWidget widget : entries) {
            widget.draw(graphics, sx, sy);
        }
        graphics.m_280168_().m_85849_();
    }

    @Override
    public void drawTooltips(GuiGraphics graphics, int mouseX, int mouseY, int width, int height, float partialTick, boolean overlay) {
        TreeAbilityWidget hovered = overlay ? null : getAbilityHoveredOver(mouseX, mouseY, 0, 0);
        graphics.m_280509_(0, 0, 234, 169, Mth.m_14143_(fade * 255.0F) << 24);
        if (hovered != null) {
            hovered.drawHover(graphics, Mth.m_14107_(scrollX), Mth.m_14107_(scrollY), fade, width, height);
        }
        if (!overlay) {
            fade = Mth.m_14036_(fade + (hovered == null ? -0.04F : 0.02F), 0.0F, hovered == null ? 1.0F : 0.3F);
        }
    }

    @Override
    public void scroll(double dragX, double dragY) {
        if (maxX - minX > 234) {
            scrollX = Mth.m_14008_(scrollX + dragX, 234 - maxX, -minX);
        } else {
            scrollX = 117.0D - (maxX + minX) / 2.0D;
        }
        if (maxY - minY > 169) {
            scrollY = Mth.m_14008_(scrollY + dragY, 169 - maxY, -minY);
        } else {
            scrollY = 84.5D - (maxY + minY) / 2.0D;
        }
    }

    @Override
    public TreeAbilityWidget getAbilityHoveredOver(int mouseX, int mouseY, int x, int y) {
        for (TreeAbilityWidget widget : entries) {
            if (widget.isMouseOver(Mth.m_14107_(scrollX), Mth.m_14107_(scrollY), mouseX - x, mouseY - y)) {
                return widget;
            }
        }
        return null;
    }

    /** Host use: the size in screen pixels the nodes are drawn at (a zoom shows in it); null with no nodes. */
    public String drawnNodeSize() {
        if (entries.isEmpty()) return null;
        GuiGraphics graphics = new GuiGraphics();
        drawContents(graphics, 0, 0, -1, -1, 1.0F);
        // the nodes are the last things drawn
        GuiGraphics.Drawn node = graphics.drawn().get(graphics.drawn().size() - 1);
        int size = TreeAbilityWidget.SIZE;
        return (node.x2() - node.x1()) + "x" + (node.y2() - node.y1()) + " px (unzoomed " + size + "x" + size + ")";
    }
}
