/* Stand-in for Fotoapparat 1.x's SelectorFunction: picks one of the available items, or null. */
package io.fotoapparat.parameter.selector;

import java.util.Collection;

public interface SelectorFunction<T> {
    T select(Collection<T> items);
}
