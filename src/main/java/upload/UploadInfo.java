package upload;

/**
 * Progress of an upload: percent done and the kilobytes sent of the total.
 */
public class UploadInfo {
    private final int percent;
    private final long uploadedKb;
    private final long totalKb;

    public UploadInfo(int percent, long uploadedKb, long totalKb) {
        this.percent = percent;
        this.uploadedKb = uploadedKb;
        this.totalKb = totalKb;
    }

    public int getPercent() {
        return percent;
    }

    public long getUploadedKb() {
        return uploadedKb;
    }

    public long getTotalKb() {
        return totalKb;
    }
}
