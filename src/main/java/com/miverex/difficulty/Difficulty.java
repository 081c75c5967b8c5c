/*
 * Four difficulty levels, each with a lower-case id; for example, HARD gives "hard".
 */
package com.miverex.difficulty;

import java.util.Locale;

public enum Difficulty {
    EASY,
    NORMAL,
    HARD,
    EXPERT;

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }
}
