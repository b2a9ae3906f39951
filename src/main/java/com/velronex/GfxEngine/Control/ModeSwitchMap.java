package com.velronex.GfxEngine.Control;

// Maps GfxMode constants to the case indices of a switch statement.
final class ModeSwitchMap {
    static final int[] $SwitchMap$com$velronex$GfxEngine$Control$GfxMode = new int[GfxMode.values().length];
    static
    {
        try {
            $SwitchMap$com$velronex$GfxEngine$Control$GfxMode[GfxMode.Select.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$com$velronex$GfxEngine$Control$GfxMode[GfxMode.Swipe.ordinal()] = 2;
        } catch (NoSuchFieldError ex2) {
        }
        try {
            $SwitchMap$com$velronex$GfxEngine$Control$GfxMode[GfxMode.Help.ordinal()] = 3;
        } catch (NoSuchFieldError ex3) {
        }
    }
}
