/*
 * Static helpers that map a list element by element and convert between primitive float or long
 * arrays and boxed lists; each returns null for null input and keeps the element order.
 */
package com.evneza.app.agakat2.utils;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {

    /**
     * Converts one element; mapList calls it once for each element, in index order.
     */
    public interface ListMapper<T1, T2> {
        T2 map(T1 element);
    }

    public static <T1, T2> List<T2> mapList(
            List<T1> list,
            ListMapper<T1, T2> mapper)
    {
        if (list == null) return null;
        // Capacity is preset to the input size; the result holds exactly one mapped value per
        // element, nulls included.
        List<T2> result = new ArrayList<T2>(list.size());
        int size = list.size();
        for (int i = 0; i < size; ++i) {
            result.add(mapper.map(list.get(i)));
        }
        return result;
    }

    public static List<Float> toFloatList(float[] values) {
        if (values == null) return null;
        List<Float> list = new ArrayList<Float>(values.length);
        for (float val : values) {
            list.add(val);
        }
        return list;
    }

    public static float[] toFloatArray(List<Float> values) {
        if (values == null) return null;

        float[] result = new float[values.size()];
        int size = values.size();
        for (int i = 0; i < size; ++i) {
            // Unboxing: a null element throws NullPointerException; the same holds in toLongArray.
            result[i] = values.get(i);
        }
        return result;
    }

    public static List<Long> toLongList(long[]values) {
        if (values == null) return null;
        List<Long> list = new ArrayList<Long>(values.length);
        for (long val : values) {
            list.add(val);
        }
        return list;
    }

    public static long[] toLongArray(List<Long> values) {
        if (values == null) return null;

        long[] result = new long[values.size()];
        int size = values.size();
        for (int i = 0; i < size; ++i) {
            result[i] = values.get(i);
        }
        return result;
    }

}
