// Stand-in for the server's plugin API, not the real one.
package org.bukkit;

public enum Material {
    AIR, STONE, STRING
}
