// Stand-in for the NetEase NIM SDK's FileAttachment: a file read from disk, uploaded to the
// in-process service's store on send, and written under sdkStorageRootPath when downloaded.
package com.netease.nimlib.sdk.msg.attachment;

import com.google.gson.Gson;
import com.netease.nimlib.sdk.NimServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Both values of send give the same Gson dump of every field, local path included, while the SDK
 * uses send to choose between the JSON that is sent and the JSON kept locally.
 */
public class FileAttachment implements MsgAttachment, Cloneable {
    protected String path;
    protected long size;
    protected String md5;
    protected String url;
    protected String displayName;
    protected String extension;
    protected String nosTokenSceneKey = "defaultIm";
    protected boolean forceUpload;
    protected String thumbPath;
    protected String fileName;

    public FileAttachment(File file, String displayName) {
        this.path = file.getPath();
        this.displayName = displayName;
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        this.extension = dot < 0 ? null : name.substring(dot + 1);
        if (file.isFile()) {
            size = file.length();
            md5 = md5(file);
            fileName = extension == null ? md5 : md5 + "." + extension;
        }
    }

    private static String md5(File file) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
            return String.format("%032x", new BigInteger(1, d));
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    private static Map<String, byte[]> store() {
        return NimServer.state("nos", HashMap::new);
    }

    // Sending: puts the file's bytes in the service's store. False when there is nothing to send.
    public boolean upload() {
        if (url != null) {
            return true;
        }
        try {
            byte[] bytes = Files.readAllBytes(new File(path).toPath());
            // The url here is only a key into the in-process store, built from the file's MD5,
            // while the SDK's attachments carry a web address for the uploaded file.
            url = "nos/" + md5(new File(path));
            store().put(url, bytes);
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    // The copy a receiver gets: known by its url, not on the receiver's disk yet.
    public FileAttachment remote() {
        try {
            FileAttachment copy = (FileAttachment) clone();
            copy.path = null;
            copy.thumbPath = null;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    // Writes the stored bytes to dir/fileName under the storage root; the size written, or -1.
    public long download(String dir, boolean thumb) {
        byte[] bytes = url == null ? null : store().get(url);
        if (bytes == null) {
            return -1;
        }
        File target = new File(new File(NimServer.root(), thumb ? "thumb" : dir), fileName);
        target.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(target)) {
            out.write(bytes);
        } catch (IOException e) {
            return -1;
        }
        if (thumb) {
            thumbPath = target.getPath();
        } else {
            path = target.getPath();
        }
        return bytes.length;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public String getMd5() {
        return md5;
    }

    public String getUrl() {
        return url;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getExtension() {
        return extension;
    }

    public String getNosTokenSceneKey() {
        return nosTokenSceneKey;
    }

    public boolean isForceUpload() {
        return forceUpload;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public String getFileName() {
        return fileName;
    }

    @Override
    public String toJson(boolean send) {
        return new Gson().toJson(this);
    }
}
