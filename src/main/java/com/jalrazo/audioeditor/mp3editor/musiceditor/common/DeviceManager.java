/*
 * Makes a saved audio file visible to the media scanner. On Android R and later it copies the file
 * into the folder from AudioPathForR, unless it already lies there, and sends the scan broadcast
 * for the copy. Earlier versions broadcast a scan for the given path directly. Failures are
 * reported through CommonException and not thrown, so callers get no sign that the copy or scan
 * did not happen.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.jalrazo.audioeditor.mp3editor.musiceditor.MusicEditorApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DeviceManager {
    public static void scanMediaFile(int fragmentId, String filePath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            FileInputStream fileInputStream = null;
            FileOutputStream fileOutputStream = null;

            try {
                File source = new File(filePath);

                // A missing source ends the call silently, with no copy and no scan.
                if (!source.exists()) {
                    return;
                }

                String targetDir = AudioPathForR.getSaveDirBy(fragmentId);

                // If the source already sits in the target folder, copying would only overwrite it
                // with itself, so it returns without copying. No scan is broadcast in that case. A
                // source with no parent throws here and is handled by the catch below.
                if (targetDir.equals(source.getParentFile().getAbsolutePath())) {
                    return;
                }

                File target = new File(targetDir, source.getName());

                // An existing file of the same name is deleted, so the copy replaces it instead of
                // being written over an older one.
                if (target.exists()) {
                    target.delete();
                }

                fileInputStream = new FileInputStream(source);
                fileOutputStream = new FileOutputStream(target);
                byte[] buffer = new byte[1024];
                int length;
                // Copies in 1 KB chunks until read signals end of stream.
                while ((length = fileInputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, length);
                }
                fileOutputStream.flush();

                Uri uri = Uri.fromFile(target);
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);

                MusicEditorApplication.applicationContext().sendBroadcast(intent);
            } catch (Exception e) {
                CommonException.crash(e);
            } finally {
                // Both streams are closed in finally even when copying fails, and a close error is
                // reported without hiding the other close.
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        CommonException.crash(e);
                    }
                }

                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        CommonException.crash(e);
                    }
                }
            }
        } else {
            Uri uri = Uri.fromFile(new File(filePath));
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            MusicEditorApplication.applicationContext().sendBroadcast(intent);
        }
    }
}
