/*
 * Mutable description of a file read or write, built by chained setters that each return the same
 * instance.
 */
package org.renreria.crash.util;

import java.io.Serializable;

/**
 * 描述一次文件读写（FileIOUtils）：文件名、可选的父目录、要写入的文本或对象。
 * 父目录为空时由 FileIOUtils 选择应用的存储目录；写入时对象优先于文本。
 */
public class FileIODriver {

    private String fileName;
    /**
     * Empty by default rather than null; only the content getter maps null back to the empty
     * string, so setFileParentPath(null) stays null.
     */
    private String fileParentPath = "";
    private String content = "";
    private Serializable object;

    /**
     * The file name has no default and is not checked, so null passes through.
     */
    public FileIODriver(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public FileIODriver setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public String getFileParentPath() {
        return fileParentPath;
    }

    public FileIODriver setFileParentPath(String fileParentPath) {
        this.fileParentPath = fileParentPath;
        return this;
    }

    public String getContent() {
        return content == null ? "" : content;
    }

    public FileIODriver setContent(String content) {
        this.content = content;
        return this;
    }

    public Serializable getObject() {
        return object;
    }

    public FileIODriver setObject(Serializable object) {
        this.object = object;
        return this;
    }
}
