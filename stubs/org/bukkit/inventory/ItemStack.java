// Stand-in for Paper's org.bukkit.inventory.ItemStack.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

import standin.SimpleItemMeta;

public class ItemStack implements Cloneable {
    private final Material type;
    private int amount;
    private Map<Enchantment, Integer> enchantments = new HashMap<>();
    private SimpleItemMeta meta;

    public ItemStack(Material type){
        this(type, 1);
    }

    public ItemStack(Material type, int amount){
        this.type = type;
        this.amount = amount;
    }

    public Material getType(){
        return type;
    }

    public int getAmount(){
        return amount;
    }

    // setAmount, containsEnchantment, isSimilar, getItemMeta and clone are Paper's too; the
    // stand-in server's inventories, drops and console use them.
    public void setAmount(int amount){
        this.amount = amount;
    }

    public boolean containsEnchantment(Enchantment ench){
        return enchantments.containsKey(ench);
    }

    // Whether the two stacks differ at most in their amounts.
    public boolean isSimilar(ItemStack other){
        // A null stack throws; Paper's gives false.
        return type == other.type && enchantments.equals(other.enchantments) && Objects.equals(meta, other.meta);
    }

    // The meta itself rather than a copy, or null when it was never made.
    public ItemMeta getItemMeta(){
        return meta;
    }

    @Override
    public ItemStack clone(){
        try {
            // The copy shares this stack's meta; Paper's clone copies the meta as well.
            ItemStack copy = (ItemStack) super.clone();
            copy.enchantments = new HashMap<>(enchantments);
            return copy;
        } catch(CloneNotSupportedException e){
            throw new AssertionError(e);
        }
    }

    public void addUnsafeEnchantment(Enchantment ench, int level){
        enchantments.put(ench, level);
    }

    public List<Component> lore(){
        return meta == null ? null : meta.lore();
    }

    // Makes the meta first when the stack has none; every item here takes meta.
    public boolean editMeta(Consumer<? super ItemMeta> consumer){
        if(meta == null) meta = new SimpleItemMeta();
        consumer.accept(meta);
        return true;
    }
}
