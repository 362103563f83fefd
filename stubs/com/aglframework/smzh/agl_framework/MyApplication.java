// Stand-in for AGLFramework demo's (com.aglframework.smzh.agl_framework) MyApplication: the context
// the framework's Utils loads assets with.
package com.aglframework.smzh.agl_framework;

import android.content.Context;

public class MyApplication {
    public static Context context;
}
