// Stand-in for sinlibs (not served by any registry): only what this app calls.
package com.sin.android.sinlibs.base;

public interface Callable {
    void call(Object... args);
}
