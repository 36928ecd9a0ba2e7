package id.drasatro.dataeditor;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

/**
 * Thin client of the PIS's FTP server on commons-net's FTPClient. Each action runs between connect
 * and disconnect; files travel in binary, passive mode. A refused transfer comes back as false, a
 * broken connection as an IOException.
 */
public class LmxFTP {
    private Context context;
    private FTPClient ftpClient = new FTPClient();

    public LmxFTP(Context context) {
        this.context = context;
    }

    public void connect(String host, int port, String user, String password) throws IOException {
        ftpClient.connect(host, port);
        if (!ftpClient.login(user, password)) {
            disconnect();
            throw new IOException("LmxFTP,connect: Login failed as " + user);
        }
        ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
        ftpClient.enterLocalPassiveMode();
    }

    /**
     * The local file is written only once the whole remote file has arrived, so a failed download
     * leaves it as it was.
     */
    public boolean downloadFile(String remoteName, String localPath) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        if (!ftpClient.retrieveFile(remoteName, buffer)) {
            Log.e(Global.TAG, "LmxFTP,downloadFile: " + remoteName + ": " + ftpClient.getReplyString());
            return false;
        }
        FileOutputStream fileOutputStream = new FileOutputStream(localPath, false);
        buffer.writeTo(fileOutputStream);
        fileOutputStream.close();
        return true;
    }

    public boolean uploadFile(String localPath, String remoteName) throws IOException {
        return storeFile(new FileInputStream(localPath), remoteName);
    }

    /**
     * Sends a file that the document picker returned, read through the ContentResolver.
     */
    public boolean uploadFile(Uri file, String remotePath) throws IOException {
        return storeFile(context.getContentResolver().openInputStream(file), remotePath);
    }

    private boolean storeFile(InputStream inputStream, String remotePath) throws IOException {
        try {
            boolean success = ftpClient.storeFile(remotePath, inputStream);
            if (!success) Log.e(Global.TAG, "LmxFTP,storeFile: " + remotePath + ": " + ftpClient.getReplyString());
            return success;
        } finally {
            inputStream.close();
        }
    }

    public FTPFile[] listFile(String folder) throws IOException {
        return ftpClient.listFiles(folder);
    }

    public boolean deleteFile(String remotePath) throws IOException {
        boolean success = ftpClient.deleteFile(remotePath);
        if (!success) Log.e(Global.TAG, "LmxFTP,deleteFile: " + remotePath + ": " + ftpClient.getReplyString());
        return success;
    }

    public void disconnect() {
        if (!ftpClient.isConnected()) return;
        try {
            ftpClient.logout();
            ftpClient.disconnect();
        } catch (IOException e) {
            Log.e(Global.TAG, "LmxFTP,disconnect: " + e.getMessage());
        }
    }
}
