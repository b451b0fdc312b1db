/*
 * Holds a single-thread scheduled executor, which runs its tasks one at a time on one background
 * thread, and the future of the pending connect.
 */
package connect;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

import allador.sqsamplesout.MainActivity;

/**
 * Owns the executor for host connections; MainActivity.onDestroy cancels a pending connect and
 * shuts the executor down.
 */
public final class HostConnector {
    public final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    public ScheduledFuture<?> future;

    public HostConnector(MainActivity activity) {
    }
}
