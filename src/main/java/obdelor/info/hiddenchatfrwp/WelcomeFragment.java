/*
 * Builds the first intro slide by inflating the shared slide layout and setting its text. Unlike
 * PermissionFragment, it leaves the slide's button as the layout declares it and attaches no click
 * handler.
 */
package obdelor.info.hiddenchatfrwp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * The first intro slide.
 */
public class WelcomeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.slide, container, false);
        ((TextView) view.findViewById(R.id.slide_text)).setText("Read your chats silently: new messages wait in floating bubbles, unseen by the sender.");
        return view;
    }
}
