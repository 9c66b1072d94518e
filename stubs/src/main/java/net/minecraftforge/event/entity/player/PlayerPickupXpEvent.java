/* Stand-in for Forge's PlayerPickupXpEvent (host class). */
package net.minecraftforge.event.entity.player;

import net.minecraft.entity.player.EntityPlayer;

public class PlayerPickupXpEvent extends PlayerEvent {
    public PlayerPickupXpEvent(EntityPlayer player) {
        super(player);
    }
}
