/*
 * Static helpers for files and folders: reading lines backwards from the end of a file, deleting a
 * file along with the folders it leaves empty, deleting a tree, copying a file or a folder tree,
 * moving by rename with a copy fallback, summing sizes, and turning a class name into a folder
 * path. Both backward readers use the same scan over a RandomAccessFile. It starts at the last
 * byte, steps back one byte at a time, and at each line break reads the line that follows, so
 * lines come out last to first. copyDirectory gathers paths through listFiles and then calls
 * copyFile for each file.
 */
package com.lanlazo.stp.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 文件相关操作的工具类
 */
public class FileUtil {

    /**
     * 行过滤器
     */
    public interface LineFilter {
        /**
         * 是否接受行
         * @param line 行
         * @return 行是否被接受
         */
        boolean accept(String line);
    }

    private static Log log = LogFactory.getLog(FileUtil.class);

    /**
     * 从文件末尾开始读取第一个被过滤器接受的行
     * @param file 处理文件
     * @param lineFilter 行过滤器
     * @return 被接受的行，没有则返回null
     */
    public static String readLastLine(File file, LineFilter lineFilter) {
        // Returns the first line, counting from the end, that lineFilter accepts. For "ab\ncd" the
        // scan reads 'd' and 'c', then finds '\n' at byte 2, so readLine yields "cd". If the
        // filter rejects it, stepping back to byte 0 reads "ab". A trailing break gives a null
        // readLine at end of file and is skipped. For an empty file nextend is -1, seek rejects
        // it, and the call ends in a RuntimeException.
        RandomAccessFile rf = null;
        try {
            rf = new RandomAccessFile(file, "r");
            long len = rf.length();
            long start = rf.getFilePointer();
            long nextend = start + len - 1;
            String line;
            rf.seek(nextend);
            // A one-byte file has no earlier byte to step back to, so the loop below starts one
            // past the end and still reaches the first line.
            if (nextend == start) {
                nextend++;
            }
            int c = -1;
            while (nextend > start) {
                // Reading the byte at nextend moves the pointer to nextend + 1, so readLine starts
                // just after the break character.
                c = rf.read();
                if ((c == '\n' || c == '\r')) {
                    line = rf.readLine();
                    if(line!=null){
                        // readLine turns each byte into one char; getting the bytes back as
                        // ISO-8859-1 restores the raw bytes, which are then decoded with the
                        // platform default charset.
                        String s = new String(line.getBytes("ISO-8859-1"));
                        if(lineFilter.accept(s)){
                            return s;
                        }
                    }
                    // When a '\n' follows a '\r' that is not the first byte, this steps back one
                    // more byte together with the decrement below, so the '\r' of a "\r\n" pair is
                    // not read as a second break.
                    if (c == '\n' && nextend - 1 > start) {
                        rf.seek(nextend - 1);
                        if (rf.read() == '\r') {
                            nextend--;
                        }
                    }
                }
                nextend--;
                rf.seek(nextend);
                // There is no break before the first line, so it is read here directly. The loop
                // then ends because nextend is no longer above start.
                if (nextend == 0) {// 当文件指针退至文件开始处，输出第一行
                    String s = new String(rf.readLine().getBytes("ISO-8859-1"));
                    if (lineFilter.accept(s)) {
                        return s;
                    }
                }
            }
            return null;
        } catch (Throwable e) {
            log.error(null, e);
            throw new RuntimeException(e);
        } finally {
            try {
                if (rf != null) {
                    rf.close();
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * 从一个文件末尾按行读取数据(返回结果不包括文件行尾的分隔符)
     *
     * @param file 处理文件
     * @param tailNum 读取的文件尾行数(读取的数据从文件尾向开始的方向读取指定的行数)
     * @param filterNull 是否过滤空行
     * @return 文件的尾部行内容(文件尾 ~ 文件头)
     */
    public static List<String> readLast(File file, int tailNum, boolean filterNull) {
        // Collects up to tailNum lines with the same scan, so index 0 of the result is the last
        // line, and stops once tailNum lines are held. For "a\n\nb\n" with tailNum 2 and
        // filterNull true: the final '\n' gives null, the '\n' at byte 2 gives "b", the one at
        // byte 1 gives an empty line that is skipped, and byte 0 gives "a", so the result is ["b",
        // "a"].
        List<String> result = new ArrayList<String>();
        // A zero or negative count returns an empty list without opening the file.
        if (tailNum <= 0) {
            return result;
        }
        RandomAccessFile rf = null;
        try {
            rf = new RandomAccessFile(file, "r");
            long len = rf.length();
            long start = rf.getFilePointer();
            long nextend = start + len - 1;
            String line;
            rf.seek(nextend);
            // A one-byte file has no earlier byte to step back to, so the loop below starts one
            // past the end and still reaches the first line.
            if (nextend == start) {
                nextend++;
            }
            int c = -1;
            while (nextend > start) {
                c = rf.read();
                if ((c == '\n' || c == '\r')) {
                    line = rf.readLine();
                    if(line!=null){
                        String s = new String(line.getBytes("ISO-8859-1"));
                        // When filterNull is set, empty lines are skipped and do not count toward
                        // tailNum.
                        if(!filterNull || s.length()>0){
                            result.add(s);
                            if(result.size() >=tailNum)
                                return result;
                        }
                    }
                    // Steps back over the '\r' of a "\r\n" pair, unless it is the first byte.
                    if (c == '\n' && nextend - 1 > start) {
                        rf.seek(nextend - 1);
                        if (rf.read() == '\r') {
                            nextend--;
                        }
                    }
                }
                nextend--;
                rf.seek(nextend);
                // The continue skips an empty first line when filtering; either way the loop then
                // ends because nextend has reached start.
                if (nextend == 0) {// 当文件指针退至文件开始处，输出第一行
                    String s = new String(rf.readLine().getBytes("ISO-8859-1"));
                    if(filterNull && s.length()<=0){
                        continue;
                    }
                    result.add(s);
                    if(result.size()>=tailNum)
                        break;
                }
            }
            return result;
        } catch (Throwable e) {
            log.error(null, e);
            throw new RuntimeException(e);
        } finally {
            try {
                if (rf != null) {
                    rf.close();
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * 从一个文件末尾按行读取数据(返回结果不包括文件行尾的分隔符，空行被会过滤)
     *
     * @param file 处理文件换行符(\n或\r)
     * @param tailNum 读取的文件尾行数(读取的数据从文件尾向开始的方向读取指定的行数)
     * @return 文件的尾部行内容(文件尾 ~ 文件头)
     */
    public static List<String> readLast(File file, int tailNum) {
        return readLast(file, tailNum, true);
    }

    /**
     * 删除文件(如果文件在磁盘中的路径上的文件夹都是空的，那么将其全部删除)
     * @param file 要删除的文件
     */
    public static void delete(File file) {
        // Deletes a regular file, or a folder that lists no children; listFiles also gives null
        // for a missing path, whose delete just reports false. After each successful delete it
        // recurses on the parent and climbs until a folder still holds something or a delete
        // fails. Deleting /a/b/c.txt, where b holds only c.txt, also removes b, and then a if a is
        // now empty.
        boolean delete = false;
        if (file.isFile()) {
            delete = true;
        } else {
            File[] children = file.listFiles();
            if (children == null || children.length == 0) {
                delete = true;
            }
        }
        if (delete) {
            boolean success = file.delete();
            log.info("删除" + file.getAbsolutePath() + "，是否成功:" + success);
            if (success && file.getParentFile() != null) {
                delete(file.getParentFile());
            }
        }
    }

    /**
     * Removes a file or a whole tree depth first: children go before their folder because
     * File.delete only removes empty folders. A missing path does nothing.
     */
    public static void deleteFiles(File toDelete) {
        if (toDelete.exists() == true) {
            if (toDelete.isFile() == true)
                toDelete.delete();
            else {
                for (File childFile : toDelete.listFiles()) {
                    deleteFiles(childFile);
                }
                toDelete.delete();
            }
        }
    }

    /**
     * 将一个文件拷贝到另一个文件 <br>
     * 注意：如果文件不存在，将自动创建(包括路径)
     * @param from  源文件      绝对路径
     * @param to    目标文件    绝对路径
     */
    public static void copyFile(String from, String to) {
        // Copies bytes through a 2048-byte buffer. If to names an existing folder, the copy goes
        // into it under the source's name; otherwise missing parent folders are created and the
        // target is created or truncated. A folder given as the source is refused with an
        // exception that is wrapped like any other failure.
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            File fileFrom = new File(from);
            if (fileFrom.isDirectory()) {
                throw new Exception("源文件是文件夹:" + fileFrom.getAbsolutePath());
            }
            File fileTo = new File(to);
            int count = 0;
            int BUFFER = 2048;
            byte[] data = new byte[BUFFER];
            log.info("copy from:" + fileFrom.getAbsolutePath());
            log.info("copy to=" + fileTo.getAbsolutePath());
            if (fileTo.isDirectory()) {
                if (!fileTo.exists()) {
                    fileTo.mkdirs();
                }
                fileTo = new File(fileTo.getAbsolutePath() + "/" + fileFrom.getName());
            } else {
                // getAbsoluteFile gives a bare name such as "out.txt" a parent folder to check.
                File fileToParent = fileTo.getAbsoluteFile().getParentFile();
                if (!fileToParent.exists()) {
                    fileToParent.mkdirs();
                }
                fileTo.createNewFile();
            }
            bis = new BufferedInputStream(new FileInputStream(fileFrom));
            bos = new BufferedOutputStream(new FileOutputStream(fileTo), BUFFER);
            // read returns -1 only at end of stream and may fill less than BUFFER, so only count
            // bytes are written on each pass.
            while ((count = bis.read(data, 0, BUFFER)) != -1) {
                bos.write(data, 0, count);
            }
            bos.flush();
        } catch (Throwable e) {
            throw new RuntimeException(e);
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (Throwable e) {
            }
            try {
                if (bis != null) {
                    bis.close();
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * 将一个文件夹下的所有内容拷贝到另一个文件夹(包括文件夹下的子文件夹)<br>
     * 注意：会自动创建不存在的文件夹
     * @param from  源文件夹  末尾自动加上"/"
     * @param to  目标文件夹
     * @return  返回本次拷贝后在目标文件夹下的文件全名集合
     */
    public static Set<String> copyDirectory(String from, String to) {
        // Both paths are normalised to forward slashes with a trailing "/", so that replacing the
        // source prefix in a listed path gives the target path. For example, with from "C:\src"
        // and to "D:/dst", the file "C:\src\x\a.txt" becomes "C:/src/x/a.txt" and then
        // "D:/dst/x/a.txt".
        from = from.replaceAll("\\\\", "/");
        if (!from.endsWith("/")) {
            from += "/";
        }
        to = to.replaceAll("\\\\", "/");
        if (!to.endsWith("/")) {
            to += "/";
        }
        Set<String> result = new LinkedHashSet<String>();
        Set<String> allFiles = new LinkedHashSet<String>();
        // listFiles adds each folder before its contents, and the LinkedHashSet keeps that order,
        // so a target folder exists before the files inside it are copied.
        listFiles(allFiles, from);
        for (String fromName : allFiles) {
            // Listed paths use the platform separator, so they are normalised again before the
            // prefix replace.
            fromName = fromName.replaceAll("\\\\", "/");
            String toName = fromName.replace(from, to);
            File fromFile = new File(fromName);
            if (fromFile.isDirectory()) {
                File toFile = new File(toName);
                if (!toFile.exists()) {
                    toFile.mkdirs();
                }
            } else {
                copyFile(fromName, toName);
            }
            // The result holds the target paths of both folders and files.
            result.add(toName);
        }
        return result;
    }

    /**
     * 1.如果源文件所在磁盘与目标文件所在磁盘相同，并且可以用重命名方法则移动文件
     * 2.否则拷贝文件(源文件保留)
     * @param srcFile  源文件
     * @param destFile 目标文件路径
     * @return 是否通过重命名完成
     */
    public static boolean copyOrRenameFile(File srcFile, File destFile) {
        File parent = destFile.getAbsoluteFile().getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        // 在文件系统中重命名文件。 
        boolean success = false;
        // Rename is tried only when both absolute paths have the same root;
        // "D:\a.txt" and "D:\x\b.txt" both give "D:\". If renameTo fails, the file is copied
        // instead.
        if (root(srcFile).equals(root(destFile))) {
            success = srcFile.renameTo(destFile);
        }
        if (success == true) {
            return true;
        }

        // 无法重命名，那就只好用拷贝的办法了  
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(srcFile);
            out = new FileOutputStream(destFile);
            FileChannel inChannel = in.getChannel();
            FileChannel outChannel = out.getChannel();
            long size = srcFile.length();
            long position = 0;
            // transferTo may move fewer bytes than asked, so the loop adds what each call moved
            // until size bytes are copied.
            while (position < size) {
                position += inChannel.transferTo(position, size - position, outChannel);
            }
        } catch (IOException e) {
            log.error("", e);
            throw new RuntimeException(e);
        } finally{
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                log.info("",e);
            }
        }
        // Reaching here means the data was copied and the source file is left in place.
        return false;
    }

    /**
     * Returns the topmost ancestor of the absolute form of f, such as "D:\" or "/".
     */
    private static File root(File f) {
        File r = f.getAbsoluteFile();
        while (r.getParentFile() != null) {
            r = r.getParentFile();
        }
        return r;
    }

    /**
     * Adds every entry beneath parent as an absolute path, each folder before its contents. parent
     * must be a folder.
     */
    private static void listFiles(Set<String> allFiles, String parent) {
        File file = new File(parent);
        for (File f : file.listFiles()) {
            allFiles.add(f.getAbsolutePath());
            if (f.isDirectory()) {
                listFiles(allFiles, f.getAbsolutePath());
            }
        }
    }

    /**
     * Appends the package part of className to classPath as a folder path. From main, ("E:/bin/",
     * "com.test.Demo01") gives "E:/bin/com/test". If "E:/bin/001.jar" is an existing file, the
     * result is "E:/bin/001.jar!com/test". A name without a dot returns classPath unchanged.
     */
    public static String getParentByClassName(String classPath, String className) {
        String result = classPath;
        if (className.contains(".")) {
            String packageName = className.substring(0, className.lastIndexOf("."));
            if (new File(classPath).isFile()) {
                result += "!";
            }
            result += packageName.replaceAll("\\.", "/");
        }
        return result;
    }

    /**
     * Sums the lengths of all files under a folder, recursing into subfolders; folders themselves
     * add nothing. file must be a folder.
     */
    public static long getFileSize(File file) {
        long size = 0;
        File[] flist = file.listFiles();
        int lenth = flist.length;
        for (int i = 0;i<lenth; i++) {
            if (flist[i].isDirectory()) {
                size = size + getFileSize(flist[i]);
            } else {
                size = size + flist[i].length();
            }
        }
        return size;
    }

    public static void main(String[] args) throws Exception{
        String className = "com.test.Demo01";
        System.out.println(getParentByClassName("E:/bin/",className));
        System.out.println(getParentByClassName("E:/bin/001.jar",className));
        System.out.println(getParentByClassName("E:\\bin\\001.jar",className));
    }
}
