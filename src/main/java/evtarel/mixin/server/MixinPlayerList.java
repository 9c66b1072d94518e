package evtarel.mixin.server;

import com.mojang.authlib.GameProfile;

import evtarel.disguise.DisguiseManager;
import evtarel.moderation.Moderation;
import evtarel.vanish.VanishManager;

import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.Packet;
import net.minecraft.network.play.server.SPacketPlayerListItem;
import net.minecraft.server.management.PlayerList;
import net.minecraft.server.management.UserListBansEntry;
import net.minecraft.server.management.UserListEntryBan;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextComponentTranslation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps vanished players out of tab-list broadcasts, online profile lists and join / leave /
 * advancement chat lines for viewers not permitted to see them, and adjusts the ban login
 * message.
 *
 * Note: {@code getPlayers()} itself is <em>not</em> filtered; the broadcasts are filtered instead.
 */
@Mixin(PlayerList.class)
public abstract class MixinPlayerList
{
    /**
     * Latency update broadcast from {@code onTick}. While anyone is vanished, viewers permitted to
     * see vanished players get the full packet; everyone else gets a packet with only the visible
     * players, or nothing if no player is visible.
     */
    @Redirect(method = "onTick",
              at = @At(value = "INVOKE",
                       target = "Lnet/minecraft/server/management/PlayerList;sendPacketToAllPlayers(Lnet/minecraft/network/Packet;)V"))
    private void evtarel$filterLatencyUpdate(PlayerList self, Packet<?> packetIn)
    {
        // Nobody vanished: the vanilla broadcast is sent as is.
        if (!VanishManager.hasAnyVanished())
        {
            self.func_148540_a(packetIn);
            return;
        }

        List<EntityPlayerMP> allPlayers = self.func_181057_v();
        SPacketPlayerListItem fullPacket =
                new SPacketPlayerListItem(SPacketPlayerListItem.Action.UPDATE_LATENCY, allPlayers);

        List<EntityPlayerMP> visible = new ArrayList<>();
        for (EntityPlayerMP p : allPlayers)
        {
            if (!VanishManager.isVanished(p))
            {
                visible.add(p);
            }
        }
        // Null when every player is vanished, so non-permitted viewers get no latency packet
        // rather than an empty one.
        SPacketPlayerListItem filteredPacket = visible.isEmpty()
                ? null
                : new SPacketPlayerListItem(SPacketPlayerListItem.Action.UPDATE_LATENCY, visible);

        for (EntityPlayerMP viewer : allPlayers)
        {
            // A vanished viewer without the permission gets the filtered packet, which leaves out
            // their own entry.
            if (VanishManager.canSeeVanished(viewer))
            {
                viewer.field_71135_a.func_147359_a(fullPacket);
            }
            else if (filteredPacket != null)
            {
                viewer.field_71135_a.func_147359_a(filteredPacket);
            }
        }
    }

    /**
     * Redirects the tab-list broadcast in {@code playerLoggedIn} so a joining vanished player's
     * entry reaches only the player themself and viewers permitted to see vanished players.
     */
    @Redirect(method = "playerLoggedIn",
              at = @At(value = "INVOKE",
                       target = "Lnet/minecraft/server/management/PlayerList;sendPacketToAllPlayers(Lnet/minecraft/network/Packet;)V"))
    private void evtarel$filterJoinBroadcast(PlayerList self, Packet<?> packetIn, EntityPlayerMP playerIn)
    {
        // Only a vanished joiner changes the broadcast; others go through vanilla.
        if (!VanishManager.isVanished(playerIn))
        {
            self.func_148540_a(packetIn);
            return;
        }

        for (EntityPlayerMP viewer : self.func_181057_v())
        {
            // The joiner always receives their own entry, even without permission to see vanished
            // players.
            if (viewer == playerIn || VanishManager.canSeeVanished(viewer))
            {
                viewer.field_71135_a.func_147359_a(packetIn);
            }
        }
    }
    /**
     * Removes vanished players' profiles from the online player profiles.
     */
    @Inject(method = "getOnlinePlayerProfiles", at = @At("RETURN"), cancellable = true)
    private void evtarel$hideFromServerListPing(CallbackInfoReturnable<GameProfile[]> cir)
    {
        if (!VanishManager.hasAnyVanished())
        {
            return;
        }

        GameProfile[] original = cir.getReturnValue();
        List<GameProfile> filtered = new ArrayList<>();
        for (GameProfile profile : original)
        {
            // Profiles are matched by id, not by name.
            if (!VanishManager.isVanished(profile.getId()))
            {
                filtered.add(profile);
            }
        }
        cir.setReturnValue(filtered.toArray(new GameProfile[0]));
    }

    /**
     * Replaces the vanilla online-player name list with disguise-shown names, without
     * duplicates. Only active when a disguise exists.
     */
    @Inject(method = "getOnlinePlayerNames", at = @At("RETURN"), cancellable = true)
    private void evtarel$disguiseOnlineNames(CallbackInfoReturnable<String[]> cir)
    {
        // Without any disguise, the vanilla name list is kept.
        if (!DisguiseManager.hasAny())
        {
            return;
        }
        // LinkedHashSet keeps player order and drops repeats, so two players with the same shown
        // name give one entry. Unlike the ping sample, this comparison is case-sensitive.
        Set<String> names = new LinkedHashSet<>();
        for (EntityPlayerMP player : ((PlayerList) (Object) this).func_181057_v())
        {
            names.add(DisguiseManager.getShownName(player));
        }
        cir.setReturnValue(names.toArray(new String[0]));
    }

    /**
     * Keeps vanilla's join / leave / advancement broadcasts from revealing a vanished player.
     * If the component names a vanished real or disguised player, it is suppressed from public
     * chat and shown, with the staff prefix, only to the server console and viewers permitted
     * to see vanished players.
     */
    @Inject(method = "sendMessage(Lnet/minecraft/util/text/ITextComponent;Z)V", at = @At("HEAD"),
            cancellable = true)
    private void evtarel$suppressVanishedJoinLeaveMessage(ITextComponent component, boolean isSystem,
            CallbackInfo ci)
    {
        // Only translation components can carry the keys checked below; any other message is
        // broadcast normally.
        if (!VanishManager.hasAnyVanished() || !(component instanceof TextComponentTranslation))
        {
            return;
        }
        TextComponentTranslation translation = (TextComponentTranslation) component;
        String key = translation.func_150268_i();
        // Covers normal join, join after a rename, leave, and every advancement message key.
        boolean suppressCandidate = "multiplayer.player.joined".equals(key)
                || "multiplayer.player.joined.renamed".equals(key)
                || "multiplayer.player.left".equals(key)
                || key.startsWith("chat.type.advancement.");
        if (!suppressCandidate)
        {
            return;
        }

        // The first argument is taken as the player name; messages without a component there are
        // broadcast normally.
        Object[] args = translation.func_150271_j();
        if (args.length == 0 || !(args[0] instanceof ITextComponent))
        {
            return; // no player-name argument to test
        }
        ITextComponent nameComponent = (ITextComponent) args[0];
        String realName = nameComponent.func_150256_b().func_179986_j();
        // A match on any one of the three checks hides the message: realName, the component's
        // text, or a disguise name.
        if (!VanishManager.isVanishedName(realName)
                && !VanishManager.isVanishedName(nameComponent.func_150261_e())
                && !DisguiseManager.isVanishedDisguiseName(realName))
        {
            return;
        }

        // Cancelling stops the vanilla broadcast; the tagged copy below is the only delivery.
        ci.cancel();
        // Deliver only to permitted viewers, tagged so admins can tell the event is hidden.
        PlayerList self = (PlayerList) (Object) this;
        ITextComponent tagged = VanishManager.withStaffPrefix(component);
        // Sent once through func_72365_p, then to each permitted viewer.
        self.func_72365_p().func_145747_a(tagged);
        for (EntityPlayerMP viewer : self.func_181057_v())
        {
            if (VanishManager.canSeeVanished(viewer))
            {
                viewer.func_145747_a(tagged);
            }
        }
    }

    /**
     * Runs at the top of {@code allowUserToConnect}: removes the joining profile's ban entry
     * if its expiry date has passed, and looks up the IP ban entry for the connecting address.
     */
    @Inject(method = "allowUserToConnect", at = @At("HEAD"))
    private void evtarel$dropExpiredTempBan(SocketAddress address, GameProfile profile,
            CallbackInfoReturnable<String> cir)
    {
        PlayerList self = (PlayerList) (Object) this;
        if (profile != null && profile.getId() != null)
        {
            UserListBansEntry entry = self.func_152608_h().func_152683_b(profile);
            // An entry whose expiry has passed is removed before the vanilla checks, so it can't
            // refuse this login. A null expiry never matches and is kept.
            if (entry != null && entry.func_73680_d() != null && entry.func_73680_d().before(new Date()))
            {
                self.func_152608_h().func_152684_c(profile);
            }
        }
        if (address != null)
        {
            self.func_72363_f().func_152709_b(address);
        }
    }
    /**
     * When the login is refused and a matching profile or IP ban entry exists, replaces the
     * refusal message with {@link Moderation#banScreen} for that entry, with every {@code %}
     * doubled.
     */
    @Inject(method = "allowUserToConnect", at = @At("RETURN"), cancellable = true)
    private void evtarel$colouredBanScreen(SocketAddress address, GameProfile profile,
            CallbackInfoReturnable<String> cir)
    {
        // A null return means the login was allowed.
        if (cir.getReturnValue() == null) return; // allowed — nothing to fix
        PlayerList self = (PlayerList) (Object) this;

        UserListEntryBan<?> entry = null;
        // A profile ban takes precedence over an IP ban.
        if (profile != null && profile.getId() != null)
            entry = self.func_152608_h().func_152683_b(profile);
        if (entry == null && address != null && self.func_72363_f().func_152708_a(address))
            entry = self.func_72363_f().func_152709_b(address);
        // Refusals with no matching ban entry keep the vanilla message.
        if (entry == null) return; // the failure wasn't a ban we know about → leave the message alone
        // Example: "50%" in the ban screen becomes "50%%".
        cir.setReturnValue(Moderation.banScreen(entry).replace("%", "%%"));
    }
}
