package net.garrator.tvapp.gts;

import android.util.SparseIntArray;

import g.h.a;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends a {
    static {
        new SparseIntArray(0);
    }

    @Override
    public List<a> a() {
        // Capacity 1 matches the single mapper added below.
        ArrayList<a> result = new ArrayList<>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }
}
