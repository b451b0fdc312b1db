/*
 * Built with the scan interval and the MainActivity that owns it.
 */
package tasks;

import allador.sqsamplesout.MainActivity;

/**
 * Scan timer of the main screen, created in onCreate with its interval.
 */
public final class ScanTimer {
    public ScanTimer(int interval, MainActivity activity) {
    }
}
