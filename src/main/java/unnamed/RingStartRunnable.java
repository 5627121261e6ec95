package unnamed;

import com.galralix.jkly.R;

/**
 * Starts the ringtone through the shared RingtonePlayer; posted from CallConnectionListener when a
 * connection begins.
 */
class RingStartRunnable implements Runnable {
    final CallConnectionListener listener;

    RingStartRunnable(CallConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        RingtonePlayer.getInstance().startRinging(R.raw.ty_phonering, false);
    }
}
