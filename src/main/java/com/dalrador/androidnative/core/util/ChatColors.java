package com.dalrador.androidnative.core.util;

import java.util.HashMap;
import java.util.Random;

/**
 * Utility class for getting a color for a specific chat. Each id gets its own random color, and
 * if the id is already associated with a color it will return the same color.
 */
public class ChatColors {

    /**
     * This palette is shared by all instances. Colors repeat once more than 12 ids have been
     * assigned.
     */
    private static String[] mColors = {"#da1f2d", "#00a550", "#00acdc", "#f37720", "#fbaf17",
            "#5c5da9", "#c74398", "#00ae9d", "#085866", "#3d5958", "#8cc63e", "#633a1c"};
    /**
     * The cache belongs to each instance, so two ChatColors objects can give the same id different
     * colors.
     */
    private HashMap<Integer, String> mExistingIds = new HashMap<>();
    private String mCurrentColor;
    private int mColorIndex;
    private Random mRandom;

    public ChatColors() {
        mRandom = new Random();
        // Randomize the starting color so it isn't the same every time
        mColorIndex = mRandom.nextInt(mColors.length);
    }

    /**
     * Get the background color for the given chat id
     *
     * @param id The id to get the color for
     * @return Hex color to use
     */
    public String getColor(int id) {
        // Generate a new color if the id doesn't exist
        if (!mExistingIds.containsKey(id)) {
            return getNext(id);
        }
        // Otherwise return the existing color for the id
        return mExistingIds.get(id);
    }

    /**
     * Get the next color to use assigned with a given id.
     *
     * @param id The id of the chat that the color is for
     * @return Hex color to use
     */
    private String getNext(int id) {
        // Colors cycle from a random start. With 12 colors and a start of 11, new ids get index
        // 11, then 0, then 1, and so on.
        mCurrentColor = mColors[mColorIndex];
        if (mColorIndex == mColors.length - 1) {
            mColorIndex = 0;
        } else {
            mColorIndex++;
        }
        // Store the generated color and reuse this for any other times this id is requested
        mExistingIds.put(id, mCurrentColor);
        return mCurrentColor;
    }

}
