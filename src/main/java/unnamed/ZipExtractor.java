package unnamed;

import java.io.File;

import org.apache.cordova.LOG;

/**
 * Extracts a zip file into a folder (given with a trailing separator).
 */
public class ZipExtractor {
    private final String zipPath;
    private final String targetDir;

    public ZipExtractor(String zipPath, String targetDir) {
        this.zipPath = zipPath;
        this.targetDir = targetDir;
    }

    /**
     * @return 是否解压成功
     */
    public boolean extract() {
        try {
            // targetDir needs its trailing separator.
            ZipUtils.unzipFile(new File(zipPath), targetDir);
            return true;
        } catch (Exception e) {
            LOG.e("ZipExtractor", "unzip " + zipPath + " failed", e);
            return false;
        }
    }
}
