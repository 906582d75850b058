/*
 * Maps the stored play-type integer to a format token: 0 gives mp31, 1 gives mp32, 2 gives ogg,
 * and any other value falls back to mp31.
 */
package com.melmetec.musicdownloader.util;

public class ExtensionUtils {

    public static String getPlayAudioType() {
        int playType = SPUtils.getInstance().getIntPlaytKeyValue();
        String playTypeString = "";
        if (playType == 0) {
            playTypeString = "mp31";
        } else if(playType == 1) {
            playTypeString = "mp32";
        } else if (playType == 2){
            playTypeString = "ogg";
        } else {
            playTypeString = "mp31";
        }

        return playTypeString;
    }

}
