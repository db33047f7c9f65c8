/* Stand-in for Fotoapparat 1.x's Selectors: combinators of selector functions. */
package io.fotoapparat.parameter.selector;

import java.util.Collection;

public class Selectors {
    @SafeVarargs
    public static <T> SelectorFunction<T> firstAvailable(final SelectorFunction<T>... functions) {
        return new SelectorFunction<T>() {
            @Override
            public T select(Collection<T> items) {
                for (SelectorFunction<T> f : functions) {
                    T item = f.select(items);
                    if (item != null) {
                        return item;
                    }
                }
                return null;
            }
        };
    }
}
