/*
 * Turns one command line into a command object and a numeric type. A line starting with update
 * yields an UpdateCommand and type 0 if its arguments parse. A line starting with screen always
 * yields a ScreenCommand and type 1. Anything else leaves null and -1. Callers call parseCommand,
 * then read getType and getCommand; each call replaces the previous result.
 */
package com.velronex.GfxEngine.command;

import com.velronex.GfxEngine.logging.Logger;

/**
 * Parses command strings into command objects
 */
public final class CommandFactory {
    /* The last parsed command object */
    private Object command;

    /**
     * Holds -1 when there is no valid command, 0 after a successful update parse and 1 after a
     * screen parse.
     */
    private int type = -1;

    public CommandFactory() {
        this.type = -1;
    }

    /**
     * @return the command
     */
    public final Object getCommand() {
        return command;
    }

    /**
     * Parse command string
     *
     * @param cmdstr
     *            Command string
     */
    public final void parseCommand(String cmdstr) {
        // Matching is by prefix only, so the keyword is cut off and the rest trimmed; for example
        // update panel 4 2 passes panel 4 2 to UpdateCommand.parse.
        if (cmdstr.startsWith("update")) {
            cmdstr = cmdstr.substring("update".length());
            cmdstr = cmdstr.trim();
            command = null;
            type = -1;

            UpdateCommand cmd = new UpdateCommand();
            if (cmd.parse(cmdstr)) {
                command = cmd;
                type = 0;
            } else {
                Logger
                        .logError("CommandObjFactory",
                                "Invalid update command, format: update <element> <width> <height> [<color>]");
            }
        } else if (cmdstr.startsWith("screen")) {
            cmdstr = cmdstr.substring("screen".length());
            cmdstr = cmdstr.trim();
            command = null;
            type = -1;

            ScreenCommand cmd = new ScreenCommand();
            cmd.parse(cmdstr);
            command = cmd;
            type = 1;
        } else {
            type = -1;
            command = null;
        }
    }

    /**
     * Get parsed command type
     *
     * @return the type
     */
    public final int getType() {
        return type;
    }
}
