// Stand-in for the Easemob IM SDK's PathUtil: where voice files are kept.
package com.easemob.util;

import android.os.Environment;

import java.io.File;

public class PathUtil {

    private static final PathUtil INSTANCE = new PathUtil();

    public static PathUtil getInstance() {
        return INSTANCE;
    }

    public File getVoicePath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "easemob/voice");
        dir.mkdirs();
        return dir;
    }
}
