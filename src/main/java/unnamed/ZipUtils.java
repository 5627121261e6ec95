/*
 * Builds zip archives from files and folders, extracts all or some entries of an archive into a
 * directory, and lists entry names. Every extraction path goes through fileInDir, which rejects
 * entries whose resolved path would leave the target directory. Compression walks folders
 * recursively through addFileToZip and names each entry by its path under its top-level item.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.cordova.LOG;

public class ZipUtils {

    public static String TAG = "ZipUtils";

    /**
     * 1 MiB, used both as the stream buffer size and as the copy buffer for each file.
     */
    private static final int BUFFER_SIZE = 1024 * 1024;

    /**
     * 将一个文件的集合添加到一个zip文件中
     */
    public static void zipFiles(Collection<File> files, File zipFile) throws IOException {

        // The stream is opened before any entry is added and closed only after all files are in,
        // so the archive's central directory is written once, at close.
        ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile), BUFFER_SIZE));

        for (File file : files) {
            addFileToZip(file, zos, "");
        }

        zos.close();

    }

    public static void zipFilesWithComment(Collection<File> files, File zipFile, String zipComment) throws IOException {

        ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile), BUFFER_SIZE));

        for (File file : files) {
            addFileToZip(file, zos, "");
        }

        // The comment must be set before close, because the zip stream writes it into the
        // archive's end record when it finishes.
        zos.setComment(zipComment);
        zos.close();

    }

    /**
     * 将一个压缩文件解压到指定的目录
     */
    public static void unzipFile(File zipFile, String descDir) throws ZipException, IOException {
        // mkdirs creates the whole target path when it is missing.
        File pathFile = new File(descDir);
        if (!pathFile.exists()) {
            pathFile.mkdirs();
        }
        ZipFile zip = new ZipFile(zipFile);
        for (Enumeration<?> entries = zip.entries(); entries.hasMoreElements(); ) {
            ZipEntry entry = (ZipEntry) entries.nextElement();
            String zipEntryName = entry.getName();
            // Entries ending in the separator are directory entries and are skipped. Their folders
            // are created when a file inside them creates its parents.
            if (zipEntryName.endsWith(File.separator)) {
                continue;
            }
            String outPath = (descDir + File.separator + zipEntryName);
            // Throws IOException for an entry such as "../x" that resolves outside descDir, before
            // anything is written for that entry.
            File file = fileInDir(descDir, outPath);
            if (!file.exists()) {
                File parentFile = file.getParentFile();

                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }

                file.createNewFile();
            }
            // An existing file is overwritten, since the stream is opened without append.
            OutputStream out = new BufferedOutputStream(new FileOutputStream(file));

            BufferedInputStream bufin = new BufferedInputStream(zip.getInputStream(entry));
            byte[] buf = new byte[BUFFER_SIZE];
            int len;
            while ((len = bufin.read(buf)) != -1) {
                out.write(buf, 0, len);
            }

            bufin.close();
            out.close();
        }
        zip.close();

    }

    public static void unzipArchive(String archive, String decompressDir) throws IOException, FileNotFoundException, ZipException {

        BufferedInputStream bi;

        // Unlike unzipFile, directory entries here create their folders, and the output path is
        // built with "/" rather than File.separator.
        ZipFile zf = new ZipFile(archive);
        Enumeration<?> e = zf.entries();
        while (e.hasMoreElements()) {

            ZipEntry entry = (ZipEntry) e.nextElement();
            String entryName = entry.getName();
            String path = decompressDir + "/" + entryName;
            if (entry.isDirectory()) {
                LOG.d(TAG, "正在创建解压目录 - " + entryName);
                File decompressDirFile = fileInDir(decompressDir, path);
                if (!decompressDirFile.exists()) {
                    decompressDirFile.mkdirs();
                }
            } else {
                LOG.d(TAG, "正在创建解压文件 - " + entryName);
                File outFile = fileInDir(decompressDir, path);
                // The parent folder is the path with everything from the last "/" cut off, so
                // "out/a/b.txt" gives "out/a".
                String fileDir = path.substring(0, path.lastIndexOf("/"));
                File fileDirFile = new File(fileDir);
                if (!fileDirFile.exists()) {
                    fileDirFile.mkdirs();
                }
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outFile));
                bi = new BufferedInputStream(zf.getInputStream(entry));
                byte[] readContent = new byte[1024];
                int readCount = bi.read(readContent);
                while (readCount != -1) {
                    bos.write(readContent, 0, readCount);
                    readCount = bi.read(readContent);
                }
                bos.close();
            }

        }
        zf.close();

    }


    /**
     * 解压zip文件中名称包含指定字符串的条目，返回解压出的文件
     */
    public static ArrayList<File> unzipEntriesContaining(File zipFile, String descDir, String contain) throws ZipException, IOException {
        // Returns the extracted files in archive order. Entries that do not contain the text are
        // left untouched.
        ArrayList<File> files = new ArrayList<>();

        InputStream in;
        OutputStream out;
        File file;
        File parentFile;

        File pathFile = new File(descDir);
        if (!pathFile.exists()) {
            // mkdir creates only the last level here, unlike the mkdirs call in unzipFile.
            pathFile.mkdir();
        }

        ZipFile zip = new ZipFile(zipFile);
        for (Enumeration<?> entries = zip.entries(); entries.hasMoreElements(); ) {

            ZipEntry entry = (ZipEntry) entries.nextElement();
            String zipEntryName = entry.getName();

            // The match is a substring test on the whole entry name, path included. For example,
            // "img" matches both "res/img/a.png" and "a_img.png".
            if (!(zipEntryName.contains(contain))) {
                continue;
            }

            in = zip.getInputStream(entry);
            String outPath = (descDir + File.separator + zipEntryName);

            file = fileInDir(descDir, outPath);
            if (!file.exists()) {
                parentFile = file.getParentFile();
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
                file.createNewFile();
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            // The loop stops on a read of 0 bytes as well as at end of stream (-1).
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            in.close();
            out.close();
            files.add(file);
        }
        zip.close();

        return files;
    }

    /**
     * 返回zip文件中的所有文件的文件名
     */
    public static ArrayList<String> getEntryNames(File zipFile) throws ZipException, IOException {
        // The names come from getZipEntries, which copies the entries out, so the archive is
        // already closed while they are read here.
        ArrayList<String> entryNames = new ArrayList<>();
        Enumeration<?> entries = getZipEntries(zipFile);
        while (entries.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) entries.nextElement();
            entryNames.add(getEntryName(entry));
        }
        return entryNames;
    }

    /**
     * 返回zip文件中的所有条目
     */
    public static Enumeration<?> getZipEntries(File zipFile) throws ZipException, IOException {
        // The entries are copied out so that the ZipFile can be closed before they are returned.
        ZipFile zip = new ZipFile(zipFile);
        Enumeration<?> entries = Collections.enumeration(Collections.list(zip.entries()));
        zip.close();
        return entries;
    }

    public static String getEntryComment(ZipEntry entry) throws UnsupportedEncodingException {
        // Null when the entry has no comment.
        return entry.getComment();
    }

    public static String getEntryName(ZipEntry entry) throws UnsupportedEncodingException {

        return entry.getName();
    }


    private static File fileInDir(String dir, String path) throws IOException {
        // Adding a separator before canonicalising, and making sure one ends the path, lets "/out"
        // match "/out/x" but not "/outside/x".
        String dirPath = new File(dir + File.separator).getCanonicalPath();
        if (!dirPath.endsWith(File.separator)) {
            dirPath += File.separator;
        }
        File file = new File(path);
        // A separator is added to the file's path too, so the target directory itself passes. For
        // dir "/out", the path "/out/../etc/x" resolves to "/etc/x" and is refused.
        if (!(file.getCanonicalPath() + File.separator).startsWith(dirPath)) {
            throw new IOException("Zip entry is outside of the target dir: " + path);
        }
        return file;
    }

    /**
     * 压缩文件时，递归将文件添加到zip中
     */
    private static void addFileToZip(File file, ZipOutputStream zos, String path) throws FileNotFoundException, IOException {
        String entryPath;
        // Joins the parent entry path and the file name with a separator, with no leading
        // separator at the top level. A folder "docs" holding "a.txt" yields the entry
        // "docs/a.txt".
        entryPath = path + (path.trim().length() == 0 ? "" : File.separator) + file.getName();

        // Directories are recursed into but get no entry of their own, so an empty folder is left
        // out of the archive.
        if (file.isDirectory()) {
            for (File f : file.listFiles()) {
                addFileToZip(f, zos, entryPath);
            }
        } else {
            byte[] buf = new byte[BUFFER_SIZE];
            int len;
            BufferedInputStream in = new BufferedInputStream(new FileInputStream(file), BUFFER_SIZE);
            zos.putNextEntry(new ZipEntry(entryPath));
            while ((len = in.read(buf)) != -1) {
                zos.write(buf, 0, len);
            }
            in.close();
            // Flushing and closing the entry finishes it before the next putNextEntry call.
            zos.flush();
            zos.closeEntry();
        }
    }

}
