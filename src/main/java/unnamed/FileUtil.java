/*
 * Reads, writes, appends and deletes files in three places: paths relative to the external storage
 * root, files in the app's private internal storage reached through a Context, and plain absolute
 * paths. The external and absolute writers print the text through a PrintStream with a trailing
 * line break, while the internal writers write raw bytes with none. The readers decode UTF-8.
 * Deletion either removes a path and everything under it and reports success, or only empties a
 * folder and ignores failures.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import com.android.pc.ioc.app.Ioc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

import org.apache.cordova.LOG;

@SuppressLint("SdCardPath")
public class FileUtil {

    private static final String TAG = "FileUtil";

    /**
     * Charset name that the readers here pass when turning bytes into text.
     */
    public static final String UTF8_CHARSET = "UTF-8";

    /* 外置存储根目录 */
    public static final File EXTERNAL_STORAGE_DIR = Environment.getExternalStorageDirectory();

    /* 当前应用的存储目录 */
    public static final String APP_DIR = EXTERNAL_STORAGE_DIR + File.separator + "7yiyuan";

    /* 通过相对于外置存储根目录的路径写文件，用于外置disk */
    public static void writeExternalFile(String strContext, String fileName) throws IOException {
        File file;
        String sdStatus = Environment.getExternalStorageState();
        // When external storage is mounted, the file is resolved against its canonical root.
        // Otherwise the "/sdcard/" prefix is used instead.
        if (sdStatus.equals(android.os.Environment.MEDIA_MOUNTED)) {
            File sdDir = Environment.getExternalStorageDirectory();
            // fileName is appended to the root with no separator, so it must start with one, for
            // example "/notes.txt".
            file = new File(sdDir.getCanonicalPath() + fileName);
        } else {
            file = new File("/sdcard/" + fileName);
        }
        // Concatenating with "" turns a null strContext into the text "null".
        String data = "" + strContext;
        // Passing false truncates any existing file. println then adds a line separator after the
        // data.
        FileOutputStream outStream = new FileOutputStream(file, false);
        PrintStream print = new PrintStream(outStream);
        print.println(data);
        outStream.close();
        print.close();
    }

    public static void writeExternalFileAppend(String strContext, String fileName, Boolean append) throws IOException {
        File file;
        String sdStatus = Environment.getExternalStorageState();
        if (sdStatus.equals(android.os.Environment.MEDIA_MOUNTED)) {
            File sdDir = Environment.getExternalStorageDirectory();
            file = new File(sdDir.getCanonicalPath() + fileName);
        } else {
            file = new File("/sdcard/" + fileName);
        }

        // A failed creation is only logged. The FileOutputStream below still tries to open the
        // file and throws if it cannot.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
                LOG.e(TAG, "strContext:" + strContext + " fileName:" + fileName, e);
            }
        }
        String data = "" + strContext;
        // append is unboxed here, so a null Boolean throws NullPointerException. true adds to the
        // end of the file and false replaces its content.
        FileOutputStream outStream = new FileOutputStream(file, append);
        PrintStream print = new PrintStream(outStream);
        print.println(data);
        outStream.close();
        print.close();
    }

    //读取文件到字符串
    public static String readExternalFile(String fileName) throws IOException {
        // Decodes UTF-8, the charset the writers' PrintStream uses on Android.
        StringBuffer buffer = new StringBuffer();

        File file;
        String sdStatus = Environment.getExternalStorageState();
        if (sdStatus.equals(android.os.Environment.MEDIA_MOUNTED)) {
            File sdDir = Environment.getExternalStorageDirectory();
            file = new File(sdDir.getCanonicalPath() + fileName);
        } else {
            file = new File("/sdcard/" + fileName);
        }

        InputStreamReader in;
        try {
            in = new InputStreamReader(new FileInputStream(file), UTF8_CHARSET);
            int ch;
            // Characters are read one at a time. On an IOException the text read so far is
            // returned, which is empty if the file could not be opened.
            while ((ch = in.read()) != -1) {
                buffer.append((char) ch);
            }
            in.close();
        } catch (IOException e) {
            LOG.e(TAG, "read file failed, fileName:" + fileName, e);
        }
        return buffer.toString();
    }


    public static void appendInternalFile(String fileName, String message, Context context) {
        try {
            // MODE_APPEND creates the file when it is absent and otherwise adds to its end.
            // getBytes uses the platform default charset, and no line break is added.
            FileOutputStream output = context.openFileOutput(fileName, Context.MODE_APPEND);
            output.write(message.getBytes());
            output.close();
        } catch (Exception e) {
            // Failures are logged and swallowed, so callers cannot tell whether the write
            // happened.
            LOG.e(TAG, "appendData:" + message + " toFile: " + fileName, e);
        }
    }

    /* 通过文件名写内部存储文件，用于内置disk */
    public static void writeInternalFile(String fileName, String message, Context context) {
        try {
            // MODE_PRIVATE replaces any existing content of the app-private file.
            FileOutputStream output = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            output.write(message.getBytes());
            output.close();

        } catch (Exception e) {
            LOG.e(TAG, "write file failed, fileName:" + fileName + " message: " + message, e);

        }
    }

    public static String readInternalFile(String fileName, Context context) {
        String source = "";
        try (FileInputStream input = context.openFileInput(fileName)) {
            // The buffer is sized from available() and filled with one read call, and the result
            // is decoded as UTF-8.
            byte[] buffer = new byte[input.available()];
            input.read(buffer);
            source = new String(buffer, UTF8_CHARSET);
        } catch (Exception e) {
            // A missing file or any read error yields the empty string.
            source = "";
            LOG.e(TAG, "readFile " + fileName + " failed", e);
        }
        return source;
    }


    /* 通过绝对路径写文件，用于外置disk */
    public static void writeFile(String strContext, String filePath) throws IOException {
        // Produces the same output as writeExternalFile, but filePath is used as given rather than
        // being joined to the storage root.
        File file = new File(filePath);
        String data = "" + strContext;
        FileOutputStream outStream = new FileOutputStream(file, false);
        PrintStream print = new PrintStream(outStream);
        print.println(data);
        outStream.close();
        print.close();
    }

    public static void writeFileAppend(String strContext, String filePath, Boolean append) throws IOException {
        // Follows the same creation and append rules as writeExternalFileAppend, with filePath
        // used as given.
        File file = new File(filePath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
                LOG.e(TAG, "strContext:" + strContext + " filePath:" + filePath, e);
            }
        }
        String data = "" + strContext;
        FileOutputStream outStream = new FileOutputStream(file, append);
        PrintStream print = new PrintStream(outStream);
        print.println(data);
        outStream.close();
        print.close();
    }

    /* 读取文件到字符串 */
    public static String readFile(String filePath) throws IOException {
        // Uses the same character-by-character UTF-8 read as readExternalFile, with filePath used
        // as given.
        StringBuffer buffer = new StringBuffer();
        File file = new File(filePath);
        InputStreamReader in;
        try {
            in = new InputStreamReader(new FileInputStream(file), UTF8_CHARSET);

            int ch;
            while ((ch = in.read()) != -1) {
                buffer.append((char) ch);
            }
            in.close();
        } catch (IOException e) {
            LOG.e(TAG, "read file failed, fileName:" + filePath, e);
        }
        return buffer.toString();
    }


    /**
     * 根据文件路径来删除文件
     *
     * @param filePath
     * @return 是否删除成功
     */
    public static boolean deleteFileByPath(String filePath) {
        File destFile = new File(filePath);
        return deleteFile(destFile);
    }


    /**
     * 根据文件本身来删除文件
     *
     * @param file
     * @return 是否删除成功
     */
    public static boolean deleteFile(File file) {
        // Returns false when the path is missing, when it is neither a file nor a directory, or
        // when the file or the directory itself cannot be deleted. Results for children are not
        // checked one by one, but a directory that still has children fails its own delete.
        boolean success = true;
        // 文件不存在，返回false
        if (!file.exists()) {
            success = false;
            Ioc.getIoc().getLogger().d("file not exist!");
        } else {
            // 如果是一个文件，则直接删除
            if (file.isFile()) {
                if (!file.delete()) {
                    success = false;
                }
            } else {
                // 如果是一个目录，先删除子文件再删除目录
                if (file.isDirectory()) {
                    // 获取目录下子文件
                    File files[] = file.listFiles();
                    // 遍历该目录下的文件对象
                    for (int i = 0; i < files.length; i++) {
                        // 删除子文件
                        deleteFile(files[i]);
                    }
                    // 删除目录本身
                    if (!file.delete()) {
                        success = false;
                    }
                } else {
                    // 此时既不是文件，也不是目录，直接返回false
                    success = false;
                }
            }
        }
        return success;

    }

    /**
     * 获取路径文件名
     *
     * @param filePath
     * @return 路径最后一段，路径为空时返回空字符串
     */
    public static String getFileName(String filePath) {
        String strPath = "";
        if (filePath != null && !filePath.equals("")) {
            // Splits on "/" and takes the last part, so "a/b/c.txt" gives "c.txt". Because split
            // drops trailing empty strings, "a/b/" gives "b".
            String[] fileKey = filePath.split("/");
            strPath = fileKey[fileKey.length - 1];
        }
        return strPath;

    }


    /**
     * 清空文件夹
     *
     * @param folderPath
     */
    public static void deleteFolderByPath(String folderPath) {
        deleteFolder(new File(folderPath));
    }


    /**
     * 清空文件夹
     *
     * @param file
     */
    public static void deleteFolder(File file) {
        // Unlike deleteFile, a directory passed in here is emptied but kept, with its contents
        // removed depth first. A non-directory is deleted itself.
        try {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (File file1 : files) {
                    deleteFolder(file1);
                    // Each child is emptied by the recursive call before its own delete, since a
                    // non-empty directory cannot be deleted. Return values are ignored and
                    // exceptions are only logged.
                    file1.delete();
                }
            } else {
                file.delete();
            }
        } catch (Exception e) {
            LOG.e(TAG, "deleteFile:" + file, e);
        }
    }


}
