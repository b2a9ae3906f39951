/*
 * Builds a table indexed by HandsState ordinal once, at class load: Select maps to 1, Swipe to 2
 * and Help to 3, and any other state keeps 0. Each assignment catches NoSuchFieldError, so an
 * absent constant leaves its slot at 0.
 */
package com.velronex.GfxEngine.Control;

// Maps HandsState constants to the case indices of a switch statement.
final class ModeSwitchMap {
    static final int[] $SwitchMap$com$velronex$GfxEngine$Control$HandsState = new int[HandsState.values().length];
    static
    {
        try {
            $SwitchMap$com$velronex$GfxEngine$Control$HandsState[HandsState.Select.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$com$velronex$GfxEngine$Control$HandsState[HandsState.Swipe.ordinal()] = 2;
        } catch (NoSuchFieldError ex2) {
        }
        try {
            $SwitchMap$com$velronex$GfxEngine$Control$HandsState[HandsState.Help.ordinal()] = 3;
        } catch (NoSuchFieldError ex3) {
        }
    }
}
