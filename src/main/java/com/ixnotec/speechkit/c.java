/*
 * Final class holding one ba field, returned package-privately by a().
 */
package com.ixnotec.speechkit;

import unnamed.ba;

public final class c
{
    private ba a;

    final ba a()
    {
        return a;
    }
}
