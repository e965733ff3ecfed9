// Stand-in for Palladium `net.threetag.palladium.util.property.SyncType`: who receives a synced property.
package net.threetag.palladium.util.property;

public enum SyncType {
    NONE,
    EVERYONE,
    SELF
}
