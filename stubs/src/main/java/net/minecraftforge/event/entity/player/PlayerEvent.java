/* Stand-in for Forge's entity.player.PlayerEvent (host class) and its NameFormat event. */
package net.minecraftforge.event.entity.player;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraftforge.fml.common.eventhandler.Event;

public class PlayerEvent extends Event {
    private final EntityPlayer entityPlayer;

    public PlayerEvent(EntityPlayer player) {
        this.entityPlayer = player;
    }

    public EntityPlayer getEntityPlayer() {
        return entityPlayer;
    }

    public EntityPlayer getEntity() {
        return entityPlayer;
    }

    public static class NameFormat extends PlayerEvent {
        private String displayname;

        public NameFormat(EntityPlayer player, String username) {
            super(player);
            // Forge also keeps the username, readable through getUsername; here it only seeds the
            // display name.
            this.displayname = username;
        }

        public String getDisplayname() {
            return displayname;
        }

        public void setDisplayname(String displayname) {
            this.displayname = displayname;
        }
    }
}
