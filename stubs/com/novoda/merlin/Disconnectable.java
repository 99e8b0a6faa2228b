// Stand-in for Merlin 1.x Disconnectable.
package com.novoda.merlin;

public interface Disconnectable {
    void onDisconnect();
}
