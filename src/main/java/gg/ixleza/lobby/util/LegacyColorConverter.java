package gg.ixleza.lobby.util;

import java.util.regex.Pattern;

/**
 * 把旧式颜色代码转换为 MiniMessage 标签。
 *
 * <p>"&" or "§" with a code becomes its tag, for example "&a" gives "<green>" and "§l" gives
 * "<bold>"; "&#FF8800" gives "<#FF8800>". Any other text, MiniMessage tags and a lone "&" included,
 * stays as it is.
 */
public final class LegacyColorConverter {

    private static final Pattern HEX_COLOR = Pattern.compile("&#([0-9a-fA-F]{6})");
    private static final Pattern LEGACY_CODE = Pattern.compile("[&§]([0-9a-fk-orA-FK-OR])");
    private static final String CODES = "0123456789abcdefklmnor";
    private static final String[] TAGS = {
        "black", "dark_blue", "dark_green", "dark_aqua", "dark_red", "dark_purple", "gold", "gray",
        "dark_gray", "blue", "green", "aqua", "red", "light_purple", "yellow", "white",
        "obfuscated", "bold", "strikethrough", "underlined", "italic", "reset"
    };

    private LegacyColorConverter() {
    }

    public static String convertToMiniMessage(String text) {
        if (text == null) {
            return null;
        }
        String converted = HEX_COLOR.matcher(text).replaceAll("<#$1>");
        return LEGACY_CODE.matcher(converted)
                .replaceAll(match -> "<" + TAGS[CODES.indexOf(Character.toLowerCase(match.group(1).charAt(0)))] + ">");
    }
}
