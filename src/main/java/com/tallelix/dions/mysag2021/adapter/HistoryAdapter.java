/*
 * Four columns, tanggal, checkin, checkout and status, fill list1 to list4; list5 onward are
 * hidden.
 */
package com.tallelix.dions.mysag2021.adapter;

import android.app.Activity;

public class HistoryAdapter extends RowAdapter {

    public HistoryAdapter(Activity context, String[] tanggal, String[] checkin, String[] checkout, String[] status) {
        super(context, tanggal, checkin, checkout, status);
    }
}
