/*
 * Builds the dialog once in the constructor from a vertical layout: a colour sample above three
 * 0–255 bars for red, green and blue. The bars are the only store of the colour. getColor reads
 * them for the sample on every change and for the listener on OK, and show only displays the
 * prepared dialog.
 */
package com.RH.TypeNoteAdFree;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Picks a colour with red, green and blue sliders over a sample of the colour. OK hands the
 * colour to the listener; Cancel leaves it unchanged.
 */
public class ColorPickerDialog {

	public interface OnColorSelectedListener {
		void onColorSelected(int color);
	}

	private final AlertDialog dialog;
	private final View sample;
	/**
	 * Index 0, 1 and 2 are red, green and blue, the order getColor reads them in.
	 */
	private final SeekBar[] bars = new SeekBar[3];

	public ColorPickerDialog(Context context, int initialColor, final OnColorSelectedListener listener) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		sample = new View(context);
		// The sample is 120 px tall and as wide as the dialog.
		layout.addView(sample, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120));
		int[] start = {Color.red(initialColor), Color.green(initialColor), Color.blue(initialColor)};
		for (int i = 0; i < bars.length; i++) {
			bars[i] = new SeekBar(context);
			bars[i].setMax(255);
			// The progress is set before the listener is attached, so no callback runs getColor
			// while later bars are still null.
			bars[i].setProgress(start[i]);
			bars[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					sample.setBackgroundColor(getColor());
				}
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
			layout.addView(bars[i]);
		}
		// Paints the starting colour, since setting the progress fired no listener.
		sample.setBackgroundColor(getColor());
		dialog = new AlertDialog.Builder(context)
				.setView(layout)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						listener.onColorSelected(getColor());
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}

	private int getColor() {
		// Color.rgb always gives full alpha, so a translucent initial colour such as 0x80FF0000
		// comes back as 0xFFFF0000.
		return Color.rgb(bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress());
	}

	public void show() {
		dialog.show();
	}
}
