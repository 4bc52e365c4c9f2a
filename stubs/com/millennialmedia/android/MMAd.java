// Stand-in for the Millennial Media SDK's ad type (com.millennialmedia.android.MMAd), which cannot be had here.
package com.millennialmedia.android;

public interface MMAd {
}
