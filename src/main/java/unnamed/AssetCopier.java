/*
 * Copies the www tree from the APK assets into a folder on disk, recursing through folders so the
 * layout is kept. For example, www/js/app.js becomes target/www/js/app.js.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies assets/www with all its sub folders to (target)/www.
 */
public class AssetCopier {
    private final Context context;

    public AssetCopier(Context context) {
        this.context = context;
    }

    public void copyAssets(File target) throws Exception {
        copy(context.getAssets(), "www", new File(target, "www"));
    }

    private void copy(AssetManager assets, String path, File dest) throws IOException {
        // An asset path with entries is treated as a folder; a path with none is opened and copied
        // as a file.
        String[] children = assets.list(path);
        if (children != null && children.length > 0) {
            // The destination folder is created before its children are written.
            dest.mkdirs();
            for (String child : children) {
                copy(assets, path + "/" + child, new File(dest, child));
            }
            return;
        }
        InputStream in = assets.open(path);
        // An existing file at dest is overwritten.
        OutputStream out = new FileOutputStream(dest);
        try {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
