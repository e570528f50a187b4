package obdelor.info.hiddenchatfrwp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

/**
 * A row per voice note showing its file name; picked notes are bold on a tinted background.
 */
public class AudioAdapter extends ArrayAdapter<VoiceNote> {

    public AudioAdapter(Context context, ArrayList<VoiceNote> notes) {
        super(context, android.R.layout.simple_list_item_1, notes);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        VoiceNote note = getItem(position);
        row.setText(new File(note.getPath()).getName());
        row.setTypeface(null, note.isSelected() ? Typeface.BOLD : Typeface.NORMAL);
        row.setBackgroundColor(note.isSelected() ? 0xFFB2DFDB : Color.TRANSPARENT);
        return row;
    }
}
