// Stand-in for Merlin 1.x Connectable.
package com.novoda.merlin;

public interface Connectable {
    void onConnect();
}
