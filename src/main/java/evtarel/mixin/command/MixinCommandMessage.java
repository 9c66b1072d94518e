/*
 * Filters the message command's tab completions for senders who can't see vanished players. The
 * completions pass through untouched when nobody is vanished, when the sender may see vanished
 * players, or when vanilla returned null. Otherwise each name is kept only when
 * DisguiseManager.isShownNameHidden returns false for it.
 */
package evtarel.mixin.command;

import evtarel.disguise.DisguiseManager;
import evtarel.vanish.VanishManager;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.command.ICommandSender;
import net.minecraft.command.server.CommandMessage;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(CommandMessage.class)
public abstract class MixinCommandMessage
{
    @Inject(method = "getTabCompletions", at = @At("RETURN"), cancellable = true)
    private void evtarel$hideVanishedFromTabComplete(MinecraftServer server, ICommandSender sender,
                                                      String[] args, @Nullable BlockPos targetPos,
                                                      CallbackInfoReturnable<List<String>> cir)
    {
        if (!VanishManager.hasAnyVanished())
        {
            return;
        }
        if (VanishManager.canSeeVanished(sender))
        {
            return;
        }
        // Vanilla's list is read but not changed; a new one replaces it.
        final List<String> original = cir.getReturnValue();
        if (original == null)
        {
            return;
        }
        final List<String> filtered = new ArrayList<String>();
        // Order is kept, and each completion is tested on its own with the server passed along.
        for (String name : original)
        {
            if (!DisguiseManager.isShownNameHidden(server, name))
            {
                filtered.add(name);
            }
        }
        cir.setReturnValue(filtered);
    }
}
