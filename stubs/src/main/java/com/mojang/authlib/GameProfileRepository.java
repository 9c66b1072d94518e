/* Stand-in for authlib's GameProfileRepository (the host's account library). */
package com.mojang.authlib;

public interface GameProfileRepository {
    void findProfilesByNames(String[] names, Agent agent, ProfileLookupCallback callback);
}
