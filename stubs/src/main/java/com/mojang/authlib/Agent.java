/* Stand-in for authlib's Agent (the host's account library). */
package com.mojang.authlib;

public class Agent {
    public static final Agent MINECRAFT = new Agent();
}
