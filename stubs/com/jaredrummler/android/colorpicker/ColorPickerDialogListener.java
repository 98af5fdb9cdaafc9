// Stand-in for the colour-picker library's ColorPickerDialogListener: told the colour the user chose.
package com.jaredrummler.android.colorpicker;

public interface ColorPickerDialogListener {
    void onColorSelected(int dialogId, int color);
}
