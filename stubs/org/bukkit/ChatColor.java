// Stand-in for the Paper API's ChatColor.
package org.bukkit;

import java.util.Locale;
import java.util.regex.Pattern;

public final class ChatColor {
    private static final Pattern CODE = Pattern.compile("§[0-9a-fk-orx]", Pattern.CASE_INSENSITIVE);

    private ChatColor() {
    }

    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        Pattern alt = Pattern.compile(Pattern.quote(String.valueOf(altColorChar)) + "([0-9a-fk-orx])", Pattern.CASE_INSENSITIVE);
        return alt.matcher(textToTranslate).replaceAll(m -> "§" + m.group(1).toLowerCase(Locale.ROOT));
    }

    public static String stripColor(String input) {
        return input == null ? null : CODE.matcher(input).replaceAll("");
    }
}
