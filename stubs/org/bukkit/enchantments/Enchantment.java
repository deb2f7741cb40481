// Stand-in for Paper's org.bukkit.enchantments.Enchantment.
package org.bukkit.enchantments;

public abstract class Enchantment {
    public static final Enchantment SILK_TOUCH = new Enchantment(){
    };
}
