/*
 * Shrinks a picture file in place and reports the outcome to JavaScript. The work runs on the
 * entry activity's background handler thread. It reads the image size first, picks a sample size
 * from the longer side against 600 pixels, decodes, re-encodes as JPEG into a sibling ".crop" file
 * and renames that over the source. onCropImageResult then receives a success flag and a path on
 * the Cocos2d-x GL thread.
 */
package com.obdaren.nativeutil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class CropImageFunction {
    private static final String TAG = CropImageFunction.class.getSimpleName();

    public static void apply(final String picturePath) {
        Log.d(TAG, "file path --> " + picturePath);
        File f = new File(picturePath);
        if (f.exists()) {
            Log.d(TAG, "file exist--> " + picturePath);
            BaseEntryActivity act = (BaseEntryActivity) BaseEntryActivity.getContext();
            // Decoding and writing happen off the caller's thread, so apply returns before the
            // result is known.
            act.getBGThreadHandler().post(new Runnable() {
                @Override
                public void run() {
                    String resultPath = picturePath;
                    Log.d(CropImageFunction.TAG, "BGThread crop iamge--> " + picturePath);
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // A bounds-only decode fills outWidth and outHeight without allocating pixels;
                    // if decoding fails they are -1, and the sample size stays 1.
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(picturePath, opts);
                    opts.inJustDecodeBounds = false;
                    int w = opts.outWidth;
                    int h = opts.outHeight;
                    float maxHeight = 600.0f;
                    float maxWidth = 600.0f;
                    // Downsample so the longer side ends up near 600 pixels
                    int sampleSize = 1;
                    // Example: a 2400x1800 image gives sampleSize 4, decoding at 600x450.
                    if (w >= h && w > maxWidth) {
                        // The integer division truncates, so a 1000x800 picture gives 1000/600 = 1
                        // and is decoded at full size. The decoder also rounds sizes that aren't
                        // powers of two down, so 5 acts as 4.
                        sampleSize = (int) (opts.outWidth / maxWidth);
                    } else if (w < h && h > maxHeight) {
                        sampleSize = (int) (opts.outHeight / maxHeight);
                    }
                    if (sampleSize <= 0) {
                        sampleSize = 1;
                    }
                    opts.inSampleSize = sampleSize;
                    Bitmap bitmap = BitmapFactory.decodeFile(picturePath, opts);
                    // The shrunk picture is written beside the source, which it replaces only once
                    // written; a picture that can't be decoded or written stays as it was.
                    File file = new File(picturePath);
                    // The JPEG goes to a sibling ".crop" file first, whatever the source format
                    // was, and the original path keeps its name after the rename.
                    File temp = new File(picturePath + ".crop");
                    boolean cropped = false;
                    FileOutputStream foutput = null;
                    try {
                        Log.d(CropImageFunction.TAG, "FileOutputStream crop iamge--> " + picturePath);
                        if (bitmap == null) {
                            throw new IOException("cannot decode " + picturePath);
                        }
                        foutput = new FileOutputStream(temp);
                        // A false return from compress is turned into an IOException so the same
                        // cleanup and failure report apply.
                        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, foutput)) {
                            throw new IOException("cannot encode " + picturePath);
                        }
                        foutput.flush();
                        foutput.close();
                        // rename replaces the picture in one step, so a failed rename keeps it.
                        cropped = temp.renameTo(file);
                        // resultPath only gets the absolute path after a successful write; otherwise
                        // JS receives the original picturePath.
                        resultPath = file.getAbsolutePath();
                    } catch (FileNotFoundException ex) {
                        Log.e(CropImageFunction.TAG, ex.getMessage(), ex);
                    } catch (IOException ex2) {
                        Log.e(CropImageFunction.TAG, ex2.getMessage(), ex2);
                    } finally {
                        if (foutput != null) {
                            try {
                                foutput.close();
                            } catch (Exception e) {
                            }
                        }
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                        temp.delete();
                    }
                    final String jsResultPath = resultPath;
                    final boolean result = cropped;
                    // cropped is true only when decode, encode and rename all succeeded; the
                    // GL-thread callback receives it together with the escaped path.
                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(CropImageFunction.TAG, "Cocos2dxJavascriptJavaBridge evalString--> " + picturePath);
                            // Escape the path so it stays inside the JS string literal
                            String jsPath = jsResultPath.replace("\\", "\\\\").replace("\"", "\\\"");
                            Cocos2dxJavascriptJavaBridge.evalString("app.native.callbacks.onCropImageResult(" + result + ", \"" + jsPath + "\")");
                        }
                    });
                }
            });
            return;
        }
        // A missing file only logs; JavaScript gets no onCropImageResult call.
        Log.d(TAG, "file --> " + picturePath + "not exist!");
    }
}
