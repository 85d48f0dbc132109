package com.cyrito.dexter.cyrito.model;

/**
 * Holder for a group member in the group chat, which only creates it; it has no fields.
 */
public class GroupFriendInfo {

    /**
     * Only the no-arg constructor exists; instances carry no data.
     */
    public GroupFriendInfo() {
    }
}
