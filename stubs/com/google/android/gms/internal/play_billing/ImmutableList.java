// Stand-in for the billing library's immutable list; EMPTY is the empty one.
package com.google.android.gms.internal.play_billing;

import java.util.AbstractList;

public final class ImmutableList extends AbstractList {
    public static final ImmutableList EMPTY = new ImmutableList(new Object[0]);

    private final Object[] items;

    public ImmutableList(Object[] items) {
        this.items = items.clone();
    }

    @Override
    public Object get(int index) {
        return items[index];
    }

    @Override
    public int size() {
        return items.length;
    }
}
