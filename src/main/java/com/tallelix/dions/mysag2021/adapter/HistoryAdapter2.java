/*
 * Five columns with karyawan first, so tanggal, checkin, checkout and status shift into list2
 * through list5.
 */
package com.tallelix.dions.mysag2021.adapter;

import android.app.Activity;

public class HistoryAdapter2 extends RowAdapter {

    public HistoryAdapter2(Activity context, String[] karyawan, String[] tanggal, String[] checkin, String[] checkout, String[] status) {
        super(context, karyawan, tanggal, checkin, checkout, status);
    }
}
