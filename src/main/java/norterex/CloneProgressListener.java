/*
 * Receives progress from the clone task and stores byte counts and status text in the view's
 * fields under its lock; the update request comes after the lock is released, and widgets change
 * only in CloneProgressUpdater.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class CloneProgressListener implements Progress {
    final CloneProgressView owner;

    CloneProgressListener(CloneProgressView cloneProgressView) {
        this.owner = cloneProgressView;
    }

    @Override
    public void setProgress(long j, long j2) {
        synchronized (this.owner.lock) {
            this.owner.bytesDone = j;
            this.owner.bytesTotal = j2;
        }
        this.owner.updater.requestUpdate();
    }

    @Override
    public void setText(@Nullable String str) {
        synchronized (this.owner.lock) {
            this.owner.statusText = str;
        }
        this.owner.updater.requestUpdate();
    }
}
