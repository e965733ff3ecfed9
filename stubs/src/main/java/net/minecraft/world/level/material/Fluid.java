// Stand-in for Minecraft `net.minecraft.world.level.material.Fluid`: a fluid kind (empty or water), with its state.
package net.minecraft.world.level.material;

public class Fluid {
    /** Stand-in registry entries: no fluid, and water (the one fluid the stand-in world has). */
    public static final Fluid EMPTY = new Fluid("minecraft:empty");
    public static final Fluid WATER = new Fluid("minecraft:water");

    private final String id;
    private final FluidState defaultState;

    protected Fluid(String id) {
        this.id = id;
        this.defaultState = new FluidState(this);
    }

    /** Stand-in accessor: the state a full source block of this fluid has. */
    public FluidState defaultState() {
        return defaultState;
    }

    @Override
    public String toString() {
        return id;
    }
}
