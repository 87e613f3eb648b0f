// Stand-in for the LeanCloud SDK (com.avos.avoscloud): this device's installation (class _Installation), in memory.
package com.avos.avoscloud;

public class AVInstallation extends AVObject {
    AVInstallation() { super("_Installation"); }

    public static AVInstallation getCurrentInstallation() {
        if (AVOSCloud.installation == null) AVOSCloud.installation = new AVInstallation();
        return AVOSCloud.installation;
    }
}
