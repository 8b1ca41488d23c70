/*
 * Converts between formatted and plain chat text. colorize rewrites a fixed set of angle-bracket
 * tags into legacy ChatColor codes and then translates '&' codes. stripFormatting removes legacy
 * codes and any angle-bracket tag, leaving plain text. sanitizeBio and previewPlainText build on
 * stripFormatting for user-written bios and shortened previews.
 */
package me.eclipse.simpleinteractions.util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;

public final class TextUtil {

    /**
     * Insertion-ordered, so colorize replaces tags in a fixed order. Closing tags map to empty
     * strings because legacy codes have no closing form, so formatting stays on until a later
     * colour or <reset>.
     */
    private static final Map<String, String> TAGS = new LinkedHashMap<>();
    /**
     * Matches & or § followed by a digit, a-f, k-o or r in either case, so "&aHi" loses "&a".
     */
    private static final Pattern LEGACY_COLOR_PATTERN = Pattern.compile("(?i)[&§][0-9A-FK-OR]");
    /**
     * Matches any run from '<' to the next '>', whether or not it is a known tag.
     */
    private static final Pattern MINI_TAG_PATTERN = Pattern.compile("<[^>]+>");

    static {
        TAGS.put("<black>", ChatColor.BLACK.toString());
        TAGS.put("<dark_blue>", ChatColor.DARK_BLUE.toString());
        TAGS.put("<dark_green>", ChatColor.DARK_GREEN.toString());
        TAGS.put("<dark_aqua>", ChatColor.DARK_AQUA.toString());
        TAGS.put("<dark_red>", ChatColor.DARK_RED.toString());
        TAGS.put("<dark_purple>", ChatColor.DARK_PURPLE.toString());
        TAGS.put("<gold>", ChatColor.GOLD.toString());
        TAGS.put("<gray>", ChatColor.GRAY.toString());
        TAGS.put("<dark_gray>", ChatColor.DARK_GRAY.toString());
        TAGS.put("<blue>", ChatColor.BLUE.toString());
        TAGS.put("<green>", ChatColor.GREEN.toString());
        TAGS.put("<aqua>", ChatColor.AQUA.toString());
        TAGS.put("<red>", ChatColor.RED.toString());
        TAGS.put("<light_purple>", ChatColor.LIGHT_PURPLE.toString());
        TAGS.put("<yellow>", ChatColor.YELLOW.toString());
        TAGS.put("<white>", ChatColor.WHITE.toString());
        TAGS.put("<bold>", ChatColor.BOLD.toString());
        TAGS.put("<italic>", ChatColor.ITALIC.toString());
        TAGS.put("<underlined>", ChatColor.UNDERLINE.toString());
        TAGS.put("<underline>", ChatColor.UNDERLINE.toString());
        TAGS.put("<strikethrough>", ChatColor.STRIKETHROUGH.toString());
        TAGS.put("<obfuscated>", ChatColor.MAGIC.toString());
        TAGS.put("<magic>", ChatColor.MAGIC.toString());
        TAGS.put("<reset>", ChatColor.RESET.toString());
        TAGS.put("</bold>", "");
        TAGS.put("</italic>", "");
        TAGS.put("</underlined>", "");
        TAGS.put("</underline>", "");
        TAGS.put("</strikethrough>", "");
        TAGS.put("</obfuscated>", "");
        TAGS.put("</magic>", "");
        TAGS.put("</reset>", "");
    }

    private TextUtil() {
    }

    public static String colorize(String input) {
        if (input == null) {
            return "";
        }
        String output = input;
        // Only exact tags in TAGS are replaced; anything else, such as <#ff0000>, is left as
        // written.
        for (Map.Entry<String, String> entry : TAGS.entrySet()) {
            output = output.replace(entry.getKey(), entry.getValue());
        }
        // Runs after tag replacement, so '&' codes and tags can be mixed in one string.
        return ChatColor.translateAlternateColorCodes('&', output);
    }

    public static String stripFormatting(String input) {
        if (input == null) {
            return "";
        }
        // Legacy codes go first, so "&a<bold>Hi" becomes "<bold>Hi" and then "Hi".
        String withoutLegacy = LEGACY_COLOR_PATTERN.matcher(input).replaceAll("");
        return MINI_TAG_PATTERN.matcher(withoutLegacy).replaceAll("");
    }

    public static String sanitizeBio(String input, boolean allowFormatting) {
        if (input == null) {
            return "";
        }
        // Line breaks become spaces so the bio stays on one line.
        String cleaned = input.replace('\n', ' ').replace('\r', ' ').trim();
        if (allowFormatting) {
            String previous;
            // Repeats until nothing changes, so fragments rebuilt by a removal are caught:
            // "<hov<hoverer" becomes "<hover" on the first pass and "" on the second. Each pass
            // that changes the string shortens it, so the loop ends.
            do {
                previous = cleaned;
                cleaned = cleaned
                    .replace("<click", "")
                    .replace("</click>", "")
                    .replace("<hover", "")
                    .replace("</hover>", "")
                    .replace("<insert", "")
                    .replace("</insert>", "")
                    .replace("<keybind", "")
                    .replace("</keybind>", "")
                    .replace("<selector", "")
                    .replace("</selector>", "");
            } while (!cleaned.equals(previous));
            return cleaned;
        }
        // When formatting is not allowed, all tags and legacy codes are stripped.
        return stripFormatting(cleaned);
    }

    public static String previewPlainText(String input, int maxLength) {
        // Null input becomes "" via stripFormatting.
        String plain = stripFormatting(input).trim();
        if (plain.length() <= maxLength) {
            return plain;
        }
        // The result is exactly maxLength long including the ellipsis: 14 characters with
        // maxLength 10 keep 7 plus "...". Math.max covers a maxLength below 3, which returns just
        // "...".
        return plain.substring(0, Math.max(0, maxLength - 3)) + "...";
    }
}
