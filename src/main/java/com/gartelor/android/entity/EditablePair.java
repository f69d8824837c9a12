/*
 * first is final and set once, and setSecond replaces only the second value. Kotlin destructuring
 * calls component1 and component2, so a destructured second is a snapshot that a later setSecond
 * does not change.
 */
package com.gartelor.android.entity;

/**
 * A pair whose second value can change; destructures as (first, second).
 */
public class EditablePair<A, B> {
    private final A first;
    private B second;

    public EditablePair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }

    public void setSecond(B second) {
        this.second = second;
    }

    public A component1() {
        return first;
    }

    public B component2() {
        return second;
    }
}
