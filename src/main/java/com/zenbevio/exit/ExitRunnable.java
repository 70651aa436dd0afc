/*
 * Task that terminates the process.
 */
package com.zenbevio.exit;

final class ExitRunnable implements Runnable {

    @Override
    public void run() {
        // Status zero signals normal exit.
        System.exit(0);
    }
}
