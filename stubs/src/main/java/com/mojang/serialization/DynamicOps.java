// Stand-in for Mojang DataFixerUpper `com.mojang.serialization.DynamicOps`: a data format (here: only named in a
// signature the mod injects into).
package com.mojang.serialization;

public interface DynamicOps<T> {
}
