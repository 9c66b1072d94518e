/*
 * Flips a per-player spy flag held by UnbypassChatCommand.ChatSpyManager, keyed by the player's
 * UUID, and tells the player the resulting state; arguments are ignored.
 */
package evtarel.command.moderation;

import evtarel.moderation.Moderation;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.TextFormatting;

/** Toggles whether the sender receives other players' private messages. */
public class ChatSpyCommand extends CommandBase {

    @Override public String func_71517_b() { return "chatspy"; }

    @Override public String func_71518_a(ICommandSender sender) { return "/chatspy"; }

    @Override public int func_82362_a() { return 3; }

    @Override
    public boolean func_184882_a(MinecraftServer server, ICommandSender sender) {
        return sender.func_70003_b(3, this.func_71517_b());
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        // Only a player sender has a UUID to key the flag on, so the console is refused with a
        // usage error.
        if (!(sender.func_174793_f() instanceof EntityPlayerMP)) {
            throw new WrongUsageException("Console always receives private message logs.");
        }
        EntityPlayerMP player = (EntityPlayerMP) sender.func_174793_f();
        // toggle returns the state after flipping, which selects the green enabled or red disabled
        // wording.
        boolean active = UnbypassChatCommand.ChatSpyManager.toggle(player.func_110124_au());
        player.func_145747_a(Moderation.styled("Spy", "Chat spy "
                + (active ? TextFormatting.GREEN + "enabled" : TextFormatting.RED + "disabled")
                + TextFormatting.YELLOW + "."));
    }
}
