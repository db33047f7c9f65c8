/* Stand-in for Fotoapparat 1.x's LensPositionSelectors: selects the front or the back lens. */
package io.fotoapparat.parameter.selector;

import java.util.Collection;

import io.fotoapparat.parameter.LensPosition;

public class LensPositionSelectors {
    public static SelectorFunction<LensPosition> front() {
        return lens(LensPosition.FRONT);
    }

    public static SelectorFunction<LensPosition> back() {
        return lens(LensPosition.BACK);
    }

    private static SelectorFunction<LensPosition> lens(final LensPosition wanted) {
        return new SelectorFunction<LensPosition>() {
            @Override
            public LensPosition select(Collection<LensPosition> items) {
                return items.contains(wanted) ? wanted : null;
            }
        };
    }
}
