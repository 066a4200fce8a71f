/*
 * Generic single-method callback that receives one value of type T.
 */
package com.mivavan.android;

public interface Callback<T>{

    public void run(T t);

}
