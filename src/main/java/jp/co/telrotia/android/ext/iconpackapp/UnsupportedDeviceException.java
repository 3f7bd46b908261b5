/*
 * Checked exception for an unsupported device; list-item and thumbnail loading catch it and
 * respond with the controller's auth error dialog.
 */
package jp.co.telrotia.android.ext.iconpackapp;

public class UnsupportedDeviceException extends Exception {
    private static final long serialVersionUID = 2716836911029489409L;

    public UnsupportedDeviceException() {
        super();
    }

    public UnsupportedDeviceException(String detailMessage) {
        super(detailMessage);
    }

    public UnsupportedDeviceException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public UnsupportedDeviceException(Throwable throwable) {
        super(throwable);
    }
}
