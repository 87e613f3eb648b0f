// Stand-in for the LeanCloud SDK (com.avos.avoscloud): callback, delivered on the main thread, in memory.
package com.avos.avoscloud;

public abstract class LogInCallback<T extends AVUser> {
    public abstract void done(T user, AVException e);
}
