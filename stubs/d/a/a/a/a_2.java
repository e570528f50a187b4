// Stand-in for the emoji library's picker: a() makes the emoji button open a small popup of emoji,
// and a chosen one is put into the field at the cursor.
package d.a.a.a;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class a_2 {

    private static final String[] EMOJI = {"\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0D", "\uD83D\uDE22", "\uD83D\uDC4D", "\u2764\uFE0F"};

    private final Context context;
    private final View rootView;
    private final EditText field;
    private final ImageView button;

    public a_2(Context context, View rootView, EditText field, ImageView button) {
        this.context = context;
        this.rootView = rootView;
        this.field = field;
        this.button = button;
    }

    public void a() {
        button.setOnClickListener(v -> {
            LinearLayout row = new LinearLayout(context);
            PopupWindow popup = new PopupWindow(row, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
            for (String emoji : EMOJI) {
                TextView choice = new TextView(context);
                choice.setText(emoji);
                choice.setTextSize(24);
                choice.setOnClickListener(c -> {
                    int at = Math.max(field.getSelectionStart(), 0);
                    field.getText().insert(at, emoji);
                    popup.dismiss();
                });
                row.addView(choice);
            }
            popup.showAsDropDown(button);
        });
    }
}
