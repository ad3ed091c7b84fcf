// Stands in for the AmbilWarna colour-picker dialog: red, green and blue sliders with a preview,
// built in code on an AlertDialog.
package yuku.ambilwarna;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class a_2 {
    /** Called with the chosen colour on OK, or with only the dialog on Cancel. */
    public interface a_3 {
        void a(a_2 dialog, int color);

        void a(a_2 dialog);
    }

    private final AlertDialog dialog;
    private int color;

    public a_2(Context context, int color, final a_3 listener) {
        this.color = Color.rgb(Color.red(color), Color.green(color), Color.blue(color));
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        final View preview = new View(context);
        preview.setBackgroundColor(this.color);
        layout.addView(preview, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 3 * pad));
        final SeekBar[] bars = new SeekBar[3];
        int[] start = {Color.red(color), Color.green(color), Color.blue(color)};
        SeekBar.OnSeekBarChangeListener update = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                a_2.this.color = Color.rgb(bars[0].getProgress(), bars[1].getProgress(),
                        bars[2].getProgress());
                preview.setBackgroundColor(a_2.this.color);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        };
        for (int i = 0; i < 3; i++) {
            bars[i] = new SeekBar(context);
            bars[i].setMax(255);
            bars[i].setProgress(start[i]);
            layout.addView(bars[i]);
        }
        for (SeekBar bar : bars) bar.setOnSeekBarChangeListener(update);
        dialog = new AlertDialog.Builder(context).setView(layout)
                .setPositiveButton("OK", (d, which) -> listener.a(this, this.color))
                .setNegativeButton("Cancel", (d, which) -> listener.a(this))
                .setOnCancelListener(d -> listener.a(this))
                .create();
    }

    /** Shows the dialog. */
    public void d() {
        dialog.show();
    }
}
