// Stand-in for the billing library's immutable list; p is the empty one and o its size.
package com.google.android.gms.internal.play_billing;

import java.util.AbstractList;

public final class b_2 extends AbstractList {
    public static final b_2 p = new b_2(new Object[0]);

    private final Object[] items;
    public final int o;

    public b_2(Object[] items) {
        this.items = items.clone();
        this.o = items.length;
    }

    @Override
    public Object get(int index) {
        return items[index];
    }

    @Override
    public int size() {
        return o;
    }
}
