// Stand-in for Firebase Realtime Database's value listener: hears a node's value (on the main
// looper), or the reason the read was refused.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
