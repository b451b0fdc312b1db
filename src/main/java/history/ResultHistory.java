/*
 * Holds the buffer's array and its indexes; code outside this class moves them.
 */
package history;

/**
 * Undo/redo buffer of stored barcodes. Entries below position are applied, entries from position
 * up to count are undone.
 */
public final class ResultHistory {
    public HistoryEntry[] entries;
    public int capacity;
    public int position;
    public int count;

    /**
     * 1 while an undone entry lies at position, else 0.
     */
    public int redoAvailable() {
        // With position 1 and count 2 it gives 1; once position reaches count, it gives 0.
        return position < count ? 1 : 0;
    }
}
