/*
 * Caches the initializer's result until reset clears it, and the next getValue then builds a fresh
 * one.
 */
package com.norroria.flynetwork;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

public final class ResettableLazy<T> {
	private volatile Object cachedValue;
	private final Function0<? extends T> initializer;

	public ResettableLazy(Function0<? extends T> initializer) {
		super();
		Intrinsics.checkNotNullParameter(initializer, "initializer");
		this.initializer = (Function0)initializer;
	}

	public final T getValue() {
		// Double-checked locking: the volatile read skips the lock once a value is cached, and the
		// inner check stops two threads from both running the initializer.
		Object value = this.cachedValue;
		if(value == null) {
			synchronized(this) {
				value = cachedValue;
				if (value == null) {
					value = initializer.invoke();
					cachedValue = value;
				}
				Unit unit = Unit.INSTANCE;
			}
		}

		// The local holds the value read or built above, so the null check and the return see the same value.
		Intrinsics.checkNotNull(value);
		return (T)value;
	}

	public final void reset() {
		this.cachedValue = null;
	}
}
