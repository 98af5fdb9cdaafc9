// Stand-in for the colour-picker library's ColorPickerDialog: a small AlertDialog with a preview
// panel and A (optional), R, G, B sliders; OK reports the colour to the activity's ColorPickerDialogListener.
package com.jaredrummler.android.colorpicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A plain AlertDialog here, unlike the library's DialogFragment, so the picker is not restored
 * when the activity is recreated.
 */
public class ColorPickerDialog {
    private final AlertDialog dialog;

    ColorPickerDialog(final Activity activity, final int dialogId, int color, final boolean showAlpha) {
        final float density = activity.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * density);
        layout.setPadding(padding, padding, padding, 0);
        final ColorPanelView preview = new ColorPanelView(activity);
        preview.setColor(color);
        layout.addView(preview, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * density)));

        // Channel shifts: alpha 24, red 16, green 8, blue 0.
        final int[] shifts = showAlpha ? new int[] {24, 16, 8, 0} : new int[] {16, 8, 0};
        final SeekBar[] sliders = new SeekBar[shifts.length];
        final int alpha = Color.alpha(color);
        SeekBar.OnSeekBarChangeListener sliderListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int argb = showAlpha ? 0 : alpha << 24;
                for (int i = 0; i < sliders.length; i++) {
                    if (sliders[i] != null) {
                        argb |= sliders[i].getProgress() << shifts[i];
                    }
                }
                preview.setColor(argb);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        for (int i = 0; i < shifts.length; i++) {
            sliders[i] = new SeekBar(activity);
            sliders[i].setMax(255);
            sliders[i].setProgress((color >>> shifts[i]) & 0xff);
            sliders[i].setOnSeekBarChangeListener(sliderListener);
            layout.addView(sliders[i]);
        }

        dialog = new AlertDialog.Builder(activity)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Only OK reaches the listener; cancelling calls nothing, whereas the
                        // library also reports onDialogDismissed when its dialog closes.
                        if (activity instanceof ColorPickerDialogListener) {
                            ((ColorPickerDialogListener) activity).onColorSelected(dialogId, preview.getColor());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private int dialogId;
        private int color = Color.BLACK;
        private boolean showAlpha;

        /** Only the custom-colour type exists here; the type is accepted and ignored. */
        public Builder setDialogType(int type) {
            return this;
        }

        /** Presets are not offered here; the flag is accepted and ignored. */
        public Builder setAllowPresets(boolean allow) {
            return this;
        }

        public Builder setDialogId(int id) {
            dialogId = id;
            return this;
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setShowAlphaSlider(boolean show) {
            showAlpha = show;
            return this;
        }

        public ColorPickerDialog show(Activity activity) {
            ColorPickerDialog picker = new ColorPickerDialog(activity, dialogId, color, showAlpha);
            picker.dialog.show();
            return picker;
        }
    }
}
