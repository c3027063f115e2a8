// Stand-in for Firebase Realtime Database's com.google.firebase.database.DatabaseError (members the code calls).
package com.google.firebase.database;

public class DatabaseError {
    private final String details;

    DatabaseError(String details) {
        this.details = details;
    }

    public String getDetails() {
        return details;
    }
}
