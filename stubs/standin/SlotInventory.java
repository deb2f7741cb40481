// Stand-in for the inventories of a Paper server: a player's 36 slots and a container's 27.
package standin;

import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

final class SlotInventory implements PlayerInventory {
    final ItemStack[] slots;

    SlotInventory(int size){
        slots = new ItemStack[size];
    }

    /**
     * Tops up the stacks alike to each item first, then fills empty slots in order.
     */
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items){
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for(int i = 0; i < items.length; i++){
            ItemStack item = items[i];
            int maxStack = item.getType().getMaxStackSize();
            int left = item.getAmount();
            for(ItemStack stack : slots){
                if(stack != null && stack.isSimilar(item)){
                    int moved = Math.min(left, maxStack - stack.getAmount());
                    stack.setAmount(stack.getAmount() + moved);
                    left -= moved;
                }
            }
            for(int slot = 0; slot < slots.length && left > 0; slot++){
                if(slots[slot] == null){
                    slots[slot] = item.clone();
                    slots[slot].setAmount(Math.min(left, maxStack));
                    left -= slots[slot].getAmount();
                }
            }
            if(left > 0){
                ItemStack rest = item.clone();
                rest.setAmount(left);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    @Override
    public ItemStack[] getContents(){
        return slots.clone();
    }

    /**
     * @return the item in slot 0, or air when it is empty
     */
    @Override
    public ItemStack getItemInMainHand(){
        // Always slot 0 here, unlike Paper, where the main hand is the selected hotbar slot.
        return slots[0] == null ? new ItemStack(Material.AIR) : slots[0];
    }
}
