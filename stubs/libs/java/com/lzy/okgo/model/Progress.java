/* Stand-in for OkGo 3's Progress (library not served): bytes done, bytes in all, bytes per second. */
package com.lzy.okgo.model;

public class Progress {
    public long currentSize;
    public long totalSize;
    public long speed;
}
