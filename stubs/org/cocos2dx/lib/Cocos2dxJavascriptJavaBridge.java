/*
 * Stand-in for the Cocos2d-x script engine: it runs no script, but logs each one it is given and
 * keeps them, in order, for a caller to read.
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    private static final List<String> scripts = Collections.synchronizedList(new ArrayList<String>());

    public static void evalString(String script) {
        Log.d("Cocos2dxJavascriptJavaBridge", "evalString: " + script);
        scripts.add(script);
    }

    public static List<String> getScripts() {
        return scripts;
    }
}
