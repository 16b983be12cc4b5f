/*
 * Supplies a raw List of items to its caller.
 */
package unnamed;

import java.util.List;

public interface ListSource {

    public List getItems();
}
