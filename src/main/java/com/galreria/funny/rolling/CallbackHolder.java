package com.galreria.funny.rolling;

/**
 * A text handed to a page, with the callback that receives the page's result.
 */
public class CallbackHolder {
    public String text;
    public Callback callback;

    public interface Callback {
        void onResult(String path);
    }
}
