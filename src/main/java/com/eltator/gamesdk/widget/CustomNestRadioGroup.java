package com.eltator.gamesdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

/**
 * A radio group whose RadioButtons may sit inside nested layouts (each pay method row wraps its
 * button with an icon and a label). At most one button is checked; tapping a row checks its button.
 */
public class CustomNestRadioGroup extends LinearLayout {
    private int checkedId = View.NO_ID;
    private boolean protectFromCheckedChange = false;

    private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (protectFromCheckedChange) {
                return;
            }
            if (isChecked) {
                check(buttonView.getId());
            } else if (buttonView.getId() == checkedId) {
                checkedId = View.NO_ID;
            }
        }
    };

    public CustomNestRadioGroup(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public CustomNestRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflation adds each child with its whole subtree already built, so the buttons inside it can
     * be hooked here.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        List<RadioButton> buttons = new ArrayList<>();
        collectRadioButtons(child, buttons);
        for (RadioButton button : buttons) {
            if (button.getId() == View.NO_ID) {
                button.setId(View.generateViewId());
            }
            button.setOnCheckedChangeListener(childListener);
            if (button.isChecked()) {
                check(button.getId());
            }
        }
        if (buttons.size() == 1 && child != buttons.get(0)) {
            final RadioButton rowButton = buttons.get(0);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    rowButton.setChecked(true);
                }
            });
        }
    }

    private void collectRadioButtons(View view, List<RadioButton> out) {
        if (view instanceof RadioButton) {
            out.add((RadioButton) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectRadioButtons(group.getChildAt(i), out);
            }
        }
    }

    /**
     * Checks the button with this id and unchecks every other one; {@link View#NO_ID} clears all.
     */
    public void check(int id) {
        if (id != View.NO_ID && id == checkedId) {
            return;
        }
        protectFromCheckedChange = true;
        List<RadioButton> buttons = new ArrayList<>();
        collectRadioButtons(this, buttons);
        for (RadioButton button : buttons) {
            button.setChecked(button.getId() == id);
        }
        protectFromCheckedChange = false;
        checkedId = id;
    }

    /**
     * The checked button's id, or -1 when none is checked.
     */
    public int getCheckedRadioButtonId() {
        return checkedId;
    }
}
