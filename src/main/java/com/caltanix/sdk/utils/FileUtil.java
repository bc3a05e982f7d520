package com.caltanix.sdk.utils;

public class FileUtil {

    public static boolean isImage(String mimeType) {
        return mimeType != null && mimeType.startsWith("image/");
    }

    public static boolean isMp4File(String mimeType) {
        return "video/mp4".equals(mimeType);
    }
}
