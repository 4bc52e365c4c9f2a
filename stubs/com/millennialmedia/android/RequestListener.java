// Stand-in for the Millennial Media SDK's ad request listener (com.millennialmedia.android.RequestListener).
package com.millennialmedia.android;

public interface RequestListener {

    void requestCompleted(MMAd ad);

    void requestFailed(MMAd ad, String error);
}
