// Stand-in for the store's billing service, which cannot run here: it sells no products and
// holds no purchase, so everything stays unpaid.
package store;

import java.util.List;

public class StoreBilling {
    boolean connected;

    public boolean connect() {
        connected = true;
        return true;
    }

    // The products on sale, or null when not connected.
    public List<String> queryProducts() {
        return connected ? List.of() : null;
    }

    public void disconnect() {
        connected = false;
    }
}
