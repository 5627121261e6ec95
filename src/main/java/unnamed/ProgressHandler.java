/*
 * Redraws the dialog's two texts from the bar on each message. The count comes from progressFormat
 * applied to progress and max, and the percent from percentFormat applied to progress / max, set
 * in bold; a null format blanks its view. It reads the dialog's views directly, so it works only
 * after bindViews has set them.
 */
package unnamed;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.StyleSpan;

class ProgressHandler extends Handler {
    final ProgressDialog dialog ;

    ProgressHandler(ProgressDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        int progress = this.dialog.progressBar.getProgress();
        int max = this.dialog.progressBar.getMax();
        if (this.dialog.progressFormat != null) {
            String format = this.dialog.progressFormat;
            this.dialog.progressNumberView.setText(String.format(format, progress, max));
        } else {
            this.dialog.progressNumberView.setText("");
        }

        if (this.dialog.percentFormat != null) {
            // Progress 50 of max 200 gives 0.25, shown as 25 percent.
            double percent = (double) progress / (double) max;
            String line = this.dialog.percentFormat.format(percent) ;
            SpannableString percentText = new SpannableString(line);
            percentText.setSpan(new StyleSpan(Typeface.BOLD), 0, percentText.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.dialog.progressPercentView.setText(percentText);
        } else {
            this.dialog.progressPercentView.setText("");
        }

    }
}
