/*
 * Five columns, tanggal, checkin, checkout, status and sales, fill list1 to list5, and the other
 * cells are hidden.
 */
package com.tallelix.dions.mysag2021.adapter;

import android.app.Activity;

public class DetailRekapAdapter extends RowAdapter {

    public DetailRekapAdapter(Activity context, String[] tanggal, String[] checkin, String[] checkout, String[] status, String[] sales) {
        super(context, tanggal, checkin, checkout, status, sales);
    }
}
