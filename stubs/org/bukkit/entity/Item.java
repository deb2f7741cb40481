// Stand-in for Paper's org.bukkit.entity.Item.
package org.bukkit.entity;

public interface Item {
}
