/*
 * Parses the arguments of an update command into an element name, a width, a height and an
 * optional pixel type, which together size the raw payload after the command line. parse validates
 * every token before assigning any field, so a failed call leaves earlier values in place. Width
 * and height are -1 until a parse succeeds.
 */
package com.velronex.GfxEngine.command;

import com.velronex.GfxEngine.logging.Logger;

public final class UpdateCommand {

    private String element;

    private int width = -1;

    private int height = -1;

    private int bytesPerPixel;

    /**
     * @return the width
     */
    public final int getWidth() {
        return width;
    }

    /**
     * @param cmdstr
     *            the command arguments to parse
     * @return true if succeeded, false if failed
     */
    public final boolean parse(String cmdstr) {
        boolean result = false;
        // Splitting on single spaces means repeated spaces create empty tokens, so panel  4 2
        // yields an empty width token and is rejected.
        String[] subStrings = cmdstr.split(" ");
        if (subStrings.length == 3 || subStrings.length == 4) {
            int parsedWidth;
            int parsedHeight;
            try {
                parsedWidth = Integer.valueOf(subStrings[1].trim());
                parsedHeight = Integer.valueOf(subStrings[2].trim());
            } catch (Exception e) {
                Logger.logError("UpdateCommand", "Invalid width or height");
                return false;
            }

            // Zero is accepted and gives an empty payload; negative values are refused.
            if (parsedWidth < 0 || parsedHeight < 0) {
                Logger.logError("UpdateCommand", "Invalid width or height");
                return false;
            }

            int parsedBytesPerPixel;
            if (subStrings.length == 4) {
                String type = subStrings[3].trim();
                // Only the word color, in any letter case, selects 4 bytes per pixel; any other
                // fourth token falls back to 1.
                if (type.equalsIgnoreCase(new String("color"))) {
                    parsedBytesPerPixel = 4;
                } else {
                    parsedBytesPerPixel = 1;
                }
            } else {
                parsedBytesPerPixel = 1;
            }

            // The product is computed as a long so it cannot wrap: 50000 x 50000 x 1 =
            // 2,500,000,000 exceeds Integer.MAX_VALUE and is refused.
            if ((long) parsedWidth * parsedHeight * parsedBytesPerPixel > Integer.MAX_VALUE) {
                Logger.logError("UpdateCommand", "Invalid width or height");
                return false;
            }

            element = subStrings[0].trim();
            width = parsedWidth;
            height = parsedHeight;
            bytesPerPixel = parsedBytesPerPixel;

            result = true;
        }

        return result;
    }

    /**
     * @return the height
     */
    public final int getHeight() {
        return height;
    }

    /**
     * @return the bytesPerPixel
     */
    public final int getBytesPerPixel() {
        return bytesPerPixel;
    }

}
