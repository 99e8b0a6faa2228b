/*
 * Keeps a live, grouped view of the servers node in Firebase Database. handleSnapshot stores the
 * listener and subscribes to the last 1000 children ordered by openTime. On each change,
 * parseServers rebuilds servers by grouping the ServerAsset records under their server name, then
 * passes the map to the listener. The listener receives the same map object each time, and that
 * map is cleared and refilled on the next change.
 */
package com.ixmetia.nets;

import androidx.annotation.Keep;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.HashSet;

public class ServerStatus {
    interface ServerListener {
        void onServersChanged(HashMap<String, Server> servers);
    }

    private ServerListener listener;


    @Keep
    @com.google.firebase.database.IgnoreExtraProperties
    class Server {
        String name = "";
        HashSet<ServerAsset> serverAssets = new HashSet<>();

        public Server(ServerAsset a) {
            name = a.server;
            serverAssets.add(a);
        }

        /**
         * A Server is created from the first asset seen for its name; adding an asset equal to one
         * already held, by server and asset, leaves the set unchanged.
         */
        public void addServerAsset(ServerAsset as) {
            serverAssets.add(as);

        }
    }

    HashMap<String, Server> servers = new HashMap<>();

    public void handleSnapshot(ServerListener listener) {

        this.listener = listener;
        DatabaseReference ref = FirebaseDatabase.getInstance()
                .getReference();

        ref.child("servers")
                .orderByChild("openTime")

                .limitToLast(1000).addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapShot) {

                parseServers(dataSnapShot);

            }

            @Override
            public void onCancelled(DatabaseError error) {
                // errors are ignored
            }
        });
    }

    /**
     * Each snapshot is complete, so servers is rebuilt from it alone.
     */
    private void parseServers(DataSnapshot dataSnapShot) {
        servers.clear();

        for (DataSnapshot ds : dataSnapShot.getChildren()) {
            ServerAsset a = ds.getValue(ServerAsset.class);

            // The grouping key is the asset's server field. For example, records (A, x), (A, y),
            // (A, x) give one Server A holding x and y.
            Server server = servers.get(a.getServer());

            if (server == null) {
                server = new Server(a);
                servers.put(a.getServer(), server);

            } else {
                server.addServerAsset(a);
            }

        }
        if (listener != null) {

            listener.onServersChanged(servers);
        }
    }
}
