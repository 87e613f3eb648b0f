// Stand-in for the LeanCloud SDK (com.avos.avoscloud): callback, delivered on the main thread, in memory.
package com.avos.avoscloud;

public abstract class SaveCallback {
    public abstract void done(AVException e);
}
