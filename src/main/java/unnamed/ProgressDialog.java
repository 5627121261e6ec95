/*
 * Shows a progress dialog whose views exist only after Builder.create inflates its layout. Until
 * bindViews runs, each setter keeps its value in a pending field, and bindViews then replays those
 * values onto the real ProgressBar. Each change to progress or max calls updateProgress, which
 * queues message 0 for a ProgressHandler that redraws the number and percent texts. Builder
 * collects a title, a message or custom content, and button texts with listeners, then builds the
 * layout and binds it.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galralix.jkly.R;

import java.text.NumberFormat;

public class ProgressDialog extends Dialog {
    final Context context;
    TextView progressNumberView;
    TextView progressPercentView;
    ProgressBar progressBar;
    /**
     * These hold values set before bindViews. Increments accumulate, while the set values keep
     * only the last call.
     */
    private int pendingProgress;
    private int pendingMax;
    private int pendingSecondaryProgress;
    private int pendingIncrement;
    private int pendingSecondaryIncrement;
    /**
     * Created in bindViews only for the horizontal style and null otherwise, in which case
     * updateProgress does nothing.
     */
    private Handler updateHandler;
    /**
     * Read once in bindViews, so setStyle affects text updates only when called before binding;
     * Builder.create binds at once.
     */
    private int style = STYLE_HORIZONTAL;
    public static final int STYLE_SPINNER = 0;
    public static final int STYLE_HORIZONTAL = 1;
    private Drawable progressDrawable;
    private Drawable indeterminateDrawable;
    private boolean indeterminate;
    String progressFormat;
    NumberFormat percentFormat;
    /**
     * True between onStart and onStop.
     */
    private boolean started;
    private CharSequence message;

    public ProgressDialog(Context context) {
        super(context);
        this.context = context;
    }

    public ProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    private void initFormats() {
        // %1d and %2d are minimum widths, not argument indexes. Progress 3 with max 5 prints "3/
        // 5", and with max 100 prints "3/100".
        this.progressFormat = "%1d/%2d";
        this.percentFormat = NumberFormat.getPercentInstance();
        // With no fraction digits, 1 of 3 rounds to 33 percent.
        this.percentFormat.setMaximumFractionDigits(0);
    }

    /**
     * Call only once the views exist. It resets both formats to their defaults, replacing any set
     * earlier through setProgressFormat or setPercentFormat.
     */
    public void bindViews(ProgressBar progressBar, TextView progressNumberView, TextView progressPercentView) {
        this.progressBar = progressBar;
        this.progressNumberView = progressNumberView;
        this.progressPercentView = progressPercentView;
        this.initFormats();
        if (this.style == STYLE_HORIZONTAL) {
            this.updateHandler = new ProgressHandler(this);
        }

        // Only positive pending values are replayed, so zero or negative ones leave the bar's own
        // values. Max goes first so the bar does not clamp progress against an old max.
        if (this.pendingMax > 0) {
            this.setMax(this.pendingMax);
        }

        if (this.pendingProgress > 0) {
            this.setProgress(this.pendingProgress);
        }

        if (this.pendingSecondaryProgress > 0) {
            this.setSecondaryProgress(this.pendingSecondaryProgress);
        }

        // Increments are replayed after the absolute values whatever order they were called in.
        // setProgress(10) and incrementProgressBy(5) before binding end at 15 when max allows.
        if (this.pendingIncrement > 0) {
            this.incrementProgressBy(this.pendingIncrement);
        }

        if (this.pendingSecondaryIncrement > 0) {
            this.incrementSecondaryProgressBy(this.pendingSecondaryIncrement);
        }

        if (this.progressDrawable != null) {
            this.setProgressDrawable(this.progressDrawable);
        }

        if (this.indeterminateDrawable != null) {
            this.setIndeterminateDrawable(this.indeterminateDrawable);
        }

        // Applied even when false, so the bar always receives the stored flag.
        this.setIndeterminate(this.indeterminate);
        // Forces a first text refresh even when no replayed value triggered one.
        this.updateProgress();
    }

    /**
     * Before binding the getters return the pending values; after it they read the bar.
     */
    public int getMax() {
        return this.progressBar != null ? this.progressBar.getMax() : this.pendingMax;
    }

    public void setMax(int max) {
        if (this.progressBar != null) {
            this.progressBar.setMax(max);
            this.updateProgress();
        } else {
            this.pendingMax = max;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        this.started = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.started = false;
    }

    public void setProgress(int value) {
        if (this.progressBar != null) {
            this.progressBar.setProgress(value);
            this.updateProgress();
        } else {
            this.pendingProgress = value;
        }

    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void incrementProgressBy(int diff) {
        if (this.progressBar != null) {
            this.progressBar.incrementProgressBy(diff);
            this.updateProgress();
        } else {
            // Before binding, repeated calls add up: 2 then 3 stores 5.
            this.pendingIncrement += diff;
        }

    }

    public void incrementSecondaryProgressBy(int diff) {
        if (this.progressBar != null) {
            this.progressBar.incrementSecondaryProgressBy(diff);
            this.updateProgress();
        } else {
            this.pendingSecondaryIncrement += diff;
        }

    }

    /**
     * The drawable setters and setIndeterminate queue no text refresh.
     */
    public void setProgressDrawable(Drawable d) {
        if (this.progressBar != null) {
            this.progressBar.setProgressDrawable(d);
        } else {
            this.progressDrawable = d;
        }

    }

    public void setIndeterminateDrawable(Drawable d) {
        if (this.progressBar != null) {
            this.progressBar.setIndeterminateDrawable(d);
        } else {
            this.indeterminateDrawable = d;
        }

    }

    public void setIndeterminate(boolean indeterminate) {
        if (this.progressBar != null) {
            this.progressBar.setIndeterminate(indeterminate);
        } else {
            this.indeterminate = indeterminate;
        }

    }

    public boolean isIndeterminate() {
        return this.progressBar != null ? this.progressBar.isIndeterminate() : this.indeterminate;
    }

    public void setSecondaryProgress(int secondaryProgress) {
        if (this.progressBar != null) {
            this.progressBar.setSecondaryProgress(secondaryProgress);
            this.updateProgress();
        } else {
            this.pendingSecondaryProgress = secondaryProgress;
        }

    }

    public int getProgress() {
        return this.progressBar != null ? this.progressBar.getProgress() : this.pendingProgress;
    }

    public int getSecondaryProgress() {
        return this.progressBar != null ? this.progressBar.getSecondaryProgress() : this.pendingSecondaryProgress;
    }

    public void setProgressFormat(String format) {
        this.progressFormat = format;
        this.updateProgress();
    }

    public void setPercentFormat(NumberFormat format) {
        this.percentFormat = format;
        this.updateProgress();
    }

    /**
     * Sends nothing when message 0 is already queued, so several changes in one pass lead to one
     * redraw that reads the latest values.
     */
    private void updateProgress() {
        if (this.updateHandler != null && !this.updateHandler.hasMessages(0)) {
            this.updateHandler.sendEmptyMessage(0);
        }
    }

    public static class Builder {
        private Context context;
        private String positiveText;
        private String negativeText;
        private String title;
        private String message;
        private View contentView;
        OnClickListener positiveListener;
        OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int messageId) {
            // getText returns a CharSequence, and the String cast assumes plain text; styled text
            // would throw ClassCastException.
            this.message = (String) this.context.getText(messageId);
            return this;
        }

        public Builder setTitle(int titleId) {
            this.title = (String) this.context.getText(titleId);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public Builder setPositiveButton(int textId, OnClickListener listener) {
            this.positiveText = (String) this.context.getText(textId);
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(String text, OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, OnClickListener listener) {
            this.negativeText = (String) this.context.getText(textId);
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * The layout is inflated and filled, then added to the dialog, and only then does
         * bindViews hand over the progress views, so the handler exists and the first refresh
         * targets them.
         */
        public ProgressDialog create() {
            String packageName = this.context.getPackageName();
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ProgressDialog dialog = new ProgressDialog(this.context, R.style.Dialog);
            // The layout comes from the theme's horizontalProgressLayout attribute, falling back
            // to R.layout.progress_dialog; the TypedArray is recycled only at the end.
            TypedArray a = this.context.obtainStyledAttributes(null, R.styleable.AlertDialog, R.attr.alertDialogStyle, 0);
            View layout = inflater.inflate(a.getResourceId(R.styleable.AlertDialog_horizontalProgressLayout, R.layout.progress_dialog), (ViewGroup) null);
            TextView tv = layout.findViewById(R.id.process_title) ;
            tv.setText(this.title);
            // A message wins: the custom content view is used only without one, and it then
            // replaces every child of the content container.
            if (this.message != null) {
                tv = (TextView) layout.findViewById(R.id.process_message);
                tv.setText(this.message);
            } else if (this.contentView != null) {
                ((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content)).addView(this.contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            // A button with no text is hidden. One with text but no listener shows but does
            // nothing when clicked.
            if (this.positiveText != null) {
                ((Button) layout.findViewById(R.id.process_positiveBtn)).setText(this.positiveText);
                if (this.positiveListener != null) {
                    ((Button) layout.findViewById(R.id.process_positiveBtn)).setOnClickListener(
                            new PositiveClickListener(this, dialog));
                }
            } else {
                layout.findViewById(R.id.process_positiveBtn).setVisibility(View.GONE);
            }

            if (this.negativeText != null) {
                Button btn = (Button) layout.findViewById(R.id.process_negativeBtn);
                btn.setText(this.negativeText);
                // Blue button styling for one specific app package
                if ("com.nrjh.nrjhospital".equals(packageName)){
                    int color = context.getResources().getColor(R.color.qy_blue_dialog);
                    btn.setTextColor(color);
                    GradientDrawable drawable = (GradientDrawable)btn.getBackground();
                    drawable.setStroke(2,color);
                    btn.setBackground(drawable);
                }
                if (this.negativeListener != null) {
                    ((Button) layout.findViewById(R.id.process_negativeBtn)).setOnClickListener(
                            new NegativeClickListener(this, dialog));
                }
            } else {
                layout.findViewById(R.id.process_negativeBtn).setVisibility(View.GONE);
            }

            // Wrapped with match-parent width and wrap-content height.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.progress);
            // Blue progress bar styling for the same app package
            if ("com.nrjh.nrjhospital".equals(packageName)){
                progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_layer_list_blue));
            }

            dialog.bindViews(progressBar,
                    (TextView) layout.findViewById(R.id.progress_number),
                    (TextView) layout.findViewById(R.id.progress_percent));
            a.recycle();
            return dialog;
        }

    }
}
