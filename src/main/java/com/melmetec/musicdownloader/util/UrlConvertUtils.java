package com.melmetec.musicdownloader.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * M3u8 获取真实MP3链接转换
 */
public class UrlConvertUtils {

    /**
     * 将链接中的 /HEX(/audios)?/HEX/index.m3u8 片段替换为对应的 .mp3 路径
     *
     * @param sourceUrl 输入的mp3链接的string
     * @return 输出mp3链接的string
     */
    public static String convertUrl(String sourceUrl) {

        String m3u8_url;
        String replace_url[];
        String query_url;
        // Hex segments match lowercase only. Group 1 optionally matches "/audios".
        String regEx_1 = "/[0-9a-f]+(/audios)?/([0-9a-f]+)/index.m3u8";
        Pattern regex1 = Pattern.compile(regEx_1);
        Matcher matcher1 = regex1.matcher(sourceUrl);
        StringBuffer source = new StringBuffer();

        while (matcher1.find()) {
            // E.g. "/ab12/audios/cd34/index.m3u8" becomes "/audios/cd34.mp3" and
            // "/ab12/cd34/index.m3u8" becomes "/cd34.mp3". The first hex segment is dropped in
            // both cases.
            m3u8_url = matcher1.group().replace("/index.m3u8", ".mp3");
            if (m3u8_url.contains("/audios")) {
                replace_url = m3u8_url.split("/audios");
                query_url = "/audios" + replace_url[1];
            } else {
                int start = m3u8_url.lastIndexOf("/");
                query_url = "/" + m3u8_url.substring(start + 1);
            }
            //替换/m3u8/.../index.m3u8为查询得到的URL
            // The replacement only holds hex digits, slashes and fixed text, so
            // appendReplacement's special "$" and "\" characters cannot appear.
            matcher1.appendReplacement(source, query_url);
        }
        // Text outside the matches is copied unchanged, and a URL with no match comes back as is.
        matcher1.appendTail(source);
        return source.toString();
    }
}
