package com.galreria.core.storage;

import com.galreria.util.CacheConfig;
import com.galreria.util.StringUtils;

import java.io.File;

/**
 * File utils
 */
public class FileUtils {

    /**
     * 递归删除文件（夹）
     *
     * @param node      要删除的文件节点
     * @param recursive 是否同时删除该节点本身（子节点总会被删除）
     * @return true if file is deleted
     */
    public static boolean deleteRecursive(File node, boolean recursive) {
        // Children are always deleted; the flag only decides whether node itself is removed.
        // Deletion stops at the first child that fails and leaves the rest in place. With the flag
        // false, the result is true when every child was deleted or node is not a directory.
        boolean isDeleted = true;

        if (node.isDirectory()) {
            String[] subnode = node.list();
            // list() returns null on an I/O error, which is treated as an empty directory.
            if (subnode != null) {
                for (String s : subnode) {
                    isDeleted = deleteRecursive(new File(node, s), true);
                    if (!isDeleted) {
                        return false;
                    }
                }
            }
        }
        if (recursive) {
            isDeleted = node.delete();
        }

        return isDeleted;
    }

    /**
     * Delete file or directory and nested files/directories
     *
     * @param file File or directory
     * @return true if deleted
     */
    public static boolean deleteFile(File file) {
        // A missing path returns false, because delete() fails on it.
        return deleteRecursive(file, true);
    }

    /**
     * Delete file or directory and nested files/directories
     *
     * @param path File path to delete
     * @return true if deleted
     */
    public static boolean deletePath(String path) {
        return deleteFile(new File(path));
    }

    /**
     * Check for file exists
     *
     * @param filePath file path
     * @return true if file exists
     */
    public static boolean fileExists(String filePath) {
        boolean exists = false;
        // Null or empty paths, and any exception while checking, count as not existing.
        if (!StringUtils.isEmpty(filePath)) {
            try {
                File f = new File(filePath);
                exists = f.exists();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return exists;
    }

    /**
     * Is relative path?
     *
     * @param filePath file path
     * @return true if is a relative path
     */
    public static boolean isRelativePath(String filePath) {
        // True only for a non-empty path that starts with none of these prefixes. The StoragePaths
        // values must already be set by init, because startsWith(null) throws.
        if (!StringUtils.isEmpty(filePath)
                && !filePath.startsWith("/")
                && !filePath.startsWith("file://")
                && !filePath.startsWith("content://")
                && !filePath.startsWith("/sdcard/")
                && !filePath.startsWith(StoragePaths.getExternalRoot())
                && !filePath.startsWith(StoragePaths.getExternalRelativePath())
                && !filePath.startsWith(CacheConfig.getInstance().getCachePath())) {
            return true;
        }
        return false;
    }

}
