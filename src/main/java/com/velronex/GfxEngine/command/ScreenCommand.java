package com.velronex.GfxEngine.command;

public final class ScreenCommand {

    private String args;

    /**
     * @param cmdstr
     *            the command arguments to store
     */
    public final boolean parse(String cmdstr) {
        // Stores the trimmed arguments; parsing never fails and always returns true.
        args = cmdstr.trim();

        return true;
    }
}
