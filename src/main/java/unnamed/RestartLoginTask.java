/*
 * Work-thread task that waits for RtcHelper to finish client init and then fetches a token.
 */
package unnamed;

import org.apache.cordova.LOG;

class RestartLoginTask implements Runnable {

        final RtcHelper owner;

        RestartLoginTask(RtcHelper rtcHelper) {
            this.owner = rtcHelper;
        }

        @Override
        public void run() {
            LOG.d("RTCHelper", "run: RestartLogin");
            // Polls every 100 ms and holds the work thread meanwhile, so tasks posted after it
            // wait until initialized turns true.
            while (!owner.initialized)
            {
                try
                {
                    Thread.sleep(100L);
                }
                catch ( InterruptedException e )
                {
                    LOG.e("RTCHelper", "Restart Login failed", e);
                }
            }

            owner.fetchToken();
        }
    }
