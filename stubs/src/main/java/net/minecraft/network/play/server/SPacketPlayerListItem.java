/* Stand-in for Minecraft 1.12.2's SPacketPlayerListItem (host class): carries each player's profile, as
 * vanilla builds the entry from func_146103_bH(). */
package net.minecraft.network.play.server;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.Packet;

public class SPacketPlayerListItem implements Packet<Object> {
    public enum Action { ADD_PLAYER, UPDATE_GAME_MODE, UPDATE_LATENCY, UPDATE_DISPLAY_NAME, REMOVE_PLAYER }

    private final Action action;
    private final List<GameProfile> profiles = new ArrayList<>();

    public SPacketPlayerListItem(Action action, EntityPlayerMP... players) {
        this(action, Arrays.asList(players));
    }

    public SPacketPlayerListItem(Action action, Iterable<EntityPlayerMP> players) {
        this.action = action;
        for (EntityPlayerMP player : players) {
            // Only the profile is kept; vanilla Minecraft's entry also holds latency, game mode
            // and display name.
            profiles.add(player.func_146103_bH());
        }
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("PlayerListItem " + action);
        for (GameProfile profile : profiles) {
            out.append(' ').append(profile.getName());
        }
        return out.toString();
    }
}
