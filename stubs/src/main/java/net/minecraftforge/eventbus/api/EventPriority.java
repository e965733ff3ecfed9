// Stand-in for Forge `net.minecraftforge.eventbus.api.EventPriority`: listener order, first to last.
package net.minecraftforge.eventbus.api;

/**
 * Forge also has HIGH and LOW.
 */
public enum EventPriority {
    HIGHEST, NORMAL, LOWEST
}
