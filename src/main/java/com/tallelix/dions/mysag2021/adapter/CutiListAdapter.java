/*
 * Shows leave submissions, passing nine column arrays to RowAdapter in order, so fullname fills
 * list1 and tahun fills list9.
 */
package com.tallelix.dions.mysag2021.adapter;

import android.app.Activity;

public class CutiListAdapter extends RowAdapter {

    public CutiListAdapter(Activity context, String[] fullname, String[] tglPengajuan, String[] tglAwal, String[] tglAkhir, String[] jenisCuti, String[] lamaCuti, String[] keterangan, String[] username, String[] tahun) {
        super(context, fullname, tglPengajuan, tglAwal, tglAkhir, jenisCuti, lamaCuti, keterangan, username, tahun);
    }
}
