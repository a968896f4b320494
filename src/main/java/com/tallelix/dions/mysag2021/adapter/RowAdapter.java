/*
 * Base of the adapter classes. The first column array is handed to ArrayAdapter as the items, and
 * getView writes each column's value at the row position into its cell.
 */
package com.tallelix.dions.mysag2021.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tallelix.dions.mysag2021.R;

/** A list row showing one value of each column in list1, list2, … in the order given. */
public class RowAdapter extends ArrayAdapter<String> {
    private static final int[] CELLS = {R.id.list1, R.id.list2, R.id.list3, R.id.list4, R.id.list5,
            R.id.list6, R.id.list7, R.id.list8, R.id.list9};
    private final Activity context;
    private final String[][] columns;

    RowAdapter(Activity context, String[]... columns) {
        // At least one column is required. The row count is the first column's length, so every
        // other column must be at least that long or getView indexes past its end.
        super(context, R.layout.list_row, columns[0]);
        this.context = context;
        this.columns = columns;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused instead of inflating the layout again.
        View row = view != null ? view : context.getLayoutInflater().inflate(R.layout.list_row, parent, false);
        for (int i = 0; i < CELLS.length; i++) {
            TextView cell = row.findViewById(CELLS[i]);
            // Columns past the ninth are never shown.
            if (i < columns.length) {
                cell.setText(columns[i][position]);
            } else {
                cell.setVisibility(View.GONE);
            }
        }
        return row;
    }
}
