/*
 * Five columns: karyawan in list1, then tanggal, checkin, checkout and status; list6 to list9 are
 * hidden.
 */
package com.tallelix.dions.mysag2021.adapter;

import android.app.Activity;

public class KadivAdapter extends RowAdapter {

    public KadivAdapter(Activity context, String[] karyawan, String[] tanggal, String[] checkin, String[] checkout, String[] status) {
        super(context, karyawan, tanggal, checkin, checkout, status);
    }
}
