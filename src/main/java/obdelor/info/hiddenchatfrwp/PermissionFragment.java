/*
 * Builds the intro slide that asks for notification access. It inflates the shared slide layout,
 * sets its text, shows its button and makes the button open the system screen listing notification
 * listeners, where the user switches this app's listener on.
 */
package obdelor.info.hiddenchatfrwp;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * The intro slide that sends the user to the system's notification access settings, where this
 * app's listener is turned on.
 */
public class PermissionFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.slide, container, false);
        ((TextView) view.findViewById(R.id.slide_text)).setText("Allow notification access so that chats can be kept here.");
        View button = view.findViewById(R.id.slide_button);
        button.setVisibility(View.VISIBLE);
        // The action string is the system's notification listener settings action.
        button.setOnClickListener(v -> startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")));
        return view;
    }
}
