/*
 * Splits a command line at its first space into a name and trimmed arguments. With no space, the
 * whole line becomes the name untrimmed and the arguments are empty.
 */
package com.velronex.GfxEngine.Control;

public final class CommandParser {
    private String args;
    private String name;

    public CommandParser(String cmdLine) {
        int delimPos = cmdLine.indexOf(" ");
        if (delimPos < 0) {
            this.name = cmdLine.substring(0);
            this.args = "";
            return;
        }
        // For example, "open  a b " gives the name "open" and the args " a b ", trimmed to "a b".
        this.name = cmdLine.substring(0, delimPos);
        this.name = this.name.trim();
        this.args = cmdLine.substring(delimPos + 1);
        this.args = this.args.trim();
    }

    public final String getName() {
        return this.name;
    }

    public final String getArgs() {
        return this.args;
    }
}
