package com.alsatra.getvideobot;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

/** What the tests and the start read off a screen. */
public class Screens {

    /** The shown views of the given type under root, in layout order. */
    public static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    public static List<String> labels(View root) {
        List<String> labels = new ArrayList<>();
        for (Button button : views(root, Button.class)) labels.add(button.getText().toString());
        return labels;
    }

    public static Button button(View root, String label) {
        for (Button button : views(root, Button.class)) {
            if (button.getText().toString().equals(label)) return button;
        }
        throw new AssertionError("no button " + label + " in " + labels(root));
    }
}
