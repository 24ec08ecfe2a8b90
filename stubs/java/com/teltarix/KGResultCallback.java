// Stand-in for the Kakao game SDK (com.teltarix.KG*): result callback.
package com.teltarix;

public interface KGResultCallback<T> {
    void onResult(KGResult<T> result);
}
