// Stand-in for the AppIntro library's AppIntro2 screen (the served 4.1.0 cannot take androidx
// Fragments). It shows the added slides one at a time; Next moves on and Done, on the last slide,
// calls onDonePressed.
package com.github.paolorotolo.appintro;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public abstract class AppIntro2 extends AppCompatActivity {

    private final List<Fragment> slides = new ArrayList<>();
    private int current = -1;
    private FrameLayout pager;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        pager = new FrameLayout(this);
        pager.setId(View.generateViewId());
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        nextButton = new Button(this);
        nextButton.setOnClickListener(v -> {
            if (current < slides.size() - 1) {
                show(current + 1);
            } else {
                onDonePressed(slides.isEmpty() ? null : slides.get(current));
            }
        });
        root.addView(nextButton);
        setContentView(root);
    }

    public void addSlide(Fragment fragment) {
        slides.add(fragment);
        if (current < 0) {
            show(0);
        } else {
            updateButton();
        }
    }

    private void show(int index) {
        current = index;
        getSupportFragmentManager().beginTransaction().replace(pager.getId(), slides.get(index)).commitNow();
        updateButton();
    }

    private void updateButton() {
        nextButton.setText(current == slides.size() - 1 ? "Done" : "Next");
    }

    /**
     * Does nothing in this stub, whereas AppIntro's version sets a fading slide transition.
     */
    public void setFadeAnimation() {
    }

    /**
     * The lock is ignored here; in AppIntro it stops the back button from returning to the
     * previous slide.
     */
    public void setGoBackLock(boolean lock) {
    }

    /**
     * Ignored here, while AppIntro2 shows or hides its skip button with it.
     */
    public void showSkipButton(boolean show) {
    }

    public void onDonePressed(Fragment currentFragment) {
    }
}
