/*
 * Three columns, fullname, email and nohp, fill list1 to list3, and the remaining cells are
 * hidden.
 */
package com.tallelix.dions.mysag2021.adapter;

import android.app.Activity;

public class KaryawanAdapter extends RowAdapter {

    public KaryawanAdapter(Activity context, String[] fullname, String[] email, String[] nohp) {
        super(context, fullname, email, nohp);
    }
}
