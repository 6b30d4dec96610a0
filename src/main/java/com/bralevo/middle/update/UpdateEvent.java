package com.bralevo.middle.update;

/**
 * A step of an app update: the download of the new package begins, progresses (in percent) and
 * ends, or nothing more is to be shown (the update continues in the Play Store). Events with the
 * same type and values are equal.
 */
public class UpdateEvent {

    public enum Type {
        EMPTY,
        DOWNLOAD_BEGIN,
        DOWNLOAD_PROGRESS,
        DOWNLOAD_END
    }

    private final Type type;
    private final int progress;
    private final int updateType;

    private UpdateEvent(Type type, int progress, int updateType) {
        this.type = type;
        this.progress = progress;
        this.updateType = updateType;
    }

    public static UpdateEvent emptyEvent() {
        return new UpdateEvent(Type.EMPTY, 0, 0);
    }

    public static UpdateEvent downloadBeginEvent() {
        return new UpdateEvent(Type.DOWNLOAD_BEGIN, 0, 0);
    }

    public static UpdateEvent downloadProgressEvent(int progress) {
        return new UpdateEvent(Type.DOWNLOAD_PROGRESS, progress, 0);
    }

    /**
     * updateType is one of the UpdateManager.UPDATE_TYPE_ values.
     */
    public static UpdateEvent downloadEndEvent(@UpdateManager.UpdateType int updateType) {
        return new UpdateEvent(Type.DOWNLOAD_END, 100, updateType);
    }

    public Type getType() {
        return type;
    }

    public int getProgress() {
        return progress;
    }

    public int getUpdateType() {
        return updateType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UpdateEvent that = (UpdateEvent) o;
        return progress == that.progress && updateType == that.updateType && type == that.type;
    }

    @Override
    public int hashCode() {
        int result = type.hashCode();
        result = 31 * result + progress;
        result = 31 * result + updateType;
        return result;
    }

    @Override
    public String toString() {
        return "UpdateEvent{" + type + ", progress=" + progress + ", updateType=" + updateType + '}';
    }
}
