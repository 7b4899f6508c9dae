// Spinner that lets several items be checked in a dialog; shows the checked ones joined by commas.
package in.v3m.teacherapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain Spinner taps are replaced by a multi-choice dialog. The adapter holds a single entry, the
 * summary text, which refresh rewrites after every change.
 */
public class MultiSelectSpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener {

    /**
     * items and selection are parallel arrays. setItems resizes both together, so the same index
     * always refers to the same item.
     */
    String[] items = new String[0];
    boolean[] selection = new boolean[0];
    ArrayAdapter<String> adapter;

    public MultiSelectSpinner(Context context) {
        super(context);
        adapter = new ArrayAdapter<String>(context, R.layout.my_spinner);
        super.setAdapter(adapter);
    }

    public MultiSelectSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new ArrayAdapter<String>(context, R.layout.my_spinner);
        super.setAdapter(adapter);
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // Called for each checkbox change, so the summary updates while the dialog is still open.
        selection[which] = isChecked;
        refresh();
    }

    @Override
    public boolean performClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // A new dialog is built on every tap, and passing selection lets it show the current
        // checks, which live only in that array.
        builder.setMultiChoiceItems(items, selection, this);
        builder.setPositiveButton("OK", null);
        builder.show();
        return true;
    }

    public void setItems(List<String> list) {
        items = list.toArray(new String[list.size()]);
        // New items clear all earlier checks.
        selection = new boolean[items.length];
        refresh();
    }

    public List<String> getSelectedStrings() {
        List<String> selected = new ArrayList<String>();
        for (int i = 0; i < items.length; i++) {
            if (selection[i])
                selected.add(items[i]);
        }
        return selected;
    }

    private void refresh() {
        String text = android.text.TextUtils.join(",", getSelectedStrings());
        adapter.clear();
        // For example, checking "A" and "C" out of three items shows "A,C", and checking none
        // shows "Select".
        adapter.add(text.equals("") ? "Select" : text);
    }
}
