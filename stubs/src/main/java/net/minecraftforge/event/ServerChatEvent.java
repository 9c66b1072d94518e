/* Stand-in for Forge's ServerChatEvent (host class): a player's chat line before it is broadcast. */
package net.minecraftforge.event;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.text.ITextComponent;
import net.minecraftforge.fml.common.eventhandler.Event;

public class ServerChatEvent extends Event {
    private final String message;
    private final EntityPlayerMP player;
    private ITextComponent component;

    public ServerChatEvent(EntityPlayerMP player, String message, ITextComponent component) {
        this.player = player;
        this.message = message;
        this.component = component;
    }

    public String getMessage() {
        return message;
    }

    public EntityPlayerMP getPlayer() {
        return player;
    }

    public ITextComponent getComponent() {
        return component;
    }

    public void setComponent(ITextComponent component) {
        this.component = component;
    }
}
