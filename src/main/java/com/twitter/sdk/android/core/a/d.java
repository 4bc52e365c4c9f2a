/*
 * Serializable holder whose one field Gson fills from the JSON key email.
 */
package com.twitter.sdk.android.core.a;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class d implements Serializable {
    public static final long INVALID_ID = -1L;
    private static final long serialVersionUID = 4663450696842173958L;
    @SerializedName("email")
    public String a;
}
