/*
 * Holds one server and asset pair with a time, read from Firebase Database; the no-argument
 * constructor and the getters and setters let the database map records onto it.
 */
package com.ixmetia.nets;

import androidx.annotation.Keep;

@Keep
@com.google.firebase.database.IgnoreExtraProperties
class ServerAsset {
    String server="";
    String asset="";
    String time="";
    public ServerAsset() {
    }

    /**
     * Equality looks at server and asset only, so records that differ only in time count as equal,
     * and a HashSet keeps just one of them.
     */
    @Override
    public boolean equals(Object obj) {
        ServerAsset other=(ServerAsset)obj;
        return (other.server.equals(server)&&other.asset.equals(asset));
    }

    /**
     * Hashes the joined strings, so equal server and asset always give equal hashes, as equals
     * requires.
     */
    @Override
    public int hashCode() {
        return (server+asset).hashCode();
    }

    public String getAsset() {
        return asset;
    }

    public String getServer() {
        return server;
    }

    public String getTime() {
        return time;
    }

    public void setAsset(String asset) {
        this.asset = asset;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
