// Stand-in for the LeanCloud SDK (com.avos.avoscloud): callback, delivered on the main thread, in memory.
package com.avos.avoscloud;

public abstract class GetCallback<T extends AVObject> {
    public abstract void done(T object, AVException e);
}
