// Stand-in for Curios `top.theillusivec4.curios.api.type.capability.ICurioItem`: marks an item as a curio; the mod's cloak keeps every default.
package top.theillusivec4.curios.api.type.capability;

public interface ICurioItem {
}
