/* Stand-in for Minecraft 1.12.2's ServerStatusResponse (host class; the server-list ping the mixins filter). */
package net.minecraft.network;

import com.mojang.authlib.GameProfile;

import net.minecraft.util.text.ITextComponent;

public class ServerStatusResponse {
    private ITextComponent description;
    private Players players;
    private Object version;
    private String favicon;

    /** setServerDescription */
    public void func_151315_a(ITextComponent description) {
        this.description = description;
    }

    /** getServerDescription */
    public ITextComponent func_151317_a() {
        return description;
    }

    /** setVersion */
    public void func_151321_a(Object version) {
        this.version = version;
    }

    /** getVersion */
    public Object func_151322_c() {
        return version;
    }

    /** getFavicon */
    public String func_151316_d() {
        return favicon;
    }

    /** setFavicon */
    public void func_151320_a(String favicon) {
        this.favicon = favicon;
    }

    /** setPlayers */
    public void func_151319_a(Players players) {
        this.players = players;
    }

    public static class Players {
        private GameProfile[] players;

        /**
         * Both counts are ignored here; vanilla Minecraft stores them as the ping's maximum and
         * online player numbers.
         */
        public Players(int max, int online) {
        }

        /** setPlayers */
        public void func_151330_a(GameProfile[] players) {
            this.players = players;
        }
    }
}
