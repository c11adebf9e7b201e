package com.vellador.kakang.base;

public class MyAppConst {
    /**
     * The server's address, from the base_url setting (res/values/settings.xml) when the app
     * starts.
     */
    public static String BASE_URL = "";
    /**
     * Colour of the coloured tops, from the top_color setting. An empty value keeps the layouts'
     * colours.
     */
    public static String TOP_COLOR = "";
    /**
     * The push client id, set when KIntentService receives it.
     */
    public static String getuiClientIdByAndroid = "";

    /**
     * Keeps a full http(s) URL and puts BASE_URL before a site path.
     */
    public static String getUrlString(String url) {
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return BASE_URL + (url.startsWith("/") ? "" : "/") + url;
    }

    /**
     * Turns each character of the text into its \\uXXXX escape.
     */
    public static String gbEncoding(String str) {
        StringBuilder builder = new StringBuilder();
        for (char c : str.toCharArray()) {
            builder.append(String.format("\\u%04x", (int) c));
        }
        return builder.toString();
    }
}
