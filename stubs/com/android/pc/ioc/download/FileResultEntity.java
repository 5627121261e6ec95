// Stand-in for LoonAndroid's FileResultEntity: a download event (1 start, 0 progress, 3 done, 2 failed).
package com.android.pc.ioc.download;

public class FileResultEntity {
    private int status;
    private int progress;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
