package evtarel.mixin.server;

import com.mojang.authlib.GameProfile;

import evtarel.disguise.DisguiseManager;
import evtarel.vanish.VanishManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.ServerStatusResponse;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hides vanished players from the server-list ping and from tab completion. Only
 * does anything while someone is vanished or disguised; otherwise the vanilla
 * results pass through unchanged.
 */
@Mixin(MinecraftServer.class)
public abstract class MixinMinecraftServer
{
    /**
     * Rebuilds the server-list ping response with only the visible (non-vanished)
     * players: the online count is the number of visible players and the hover
     * sample holds at most 12 of them, each shown through its disguise ping profile
     * with duplicate names (case-insensitive) dropped. Description, version and
     * favicon are copied from the original.
     *
     * Returns a <em>new</em> response rather than mutating the returned one.
     */
    @Inject(method = "getServerStatusResponse", at = @At("RETURN"), cancellable = true)
    private void evtarel$hideFromServerListPing(CallbackInfoReturnable<ServerStatusResponse> cir)
    {
        // Nothing is vanished or disguised, so the vanilla response passes through untouched and
        // no copy is built.
        if (!VanishManager.hasAnyVanished() && !DisguiseManager.hasAny())
        {
            return;
        }

        ServerStatusResponse original = cir.getReturnValue();
        // A null result is left as it is, with nothing to copy.
        if (original == null)
        {
            return;
        }

        MinecraftServer self = (MinecraftServer) (Object) this;

        List<EntityPlayerMP> visible = new ArrayList<>();
        for (EntityPlayerMP player : self.func_184103_al().func_181057_v())
        {
            if (!VanishManager.isVanished(player))
            {
                visible.add(player);
            }
        }

        ServerStatusResponse copy = new ServerStatusResponse();
        copy.func_151315_a(original.func_151317_a());
        copy.func_151321_a(original.func_151322_c());
        // The third field is copied only when the original has one; otherwise the copy leaves it
        // unset.
        if (original.func_151316_d() != null)
        {
            copy.func_151320_a(original.func_151316_d());
        }

        // The online count is the visible count only. Example: 5 online with 2 vanished shows 3.
        ServerStatusResponse.Players players = new ServerStatusResponse.Players(self.func_71275_y(), visible.size());

        // Random sample of up to 12 visible players with distinct shown names.
        List<EntityPlayerMP> shuffled = new ArrayList<>(visible);
        // Shuffling means that with more than 12 visible players each ping shows a different
        // subset, not always the same first 12.
        Collections.shuffle(shuffled);
        List<GameProfile> sample = new ArrayList<>();
        Set<String> seenNames = new HashSet<>();
        for (EntityPlayerMP player : shuffled)
        {
            // Skipped duplicates don't count toward the 12, so the sample still fills up when
            // enough distinct names exist.
            if (sample.size() >= 12)
            {
                break;
            }
            GameProfile shown = DisguiseManager.getPingProfile(player);
            // Duplicates are tested case-insensitively, so two players shown under the same
            // disguise name appear once. Locale.ROOT keeps the lowercasing independent of the
            // default locale.
            if (seenNames.add(shown.getName().toLowerCase(Locale.ROOT)))
            {
                sample.add(shown);
            }
        }
        // With no visible players this sets an empty sample.
        players.func_151330_a(sample.toArray(new GameProfile[0]));
        copy.func_151319_a(players);

        cir.setReturnValue(copy);
    }

    /**
     * Removes entries naming hidden players from the tab-completion list. Only
     * active while someone is vanished and the sender is <em>not</em> allowed to
     * see vanished players.
     */
    @Inject(method = "getTabCompletions", at = @At("RETURN"), cancellable = true)
    private void evtarel$hideVanishedFromAllTabCompletion(ICommandSender sender, String input,
            @Nullable BlockPos pos, boolean hasTargetBlock, CallbackInfoReturnable<List<String>> cir)
    {
        // Staff senders, or a server with nobody vanished, get the unfiltered list.
        if (!VanishManager.hasAnyVanished() || VanishManager.canSeeVanished(sender))
        {
            return;
        }
        List<String> original = cir.getReturnValue();
        if (original == null || original.isEmpty())
        {
            return;
        }

        MinecraftServer self = (MinecraftServer) (Object) this;
        List<String> filtered = new ArrayList<>();
        for (String entry : original)
        {
            if (!DisguiseManager.isShownNameHidden(self, entry))
            {
                filtered.add(entry);
            }
        }
        cir.setReturnValue(filtered);
    }
}
