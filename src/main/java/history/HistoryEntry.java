/*
 * Pairs a barcode text with its creation time in milliseconds since the epoch, taken from
 * System.currentTimeMillis.
 */
package history;

/**
 * One stored barcode and the time it was stored.
 */
public final class HistoryEntry {
    public String value;
    public long time;

    public HistoryEntry(String value) {
        this.value = value;
        this.time = System.currentTimeMillis();
    }
}
