/*
 * Holds a user ID paired with an invite ID; both fields start null.
 */
package com.alsalor.indianmemekeyboard.Models;

public class Invites {
    public String userID;
    public String inviteID;

    public Invites() {
    }
}
