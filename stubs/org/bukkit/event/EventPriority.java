// Stand-in for Paper's org.bukkit.event.EventPriority: handlers run from the first constant to the last.
package org.bukkit.event;

public enum EventPriority {
    NORMAL,
    HIGH
}
