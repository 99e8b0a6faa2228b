// Stand-in for Firebase Realtime Database's DatabaseError; reading the local file never cancels a listener.
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
