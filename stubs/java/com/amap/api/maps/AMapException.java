// Stand-in for the AMap maps SDK (not served here; native renderer): the exception thrown when the SDK cannot start.
package com.amap.api.maps;

public class AMapException extends Exception {

    public AMapException(String message) {
        super(message);
    }
}
