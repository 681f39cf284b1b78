/*
 * Copies images into place for the game. copyImage decodes a bundled asset through
 * BaseEntryActivity's asset manager and writes it out as PNG. copyImageToPath copies a file byte
 * for byte, then tells JavaScript the copy succeeded. Both do their file work on the calling
 * thread; only the JavaScript callback moves to the Cocos2d-x GL thread. Failures are printed or
 * logged and are not returned to the caller.
 */
package com.obdaren.nativeutil;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class CopyImageFunction {
    private static String TAG = CopyImageFunction.class.getSimpleName();

    /**
     * Writes an asset decoded as PNG to destPath, only when nothing exists there yet, so an
     * existing file is never overwritten.
     */
    public static void copyImage(String assetPath, String destPath) {
        Log.d(TAG, "*** file path --> " + assetPath);
        File file = new File(destPath);
        if (!file.exists()) {
            Bitmap bitmap = null;
            BaseEntryActivity act = (BaseEntryActivity) BaseEntryActivity.getContext();
            AssetManager am = act.getResources().getAssets();
            try {
                InputStream is = am.open(assetPath);
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // An asset that failed to open or decode leaves nothing to write.
            if (bitmap == null) {
                return;
            }
            try {
                file.createNewFile();
                FileOutputStream fOut = new FileOutputStream(file);
                // PNG is lossless, so the quality argument 0 is ignored and does not lower the
                // image quality.
                bitmap.compress(Bitmap.CompressFormat.PNG, 0, fOut);
                fOut.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Replaces des with a copy of src and creates missing parent folders. A source that is absent,
     * not a regular file or unreadable only logs a message, and no JavaScript callback is made.
     */
    public static void copyImageToPath(String src, final String des) {
        File srcFile = new File(src);
        File desFile = new File(des);
        if (!srcFile.exists()) {
            Log.d(TAG, "file path is not exists");
        } else if (!srcFile.isFile()) {
            Log.d(TAG, "file path is not a file");
        } else if (!srcFile.canRead()) {
            Log.d(TAG, "file path is can not read!");
        } else {
            if (desFile.exists()) {
                desFile.delete();
            }
            if (!desFile.getParentFile().exists()) {
                desFile.getParentFile().mkdirs();
            }
            try (FileInputStream fs = new FileInputStream(srcFile);
                 FileOutputStream fo = new FileOutputStream(desFile)) {
                byte[] b = new byte[1024];
                while (true) {
                    int c = fs.read(b);
                    // read returns -1 at end of stream, so c <= 0 ends the loop; each chunk writes
                    // only the c bytes actually read.
                    if (c <= 0) {
                        break;
                    }
                    fo.write(b, 0, c);
                }
                fs.close();
                fo.close();
                // The callback runs only after the whole copy finished without an exception, and
                // it always reports true; it goes through runOnGLThread so JavaScript is evaluated
                // on the engine's GL thread.
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(CopyImageFunction.TAG, "Cocos2dxJavascriptJavaBridge evalString--> " + des);
                        // Escape the path so it stays inside the JS string literal
                        String jsPath = des.replace("\\", "\\\\").replace("\"", "\\\"");
                        Cocos2dxJavascriptJavaBridge.evalString("app.native.callbacks.onCropImageResult(true, \"" + jsPath + "\")");
                    }
                });
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }
}
