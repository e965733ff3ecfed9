// Stand-in for Minecraft `net.minecraft.world.level.material.FluidState`: the fluid at a position; random ticks.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

public class FluidState {
    private final Fluid fluid;

    public FluidState(Fluid fluid) {
        this.fluid = fluid;
    }

    /** isEmpty: no fluid here. */
    public boolean m_76178_() {
        return fluid == Fluid.EMPTY;
    }

    /** Stand-in accessor: the fluid kind. */
    public Fluid fluid() {
        return fluid;
    }

    /**
     * A random tick of this fluid (target of the mod's LocalTimeFluidMixin). Still water has nothing
     * to do on a random tick.
     */
    public void m_230562_(Level level, BlockPos pos, RandomSource random) {
    }

    @Override
    public String toString() {
        return "FluidState{" + fluid + "}";
    }
}
