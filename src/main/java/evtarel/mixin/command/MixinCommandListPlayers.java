/*
 * Replaces the list command's output for senders who can't see vanished players, but only while
 * some player is vanished or disguised. The replacement counts only non-vanished players, prints
 * them under DisguiseManager.getShownName, and cancels the vanilla command. In every other case
 * vanilla runs unchanged.
 */
package evtarel.mixin.command;

import evtarel.disguise.DisguiseManager;
import evtarel.vanish.VanishManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.command.ICommandSender;
import net.minecraft.command.server.CommandListPlayers;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.management.PlayerList;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextComponentTranslation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CommandListPlayers.class)
public abstract class MixinCommandListPlayers
{
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true)
    private void evtarel$filterListCommand(MinecraftServer server, ICommandSender sender,
                                            String[] args, CallbackInfo ci)
    {
        // With nobody vanished or disguised, the vanilla command runs as it is.
        if (!VanishManager.hasAnyVanished() && !DisguiseManager.hasAny())
        {
            return;
        }
        // Senders who can see vanished players get vanilla output, real names included.
        if (VanishManager.canSeeVanished(sender))
        {
            return;
        }

        final PlayerList playerList = server.func_184103_al();
        final List<EntityPlayerMP> visible = new ArrayList<EntityPlayerMP>();
        // Names keep the order of func_181057_v's list.
        for (EntityPlayerMP p : playerList.func_181057_v())
        {
            if (!VanishManager.isVanished(p))
            {
                visible.add(p);
            }
        }

        // List visible players under the names they are shown as.
        final StringBuilder names = new StringBuilder();
        for (int i = 0; i < visible.size(); i++)
        {
            if (i > 0) names.append(", ");
            names.append(DisguiseManager.getShownName(visible.get(i)));
        }
        // The count is visible.size() rather than the online total, so it matches the names
        // printed; the second argument comes from server.func_71275_y().
        sender.func_145747_a(new TextComponentTranslation(
                "commands.players.list", visible.size(), server.func_71275_y()));
        sender.func_145747_a(new TextComponentString(names.toString()));
        // Cancelling keeps vanilla from sending its own list as well.
        ci.cancel();
    }
}
